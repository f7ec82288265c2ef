package com.dh.framework.utils;

import android.content.Context;

/**
 * Resource lookups by name in the application's package. Ids are 0 when missing.
 */
public class DHResourceUtils {

    public static int getId(String name, Context context) {
        return getIdentifier(name, "id", context);
    }

    public static int getLayout(String name, Context context) {
        return getIdentifier(name, "layout", context);
    }

    public static int getDrawable(String name, Context context) {
        return getIdentifier(name, "drawable", context);
    }

    public static int getStyle(String name, Context context) {
        return getIdentifier(name, "style", context);
    }

    public static int getStringId(String name, Context context) {
        return getIdentifier(name, "string", context);
    }

    /**
     * The string in the context's current locale, or null when there is no such resource.
     */
    public static String getString(String name, Context context) {
        int id = getStringId(name, context);
        if (id == 0) {
            return null;
        }
        return context.getResources().getString(id);
    }

    private static int getIdentifier(String name, String type, Context context) {
        if (context == null || DHTextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
