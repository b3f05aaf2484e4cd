/* One city, from city_list.php or nested in a DistricItem. */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class CityItem {
    private int city_id;
    private String city_name;

    /**
     * Missing keys give 0 and ""; malformed JSON is printed and leaves 0 and null, so callers
     * cannot tell a parse failure from a city with id 0.
     */
    public CityItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            city_id = jobj.optInt("city_id");
            city_name = jobj.optString("city_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCity_id() {
        return city_id;
    }

    public String getCity_name() {
        return city_name;
    }
}
