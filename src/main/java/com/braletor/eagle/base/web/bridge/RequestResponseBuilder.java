package com.braletor.eagle.base.web.bridge;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * One bridge message as JSON. A request is {"handlerName": name, "callbackId": id, "data": {...}},
 * a response is {"responseId": id, "data": {...}}.
 */
public class RequestResponseBuilder {
    public static final String HANDLER_NAME = "handlerName";
    public static final String CALLBACK_ID = "callbackId";
    public static final String RESPONSE_ID = "responseId";
    public static final String DATA = "data";

    private final JSONObject mJson;

    /**
     * An empty message, to be filled and sent to JS.
     */
    public RequestResponseBuilder() {
        mJson = new JSONObject();
    }

    /**
     * Wraps a message received from JS.
     */
    public RequestResponseBuilder(JSONObject json) {
        mJson = json;
    }

    public String getHandlerName() {
        return getString(HANDLER_NAME);
    }

    public String getCallbackId() {
        return getString(CALLBACK_ID);
    }

    public String getResponseId() {
        return getString(RESPONSE_ID);
    }

    /**
     * The "data" object. A JSON text in "data" is parsed; anything else gives an empty object.
     */
    public JSONObject getData() {
        Object data = mJson.opt(DATA);
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        if (data instanceof String) {
            try {
                return new JSONObject((String) data);
            } catch (JSONException e) {
                // not an object: treated as no data
            }
        }
        return new JSONObject();
    }

    public RequestResponseBuilder setHandlerName(String handlerName) {
        return put(HANDLER_NAME, handlerName);
    }

    public RequestResponseBuilder setResponseId(String responseId) {
        return put(RESPONSE_ID, responseId);
    }

    /**
     * Adds one entry to "data". Null becomes JSON null; objects other than JSON types, strings,
     * numbers and booleans are serialised with Gson.
     */
    public RequestResponseBuilder putData(String key, Object value) {
        JSONObject data = mJson.optJSONObject(DATA);
        if (data == null) {
            data = new JSONObject();
            put(DATA, data);
        }
        try {
            data.put(key, toJsonValue(value));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private RequestResponseBuilder put(String key, Object value) {
        try {
            mJson.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private String getString(String key) {
        Object value = mJson.opt(key);
        return value == null || value == JSONObject.NULL ? null : value.toString();
    }

    private static Object toJsonValue(Object value) {
        if (value == null) {
            return JSONObject.NULL;
        }
        if (value instanceof JSONObject || value instanceof JSONArray || value instanceof String
                || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character) {
            return value.toString();
        }
        try {
            return new JSONTokener(new Gson().toJson(value)).nextValue();
        } catch (JSONException e) {
            return value.toString();
        }
    }

    @Override
    public String toString() {
        return mJson.toString();
    }
}
