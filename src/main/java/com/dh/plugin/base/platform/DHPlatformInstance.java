/*
 * Provides one eagerly created platform instance whose init hands plugin startup to PluginManager,
 * while exit and reservatMethod do nothing.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.plugin.PluginManager;

public class DHPlatformInstance extends DHBasePlatform {
	private static DHPlatformInstance instance = new DHPlatformInstance();

	public static DHPlatformInstance getInstance() {
		return instance;
	}

	private DHPlatformInstance(){
		
	}
	@Override
	public void init(Activity activity, IDHSDKCallback resultListener) {
		// The activity argument is not passed on, and the listener is forwarded as given.
		PluginManager.initPlugin(1, 0, 1,
				"",resultListener);
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback resultListener) {

	}

	@Override
	public void reservatMethod(String method, String msg,
			IDHSDKCallback resultListener) {
	}
}
