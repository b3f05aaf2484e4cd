/* One province with its districts and their cities, from province_list.php. */
package com.app.faithappsrilanka;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProvinceItem {
    private int province_id;
    private String province_name;
    /**
     * Created empty up front, so getDistricItems never returns null, even when parsing fails.
     */
    private ArrayList<DistricItem> districItems = new ArrayList<>();

    public ProvinceItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            province_id = jobj.optInt("province_id");
            province_name = jobj.optString("province_name");
            JSONArray array = jobj.optJSONArray("districItems");
            // A missing districItems array leaves the list empty, and entries that are not objects
            // are skipped rather than parsed.
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject district = array.optJSONObject(i);
                if (district != null) {
                    districItems.add(new DistricItem(district.toString()));
                }
            }
        } catch (JSONException e) {
            // Bad JSON leaves id 0, a null name and no districts.
            e.printStackTrace();
        }
    }

    public int getProvince_id() {
        return province_id;
    }

    public String getProvince_name() {
        return province_name;
    }

    public ArrayList<DistricItem> getDistricItems() {
        return districItems;
    }
}
