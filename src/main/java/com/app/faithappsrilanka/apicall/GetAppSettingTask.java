/*
 * Splash chain: loads the app settings (setting_list.php) into PrefUtils.APPSETTINGITEM and the
 * publish form fields (form_field_list.php) into PrefUtils.INPUT_FORM_FIELD, then goes on with the
 * packages.
 */
package com.app.faithappsrilanka.apicall;

import android.os.AsyncTask;

import com.app.faithappsrilanka.AppSettingItem;
import com.app.faithappsrilanka.InputFormField;
import com.app.faithappsrilanka.PrefUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAppSettingTask extends AsyncTask<String, String, String> {

    String settingStr, formFieldStr;

    @Override
    protected String doInBackground(String... params) {
        // Both requests run one after the other in the same background call, and both answers are
        // parsed together in onPostExecute.
        settingStr = read("http://www.mobileservice.example/app/service/setting_list.php");
        formFieldStr = read("http://www.mobileservice.example/app/service/form_field_list.php");
        return null;
    }

    /**
     * Turns any exception into null, so a failed settings request does not stop the form-field
     * request.
     */
    private String read(String urlString) {
        try {
            return ServiceCall.post(urlString, null);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        try {
            // Both parses share one try: if settingStr is null or not JSON this throws, and the
            // form fields are skipped too, leaving INPUT_FORM_FIELD as it was.
            JSONObject json = new JSONObject(settingStr);
            if (json.optBoolean("status")) {
                // Each list is cleared only when its status is true, so a false status keeps the
                // earlier entries.
                PrefUtils.APPSETTINGITEM.clear();
                JSONArray jsonArray = json.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PrefUtils.APPSETTINGITEM.add(new AppSettingItem(jsonArray.optJSONObject(i).toString()));
                }
            }
            json = new JSONObject(formFieldStr);
            if (json.optBoolean("status")) {
                PrefUtils.INPUT_FORM_FIELD.clear();
                JSONArray jsonArray = json.optJSONArray("data");
                for (int i = 0; i < jsonArray.length(); i++) {
                    PrefUtils.INPUT_FORM_FIELD.add(new InputFormField(jsonArray.optJSONObject(i).toString()));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // finally starts GetPackageTask whatever happened above, so the splash chain goes on.
            new GetPackageTask().execute();
        }
    }
}
