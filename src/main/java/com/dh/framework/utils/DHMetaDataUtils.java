package com.dh.framework.utils;

import android.content.Context;
import android.os.Bundle;

import com.dh.framework.DHFramework;

/**
 * Reads the application's manifest meta-data, the same values as DHFramework's config. A value is
 * converted when the manifest holds it as another type (for example "123" as a number).
 */
public class DHMetaDataUtils {

    /**
     * A copy of all meta-data; empty when there is none.
     */
    public static Bundle getMetaData(Context context) {
        return new Bundle(DHFramework.getInstance().getConf(context).DATA);
    }

    public static String getString(Context context, String key) {
        Object value = get(context, key);
        return value == null ? null : String.valueOf(value);
    }

    public static int getInt(Context context, String key) {
        Object value = get(context, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public static boolean getBoolean(Context context, String key) {
        Object value = get(context, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value instanceof String && Boolean.parseBoolean(((String) value).trim());
    }

    private static Object get(Context context, String key) {
        if (key == null) {
            return null;
        }
        return DHFramework.getInstance().getConf(context).DATA.get(key);
    }
}
