/* One customer request sent to a vendor (contact_vendor_list.php); Serializable for the detail screen's Intent. */
package com.app.faithappsrilanka;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactVendorModel implements Serializable {
    private int id;
    private String user_id;
    private String name;
    private String tel;
    private String message;
    private String image_path;
    private String remarks_2;
    private String update_date;
    private String post_id;
    private String gps;

    /**
     * Malformed JSON is printed and leaves every field at its default, 0 for id and null for the
     * strings; absent keys otherwise give "" through optString.
     */
    public ContactVendorModel(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            id = jobj.optInt("id");
            user_id = jobj.optString("user_id");
            name = jobj.optString("name");
            tel = jobj.optString("tel");
            message = jobj.optString("message");
            image_path = jobj.optString("image_path");
            remarks_2 = jobj.optString("remarks_2");
            update_date = jobj.optString("update_date");
            // null (not "") when absent: callers show "-" for a null post id.
            post_id = jobj.isNull("post_id") ? null : jobj.optString("post_id");
            // Kept as the raw text from the server; nothing here splits it into coordinates.
            gps = jobj.optString("gps");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getMessage() {
        return message;
    }

    public String getImage_path() {
        return image_path;
    }

    public String getRemarks_2() {
        return remarks_2;
    }

    public String getUpdate_date() {
        return update_date;
    }

    /**
     * Can be null even after a good parse, unlike the other String getters, so check before use.
     */
    public String getPost_id() {
        return post_id;
    }

    public String getGps() {
        return gps;
    }
}
