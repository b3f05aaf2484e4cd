/* One featured banner ad shown among search results. */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class FeatureAdsItem {
    private String image_path;
    private String url;

    /**
     * Missing keys give ""; malformed JSON is printed and leaves both fields null.
     */
    public FeatureAdsItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            image_path = jobj.optString("image_path");
            url = jobj.optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImage_path() {
        return image_path;
    }

    public String getUrl() {
        return url;
    }
}
