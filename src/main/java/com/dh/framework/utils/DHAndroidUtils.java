/*
 * Checks for an installed package by asking the package manager for it; a null context, an empty
 * name or an unknown package give false.
 */
package com.dh.framework.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class DHAndroidUtils {

    public static boolean isPackegeInstalled(Context context, String packageName) {
        if (context == null || DHTextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
