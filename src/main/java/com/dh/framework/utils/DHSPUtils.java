/*
 * Keeps one instance whose preferences handle is set by getInstance. Each call with a context
 * binds it to the "dh_sdk" file, and a null context returns the instance unchanged. Until a
 * context has been given, getters return their defaults and setters do nothing.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved values, in one preferences file of the application. A value saved under another
 * type reads as the default.
 */
public class DHSPUtils {

    private static final String PREFS_NAME = "dh_sdk";

    private static final DHSPUtils INSTANCE = new DHSPUtils();

    /**
     * volatile so a handle set on one thread is seen by others; each method reads it once into a
     * local so a concurrent rebind cannot change it mid-call.
     */
    private volatile SharedPreferences mPrefs;

    private DHSPUtils() {
    }

    public static DHSPUtils getInstance(Context context) {
        if (context != null) {
            synchronized (INSTANCE) {
                // MODE_PRIVATE limits the file to this application.
                INSTANCE.mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            }
        }
        return INSTANCE;
    }

    public String getString(String key, String defValue) {
        SharedPreferences prefs = mPrefs;
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setString(String key, String value) {
        SharedPreferences prefs = mPrefs;
        if (prefs != null) {
            // apply() updates the in-memory values at once and writes to disk in the background,
            // so a following get already sees the new value.
            prefs.edit().putString(key, value).apply();
        }
    }

    public int getInt(String key, int defValue) {
        SharedPreferences prefs = mPrefs;
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getInt(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setInt(String key, int value) {
        SharedPreferences prefs = mPrefs;
        if (prefs != null) {
            prefs.edit().putInt(key, value).apply();
        }
    }

    public void setLong(String key, long value) {
        SharedPreferences prefs = mPrefs;
        if (prefs != null) {
            prefs.edit().putLong(key, value).apply();
        }
    }

    public boolean getBool(String key, boolean defValue) {
        SharedPreferences prefs = mPrefs;
        if (prefs == null) {
            return defValue;
        }
        try {
            return prefs.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }

    public void setBool(String key, boolean value) {
        SharedPreferences prefs = mPrefs;
        if (prefs != null) {
            prefs.edit().putBoolean(key, value).apply();
        }
    }
}
