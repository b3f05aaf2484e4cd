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

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMainCategoryTask extends AsyncTask<String, String, String> {

    /**
     * The context decides where the answer goes: a SelectCategoryActivity gets the shared list,
     * and any other context is cast to AppCompatActivity to reach its main frame.
     */
    Context mContext;
    String responseStr;
    TransparentProgressDialog progressDialog;

    public GetMainCategoryTask(Context context) {
        mContext = context;
        // The spinner is shown at construction, so the task has to be created on the UI thread.
        progressDialog = new TransparentProgressDialog(mContext, true);
        progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            responseStr = ServiceCall.post("http://www.mobileservice.example/app/service/main_cat_list.php", null);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            JSONObject object = new JSONObject(responseStr);
            // data is null both when status is false and when "data" is missing, so the two cases
            // are handled alike below.
            JSONArray data = object.optBoolean("status") ? object.optJSONArray("data") : null;
            if (mContext instanceof SelectCategoryActivity) {
                if (data != null && data.length() > 0) {
                    // Clearing only after a non-empty array arrives means a failed load keeps the
                    // old categories, while a good one replaces them exactly; recreate is skipped
                    // when nothing changed.
                    PrefUtils.MAINCATEGORY.clear();
                    for (int i = 0; i < data.length(); i++) {
                        PrefUtils.MAINCATEGORY.add(new CategoryItem(data.optJSONObject(i).toString()));
                    }
                    ((SelectCategoryActivity) mContext).recreate();
                }
                return;
            }
            Fragment fragment = ((AppCompatActivity) mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
            // If the main frame holds any other fragment, or none, the answer is dropped silently.
            // A HomeFragment is handed data even when it is null, so it sees failed loads too.
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setResponseFromService(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the response is null or not JSON, or when the context is not an
            // AppCompatActivity and the cast fails.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
