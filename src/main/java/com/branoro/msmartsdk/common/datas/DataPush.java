/*
 * Turns the server's push JSON into a DataPush of the subclass picked by its code. parse creates
 * the object, fills the common fields and the response map, and only then calls readFields, so
 * subclasses read from a filled map. Text that is not JSON, or that lacks a numeric pushCode,
 * yields null instead of an exception.
 */
package com.branoro.msmartsdk.common.datas;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A push message of the server: {"pushCode":6001,"id":"..","userId":"..","response":{..}}.
 * Whole numbers of the response are kept as Long, JSON null as null.
 */
public class DataPush {

    /** The message id ("/"-separated path). */
    public String mId;

    /** The user the message is meant for. */
    public String mUserId;

    private int pushCode;
    /**
     * Filled only by parse and handed out live by getResponse, so callers see and can change this
     * same map.
     */
    private final Map<String, Object> response = new HashMap<>();

    /**
     * Returns the class matching the push code (6000, 6001, 6004, 6005, else a plain DataPush), or
     * null when the text is not such a message.
     */
    public static DataPush parse(String message) {
        try {
            JSONObject json = new JSONObject(message);
            // getInt throws when pushCode is missing or not a number, which lands in the catch and
            // returns null.
            int code = json.getInt("pushCode");
            DataPush push;
            switch (code) {
                case 6000:
                    push = new DataPushUserLogin();
                    break;
                case 6001:
                    push = new DataPushApplianceStatusReport();
                    break;
                case 6004:
                    push = new DataPushApplianceActive();
                    break;
                case 6005:
                    push = new DataPushPro2Base();
                    break;
                default:
                    push = new DataPush();
                    break;
            }
            push.pushCode = code;
            // optString gives an empty string, not null, when the key is absent.
            push.mId = json.optString("id");
            push.mUserId = json.optString("userId");
            JSONObject body = json.optJSONObject("response");
            if (null != body) {
                Iterator<String> keys = body.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    Object value = body.get(key);
                    if (JSONObject.NULL.equals(value)) {
                        // Storing null keeps the key present, so getString returns null alike for
                        // a JSON null and an absent key.
                        value = null;
                    } else if (value instanceof Integer) {
                        // Widening Integer to Long stores 42 as 42L whatever size the parser
                        // picked; other types, nested objects included, are kept as returned.
                        value = ((Integer) value).longValue();
                    }
                    push.response.put(key, value);
                }
            }
            push.readFields();
            return push;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Subclasses copy their fields out of the response. */
    protected void readFields() {
    }

    /** A response value as text, or null when absent. */
    protected String getString(String key) {
        Object value = response.get(key);
        // String.valueOf renders numbers as text, so 42L becomes "42".
        return null == value ? null : String.valueOf(value);
    }

    public int getPushCode() {
        return pushCode;
    }

    public Map<String, Object> getResponse() {
        return response;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{pushCode=" + pushCode + ", id=" + mId + ", userId=" + mUserId + ", response=" + response + "}";
    }
}
