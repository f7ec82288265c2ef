package com.dh.platform;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.plugin.base.platform.DHBasePlatform;

/**
 * Base of every channel DHPlatform2<name>. Calls a channel does not implement do nothing.
 */
public abstract class IDHPlatformUnion extends DHBasePlatform {

	public abstract void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback);

	/**
	 * The name the registry knows the channel by: the last part of its package, e.g. "facebook"
	 * for com.dh.platform.channel.facebook.DHPlatform2facebook.
	 */
	public String getPlatformName() {
		String pkg = getClass().getPackage().getName();
		return pkg.substring(pkg.lastIndexOf('.') + 1);
	}

	public int getPlatformType() {
		return 0;
	}

	public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo userInfo) {
	}

	public void updateUnion(IDHPlatformUnion union) {
	}

	public void initLogin(Activity activity, IDHSDKCallback callback) {
	}

	public void openLogin(Activity activity, IDHSDKCallback callback) {
		login(activity, callback);
	}

	public void onRestart(Activity activity) {
	}

	public Activity getActivity() {
		return null;
	}

	public IDHSDKCallback getDHSDKCallback() {
		return null;
	}
}
