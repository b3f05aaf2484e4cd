/* One named app image (splash, tile and banner icons) from app_setting.php. */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem {
    private String name;
    private String splash_icons;

    /**
     * Leaves both fields null, unlike the parsing constructor, where missing keys become "".
     */
    public ImageItem() {
    }

    /**
     * Missing keys give ""; malformed JSON is printed and leaves both fields null.
     */
    public ImageItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            name = jobj.optString("name");
            splash_icons = jobj.optString("splash_icons");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getSplash_icons() {
        return splash_icons;
    }
}
