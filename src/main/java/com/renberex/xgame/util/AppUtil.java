/*
 * Static helpers that read facts about the app's own package: manifest meta-data values with
 * caller or fixed defaults, the version code and version name as text, a publish version, whether
 * a top-level asset exists, and whether the app is debuggable. The meta-data and version helpers
 * use the application context. The asset and debug helpers use XGameMainActivity.mainActivity, so
 * they depend on that activity being set. Failures are caught, and each helper returns a fallback
 * instead of throwing.
 */
package com.renberex.xgame.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;

import com.renberex.xgame.XGameApplication;
import com.renberex.xgame.XGameMainActivity;

import java.io.IOException;

public class AppUtil {
    /**
     * 从Manifest中获取属性
     * @param key
     * @param def
     * @return
     */
    public static int getMetaInt(String key,int def){
        // def is kept when the lookup throws, as when the manifest has no meta-data, and for a key
        // missing from existing meta-data.
        int result  = def;
        try {
            // GET_META_DATA is needed to fill metaData; without it metaData is null, and the next
            // line would throw into the catch, returning def.
            ApplicationInfo app = XGameApplication.getAppContext().getPackageManager().getApplicationInfo(XGameApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            // A value stored under another type, such as a string, also returns def, because
            // Bundle.getInt falls back on a type mismatch.
            result  = app.metaData.getInt(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String  getMetaString(String key,String def){
        String result = def;
        try {
            ApplicationInfo app = XGameApplication.getAppContext().getPackageManager().getApplicationInfo(XGameApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            // A missing or non-string value yields def.
            result = app.metaData.getString(key, def);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取应用程序的版本号
     * @return
     */
    public static String getVersionCode(){
        String versionCode = "0";
        try {
            PackageInfo info = XGameApplication.getAppContext().getPackageManager().getPackageInfo(XGameApplication.getAppContext().getPackageName(), 0);
            // The int becomes text, so versionCode 42 returns "42"; "0" remains only if the
            // package lookup fails.
            versionCode  = info.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }


    /**
     * 取得App版本名称
     * @return
     */
    public static String getVersionName() {
        String versionName = "0";
        try {
            PackageInfo info = XGameApplication.getAppContext().getPackageManager().getPackageInfo(XGameApplication.getAppContext().getPackageName(), 0);
            // Concatenating with "" turns a null versionName into the text "null", not into the
            // "0" fallback.
            versionName  = info.versionName+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     *  获得当前游戏包的同步版本号
     * @return
     */
    public static int getPublishVersion(){
        // The fallback applies when the lookup throws or the key is missing.
        int result = 1058;
        try {
            ApplicationInfo app = XGameApplication.getAppContext().getPackageManager().getApplicationInfo(XGameApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
            // Unlike getMetaInt, any exception here is swallowed without a stack trace.
            result  = app.metaData.getInt("publish_version", result);
        }catch (Exception e){
        }
        return result;
    }

    public static boolean isAssetFileExists(String name){
        AssetManager assetManager = XGameMainActivity.mainActivity.getAssets();
        String[] files;
        try {
            // Listing "" gives only the top level of assets, with bare names, so a path such as
            // "dir/file" never matches.
            files = assetManager.list("");

            for(int i=0; i<files.length; i++){
                // Only name is trimmed, not the listed entries, and the match is exact and
                // case-sensitive; only IOException is caught, so a null name throws.
                if (files[i].equals(name.trim())) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    //是否打开debug
    public static boolean isApkDebugable(){
        try {
            ApplicationInfo info= XGameMainActivity.mainActivity.getApplicationInfo();
            // The FLAG_DEBUGGABLE bit reflects android:debuggable, so any nonzero result of the
            // mask means true.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        } catch (Exception e) {

        }
        // This is reached when reading the info throws, for example when mainActivity is still
        // null.
        return false;
    }
}
