/*
 * Gives each IDHPlatform member except init a default, so a platform subclass overrides only what
 * its channel offers. Answers to an IDHSDKCallback go through the private answer helper, except
 * exit, which makes the same null check inline. No member keeps state, so the defaults can be
 * called in any order and any number of times.
 */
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
 * Every platform implements init. Unless overridden, exit and logout report success (requests 3
 * and 4, result 0), the other members that take a callback report a failure (result 1) under
 * their own request code, exec through onFailure, and the rest do nothing.
 */
public abstract class DHBasePlatform extends DHBasePlugin implements IDHPlatform {

	/**
	 * The one abstract member: a subclass that leaves it out does not compile, rather than quietly
	 * answering like the others.
	 */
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
		answer(callback, 1, 1, "login not supported");
	}

	@Override
	public void login(Activity activity, String channelName, IDHSDKCallback callback) {
		// Both login overloads answer under request 1, so the answer doesn't show which overload
		// ran; channelName is not read.
		answer(callback, 1, 1, "login not supported");
	}

	@Override
	public void logout(Activity activity, IDHSDKCallback callback) {
		answer(callback, 4, 0, "logout");
	}

	@Override
	public boolean clearLogin(Activity activity) {
		return false;
	}

	@Override
	public void checkRealName(Activity activity, IDHSDKCallback callback) {
		answer(callback, 22, 1, "real name not supported");
	}

	@Override
	public void realNameAuth(Activity activity, IDHSDKCallback callback) {
		// Shares request 22 and the message with checkRealName, so the two can't be told apart by
		// their answer.
		answer(callback, 22, 1, "real name not supported");
	}

	@Override
	public void link(Activity activity, IDHSDKCallback callback) {
		answer(callback, 23, 1, "link not supported");
	}

	@Override
	public void link(Activity activity, String channelName, IDHSDKCallback callback) {
		answer(callback, 23, 1, "link not supported");
	}

	@Override
	public void queryLinkedInfo(Activity activity, IDHSDKCallback callback) {
		answer(callback, 24, 1, "linked info not supported");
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
		// skuIds is not read, so a null or empty list gets the same request 20 failure.
		answer(callback, 20, 1, "skus not supported");
	}

	@Override
	public void pay(Activity activity, String payInfo, IDHSDKCallback callback) {
		answer(callback, 2, 1, "pay not supported");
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

	/**
	 * Unlike the other callback members, this default sends nothing, so a caller waiting on its
	 * callback gets no answer unless a subclass gives one.
	 */
	@Override
	public void reservatMethod(String method, String params, IDHSDKCallback callback) {
	}

	@Override
	public void exec(Activity activity, String params, IDHUnionSDKCallback callback) {
		if (callback != null) {
			// Reports through IDHUnionSDKCallback's onFailure instead of answer, passing null and
			// 0 as its first two arguments.
			callback.onFailure(null, 0, "exec not supported");
		}
	}

	/**
	 * A null callback makes each default a no-op instead of a NullPointerException.
	 */
	private static void answer(IDHSDKCallback callback, int request, int result, String data) {
		if (callback != null) {
			callback.onDHSDKResult(request, result, data);
		}
	}
}
