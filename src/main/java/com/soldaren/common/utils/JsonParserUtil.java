/*
 * Converts between JSON text and Java objects with Gson. Every exception is caught, logged through
 * DDLog under the method's name, and turned into a null return. Bean, map and list-of-map parsing
 * and serialisation share one static Gson, while jsonToList parses each element on its own. For
 * bean and map parsing, Gson also returns null for null input, so callers cannot tell a failed
 * parse from an absent value.
 */
package com.soldaren.common.utils;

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
 * Json解析工具类。适用于有嵌套的Json字符串解析
 * 使用自有的Gson
 */
public class JsonParserUtil {
    private final static String logTag = JsonParserUtil.class.getSimpleName();

    /**
     * Created in the static block, so it exists before any method runs. Gson instances keep no
     * per-call state, so one instance serves every caller.
     */
    private static Gson gson = null;
    static {
        gson = new Gson();
    }

    private JsonParserUtil() {}

    /**
     * 将json字符串转为bean结构对象
     * @param <T>
     * @param jsonString
     * @param cls
     * @return
     */
    public static <T> T jsonToBean(String jsonString, Class<T> cls) {
        T result = null;
        try {
            if ( gson != null) {
                result = gson.fromJson(jsonString, cls);
            }
        } catch (Exception e) {
            DDLog.e(logTag, "jsonToBean: " + e.getMessage());
        }
        return result;
    }

    /**
     * 将json字符串转换为数组
     * @param json
     * @param clazz
     * @param <T>
     * @return
     */
    public static <T> List<T> jsonToList(String json, Class<T> clazz) {
        try {
            Gson gson = new Gson();
            // 逐个元素按clazz解析
            List<T> list = new ArrayList<>();
            JsonElement jsonElements = new JsonParser().parse(json);
            // Parsing each element with clazz keeps the element type that a List<T> type token
            // would lose to erasure. Input that is not a JSON array makes getAsJsonArray throw, so
            // the result is null rather than an empty list.
            JsonArray jsonArray = jsonElements.getAsJsonArray();
            for(final JsonElement element : jsonArray){
                list.add(gson.fromJson(element, clazz));
            }
            return list;
        } catch (Exception e) {
            DDLog.e(logTag, "jsonToList: " + e.getMessage());
            return null;
        }
    }

    /**
     * 将json数组转为对象数组结构
     * @param <T>
     * @param jsonString
     * @return
     */
    public static <T> List<Map<String, T>> jsonToListMaps(String jsonString) {
        List<Map<String, T>> list = null;
        try {
            if ( gson != null) {
                // T is erased at run time, so the TypeToken carries only a type variable and the
                // parsed values are never checked against the caller's T.
                list = gson.fromJson(jsonString, new TypeToken<List<Map<String, T>>>(){}.getType());
            }
        } catch (Exception e) {
            DDLog.e(logTag, "GsonToListMaps: " + e.getMessage());
        }
        return list;
    }

    /**
     * 将json字符串转为对象
     * @param <T>
     * @param jsonString
     * @return
     */
    public static <T> Map<String, T> jsonToMaps(String jsonString) {
        Map<String, T> map = null;
        try {
            if ( gson != null) {
                map = gson.fromJson(jsonString, new TypeToken<Map<String, T>>(){}.getType());
            }
        } catch (Exception e) {
            DDLog.e(logTag, "GsonToMaps: " + e.getMessage());
        }
        return map;
    }

    /**
     * 将对象转为json字符串
     * @param object
     * @return
     */
    public static String toJsonString(Object object) {
        String result = null;
        try {
            if ( gson != null) {
                // A null object is written as the text null; it does not give a null result.
                result = gson.toJson(object);
            }
        } catch (Exception e) {
            DDLog.e(logTag, "toJsonString: " + e.getMessage());
        }

        return result;
    }
}
