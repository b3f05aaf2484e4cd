/*
 * Loads the main categories (main_cat_list.php). The HomeFragment shown in the main frame gets them
 * through setResponseFromService; for SelectCategoryActivity, which builds its list from
 * PrefUtils.MAINCATEGORY in onCreate, they are stored there and the activity is recreated.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.CategoryItem;
import com.app.faithappsrilanka.HomeFragment;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.SelectCategoryActivity;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMainCategoryTask extends AsyncTask<String, String, String> {

    Context mContext;
    String responseStr;
    TransparentProgressDialog progressDialog;

    public GetMainCategoryTask(Context context) {
        mContext = context;
        progressDialog = new TransparentProgressDialog(mContext, true);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://www.mobileservice.example/app/service/main_cat_list.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            BufferedInputStream bis = new BufferedInputStream(conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
            StringBuffer response = new StringBuffer();
            String line;
            while ((line = br.readLine()) != null) {
                response.append(line).append('\r');
            }
            br.close();
            responseStr = response.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject object = new JSONObject(responseStr);
            JSONArray data = object.optBoolean("status") ? object.optJSONArray("data") : null;
            if (mContext instanceof SelectCategoryActivity) {
                if (data != null && data.length() > 0) {
                    PrefUtils.MAINCATEGORY.clear();
                    for (int i = 0; i < data.length(); i++) {
                        PrefUtils.MAINCATEGORY.add(new CategoryItem(data.optJSONObject(i).toString()));
                    }
                    ((SelectCategoryActivity) mContext).recreate();
                }
                return;
            }
            Fragment fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setResponseFromService(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
