/* One extra form field of a sub-category; a non-empty value list makes it a dropdown. */
package com.app.faithappsrilanka;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputFormField {
    private int id;
    private String name;
    /**
     * Empty by default, so getValue never returns null and an empty array means a plain text
     * field.
     */
    private String[] value = new String[0];
    private int isCompulsory;

    public InputFormField(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            id = jobj.optInt("id");
            name = jobj.optString("name");
            // 0 when the key is missing or not a number.
            isCompulsory = jobj.optInt("isCompulsory");
            // A JSON array is taken entry by entry, e.g. ["A","B"] gives {"A","B"}.
            JSONArray array = jobj.optJSONArray("value");
            if (array != null) {
                value = new String[array.length()];
                for (int i = 0; i < value.length; i++) {
                    value[i] = array.optString(i);
                }
            } else if (!jobj.optString("value").equals("")) {
                value = jobj.optString("value").split(",");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String[] getValue() {
        return value;
    }

    public int getIsCompulsory() {
        return isCompulsory;
    }
}
