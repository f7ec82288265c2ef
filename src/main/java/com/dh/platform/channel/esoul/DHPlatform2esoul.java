package com.dh.platform.channel.esoul;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformPayInfo;

/**
 * The oversea union's own guest accounts as a sign-in channel ("esoul", login channel 6).
 */
public class DHPlatform2esoul extends IDHPlatformUnion {
    private static DHPlatform2esoul instance = new DHPlatform2esoul();

    public static DHPlatform2esoul getInstance() {
        return instance;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(0, 0, "esoul init");
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        DHSigninHelper.getInstance().quickSignin(activity, callback);
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        callback.onDHSDKResult(4, 0, "esoul logout");
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        callback.onDHSDKResult(2, 1, "esoul has no pay");
    }
}
