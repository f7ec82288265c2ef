package com.dh.platform.channel.renberex;

import android.content.Context;

import com.dh.framework.utils.DHSPUtils;

/**
 * Per-app settings are stored in DHSPUtils under "oauthValue" and "payType". Reads pass "" as the
 * default.
 */
public class DHSigninCfg {


    public DHSigninCfg() {

    }


    public static void saveOauthValue(Context ctx, String oauthValue) {
        DHSPUtils.getInstance(ctx).setString("oauthValue", oauthValue);
    }


    public static String queryOauthValue(Context ctx) {

        return DHSPUtils.getInstance(ctx).getString("oauthValue", "");
    }


    public static void savePayType(Context ctx, String payType) {
        DHSPUtils.getInstance(ctx).setString("payType", payType);
    }


    public static String queryPayType(Context ctx) {
        return DHSPUtils.getInstance(ctx).getString("payType", "");
    }
}
