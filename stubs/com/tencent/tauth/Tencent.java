// Stand-in for the Tencent (QQ) Open SDK's Tencent: a sign-in answers on the main looper as a user made from the app id.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String EXPIRES_IN = "7776000";

    private final String appId;
    private String accessToken;
    private long expiresAt;
    private String openId;
    private int signIns;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    /**
     * Unlike the QQ Open SDK, which signs in through QQ or a web page, this answers at once with
     * an openid from the app id and a 90-day (7776000 s) token.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        signIns++;
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("openid", hex("qq:" + appId));
            response.put("access_token", hex(appId + ":" + scope + ":" + signIns));
            response.put("expires_in", EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** Sign-ins here answer without an activity, so no result of ours is ever pending. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static String hex(String seed) {
        return UUID.nameUUIDFromBytes(seed.getBytes()).toString().replace("-", "").toUpperCase();
    }
}
