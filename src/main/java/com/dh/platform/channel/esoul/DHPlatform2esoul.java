/*
 * Makes the device's guest account a sign-in channel. login runs the guest quick sign-in. link
 * signs the guest in and asks the server to link it to the current account. init and logout
 * succeed at once, and pay always fails.
 */
package com.dh.platform.channel.esoul;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.manager.LoginManager;
import com.dh.server.DHAPI;
import com.google.gson.JsonObject;

import org.json.JSONObject;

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
        // There is nothing to set up, so init reports success immediately.
        callback.onDHSDKResult(0, 0, "esoul init");
    }

    @Override
    public void login(Activity activity, IDHSDKCallback callback) {
        DHSigninHelper.getInstance().quickSignin(activity, callback);
    }

    /**
     * Links the signed-in account to this device's guest: the guest signs in, then the server links
     * it to the stored account, which is the shared login again afterwards.
     */
    @Override
    public void link(final Activity activity, String channelName, final IDHSDKCallback callback) {
        login(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int request, int result, String data) {
                // The guest sign-in answers with the login result as JSON, which is parsed back
                // here to get the guest id and token.
                DHPlatformLoginResult guest = DHJsonUtils.fromJson(data, DHPlatformLoginResult.class);
                DHPlatformLoginResult account = LoginManager.currentLoginResult(activity);
                // A failed guest sign-in, an unparsable answer or no current account ends the link
                // with request 23 result 1.
                if (result != 0 || guest == null || account == null) {
                    callback.onDHSDKResult(23, 1, data);
                    return;
                }
                JsonObject params = new JsonObject();
                params.addProperty("uid", guest.guestid);
                params.addProperty("token", guest.token);
                // The guest's uid and token go as a JSON string, together with login channel 6 and
                // the current account's id, token and memo; the link succeeds only when the server
                // answers result 1.
                DHAPI.guestLinkSso(activity, 6, account.accountid, account.token, account.memo, params.toString(), new DHHttpCallBack<String>(activity) {
                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);
                        JSONObject json = DHJsonUtils.fromJson(t);
                        callback.onDHSDKResult(23, json != null && json.optInt("result") == 1 ? 0 : 1, t);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        callback.onDHSDKResult(23, 1, strMsg);
                    }
                });
            }
        });
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        // Nothing is kept for this channel, so logout succeeds at once.
        callback.onDHSDKResult(4, 0, "esoul logout");
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo payInfo, IDHSDKCallback callback) {
        // This channel has no pay, so pay reports request 2 result 1.
        callback.onDHSDKResult(2, 1, "esoul has no pay");
    }
}
