package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for Umeng push's message (com.umeng.message.entity.UMessage), read from the message
 * JSON: {"msg_id", "body": {"title", "text", "ticker"}, "extra": {k: v}}.
 */
public class UMessage {

    public String msg_id;
    public String title;
    public String text;
    public String ticker;
    public Map<String, String> extra;

    /**
     * Umeng's UMessage also reads after_open and custom; this stub reads only msg_id, the body
     * texts and extra.
     */
    public UMessage(JSONObject json) {
        msg_id = json.optString("msg_id");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            ticker = body.optString("ticker");
        }
        JSONObject ext = json.optJSONObject("extra");
        if (ext != null) {
            extra = new HashMap<>();
            Iterator<String> keys = ext.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, ext.optString(key));
            }
        }
    }
}
