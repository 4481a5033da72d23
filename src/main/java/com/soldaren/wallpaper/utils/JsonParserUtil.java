/*
 * Static Gson helpers that convert JSON text to beans, lists and maps and beans back to text. Each
 * method logs parse or conversion errors and returns null in place of throwing, so callers must
 * check for null.
 */
package com.soldaren.wallpaper.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.soldaren.common.log.DDLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Gson辅助类
 */

public class JsonParserUtil {
    private static final String LOG_TAG = JsonParserUtil.class.getSimpleName();
    /**
     * Created once in the static block and shared by every method except jsonToList, which builds
     * its own.
     */
    private static Gson gson;

    static {
        if (gson == null) {
            gson = new Gson();
        }
    }

    private JsonParserUtil() {
    }

    public static <T> T jsonToBean(String json, Class<T> cls) {
        if (json == null) {
            return null;
        }
        // Stays null when json is null, when parsing fails or when the JSON does not fit cls.
        T t = null;

        try {
            if (gson != null) {
                t = gson.fromJson(json, cls);
            }
        } catch (Exception ex) {
            DDLog.e(LOG_TAG, "jsonToBean: " + ex.getMessage());
        }
        return t;
    }

    public static <T> ArrayList<T> jsonToList(final String json, Class<T> clazz) {
        ArrayList<T> list = null;
        try {
            Gson gson = new Gson();
            list = new ArrayList<>();
            // Any failure, such as a null string or JSON that is not an array, gives null rather
            // than a partial list; an empty array gives an empty list.
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (final JsonElement elem : array) {
                list.add(gson.fromJson(elem, clazz));
            }
        } catch (Exception ex) {
            DDLog.e(LOG_TAG, "jsonToList: " + ex.getMessage());
            return null;
        }
        return list;
    }

    public static <T> List<Map<String, T>> jsonToListMaps(String json) {
        List<Map<String, T>> list = null;

        try {
            if (gson != null) {
                // T is erased at runtime, so the token carries no value type and Gson uses its
                // defaults: {"n":1} gives the value 1.0 as a Double, and nested objects become
                // maps.
                list = gson.fromJson(json,
                        new TypeToken<List<Map<String, T>>>() {
                        }.getType());
            }
        } catch (Exception ex) {
            DDLog.e(LOG_TAG, "GsonToListMaps: " + ex.getMessage());
        }
        return list;
    }

    public static <T> Map<String, T> jsonToMaps(String json) {
        Map<String, T> map = null;
        try {
            if (gson != null) {
                map = gson.fromJson(json, new TypeToken<Map<String, T>>() {
                }.getType());
            }
        } catch (Exception ex) {
            DDLog.e(LOG_TAG, "GsonToMaps: " + ex.getMessage());
        }
        return map;
    }

    public static String toJsonString(Object objectBean) {
        String json = null;
        try {
            if (gson != null) {
                // A null bean serializes to the text "null", not to a null string.
                json = gson.toJson(objectBean);
            }
        } catch (Exception ex) {
            DDLog.e(LOG_TAG, "toJsonString: " + ex.getMessage());
        }
        return json;
    }
}
