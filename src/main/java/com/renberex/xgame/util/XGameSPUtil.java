/*
 * One shared instance writes strings to the shell's preferences; each getInstance call rebinds it
 * to the given context's file, and apply saves to disk in the background.
 */
package com.renberex.xgame.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The game shell's own preferences (file "xgame").
 */
public class XGameSPUtil {

    private static XGameSPUtil instance = new XGameSPUtil();

    private SharedPreferences mPrefs;

    private XGameSPUtil() {
    }

    public static XGameSPUtil getInstance(Context context) {
        instance.mPrefs = context.getSharedPreferences("xgame", Context.MODE_PRIVATE);
        return instance;
    }

    public void setString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }
}
