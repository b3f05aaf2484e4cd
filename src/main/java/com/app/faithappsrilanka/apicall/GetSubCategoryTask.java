/*
 * Requests the subcategories of one main category and passes them to whichever fragment is
 * showing. The caller gives the main category id as the first execute argument. doInBackground
 * posts it, stores the reply in responseStr and dismisses the progress dialog that the constructor
 * opened. When the reply holds a non-empty data array, onPostExecute finds the fragment in
 * R.id.mainActivityframelayout and calls setResponseFromService on it if it is a
 * SubCategoryFragment, ClassifiedFragment or DomesticHelpFragment.
 */
package com.app.faithappsrilanka.apicall;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.app.faithappsrilanka.ClassifiedFragment;
import com.app.faithappsrilanka.DomesticHelpFragment;
import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.R;
import com.app.faithappsrilanka.SubCategoryFragment;
import com.app.faithappsrilanka.spinnerprogres.TransparentProgressDialog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSubCategoryTask extends AsyncTask<String, String, String> {

    String responseStr;
    TransparentProgressDialog progressDialog;
    /**
     * Used for the dialog and, cast to AppCompatActivity, for the fragment lookup; a Context of
     * another kind makes that cast throw, which ends in the server-error alert.
     */
    Context mContext;

    public GetSubCategoryTask(Context mContext) {
        this.mContext = mContext;
        this.progressDialog = new TransparentProgressDialog(this.mContext, true);
        this.progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = null;
            url = new URL("http://www.mobileservice.example/app/service/sub_cat_list.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setUseCaches(false);
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            List<Pair<String, String>> queryPairs = new ArrayList<>();
            // Needs at least one execute argument; with none, params[0] throws, the catch below
            // swallows it and responseStr stays null.
            queryPairs.add(new Pair("main_cat_id", params[0]));

            System.out.println(url + PrefUtils.getQuery(queryPairs));

            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.writeBytes(PrefUtils.getQuery(queryPairs));
            wr.flush();
            wr.close();

            BufferedInputStream result = null;
            int status = urlConnection.getResponseCode();

            // A status of 400 or above reads the error body, so the server's error reply is still
            // parsed below.
            if (status >= 400) {
                result = new BufferedInputStream(urlConnection.getErrorStream());
            } else {
                result = new BufferedInputStream(urlConnection.getInputStream());
            }

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(result));
            StringBuffer stringBuffer = new StringBuffer();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // readLine strips line endings, and the carriage return added here is only
                // whitespace to the JSON parser.
                stringBuffer.append(line).append('\r');
            }
            bufferedReader.close();
            responseStr = stringBuffer.toString();
            Log.d("Sub Category data::::", responseStr);
            System.out.println("Sub Category::::" + responseStr);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The dialog closes here whether or not the request succeeded, before any parsing
            // starts.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        try {
            JSONObject mainObject = new JSONObject(responseStr);
            System.out.println("REsponse on post" + responseStr);

            if (mainObject.optBoolean("status") == true) {
                JSONArray jsonArray = mainObject.optJSONArray("data");
                if (jsonArray != null && jsonArray.length() > 0) {
                	// The fragment in the main frame decides who receives the array; if it is none
                	// of the three types below, the reply is dropped with no alert.
                	Fragment fragment = ((AppCompatActivity)mContext).getSupportFragmentManager().findFragmentById(R.id.mainActivityframelayout);
                	if(fragment instanceof SubCategoryFragment){
                		((SubCategoryFragment)fragment).setResponseFromService(jsonArray);
                	}else if(fragment instanceof ClassifiedFragment){
                		((ClassifiedFragment)fragment).setResponseFromService(jsonArray);
                	}else if(fragment instanceof DomesticHelpFragment){
                		((DomesticHelpFragment)fragment).setResponseFromService(jsonArray);
                	}               	
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A null responseStr, malformed JSON or the failed cast above all show the same
            // server-error alert on mContext.
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        } catch (Exception e) {
            e.printStackTrace();
            PrefUtils.showAlertDialog(mContext, "Error", mContext.getResources().getString(R.string.server_error));
        }
    }
}
