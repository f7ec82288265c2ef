/*
 * Posts account requests to the account server: each method builds a form from params, adds its
 * own fields and hands it to DHHttpUtils.post with a URL from DHUrl. The URL is resolved on every
 * call, so a changed server setting takes effect on the next request. No state is kept between
 * calls.
 */
package com.dh.server;

import android.content.Context;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHMetaDataUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Account requests. Each answer body goes to the callback as it came; the callers read its JSON.
 */
public class DHAPI {

    /**
     * A fresh map per request, so fields from one call never reach another.
     */
    private static Map<String, String> params(Context context) {
        Map<String, String> params = new HashMap<String, String>();
        // The meta-data int becomes text, e.g. 1001 gives "1001".
        params.put("appid", "" + DHMetaDataUtils.getInt(context, "dh_appId"));
        return params;
    }

    /**
     * The device's guest account; a device without an id gets a new guest each time.
     */
    public static void quickSignin(Context context, DHHttpCallBack<String> callBack) {
        Map<String, String> params = params(context);
        // The device is identified by what getDeviceMD5 returns, sent under the "imei" field.
        params.put("imei", DHDeviceUtils.getDeviceMD5(context));
        DHHttpUtils.post(context, DHUrl.quickSigninUrl(context), params, callBack);
    }

    public static void refreshToken(Context context, String accountid, String token, String region, DHHttpCallBack<String> callBack) {
        Map<String, String> params = params(context);
        params.put("accountid", accountid);
        params.put("token", token);
        params.put("region", region);
        DHHttpUtils.post(context, DHUrl.refreshTokenUrl(context), params, callBack);
    }

    public static void validToken(Context context, String accountid, String account, String token, DHHttpCallBack<String> callBack) {
        Map<String, String> params = params(context);
        params.put("accountid", accountid);
        params.put("account", account);
        params.put("token", token);
        DHHttpUtils.post(context, DHUrl.validTokenUrl(context), params, callBack);
    }

    /**
     * Links the signed-in account to a channel; linkParam is the channel's login params as JSON.
     */
    public static void guestLinkSso(Context context, int channelId, String accountid, String token, String memo, String linkParam, DHHttpCallBack<String> callBack) {
        Map<String, String> params = params(context);
        // channelId is turned into text the same way, e.g. 3 gives "3".
        params.put("channel", "" + channelId);
        params.put("accountid", accountid);
        params.put("token", token);
        params.put("memo", memo);
        // The JSON text goes as one form field, not as separate fields.
        params.put("params", linkParam);
        DHHttpUtils.post(context, DHUrl.guestLinkSsoUrl(context), params, callBack);
    }

    /**
     * Sends the same fields as refreshToken; only the URL differs.
     */
    public static void queryLinkedInfo(Context context, String accountid, String token, String region, DHHttpCallBack<String> callBack) {
        Map<String, String> params = params(context);
        params.put("accountid", accountid);
        params.put("token", token);
        params.put("region", region);
        DHHttpUtils.post(context, DHUrl.queryLinkedInfoUrl(context), params, callBack);
    }
}
