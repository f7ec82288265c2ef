/*
 * A singleton channel whose init and pay call the given callback synchronously, with no server or
 * SDK involved.
 */
package com.dh.platform.channel.probe;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/** A channel for the platform tests: init and pay answer at once. */
public class DHPlatform2probe extends IDHPlatformUnion {
	private static DHPlatform2probe instance = new DHPlatform2probe();

	public static DHPlatform2probe getInstance() {
		return instance;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback callback) {
		callback.onDHSDKResult(0, 0, "init");
	}

	@Override
	public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
		// Request 2 succeeds with the payer's uid as its data, so a test sees which pay arrived.
		callback.onDHSDKResult(2, 0, payInfo.getUid());
	}
}
