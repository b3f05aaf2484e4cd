/* One push message shown in the message list (push_msg_list.php). */
package com.app.faithappsrilanka;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the three text fields of one message, read once in the constructor and only exposed
 * through getters.
 */
public class MessageItem {
    private String title;
    private String message;
    private String date;

    /**
     * Missing keys become empty strings through optString. Only text that is not a JSON object
     * throws; the exception is then printed and all three fields stay null.
     */
    public MessageItem(String json) {
        try {
            JSONObject jobj = new JSONObject(json);
            title = jobj.optString("title");
            message = jobj.optString("message");
            date = jobj.optString("date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }
}
