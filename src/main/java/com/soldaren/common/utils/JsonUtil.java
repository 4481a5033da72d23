/*
 * Reads typed fields from org.json JSONObjects in two styles. The two-argument getters reject a
 * null object with a JSONException. Except getInt, they then fall back to the three-argument
 * getters with fixed defaults: false, -1.0, -1L and the empty string. The three-argument getters
 * never throw: a null object, a missing key or an unreadable value gives the default. getJsonArray
 * and getJsonObject follow the same rule with null as the default.
 */
package com.soldaren.common.utils;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String empty = "";
    /**
     * Shared guard that makes the two-argument getters fail loudly on a null object instead of
     * quietly returning a default.
     */
    private static void checkObject(JSONObject obj) throws JSONException {
        if(null == obj) {
            throw new JSONException("json is null");
        }
    }

    public static boolean getBoolean(JSONObject obj, String key) throws JSONException {
        checkObject(obj);
        return getBoolean(obj, key, false);
    }

    public static double getDouble(JSONObject obj, String key) throws JSONException {
        checkObject(obj);
        // -1.0 also serves as the not-found value, so a stored -1.0 reads the same as a missing
        // key.
        return getDouble(obj, key, -1.0);
    }

    public static int getInt(JSONObject obj, String key) throws JSONException {
        checkObject(obj);
        // Unlike its siblings this reads the key directly, so a missing key or a value that cannot
        // be read as an int throws JSONException to the caller.
        return obj.getInt(key);
    }

    public static JSONArray getJsonArray(JSONObject obj, String key) {
        try {
            // A value of another type makes getJSONArray throw; the catch turns that into the same
            // null as a missing key.
            if(obj != null && obj.has(key)) {
                return obj.getJSONArray(key);
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public static JSONObject getJsonObject(JSONObject obj, String key) {
        try {
            if(obj != null && obj.has(key)) {
                return obj.getJSONObject(key);
            }
        } catch (Exception ignored) {
        }

        return null;
    }

    public static long getLong(JSONObject obj, String key) throws JSONException {
        checkObject(obj);
        return getLong(obj, key, -1L);
    }

    public static String getString(JSONObject obj, String key) throws JSONException {
        checkObject(obj);
        return getString(obj, key, "");
    }

    public static boolean getBoolean(JSONObject obj, String key, boolean defval) {
        try {
            if(obj != null && obj.has(key)) {
                return obj.getBoolean(key);
            }
        } catch (JSONException ignored) {
        }

        return defval;
    }

    public static double getDouble(JSONObject obj, String key, double defval) {
        try {
            if(obj != null && obj.has(key)) {
                return obj.getDouble(key);
            }
        } catch (JSONException ignored) {
        }

        return defval;
    }

    public static int getInt(JSONObject obj, String key, int defval) {
        try {
            if(obj != null && obj.has(key)) {
                return obj.getInt(key);
            }
        } catch (Exception ignored) {
        }

        return defval;
    }

    public static long getLong(JSONObject obj, String key, long defval) {
        try {
            if(obj != null && obj.has(key)) {
                return obj.getLong(key);
            }
        } catch (JSONException ignored) {
        }

        return defval;
    }

    public static String getString(JSONObject obj, String key, String defvalue) {
        try {
            if(obj != null && obj.has(key)) {
                String e = obj.getString(key);
                // An empty string counts as absent: with {"name": ""}, getString(obj, "name", "x")
                // returns "x".
                if(!TextUtils.isEmpty(e)) {
                    return e;
                }
            }
        } catch (JSONException ignored) {
        }

        return defvalue;
    }
}
