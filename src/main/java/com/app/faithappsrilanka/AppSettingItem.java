/* One named numeric app setting (e.g. "User Click Count Days"). */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one parsed setting; nothing here changes it after the constructor.
 */
public class AppSettingItem {
    private String name;
    private int value;

    /**
     * Missing keys give "" for name and 0 for value (also 0 for a non-numeric value); malformed
     * JSON is printed and leaves null and 0.
     */
    public AppSettingItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            name = jobj.optString("name");
            value = jobj.optInt("value");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }
}
