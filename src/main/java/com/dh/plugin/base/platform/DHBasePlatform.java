package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.plugin.base.common.DHBasePlugin;

import java.util.ArrayList;

/**
 * Every platform implements init. exit reports success (request 3, result 0); the other members
 * do nothing (and never call back) unless overridden.
 */
public abstract class DHBasePlatform extends DHBasePlugin implements IDHPlatform {

	@Override
	public abstract void init(Activity activity, IDHSDKCallback callback);

	@Override
	public void exit(Activity activity, IDHSDKCallback callback) {
		if (callback != null) {
			callback.onDHSDKResult(3, 0, "exit");
		}
	}

	@Override
	public void initApplication(Application app) {
	}

	@Override
	public void setGameUserInfo(Activity activity, String type, String gameUserInfo) {
	}

	@Override
	public void login(Activity activity, IDHSDKCallback callback) {
	}

	@Override
	public void login(Activity activity, String channelName, IDHSDKCallback callback) {
	}

	@Override
	public void logout(Activity activity, IDHSDKCallback callback) {
	}

	@Override
	public boolean clearLogin(Activity activity) {
		return false;
	}

	@Override
	public void checkRealName(Activity activity, IDHSDKCallback callback) {
	}

	@Override
	public void realNameAuth(Activity activity, IDHSDKCallback callback) {
	}

	@Override
	public void link(Activity activity, IDHSDKCallback callback) {
	}

	@Override
	public void link(Activity activity, String channelName, IDHSDKCallback callback) {
	}

	@Override
	public void queryLinkedInfo(Activity activity, IDHSDKCallback callback) {
	}

	@Override
	public void openUserCenter(Activity activity) {
	}

	@Override
	public void showFloat(Activity activity) {
	}

	@Override
	public void hideFloat(Activity activity) {
	}

	@Override
	public void querySkus(Activity activity, ArrayList<String> skuIds, IDHSDKCallback callback) {
	}

	@Override
	public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
	}

	@Override
	public void onCreate(Activity activity) {
	}

	@Override
	public void onStart(Activity activity) {
	}

	@Override
	public void onResume(Activity activity) {
	}

	@Override
	public void onPause(Activity activity) {
	}

	@Override
	public void onStop(Activity activity) {
	}

	@Override
	public void onDestroy(Activity activity) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onNewIntent(Activity activity, Intent intent) {
	}

	@Override
	public void onBackPressed(Activity activity) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void reservatMethod(String method, String params, IDHSDKCallback callback) {
	}

	@Override
	public void exec(Activity activity, String params, IDHUnionSDKCallback callback) {
	}
}
