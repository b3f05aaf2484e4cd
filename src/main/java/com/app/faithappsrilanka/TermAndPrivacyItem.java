/* The terms-and-conditions page from cms_pages.php (kept; no screen shows it). */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class TermAndPrivacyItem {
    /**
     * Both fields start as "", so the empty constructor and text that fails to parse give empty
     * strings, and optString also gives "" for a missing key; neither field is ever null.
     */
    private String page_title = "";
    private String page_content = "";

    public TermAndPrivacyItem() {
    }

    public TermAndPrivacyItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            page_title = jobj.optString("page_title");
            page_content = jobj.optString("page_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
