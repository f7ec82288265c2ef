/*
 * Signs the device's guest account in at the server. quickSignin asks the server and registers the
 * account first when the answer is result 20. On result 1, or after registering, it fills the
 * shared login result, saves the account to the sign-in database and stores login channel 6. Every
 * failure reports request 1 result 1 with the server text or the error message.
 */
package com.dh.platform.channel.esoul;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.server.DHAPI;
import com.dh.server.DHUrl;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Guest sign-in of the oversea union: the device's guest account at the server (registered by its
 * first sign-in), kept in the sign-in history with login channel 6.
 */
public class DHSigninHelper {
    private static DHSigninHelper instance = new DHSigninHelper();

    public static DHSigninHelper getInstance() {
        return instance;
    }

    public void quickSignin(final Activity activity, final IDHSDKCallback callback) {
        DHAPI.quickSignin(activity, new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject json = DHJsonUtils.fromJson(t);
                JSONObject data = json == null ? null : json.optJSONObject("data");
                // A missing answer counts as result 0, and both success paths also need a data
                // object; anything else fails with the raw text.
                int result = json == null ? 0 : json.optInt("result");
                if (result == 20 && data != null) {
                    register(activity, data, callback);
                } else if (result == 1 && data != null) {
                    signedIn(activity, data, callback);
                } else {
                    callback.onDHSDKResult(1, 1, t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callback.onDHSDKResult(1, 1, strMsg);
            }
        });
    }

    private void register(final Activity activity, final JSONObject data, final IDHSDKCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        // Registration sends only the id from the sign-in data; that data is kept and passed to
        // signedIn once the server answers result 1.
        params.put("accountid", data.optString("id"));
        DHHttpUtils.post(activity, DHUrl.registerUrl(activity), params, new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject json = DHJsonUtils.fromJson(t);
                if (json != null && json.optInt("result") == 1) {
                    signedIn(activity, data, callback);
                } else {
                    callback.onDHSDKResult(1, 1, t);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                callback.onDHSDKResult(1, 1, strMsg);
            }
        });
    }

    private void signedIn(Activity activity, JSONObject data, IDHSDKCallback callback) {
        // The shared login result is cleared and refilled in place; guestid and accountid both
        // take the server id, and logintype marks a quick visitor sign-in.
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        result.clear();
        result.guestid = data.optString("id");
        result.accountid = result.guestid;
        result.account = data.optString("account");
        result.accountview = data.optString("accountview");
        result.mobileinfo = data.optString("mobileinfo");
        result.logintype = "LoginType_Quick_Visitor";
        result.token = data.optString("token");
        // The timestamp is kept in the string form of the server value.
        result.timestamp = data.optString("timestamp");
        result.sign = data.optString("sign");
        result.region = data.optString("region");
        DHSigninDBHelper.getIntance(activity).save(activity, result.accountid, result.accountview, result.token);
        // Storing 6 makes the guest the last sign-in channel, which the next login offers again.
        ChannelRegistry.saveLoginChannel(activity, 6);
        Log.d("guest signed in: " + result.accountid);
        // The caller gets the whole refilled result as JSON with request 1 result 0.
        callback.onDHSDKResult(1, 0, DHJsonUtils.toJson(result));
    }
}
