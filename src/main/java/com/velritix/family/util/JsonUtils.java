/*
 * Reads typed values from an org.json JSONObject without throwing. Each getter returns a fixed
 * default when the object is null, the key is absent or the typed getter throws: an empty string,
 * 0, false, or a new empty JSONArray or JSONObject. Exceptions are printed and never rethrown.
 */
package com.velritix.family.util;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtils {
    
    /**
     * A stored empty string and a missing key both come back as "", so callers cannot tell them
     * apart.
     */
    public static String getJsonString(JSONObject jObj, String key) {
        String res = "";
        try {
            if (jObj !=null && jObj.has(key)) {
                res = jObj.getString(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * A value that getInt cannot convert throws inside the try and yields 0, the same result as an
     * absent key.
     */
    public static int getJsonInt(JSONObject jObj, String key) {
        int res = 0;
        try {
            if (jObj !=null && jObj.has(key)) {
                res = jObj.getInt(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static long getJsonLong(JSONObject jObj, String key) {
        long res = 0;
        try {
            if (jObj !=null && jObj.has(key)) {
                res = jObj.getLong(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static boolean getJsonBoolean(JSONObject jObj, String key) {
        boolean res = false;
        try {
            if (jObj !=null && jObj.has(key)) {
                res = jObj.getBoolean(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * The fallback array is new and not attached to jObj, so adding to it never changes jObj.
     */
    public static JSONArray getJsonArray(JSONObject jObj, String key) {
        JSONArray jArray = new JSONArray();
        try {
            if (jObj !=null && jObj.has(key)) {
                jArray = jObj.getJSONArray(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jArray;
    }
    
    public static JSONObject getJsonObject(JSONObject jObj, String key) {
        JSONObject res = new JSONObject();
        try {
            if (jObj != null && jObj.has(key)) {
                res = jObj.getJSONObject(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
    
    /**
     * isNull is also true for an absent key, so the result is true only when jObj is non-null and
     * key maps to a value other than JSON null; for example {"a":null} gives false for "a" and
     * {"a":1} gives true.
     */
    public static boolean isEmpty(JSONObject jObj, String key) {
        boolean res = false;
        try {
            if (jObj != null && !jObj.isNull(key) && jObj.has(key)) {
                res = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
