/*
 * Static helpers that parse text into a JSONObject and read keys from it without throwing; each
 * returns the type's empty value when the object, the key or the value is missing.
 */
package com.gensee.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Null-safe JSON readers: a missing key, a null object or a value of the wrong type gives the
 * type's empty value ("" / 0 / false / null) instead of an exception.
 */
public abstract class AbsHandler {

    public static JSONObject converToJson(String text) {
        // Null or empty text gives null without an attempt to parse, and unreadable JSON also
        // gives null.
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getJsonString(JSONObject obj, String key) {
        // isNull is checked first because optString would turn a JSON null into the text "null"; a
        // missing key also counts as null here.
        if (obj == null || key == null || obj.isNull(key)) {
            return "";
        }
        return obj.optString(key, "");
    }

    public static int getJsonInt(JSONObject obj, String key) {
        // optInt coerces a numeric string, so "12" gives 12, while "abc" gives 0.
        return obj == null || key == null ? 0 : obj.optInt(key, 0);
    }

    public static long getJsonLong(JSONObject obj, String key) {
        return obj == null || key == null ? 0 : obj.optLong(key, 0);
    }

    public static boolean getJsonBool(JSONObject obj, String key) {
        return obj != null && key != null && obj.optBoolean(key, false);
    }

    public static JSONObject getJSONObj(JSONObject obj, String key) {
        return obj == null || key == null ? null : obj.optJSONObject(key);
    }

    public static JSONObject getJSONObj(JSONArray array, int index) {
        // An index out of range, or an element that is not an object, gives null.
        return array == null ? null : array.optJSONObject(index);
    }

    public static JSONArray getArray(JSONObject obj, String key) {
        return obj == null || key == null ? null : obj.optJSONArray(key);
    }
}
