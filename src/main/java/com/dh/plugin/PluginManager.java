package com.dh.plugin;

import com.dh.callback.IDHSDKCallback;
import com.dh.logsdk.log.Log;

public class PluginManager {

	/**
	 * Logs the plugin's init values and reports init (request 0) as done, with params as data.
	 */
	public static void initPlugin(int pluginType, int channelId, int version, String params,
			IDHSDKCallback callback) {
		Log.d("initPlugin, type:" + pluginType + ", channel:" + channelId + ", version:" + version
				+ ", params:" + params);
		if (callback != null) {
			callback.onDHSDKResult(0, 0, params);
		}
	}
}
