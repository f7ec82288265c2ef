/*
 * Turns each account-server endpoint into a full URL by appending a fixed relative path to
 * DHServer's base URL. The base is fetched again on every call through getServerUrl, which
 * re-reads the setting and ends it with "/", so the paths here start without one.
 */
package com.dh.server;

import android.content.Context;

/**
 * The account server's paths under the base URL of DHServer.
 */
public class DHUrl {

    /**
     * With a base of "srv/" and path "account/quick" this gives "srv/account/quick"; with no
     * server set the base is "" and only the path is returned.
     */
    private static String url(Context context, String path) {
        // No caching here: each call runs initPortAddress, which reads the preferences and logs
        // when the address changed.
        return DHServer.getInstance().getServerUrl(context) + path;
    }

    public static String appCfgUrl(Context context) {
        return url(context, "app/config");
    }

    public static String appDomesticUrl(Context context) {
        return url(context, "app/domestic");
    }

    public static String signinInitUrl(Context context) {
        return url(context, "app/signin");
    }

    public static String quickSigninUrl(Context context) {
        return url(context, "account/quick");
    }

    public static String refreshTokenUrl(Context context) {
        return url(context, "account/refresh");
    }

    public static String validTokenUrl(Context context) {
        return url(context, "account/valid");
    }

    public static String registerUrl(Context context) {
        return url(context, "account/register");
    }

    public static String ssoLoginUrl(Context context) {
        return url(context, "sso/login");
    }

    public static String ssoCheckUrl(Context context) {
        return url(context, "sso/check");
    }

    public static String guestLinkSsoUrl(Context context) {
        return url(context, "account/link");
    }

    public static String queryLinkedInfoUrl(Context context) {
        return url(context, "account/linked");
    }

    public static String accountTypeUrl(Context context) {
        return url(context, "account/type");
    }

    public static String getAjaxQuickLoginUrl(Context context) {
        return url(context, "account/ajax");
    }

    public static String queryAddictUrl(Context context) {
        return url(context, "addict/query");
    }

    public static String antiAddictUrl(Context context) {
        return url(context, "addict/page");
    }

    public static String passportUrl(Context context) {
        return url(context, "page/passport");
    }

    public static String domesticGustLinkUrl(Context context) {
        return url(context, "page/link");
    }

    public static String getRequestOrderUrl(Context context) {
        return url(context, "pay/order");
    }

    /**
     * The log fields are appended to it, comma separated.
     */
    public static String voiceLogUrl(Context context) {
        // The query is already open: the caller appends its fields right after "data=", with no
        // "?" or "&" of its own.
        return url(context, "voice/log?data=");
    }
}
