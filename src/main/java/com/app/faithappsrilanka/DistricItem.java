/* One district with its cities, nested in a ProvinceItem. */
package com.app.faithappsrilanka;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DistricItem {
    private int district_id;
    private String district_name;
    /**
     * Created empty up front, so getCityItems never returns null, even when parsing fails.
     */
    private ArrayList<CityItem> cityItems = new ArrayList<>();

    public DistricItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            district_id = jobj.optInt("district_id");
            district_name = jobj.optString("district_name");
            // A missing or non-array "cityItems" gives null, which the loop test turns into no
            // cities.
            JSONArray array = jobj.optJSONArray("cityItems");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject city = array.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so the list can be shorter than
                // the array.
                if (city != null) {
                    // Each city goes back to text and through CityItem's own parser.
                    cityItems.add(new CityItem(city.toString()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getDistrict_id() {
        return district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    public ArrayList<CityItem> getCityItems() {
        // The live list, not a copy; changes made by a caller show up in this item.
        return cityItems;
    }
}
