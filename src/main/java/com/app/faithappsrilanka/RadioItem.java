/* One radio station from radio_list.php. */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class RadioItem {
    private String name;
    private String imageUrl;
    private String urlStr;

    /**
     * Each optString call gives "" for a missing key, so absent fields come out empty rather than
     * null; text that is not valid JSON leaves all three null, since the exception is only
     * printed.
     */
    public RadioItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            name = jobj.optString("name");
            imageUrl = jobj.optString("imageUrl");
            urlStr = jobj.optString("urlStr");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrlStr() {
        return urlStr;
    }
}
