/* One book, paper or movie entry with its link. */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class PdfModel {
    private int id;
    private String name;
    private String link;

    /**
     * Missing keys give id 0 and empty strings. Text that is not a JSON object leaves id 0 and
     * both strings null.
     */
    public PdfModel(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            id = jobj.optInt("id");
            name = jobj.optString("name");
            link = jobj.optString("link");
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

    public String getLink() {
        return link;
    }
}
