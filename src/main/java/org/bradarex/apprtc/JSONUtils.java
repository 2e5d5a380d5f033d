/*
 * Converts objects to and from JSON through Gson, writing null fields as explicit JSON nulls
 * instead of leaving them out.
 */
package org.bradarex.apprtc;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JSONUtils {
    private static Gson gson = new GsonBuilder().serializeNulls().create();

    public static <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static String toJson(Object object, ExclusionStrategy strategy) {
        // An exclusion strategy can only be set while building a Gson, so each call here builds
        // its own instance and skips the shared one.
        Gson gson = new GsonBuilder().serializeNulls().setExclusionStrategies(strategy).create();
        return gson.toJson(object);
    }
}
