/*
 * Stores and reads sign-in settings through the shared-preference helper under the keys
 * "oauthValue" and "payType", and shows localized toasts when a sign-in fails.
 */
package com.dh.platform.channel.renberex;

import android.content.Context;

import com.dh.framework.utils.DHResourceUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;

public class DHSigninCfg {


    public DHSigninCfg() {

    }


    /**
     * The platform class parses this value as a JSON string array and scans it for "guest".
     */
    public static void saveOauthValue(Context ctx, String oauthValue) {
        DHSPUtils.getInstance(ctx).setString("oauthValue", oauthValue);
    }


    /**
     * Returns "" when nothing was saved, which the platform class treats as no saved config and
     * falls back to metadata.
     */
    public static String queryOauthValue(Context ctx) {

        return DHSPUtils.getInstance(ctx).getString("oauthValue", "");
    }


    public static void savePayType(Context ctx, String payType) {
        DHSPUtils.getInstance(ctx).setString("payType", payType);
    }


    public static String queryPayType(Context ctx) {
        return DHSPUtils.getInstance(ctx).getString("payType", "");
    }

    /**
     * The guest quick sign-in failed; msg is the server's answer.
     */
    public static void showQuickFail(Context ctx, String msg) {
        Log.d("quick signin fail: " + msg);
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_quick_fail", ctx));
    }

    /**
     * Logs msg and toasts the "dh_err_signin_fail" string; msg itself is not shown to the user.
     */
    public static void showSigninFail(Context ctx, String msg) {
        Log.d("signin fail: " + msg);
        DHUIHelper.ShowToast(ctx, DHResourceUtils.getString("dh_err_signin_fail", ctx));
    }
}
