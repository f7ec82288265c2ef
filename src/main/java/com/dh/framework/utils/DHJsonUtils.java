/*
 * Converts between JSON text and objects, using Gson for typed classes and org.json for a plain
 * JSONObject; failures are logged and returned as null.
 */
package com.dh.framework.utils;

import com.dh.logsdk.log.Log;
import com.google.gson.Gson;

import org.json.JSONObject;

/**
 * Bad or empty input gives null; nothing here throws.
 */
public class DHJsonUtils {

    /**
     * One shared Gson serves every call; Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (DHTextUtils.isEmpty(json) || clazz == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Log.w("fromJson fail: " + e);
            return null;
        }
    }

    public static JSONObject fromJson(String json) {
        if (DHTextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Text holding a JSON array rather than an object also fails here and gives null.
            return new JSONObject(json);
        } catch (Exception e) {
            Log.w("fromJson fail: " + e);
            return null;
        }
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            return null;
        }
        try {
            return GSON.toJson(obj);
        } catch (Exception e) {
            Log.w("toJson fail: " + e);
            return null;
        }
    }
}
