/*
 * Connects the game SDK's platform interface to the WeChat open SDK for login and payment, through
 * one shared instance. init reads the app id from the framework config and creates and registers
 * the IWXAPI. login and pay build requests and hand them to WeChat, and they store the activity
 * and callback that will hear the outcome. WeChat's reply reaches a callback activity, which
 * passes its intent through onCallbackCreate or onCallbackNewIntent to api.handleIntent and then
 * calls checkResp. checkResp shows a loading dialog and, after 1.5 s, sends pay replies to dopay
 * and login replies to dologin; a successful login is first exchanged through the platform's
 * channelLogin. login and pay call api, which only init assigns, so init must run first.
 */
package com.dh.platform.channel.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * 微信SDK接入
 */
public class DHPlatform2wechat extends IDHPlatformUnion {
    public static final int PLATFORM_TYPE = 13;
    /**
     * Assigned only in init; handleIntent skips dispatch while it is still null.
     */
    private IWXAPI api;
    /**
     * Overwritten by init, login, pay and exit and cleared by onDestroy; checkResp uses it to host
     * the loading dialog, and dologin uses it to read channel config.
     */
    private Activity mActivity;
    /**
     * checkResp forwards the final result to whichever callback was stored last, so a login
     * followed by a pay routes both replies to the pay caller.
     */
    private IDHSDKCallback mDhsdkCallback;

    /**
     * Eagerly created single instance; the callback activity reaches it through getInstance, so it
     * sees the api and callback that init and login set.
     */
    private static DHPlatform2wechat mDHPlatform2wechat = new DHPlatform2wechat();

    /**
     * Lock held while a response is processed; a second response that arrives before the delayed
     * task finishes is logged and dropped. init, exit and onDestroy reset it.
     */
    private boolean checkingResp = false;

    public IWXAPI getWXAPI() {
        return api;
    }

    private DHPlatform2wechat() {
    }

    public static DHPlatform2wechat getInstance() {
        return mDHPlatform2wechat;
    }

    @Override
    public String sdkVersion() {
        return "3.1.1";
    }

    @Override
    public String getPlatformName() {
        return super.getPlatformName();
    }

    @Override
    public int getPlatformType() {
        return PLATFORM_TYPE;
    }

    @Override
    public void init(Activity activity, IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        this.mDhsdkCallback = dhsdkCallback;
        this.checkingResp = false;
        Bundle metaData = DHFramework.getInstance().getConf(mActivity).DATA;

        String wechat_appId = metaData.getString("wechat_appId");
        boolean dh_eng = metaData.getBoolean("dh_eng");
        Log.d(metaData.toString());
        // The third argument is WeChat's check-signature flag, so signature checking is off when
        // the dh_eng config flag is true.
        api = WXAPIFactory.createWXAPI(mActivity, wechat_appId, !dh_eng);
        api.registerApp(wechat_appId);

        // Reports request code 0, result 0 right away, because nothing returned by the
        // registration is checked.
        if (mDhsdkCallback != null)
            mDhsdkCallback.onDHSDKResult(0, 0, "init ok");
    }

