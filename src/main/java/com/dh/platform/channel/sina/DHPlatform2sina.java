/*
 * Connects the shared channel interface to the Weibo SDK for login. init reads the app key,
 * redirect URL and scope from config, using defaults for the last two. login lazily builds
 * AuthInfo and SsoHandler and starts authorization; the result comes back through onActivityResult
 * into authorizeCallBack and then AuthListener. A valid token is sent to the server through
 * channelLogin, and the server result is reported as JSON with kind 1; onDestroy drops the cached
 * auth objects so the next login rebuilds them.
 */
package com.dh.platform.channel.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DHPlatform2sina extends IDHPlatformUnion {

    private Activity mActivity;
    private IDHSDKCallback mDhsdkCallback;
    private static Oauth2AccessToken mAccessToken;
    /**
     * Static and built once by the first login, so later logins reuse the activity and config
     * values captured then, until onDestroy clears them.
     */
    private static AuthInfo mAuthInfo;
    private static SsoHandler  mSsoHandler;
    /**
     * Empty until init or checkSsoInit fills them from config.
     */
    private static String appKey = "";
    private static String redirectUrl = "";
    private static String scope = "";

    private static DHPlatform2sina mDHPlatform2sina = new DHPlatform2sina();

    private DHPlatform2sina() {
    }

    public static DHPlatform2sina getInstance() {
        return mDHPlatform2sina;
    }

    @Override
    public String sdkVersion() {
        return "3.1.4";
    }

    @Override
    public void init(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        Bundle config = DHFramework.getInstance().getConf(mActivity).DATA;
        appKey = config.getString("sina_appKey");
        // When the key is missing, the Weibo default redirect page is used, and scope falls back
        // to "all".
        redirectUrl = config.getString("sina_redirectUrl", "https://api.weibo.com/oauth2/default.html");
        scope = config.getString("sina_scope", "all");

        if (mDhsdkCallback != null)
            mDhsdkCallback.onDHSDKResult(0, 0, "init ok");
    }

    /**
     * Reloads the three config values when any is empty or either auth object is missing, so a
     * login without a prior init, or after onDestroy, still has them; it does not build the
     * objects itself.
     */
    private void checkSsoInit() {
        if (DHTextUtils.isEmpty(appKey) || DHTextUtils.isEmpty(redirectUrl) || DHTextUtils.isEmpty(scope)
                || mAuthInfo == null || mSsoHandler == null) {
            Bundle config = DHFramework.getInstance().getConf(mActivity).DATA;
            appKey = config.getString("sina_appKey");
            redirectUrl = config.getString("sina_redirectUrl", "https://api.weibo.com/oauth2/default.html");
            scope = config.getString("sina_scope", "all");
        }
    }

    @Override
    public void login(Activity activity, final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        this.mDhsdkCallback = dhsdkCallback;

        checkSsoInit();
        // 创建授权对象(activity, appKey, 回调地址, scope权限)
        if (mAuthInfo == null) mAuthInfo = new AuthInfo(mActivity, appKey, redirectUrl, scope);
        // 创建SsoHandler(activity, mAuthInfo)
        if (mSsoHandler == null) mSsoHandler = new SsoHandler(mActivity, mAuthInfo);
        // A new AuthListener is passed on each call; it reads mDhsdkCallback when the result
        // arrives, so it reports to the callback current at that time.
        mSsoHandler.authorize(new AuthListener());
    }

    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Built before parsing so it can serve as the failure text when no token can be
            // parsed.
            String result = values != null ? values.toString() : "no values";
            // The bundle carries the access token, so it is not logged
            Log.d("onComplete");
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);

            if (mAccessToken == null && mDhsdkCallback != null) {
                mDhsdkCallback.onDHSDKResult(1, 1, result);
            } else if (mAccessToken.isSessionValid()) {
                JsonObject paramsJson = new JsonObject();
                paramsJson.addProperty("refreshToken", mAccessToken.getRefreshToken());
                // getExpiresTime is read by new Date as milliseconds since the epoch and formatted
                // in the device's default time zone.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").
                        format(new Date(mAccessToken.getExpiresTime()));
                paramsJson.addProperty("expirationDate", date);
                paramsJson.addProperty("userID", mAccessToken.getUid());
                paramsJson.addProperty("accessToken", mAccessToken.getToken());

                // Bundle.getInt returns 0 when sina_channelId is absent, so a missing key sends
                // channel id 0.
                int channelId = DHFramework.getInstance().getConf(mActivity).DATA.getInt("sina_channelId");
                DHPlatform.getInstance().getSDKCfg().channelLogin(mActivity, channelId, "", paramsJson,
                        new LoginCallback() {
                            @Override
                            public void onResult(DHPlatformLoginResult dhsdkResult) {
                                Gson gson = new Gson();
                                try {
                                    String str = gson.toJson(dhsdkResult);
                                    if (mDhsdkCallback != null) {
                                        mDhsdkCallback.onDHSDKResult(1, 0, str);
                                    }
                                } catch (Exception e) {
                                    new DHException(e).log();
                                    if (mDhsdkCallback != null) {
                                        mDhsdkCallback.onDHSDKResult(1, 1, "login exception:" + e.getLocalizedMessage());
                                    }
                                }
                            }

                            @Override
                            public void onFailed(int errorNo, String strMsg) {
                                if (mDhsdkCallback != null) {
                                    mDhsdkCallback.onDHSDKResult(1, 1, strMsg);
                                }
                            }
                        });
            } else {
                // The Weibo SDK returns a code instead of a token here; it is reported with the
                // listed causes, which point to the app's registered package name and signature.
                String code = values.getString("code");
                if (mDhsdkCallback != null)
                    mDhsdkCallback.onDHSDKResult(1, 1,
                            "oauth failed, code:" + code +
                                    ", 以下几种情况，您会收到 Code: \n"
                                    + " 1. 您未在平台上注册的应用程序的包名与签名;\n"
                                    + " 2. 您注册的应用程序包名与签名不正确;\n"
                                    + " 3. 您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配;");
            }

        }

        @Override
        public void onCancel() {
            Log.d("onCancel");
            if (mDhsdkCallback != null)
                mDhsdkCallback.onDHSDKResult(1, 1, "user cancel");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d(e.getLocalizedMessage());
            if (mDhsdkCallback != null)
                mDhsdkCallback.onDHSDKResult(1, 1, e.getLocalizedMessage());
        }
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo,
                    IDHSDKCallback dhsdkCallback) {

    }

    @Override
    public void exit(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        // Exit is reported as success at once with no SDK call; dhsdkCallback is called without a
        // null check, so it must be non-null.
        dhsdkCallback.onDHSDKResult(3, 0, "exit game");
    }

    @Override
    public void onDestroy(Activity activity) {
        mActivity = null;
        mDhsdkCallback = null;
        // The static auth objects and token are cleared too, so the next login rebuilds them with
        // the new activity and reloaded config.
        mAuthInfo = null;
        mSsoHandler = null;
        mAccessToken = null;
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // Every activity result is passed on whatever its request code, leaving it to SsoHandler
        // to pick out its own; before the first login nothing is forwarded.
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
}
