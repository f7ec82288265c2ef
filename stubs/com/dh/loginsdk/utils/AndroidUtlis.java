// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): package lookups.
package com.dh.loginsdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AndroidUtlis {

    /** The installed package of that name, or null when it is not installed. */
    public static PackageInfo getAppInfoByPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
