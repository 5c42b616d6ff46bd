/*
 * JSONObject put helpers: put fails loudly on a bad key or value, putSafely only logs.
 */
package com.qiniu.droid.rtc.helper;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Logging;

public final class JsonUtils {
    private JsonUtils() {
    }

    public static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public static void putSafely(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logging.e("JsonUtils", "put " + key + " error: " + e.getMessage());
        }
    }
}
