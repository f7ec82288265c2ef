/*
 * Routes a JSON protocol string to a channel plugin located by reflection. dispatchPlugin parses
 * the string, reads plugin_type and unionsdk_type, and passes them to getPlatformUnionImpl. That
 * method builds a fully qualified class name from them and asks DHHookUtils for that class's
 * singleton. Only an object implementing IDHPlatform is used, and its exec receives the activity,
 * the original params string and the callback. Empty input or malformed JSON reports failure code
 * 1 when a callback is given, while missing keys or no matching plugin end without notice.
 */
package com.dh.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.utils.DHHookUtils;
import com.dh.plugin.base.platform.IDHPlatform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * plugin_type unionsdk_type 必须包含 ， event_type 可能需要
 */
public class PluginsManager {
	/**
	 * Key names read from the protocol JSON; dispatchPlugin reads only the first two.
	 */
	private static class Plugin{
		  /**
	     * 插件类型
	     */
	    public static final String PLUGIN_TYPE = "plugin_type";
	    
	    /**
	     * 联运sdk类型
	     */
	    public static final String UNIONSDK_TYPE = "unionsdk_type";
	    
	    /**
	     * 插件内事件类型
	     */
	    public static final String EVENT_TYPE = "event_type";
      
	}

    public static void registerPlugin() {

    }

    public static void destroyPlugin() {

    }
    
	public static void dispatchPlugin(Activity context, IDHUnionSDKCallback call,Object... args) {
	}
	
	public static void dispatchPlugin(Activity context, String params, IDHUnionSDKCallback call) {
		if (TextUtils.isEmpty(params)) {
			if (call != null) {
				call.onFailure(null, 1, "protocol or param cannot ull");
			}
			return;
		}
		try {
			JSONObject json = new JSONObject(params);
			if (json != null) {
				String pluginType = json.optString(Plugin.PLUGIN_TYPE);
				String unionsdktype = json.optString(Plugin.UNIONSDK_TYPE);
				if (TextUtils.isEmpty(pluginType)  || TextUtils.isEmpty(unionsdktype)) {
					return;
				}
				IDHPlatform platform = getPlatformUnionImpl(unionsdktype, pluginType);
				if (platform != null) {
					platform.exec(context, params, call);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (call != null) {
				call.onFailure(null, 1, "json data error  please check data");
			}
		}
	}
	
	// 按 com.dh.<union>.channel.<channel>.DHPlatform2<channel> 查找插件单例
	private static IDHPlatform getPlatformUnionImpl(String union,String channel){
		String clazzName = "DHPlatform2"+channel;
		Object obj = DHHookUtils.getClassSingleton("com.dh."+union+".channel."+channel+"."+clazzName);
		IDHPlatform platformSdk = null;
		// instanceof is false for null, so an unknown class or one of another type yields null.
		if (obj instanceof IDHPlatform) {
			platformSdk = (IDHPlatform) obj;
		}
		return platformSdk;
	}
}
