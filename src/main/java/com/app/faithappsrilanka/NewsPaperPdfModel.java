/* One newspaper category; Serializable so it can travel in an Intent extra. */
package com.app.faithappsrilanka;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parsed from one JSON object string. A missing id becomes 0 and missing strings become empty
 * through the opt getters, while malformed JSON leaves the defaults of 0 and null.
 */
public class NewsPaperPdfModel implements Serializable {
    private int id;
    private String papers_library;
    private String image;

    public NewsPaperPdfModel(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            id = jobj.optInt("id");
            papers_library = jobj.optString("papers_library");
            image = jobj.optString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getPapers_library() {
        return papers_library;
    }

    public String getImage() {
        return image;
    }
}
