package com.dh.manager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.server.DHServer;
import com.dh.server.entities.DHAppCfg;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Every member is static; the class keeps the parsed app config, an in-process cache, and thin
 * wrappers over DHSPUtils.
 */
public final class ConfigManager {

    private static ConfigManager manager = new ConfigManager();
    private ConfigManager(){}

    /**
     * Sets up port and address first, then asks the server for the app config. A successful
     * response replaces appCfg and is also saved locally. A failure leaves appCfg as it was.
     */
    public static void init(final Activity context){
    	//初始化端口 地址
    	DHServer.getInstance().initPortAddress(context);
    	//初始服务器信息
    	DHServer.getInstance().initAppCfg(context, new DHHttpCallBack<String>() {
			@Override
			public void onFailure(Throwable t, int errorNo,
					String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				// A response that does not parse still sets appCfg to null, so the next
				// getAppConfig call rebuilds it from the locally saved values.
				appCfg = DHJsonUtils.fromJson(t, DHAppCfg.class);
				//解析数据并保存初始化信息到本地
				if (appCfg != null) {
					appCfg.saveInitInfo(context);
				}
			}
		});
    }

    private static DHAppCfg appCfg ;
    public static DHAppCfg getAppConfig(Activity activity){
    	// Used until a server response has been parsed. The URLs come from locally saved values.
    	// item is set only when a saved app param string exists; otherwise it stays null.
    	if (appCfg == null) {
			appCfg = new DHAppCfg();
			appCfg.userCenterSite = DHAppCfg.getCenterUrl(activity);
			appCfg.logSite = DHAppCfg.getLogUrl(activity);
			appCfg.ForgePwdSite = DHAppCfg.getForgotPwdUrl(activity);
			appCfg.serviceAgreeSite = DHAppCfg.getTermsUrl(activity);
			String itemString =DHAppCfg.getCurrentServerAppParam(activity);
			if (!TextUtils.isEmpty(itemString)) {
				appCfg.item = DHJsonUtils.fromJson(itemString,DHAppCfg.AppItem.class);
			}
		}
    	return appCfg;
    }
 
    /**
     * ConcurrentHashMap rejects null keys and values, so calling addCacheInfo with null throws
     * NullPointerException. Adding under an existing key replaces the old value.
     */
    private static ConcurrentHashMap<String, Object> map = new ConcurrentHashMap<String, Object>();
    /**
     * add cache info like map.put(String, String)
     * 
     * @return void
     */
    public static void addCacheInfo(String key, String value) {
        map.put(key, value);
    }

    /**
     * add cached info like map.put(String, Object)
     * 
     * @return void
     */
    public static void addCacheInfo(String key, Object obj) {
        map.put(key, obj);
    }

    /**
     * add cache info like map.put(String, float)
     * 
     * @return void
     */
    public static void addCacheInfo(String key, float value) {
        // Primitive overloads store boxed values, so valueCache hands back a Float, Boolean or
        // Integer that callers must cast.
        map.put(key, value);
    }

    /**
     * add cache info like map.put(String, boolean)
     * 
     * @return void
     */
    public static void addCacheInfo(String key, boolean value) {
        map.put(key, value);
    }

    /**
     * add cache info like map.put(String, int)
     * 
     * @return void
     */
    public static void addCacheInfo(String key, int value) {
        map.put(key, value);
    }

    /**
     * Test whether there is key in the hashmap
     * 
     * @return boolean
     */
    public static boolean containsCacheKey(String key) {
        return map.containsKey(key);
    }

    /**
     * Test whether there is value key in the hashmap
     * 
     * @return boolean
     */
    public static boolean containsCacheValue(Object obj) {
        return map.containsValue(obj);
    }

    /**
     * value the content of cache
     * 
     * @return Object
     */
    public static Object valueCache(String key) {
        // Returns null for an absent key.
        return map.get(key);
    }

    /**
     * add SP info : String
     * 
     * @return void
     */
    public static void addSPInfo(Context context, String key, String value) {
        DHSPUtils.getInstance(context).setString(key, value);
    }

    /**
     * add SP info : long
     * 
     * @return void
     */
    public static void addSPInfo(Context context, String key, long value) {
        DHSPUtils.getInstance(context).setLong(key, value);
    }

    /**
     * add SP info : boolean
     * 
     * @return void
     */
    public static void addSPInfo(Context context, String key, boolean value) {
        DHSPUtils.getInstance(context).setBool(key, value);
    }

    /**
     * add SP info : int
     * 
     * @return void
     */
    public static void addSPInfo(Context context, String key, int value) {
        DHSPUtils.getInstance(context).setInt(key, value);
    }

    /**
     * value the content of SharedPreferences : String
     * 
     * @return String
     */
    public static String valueStringOfSP(Context context, String key) {
        // A missing key reads as "".
        return DHSPUtils.getInstance(context).getString(key, "");
    }

    /**
     * value the content of SharedPreferences : int
     * 
     * @return int
     */
    public static int valueIntOfSP(Context context, String key) {
        // A missing key reads as -2, so a stored -2 cannot be told apart from an absent key.
        return DHSPUtils.getInstance(context).getInt(key, -2);
    }

    /**
     * value the content of SharedPreferences : boolean
     * 
     * @return boolean
     */
    public static boolean valueBoolOfSP(Context context, String key) {
        // A missing key reads as false.
        return DHSPUtils.getInstance(context).getBool(key, false);
    }
}
