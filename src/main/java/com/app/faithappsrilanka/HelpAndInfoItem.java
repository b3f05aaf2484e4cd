/* The help-and-info page; the no-arg instance holds empty texts, which the caller replaces with defaults. */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class HelpAndInfoItem {
    private String page_title = "";
    private String page_content = "";

    public HelpAndInfoItem() {
    }

    public HelpAndInfoItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            page_title = jobj.optString("page_title");
            page_content = jobj.optString("page_content");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getPage_title() {
        return page_title;
    }

    public String getPage_content() {
        return page_content;
    }
}
