/* One listing package (price plan) from package_list.php; priority orders search results. */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Amount stays text as sent by the server, while id and priority are parsed as ints.
 */
public class PackageItem {
    private int id;
    private String pkg_name;
    private String code;
    private String amount;
    private String description;
    private String image;
    private int priority;
    private String remarks;

    /**
     * Each key is read with an opt getter, so missing ints become 0 and missing strings become
     * empty. Malformed JSON leaves 0 and null.
     */
    public PackageItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            id = jobj.optInt("id");
            pkg_name = jobj.optString("pkg_name");
            code = jobj.optString("code");
            amount = jobj.optString("amount");
            description = jobj.optString("description");
            image = jobj.optString("image");
            priority = jobj.optInt("priority");
            remarks = jobj.optString("remarks");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public String getCode() {
        return code;
    }

    public String getAmount() {
        return amount;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getPriority() {
        return priority;
    }

    /**
     * The only setter, so priority is the one field that can change after parsing.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getRemarks() {
        return remarks;
    }
}
