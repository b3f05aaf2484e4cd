/*
 * Splash chain: loads every sub-category (all_sub_cat_list.php) into PrefUtils.SUBCATEGORYLIST, as
 * SelectCategoryActivity does, then goes on with the alert messages on the splash screen.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.PrefUtils;
import com.app.faithappsrilanka.SplashScreenActivity;
import com.app.faithappsrilanka.SubCategoryItem;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllSubCategoryTask extends AsyncTask<String, String, String> {

    String responseStr;

    @Override
    protected String doInBackground(String... params) {
        try {
            responseStr = ServiceCall.post("http://www.catalog-service.example/app/service/all_sub_cat_list.php", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // A missing or empty "data" array leaves the earlier list as it was. The list is
            // cleared only once a non-empty array is in hand, so afterwards it holds exactly this
            // answer's items.
            JSONArray dataArray = new JSONObject(responseStr).optJSONArray("data");
            if (dataArray != null && dataArray.length() > 0) {
                PrefUtils.SUBCATEGORYLIST.clear();
                for (int i = 0; i < dataArray.length(); i++) {
                    // Each element is turned back into text because SubCategoryItem parses from a
                    // String.
                    PrefUtils.SUBCATEGORYLIST.add(new SubCategoryItem(dataArray.optJSONObject(i).toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally keeps the splash chain going to the alert messages even when the request or
            // parse failed; the splash activity is reached through its static field, not through
            // this task.
            new DialogMessageTask(SplashScreenActivity.splashScreenActivity).execute();
        }
    }
}
