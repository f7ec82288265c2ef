/*
 * Declares what a platform plugin offers the game: start-up, sign-in and account linking,
 * real-name checks, account UI, store queries and payment, exit, the activity lifecycle, and two
 * open-ended calls. Members that report a result do so through an IDHSDKCallback rather than a
 * return value, except clearLogin, which returns a boolean, and exec, which answers through
 * IDHUnionSDKCallback.
 */
package com.dh.plugin.base.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.plugin.base.IDHPluginSub;

import java.util.ArrayList;

public interface IDHPlatform extends IDHPluginSub {
	/**
	 * Takes the Application, not an Activity, so it can be called before any activity exists.
	 */
	void initApplication(Application app);

	void init(Activity activity, IDHSDKCallback callback);

	void setGameUserInfo(Activity activity, String type, String gameUserInfo);

	void login(Activity activity, IDHSDKCallback callback);

	void login(Activity activity, String channelName, IDHSDKCallback callback);

	void logout(Activity activity, IDHSDKCallback callback);

	boolean clearLogin(Activity activity);

	void checkRealName(Activity activity, IDHSDKCallback callback);

	void realNameAuth(Activity activity, IDHSDKCallback callback);

	void link(Activity activity, IDHSDKCallback callback);

	void link(Activity activity, String channelName, IDHSDKCallback callback);

	void queryLinkedInfo(Activity activity, IDHSDKCallback callback);

	void openUserCenter(Activity activity);

	void showFloat(Activity activity);

	void hideFloat(Activity activity);

	void querySkus(Activity activity, ArrayList<String> skuIds, IDHSDKCallback callback);

	void pay(Activity activity, String payInfo, IDHSDKCallback callback);

	void exit(Activity activity, IDHSDKCallback callback);

	void onCreate(Activity activity);

	void onStart(Activity activity);

	void onResume(Activity activity);

	void onPause(Activity activity);

	void onStop(Activity activity);

	void onDestroy(Activity activity);

	void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

	void onNewIntent(Activity activity, Intent intent);

	void onBackPressed(Activity activity);

	void onConfigurationChanged(Configuration newConfig);

	/**
	 * method and params are free-form strings; the interface sets no format for either.
	 */
	void reservatMethod(String method, String params, IDHSDKCallback callback);

	void exec(Activity activity, String params, IDHUnionSDKCallback callback);
}
