// Stand-in for the Weibo SDK's SsoHandler: a sign-in answers on the main looper as a user made from the app key.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.UUID;

public class SsoHandler {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String EXPIRES_IN = "2592000";

    private final AuthInfo authInfo;
    private int signIns;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.authInfo = authInfo;
    }

    /**
     * Unlike the Weibo SDK, which signs in through the Weibo app or a web page, this answers
     * locally with tokens made from the app key and a 30-day expiry.
     */
    public void authorize(final WeiboAuthListener listener) {
        final String appKey = authInfo.getAppKey();
        if (TextUtils.isEmpty(appKey)) {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    listener.onWeiboException(new WeiboException("appKey is empty"));
                }
            });
            return;
        }
        signIns++;
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(UUID.nameUUIDFromBytes(("weibo:" + appKey).getBytes())
                .getMostSignificantBits() & 0x3FFFFFFFFL));
        values.putString("access_token", "2.00" + hex(appKey + ":" + authInfo.getScope() + ":" + signIns));
        values.putString("refresh_token", "2.00" + hex(appKey + ":" + authInfo.getRedirectUrl() + ":" + signIns));
        values.putString("expires_in", EXPIRES_IN);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** Sign-ins here answer without the Weibo app, so no activity result of ours is ever pending. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "");
    }
}
