/*
 * Holds one sub-category record, built either from a JSON object string or directly from field
 * values. It implements Serializable, so instances can be put into Intent extras and bundles.
 */
package com.app.faithappsrilanka;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SubCategoryItem implements Serializable {
    private int subcat_id, left, right;
    private String create_at, update_at, most_populars, form_fields;
    private String cat_icon;
    private String cat_name;
    private String maincat_id;

    /**
     * optInt and optString never throw for missing keys: an absent number becomes 0 and an absent
     * string becomes "". Only a string that is not a valid JSON object throws, and that exception
     * is caught here, leaving every field at its Java default (0 or null).
     */
    public SubCategoryItem(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            setSubcat_id(jsonObject.optInt("subcat_id"));
            // The JSON key is main_cat_id while the field is maincat_id, so renaming either side
            // breaks the mapping.
            setMaincat_id(jsonObject.optString("main_cat_id"));
            setCat_name(jsonObject.optString("cat_name"));
            setCat_icon(jsonObject.optString("cat_icon"));
            setCreate_at(jsonObject.optString("create_at"));
            setUpdate_at(jsonObject.optString("update_at"));
            setMost_populars(jsonObject.optString("most_populars"));
            setForm_fields(jsonObject.optString("form_fields"));
            // left and right are read as ints; a missing or non-numeric value gives 0.
            setLeft(jsonObject.optInt("left"));
            setRight(jsonObject.optInt("right"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This constructor sets neither form_fields, left nor right, so they stay null, 0 and 0.
     */
    public SubCategoryItem(int subcat_id, String maincat_id, String cat_name, String cat_icon, String update_at, String create_at, String most_populars) {
        this.subcat_id = subcat_id;
        this.maincat_id = maincat_id;
        this.cat_name = cat_name;
        this.cat_icon = cat_icon;

        this.update_at = update_at;
        this.create_at = create_at;
        this.most_populars = most_populars;
    }

    public int getSubcat_id() {
        return subcat_id;
    }

    public void setSubcat_id(int subcat_id) {
        this.subcat_id = subcat_id;
    }

    public String getMaincat_id() {
        return maincat_id;
    }

    public void setMaincat_id(String maincat_id) {
        this.maincat_id = maincat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public String getCat_icon() {
        return cat_icon;
    }

    public void setCat_icon(String cat_icon) {
        this.cat_icon = cat_icon;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public String getMost_populars() {
        return most_populars;
    }

    public void setMost_populars(String most_populars) {
        this.most_populars = most_populars;
    }

    public String getForm_fields() {
        return form_fields;
    }

    public void setForm_fields(String form_fields) {
        this.form_fields = form_fields;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }
}
