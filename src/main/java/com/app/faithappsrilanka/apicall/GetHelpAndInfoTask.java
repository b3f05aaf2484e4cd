/*
 * Splash chain: loads the help & info page (cms_pages.php, pages=help_and_info) into
 * PrefUtils.HELPANDINFO, then goes on with the app settings.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;
import android.util.Pair;

import com.app.faithappsrilanka.HelpAndInfoItem;
import com.app.faithappsrilanka.PrefUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetHelpAndInfoTask extends AsyncTask<String, String, String> {

    String responseStr;

    @Override
    protected String doInBackground(String... params) {
        try {
            List<Pair<String, String>> queryPairs = new ArrayList<>();
            // The single pair pages=help_and_info tells cms_pages.php which page to return.
            queryPairs.add(new Pair<>("pages", "help_and_info"));
            responseStr = ServiceCall.post("http://www.mobileservice.example/app/service/cms_pages.php", queryPairs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            JSONObject mainObject = new JSONObject(responseStr);
            // HELPANDINFO is replaced only when status is true; otherwise it keeps its earlier
            // value. "data" is read as one object, and if it is absent optJSONObject gives null,
            // toString throws, and the value stays unchanged.
            if (mainObject.optBoolean("status")) {
                PrefUtils.HELPANDINFO = new HelpAndInfoItem(mainObject.optJSONObject("data").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally keeps the splash chain going to GetAppSettingTask even after a failed or
            // refused load.
            new GetAppSettingTask().execute();
        }
    }
}