    @Override
    public void login(Activity activity, final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        this.mDhsdkCallback = dhsdkCallback;
        // Without the WeChat package, a toast is shown and request code 1, result 1 is reported at
        // once, and no request is sent.
        boolean installedMM = DHAndroidUtils.isPackegeInstalled(activity, "com.tencent.mm");
        if (installedMM) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "renberex";
            // Nothing is reported here; the answer arrives later through the callback activity and
            // checkResp.
            api.sendReq(req);
        } else {
            DHUIHelper.ShowToast(activity, "微信未安装");
            dhsdkCallback.onDHSDKResult(1, 1, "wechat is not installed");
        }
    }

    /**
     * Takes a parsed WeChat response, locks against repeats, shows a loading dialog, and after a
     * 1500 ms delay routes it by type; the lock and dialog are released just before the stored
     * callback is told.
     */
    public void checkResp(final BaseResp response) {

        if (checkingResp) {
            Log.d("filter repeat request");
            return;
        }

        Log.d("onResp, errCode: " + response.errCode + ", errStr: " + response.errStr + ", transaction: " + response.transaction + ", openId: " + response.openId);

        // Set before the delay so duplicates that arrive during the 1500 ms wait are filtered;
        // each branch below clears it.
        checkingResp = true;
        //显示loading
        final DHLoadingDialog dialog = new DHLoadingDialog(mActivity);
        dialog.showDialog();

        //延迟开启
        DHFramework.MAINLOOP_HANDLER.postDelayed(new Runnable() {
            @Override
            public void run() {

                //支付结果
                if (response.getType() == 5) {
                    // The wrapper unlocks and dismisses the dialog, then forwards the request and
                    // result codes unchanged to the stored callback.
                    dopay(response, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            checkingResp = false;
                            dialog.dismissDialog();
                            if (mDhsdkCallback != null)
                                mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    });
                }
                //登录结果
                else if (response.getType() == 1) {
                    dologin(response, new IDHSDKCallback() {
                        @Override
                        public void onDHSDKResult(int requestCode, int resultCode, String resultData) {
                            checkingResp = false;
                            dialog.dismissDialog();
                            if (mDhsdkCallback != null)
                                mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultData);
                        }
                    });
                } else {
                    //解锁
                    checkingResp = false;
                    // Any type other than pay or login only unlocks and closes the dialog; the
                    // stored callback gets nothing.
                    dialog.dismissDialog();
                }
            }
        }, 1500);
    }


    /**
     * Pay results use request code 2. Success gives 0. Cancel, ERR_COMM and any other errCode
     * give 1.
     */
    private void dopay(BaseResp response, final IDHSDKCallback callback) {
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.d("支付成功");
                if (callback != null)
                    callback.onDHSDKResult(2, 0, "支付成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Log.d("用户取消支付");
                if (callback != null)
                    callback.onDHSDKResult(2, 1, "用户取消支付");

                break;

            case BaseResp.ErrCode.ERR_COMM:
                Log.d("支付失败");
                if (callback != null)
                    callback.onDHSDKResult(2, 1, response.errStr);
                break;
            default:
                if (callback != null)
                    callback.onDHSDKResult(2, 1, "错误码  " + response.errCode);
                break;
        }
    }

    /**
     * Login results use request code 1. Only ERR_OK carrying a SendAuth.Resp goes on to the
     * platform login; every other path reports result 1.
     */
    private void dologin(BaseResp response, final IDHSDKCallback callback) {
        switch (response.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (callback != null)
                    callback.onDHSDKResult(1, 1, "auth denied");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                if (callback != null)
                    callback.onDHSDKResult(1, 1, "user cancel");
                break;
            case BaseResp.ErrCode.ERR_OK:
                // An OK code on a response that is not an auth response is reported as "illegal
                // request".
                if (response instanceof SendAuth.Resp) {
                    SendAuth.Resp resp = (SendAuth.Resp) response;
                    Log.d("sendAuth, state: " + resp.state + ", url: " + resp.url + ", lang: " + resp.lang + ", country: " + resp.country);

                    // Packs the auth code and the returned state, lang and country into JSON,
                    // which channelLogin receives as its extra data.
                    JsonObject loginSdkExt = new JsonObject();
                    loginSdkExt.addProperty("ErrCode", response.errCode);
                    loginSdkExt.addProperty("code", resp.code);
                    loginSdkExt.addProperty("state", resp.state);
                    loginSdkExt.addProperty("lang", resp.lang);
                    loginSdkExt.addProperty("country", resp.country);

                    // Bundle.getInt returns 0 when wechat_channelId is absent.
                    int channelId = DHFramework.getInstance().getConf(mActivity).DATA.getInt("wechat_channelId");

                    // A platform result is serialized with Gson and reported as result 0; a
                    // serialization exception or onFailed reports result 1.
                    DHPlatform.getInstance().getSDKCfg().channelLogin(mActivity, channelId, "", loginSdkExt, new LoginCallback() {
                        @Override
                        public void onResult(DHPlatformLoginResult dhsdkResult) {

                            Gson gson = new Gson();
                            try {
                                String result = gson.toJson(dhsdkResult);
                                if (callback != null)
                                    callback.onDHSDKResult(1, 0, result);

                            } catch (Exception e) {
                                new DHException(e).log();
                                if (callback != null)
                                    callback.onDHSDKResult(1, 1, "login exception:" + e.getLocalizedMessage());
                            }
                        }

                        @Override
                        public void onFailed(int errorNo, String strMsg) {
                            if (callback != null)
                                callback.onDHSDKResult(1, 1, strMsg);
                        }
                    });
                } else {
                    if (callback != null)
                        callback.onDHSDKResult(1, 1, "illegal request");
                }
                break;
            default:
                // Any other errCode, ERR_COMM included, is reported as "unknown type".
                if (callback != null)
                    callback.onDHSDKResult(1, 1, "unknown type");
                break;
        }
    }


    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        this.mDhsdkCallback = dhsdkCallback;
        PayReq req = new PayReq();
        JSONObject json;
        try {
            // sdk_memo must be JSON holding all seven keys below. A missing memo or key, or bad JSON,
            // throws; the exception is logged and reported as a pay failure, and no request is sent.
            json = new JSONObject(dhsdkPayInfo.getSdk_memo());

            String appid = json.getString("appid");
            String partnerid = json.getString("partnerid");
            String prepayid = json.getString("prepayid");
            String packageValue = json.getString("package");
            String noncestr = json.getString("noncestr");
            String timestamp = json.getString("timestamp");
            String sign = json.getString("sign");

            // The memo key "package" maps to packageValue; the other keys map to the like-named
            // PayReq fields.
            req.appId = appid;
            req.partnerId = partnerid;
            req.prepayId = prepayid;
            req.packageValue = packageValue;
            req.nonceStr = noncestr;
            req.timeStamp = timestamp;
            req.sign = sign;
            // The payment outcome comes later through checkResp and dopay, with request code 2.
            api.sendReq(req);
        } catch (Exception e) {
            new DHException(e).log();
            if (dhsdkCallback != null)
                dhsdkCallback.onDHSDKResult(2, 1, "pay params error");
        }
    }

    @Override
    public void exit(Activity activity, IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        this.mDhsdkCallback = dhsdkCallback;
        this.checkingResp = false;

        // Answers at once with request code 3, result 0; WeChat is not involved.
        dhsdkCallback.onDHSDKResult(3, 0, "exit game");
    }


    @Override
    public void onDestroy(Activity activity) {
        // Drops the stored activity and callback; api and its registration are kept.
        this.mActivity = null;
        this.mDhsdkCallback = null;
        this.checkingResp = false;
    }


    //------------------------------------------callback---------------------------------------------------------------

    public void onCallbackCreate(Activity activity, IWXAPIEventHandler handler) {
        // Android requires requestWindowFeature before content is set, which is why the callback
        // activity calls this ahead of its super.onCreate.
        activity.overridePendingTransition(0, 0);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        handleIntent(activity.getIntent(), handler);
    }

    public void onCallbackNewIntent(Activity activity, Intent intent, IWXAPIEventHandler handler) {
        // Replaces the activity's intent so that later getIntent calls return the new reply.
        activity.setIntent(intent);
        handleIntent(intent, handler);
    }


    /**
     * api.handleIntent parses the WeChat intent and calls onReq or onResp on the handler; nothing
     * happens if init never ran.
     */
    private void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (api != null)
            api.handleIntent(intent, handler);
    }
}
