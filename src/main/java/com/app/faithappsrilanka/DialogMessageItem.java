/* One server-supplied dialog text, looked up by its msg_code (alert_msg.php). */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogMessageItem {
    private String msg_code;
    private String title;
    private String message;

    /**
     * Absent keys give ""; malformed JSON is printed and leaves all three fields null.
     */
    public DialogMessageItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            // The code callers search the list by to pick a dialog's title and message.
            msg_code = jobj.optString("msg_code");
            title = jobj.optString("title");
            message = jobj.optString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getMsg_code() {
        return msg_code;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
