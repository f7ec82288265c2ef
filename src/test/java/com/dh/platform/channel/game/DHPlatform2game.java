/*
 * A singleton channel whose init and exit answer the callback at once, with requests 0 and 3. Pay
 * and setGameUserInfo never call back. They only record a summary in the static last field for a
 * test to read.
 */
package com.dh.platform.channel.game;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformGameUserInfo;
import com.dh.platform.entities.DHPlatformPayInfo;

/** A channel for the game shell's tests: answers at once and keeps what the game gave it. */
public class DHPlatform2game extends IDHPlatformUnion {
	private static DHPlatform2game instance = new DHPlatform2game();
	/**
	 * Holds only the latest call. For uid 10001 and price 6 it reads "pay 10001 6".
	 */
	public static String last;

	public static DHPlatform2game getInstance() {
		return instance;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(0, 0, "init");
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
		last = "pay " + payInfo.getUid() + " " + payInfo.getPrice();
	}

	@Override
	public void setGameUserInfo(Activity activity, String type, DHPlatformGameUserInfo userInfo) {
		last = "user " + type;
	}

	@Override
	public void exit(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(3, 0, "exit");
	}
}
