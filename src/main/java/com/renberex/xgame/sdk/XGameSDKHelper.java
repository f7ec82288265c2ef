package com.renberex.xgame.sdk;

import android.os.Message;

import com.dh.callback.IDHSDKCallback;
import com.dh.platform.DHPlatform;
import com.renberex.xgame.JavaNativeCalls;
import com.renberex.xgame.XGameMainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the engine's SDK messages to DHPlatform; the answers come back through DHSDKCallback.
 */
public class XGameSDKHelper {

    private static XGameSDKHelper instance = new XGameSDKHelper();

    private IDHSDKCallback mCallback = new DHSDKCallback();
    private LikeDialog mLikeDialog;

    private XGameSDKHelper() {
    }

    public static XGameSDKHelper getInstance() {
        return instance;
    }

    /** msg.obj: the channel to sign in with, or nothing for the SDK's own sign-in. */
    public void openLogin(Message msg) {
        String channel = (String) msg.obj;
        if (channel == null || channel.length() == 0) {
            DHPlatform.getInstance().login(XGameMainActivity.mainActivity, mCallback);
        } else {
            DHPlatform.getInstance().login(XGameMainActivity.mainActivity, channel, mCallback);
        }
    }

    public void openLogout() {
        DHPlatform.getInstance().logout(XGameMainActivity.mainActivity, mCallback);
    }

    /** msg.obj: the pay info as JSON (DHPlatformPayInfo). */
    public void payment(Message msg) {
        DHPlatform.getInstance().pay(XGameMainActivity.mainActivity, (String) msg.obj, mCallback);
    }

    /** msg.obj: the game user info as JSON; its "type" says what happened (enter server, level up...). */
    public void submitExtendData(Message msg) {
        String info = (String) msg.obj;
        try {
            String type = new JSONObject(info).optString("type");
            DHPlatform.getInstance().setGameUserInfo(XGameMainActivity.mainActivity, type, info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The SDK's exit answers request 3; DHSDKCallback then calls exitGame. */
    public void onKeyBack() {
        DHPlatform.getInstance().exit(XGameMainActivity.mainActivity, mCallback);
    }

    public void exitGame() {
        XGameMainActivity.mainActivity.exitGame();
    }

    public void onLeBianFinish() {
        JavaNativeCalls.RunOnNativeThread(new Runnable() {
            @Override
            public void run() {
                JavaNativeCalls.onLeBianFinish();
            }
        });
    }

    /** msg.arg1: LeBian's error code. */
    public void onLeBianFailed(Message msg) {
        final int errCode = msg.arg1;
        JavaNativeCalls.RunOnNativeThread(new Runnable() {
            @Override
            public void run() {
                JavaNativeCalls.onLeBianFailed(errCode);
            }
        });
    }

    /** Hands the sign-in to the engine as one JSON object. */
    public void doNativeCallLogin(int code, String loginType, String token, String accountId, String guestId,
                                  String mobileInfo, int channelId, int regionId, int verifyRegion, String account,
                                  String bindChannel, int result, int intLoginType, long timestamp, String sign) {
        JSONObject login = new JSONObject();
        try {
            login.put("code", code).put("logintype", loginType).put("token", token).put("accountid", accountId)
                    .put("guestid", guestId).put("mobileinfo", mobileInfo).put("channelid", channelId)
                    .put("region", regionId).put("mode", verifyRegion).put("account", account)
                    .put("bindChannel", bindChannel).put("result", result).put("loginType", intLoginType)
                    .put("timestamp", timestamp).put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JavaNativeCalls.DHLoginResult(login.toString());
    }

    /** The engine asks for a Facebook like of an object; the answer goes back as onLikeResult. */
    public static void showLikeDialog(final String type, final int objectType, final String objectId) {
        XGameMainActivity.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instance.mLikeDialog = new LikeDialog(XGameMainActivity.mainActivity);
                instance.mLikeDialog.showDialog(type, objectType, objectId);
            }
        });
    }

    public void dismissLikeDialog() {
        mLikeDialog = null;
    }
}
