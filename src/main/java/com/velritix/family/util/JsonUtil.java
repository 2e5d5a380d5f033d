/*
 * Converts objects to JSON and parses JSON strings into one object, a list of objects, a list of
 * strings or a list of string-keyed maps, all through Gson. Every public method builds its own
 * Gson from createGson, which registers GsonBooleanDeserializer for both Boolean and boolean, so
 * boolean values are read through that deserializer. The parsing methods catch every exception,
 * print the stack trace and return their current value instead of throwing.
 */
package com.velritix.family.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JsonUtil {
    /**
     * 将对象转换成json字符串
     */
    public static String toJsonString(Object object) {
        Gson gson = JsonUtil.createGson();
        String returnValue = gson.toJson(object);
        return returnValue;
    }

    /**
     * On any exception t keeps its initial null, so a null result gives no hint whether parsing
     * failed.
     */
    public static <T> T getObject(String jsonString, Class<T> cls) {
        T t = null;
        try {
            Gson gson = JsonUtil.createGson();
            t = gson.fromJson(jsonString, cls);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * Each array element is converted on its own, so if one element fails, the elements already
     * added are returned and the rest are dropped; input whose top level is not an array gives an
     * empty list.
     */
    public static <T> List<T> getObjects(String jsonString, Class<T> cls) {
        List<T> list = new ArrayList<T>();
        try {
            Gson gson = JsonUtil.createGson();
            JsonArray array = new JsonParser().parse(jsonString).getAsJsonArray();
            for (final JsonElement elem : array) {
                list.add(gson.fromJson(elem, cls));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    public static List<String> getList(String jsonString) {
        List<String> t = new ArrayList<String>();
        try {
            Gson gson = JsonUtil.createGson();
            // The anonymous TypeToken subclass keeps the generic List<String> type at runtime,
            // which a plain Class argument cannot express; on failure the empty list created above
            // is returned.
            t = gson.fromJson(jsonString, new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    public static List<Map<String, Object>> listKeyMap(String jsonString) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        try {
            Gson gson = JsonUtil.createGson();
            // Map values are typed Object, so Gson chooses their runtime types itself; on failure
            // the empty list created above is returned.
            list = gson.fromJson(jsonString, new TypeToken<List<Map<String, Object>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 创建Gson对象，并且注册自定义类型转换
     */
    private static Gson createGson() {
        // A new builder and adapter are created on every call; no Gson instance is cached between
        // calls.
        GsonBuilder gsonBuilder = new GsonBuilder();
        GsonBooleanDeserializer deserializer = new GsonBooleanDeserializer();
        gsonBuilder.registerTypeAdapter(Boolean.class, deserializer);
        gsonBuilder.registerTypeAdapter(boolean.class, deserializer);
        return gsonBuilder.create();
    }

}
