/*
 * Connects the shared channel interface to the QQ SDK for login and payment. init reads the app id
 * and pay scheme from the framework config and builds the Tencent login client and the open-pay
 * API; login and pay both rely on these, so init must run first. A login hands the QQ token and
 * openid to the server through channelLogin, and pay turns the pay info's sdk_memo JSON into a
 * PayApi order. Results go to the latest stored callback as onDHSDKResult(kind, status, text),
 * with kind 0 init, 1 login, 2 pay, 3 exit and status 0 success, 1 failure.
 */
package com.dh.platform.channel.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class DHPlatform2qq extends IDHPlatformUnion {

    public static final int PLATFORM_TYPE = 14;

    private Activity mActivity;
    private IDHSDKCallback mDhsdkCallback;
    /**
     * Set only in init; login, loginListener and onActivityResult use it, so init must run before
     * any of them.
     */
    private static Tencent mTencent;
    /**
     * Read from the config key qq_appId in init and used both to create mTencent and to get
     * openApi.
     */
    public static String appId;
    /**
     * Set in init from the config key named by QQ_PAY.QQ_PAY_SCHEME and copied into every PayApi
     * order built by pay.
     */
    String callbackScheme = "";

    /**
     * Single shared instance; the constructor is private, so getInstance is the only way to reach
     * it.
     */
    private static DHPlatform2qq mDHPlatform2qq = new DHPlatform2qq();

    private DHPlatform2qq() {
    }

    public static DHPlatform2qq getInstance() {
        return mDHPlatform2qq;
    }

    @Override
    public String sdkVersion() {
        return "r5756";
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
    public void init(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        Bundle config = DHFramework.getInstance().getConf(mActivity).DATA;
        appId = config.getString("qq_appId");
        callbackScheme = config.getString(QQ_PAY.QQ_PAY_SCHEME);
        // Concatenating with "" turns a null appId into the text "null" instead of passing null to
        // the SDK.
        mTencent = Tencent.createInstance(appId + "", mActivity);

        openApi = OpenApiFactory.getInstance(activity, appId);

        if (mDhsdkCallback != null)
            mDhsdkCallback.onDHSDKResult(0, 0, "init ok");
    }

    @Override
    public void login(Activity activity, final IDHSDKCallback dhsdkCallback) {
        this.mActivity = activity;
        this.mDhsdkCallback = dhsdkCallback;

        // If a session is still valid it is logged out first, so every login call asks the user
        // again and delivers a fresh token to loginListener.
        if (!mTencent.isSessionValid()) {
            mTencent.login(mActivity, "all", loginListener);
        } else {
            mTencent.logout(mActivity);
            mTencent.login(mActivity, "all", loginListener);
        }
    }

    /**
     * Used both for the login call and for the result passed on by onActivityResult;
     * BaseUiListener handles cancel, error and empty responses, so doComplete only sees a
     * non-empty JSONObject.
     */
    private IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject jObj) {
            try {
                // getString throws when a key is missing, and the catch below reports that as a
                // login error.
                String token = jObj.getString("access_token");
                String expires = jObj.getString("expires_in");
                String openId = jObj.getString("openid");
                if (!DHTextUtils.isEmpty(token) && !DHTextUtils.isEmpty(expires) && !DHTextUtils.isEmpty(openId)) {
                    // The token and openid are stored on mTencent before the server check, so the
                    // client session is set even if loginCheck later fails.
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openId);
                    loginCheck(token, openId);
                } else if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(1, 1, "qq login fail: token, openId or expires is null");
                }
            } catch (Exception e) {
                new DHException(e).log();
                if (mDhsdkCallback != null)
                    mDhsdkCallback.onDHSDKResult(1, 1, "qq login error: " + e.getLocalizedMessage());
            }
        }
    };

    /**
     * Sends {"access_token": token, "openid": openId} with the channel id from config to
     * channelLogin; on success the whole DHPlatformLoginResult is serialized with Gson and
     * reported as login status 0, and on failure the server message is reported as status 1.
     */
    public void loginCheck(String token, String openId) {
        JsonObject paramsObj = new JsonObject();
        paramsObj.addProperty("access_token", token);
        paramsObj.addProperty("openid", openId);
        // Bundle.getInt returns 0 when qq_channelId is absent, so a missing key sends channel id
        // 0.
        int channelId = DHFramework.getInstance().getConf(mActivity).DATA.getInt("qq_channelId");
        DHPlatform.getInstance().getSDKCfg().channelLogin(mActivity, channelId, "", paramsObj,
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
                            Log.d(e.getLocalizedMessage());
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

    }

    /**
     * While this is true, pay() returns without doing anything or calling back. Only payCallback
     * clears it.
     */
    public static boolean isPay = false;

    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo,
                    IDHSDKCallback dhsdkCallback) {
        // While an order is outstanding, further calls fall through silently, with no callback for
        // the caller.
        if (!isPay) {
            Log.d("qq  pay start");
            mActivity = activity;
            mDhsdkCallback = dhsdkCallback;
            // sdk_memo is expected to be a JSON object that carries the order fields read below.
            // Without it the pay fails.
            JSONObject params = DHJsonUtils.fromJson(dhsdkPayInfo.getSdk_memo());
            if (params == null) {
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(2, 1, "qq pay params error");
                }
                return;
            }

            PayApi api = new PayApi();
            // Every order field except callbackScheme and the two empty public-account fields
            // comes from sdk_memo; optString gives an empty string for a missing key, which is
            // left for checkParams to judge.
            api.appId = params.optString("appId");
            api.serialNumber = params.optString("serialNumber");
            api.callbackScheme = callbackScheme;
            api.tokenId = params.optString("tokenId");
            api.pubAcc = "";
            api.pubAccHint = "";
            api.nonce = params.optString("nonce");
            // timeStamp is a decimal integer (string). A missing or bad one gives 0, which fails
            // the check below.
            api.timeStamp = params.optInt("timeStamp");
            api.bargainorId = params.optString("bargainorId");
            api.sig = params.optString("sig");
            api.sigType = params.optString("sigType");

            Log.d("qq  pay params " + api.toString());

            // If the check fails, a failure is reported and isPay stays false, so pay can be
            // retried.
            if (api.checkParams()) {
                Log.d("qq  pay checkParams pass");
                openApi.execApi(api);
                // isPay is set only after execApi is called, and stays true until payCallback
                // runs.
                isPay = true;
            } else {
                Log.d("qq  pay checkParams no pass");
                if (mDhsdkCallback != null) {
                    mDhsdkCallback.onDHSDKResult(2, 1, "qq pay params check fail");
                }
            }
        }

    }

    /**
     * Code 0 reports success, cancel and failure codes report failure, with the code in the text.
     * If the callback was cleared, nothing is reported, but isPay is cleared all the same.
     */
    public void payCallback(int result) {
        // Cleared before reporting, so a new pay started from inside the callback is not blocked.
        isPay = false;
        if (mDhsdkCallback != null) {
            switch(result){
                case 0:
                    mDhsdkCallback.onDHSDKResult(2, 0, "pay success");
                    break;

                // Cancel and failure codes
                case -6:
                case -5:
                case -4:
                case -3:
                case -2:
                case -1:
                case -100:
                case -101:
                    mDhsdkCallback.onDHSDKResult(2, 1, "pay cancel or fail " + result);
                    break;
                default:
                    // Any code not listed above is also reported as failure, with the raw code in
                    // the text.
                    mDhsdkCallback.onDHSDKResult(2, 1, "错误码  " + result);
                    break;
            }
        }
    }

    @Override
    public void exit(Activity activity, final IDHSDKCallback dhsdkCallback) {
        mActivity = activity;
        mDhsdkCallback = dhsdkCallback;
        // No SDK call is made; exit is reported as success at once, and dhsdkCallback must not be
        // null because it is called without a check.
        dhsdkCallback.onDHSDKResult(3, 0, "exit game");
    }

    @Override
    public void onDestroy(Activity activity) {
        // After this, late SDK results find no callback and report nothing; the static mTencent
        // and isPay keep their values.
        mActivity = null;
        mDhsdkCallback = null;
    }

    @Override
    public void onActivityResult(final Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        // Only these two request codes are passed to Tencent with loginListener; every other
        // result is ignored here.
        if (requestCode == 11101 ||
                requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }
    }

    private class BaseUiListener implements IUiListener {
        @Override
        public void onCancel() {
            Log.d("qq operate cancel");
            if (mDhsdkCallback != null)
                mDhsdkCallback.onDHSDKResult(1, 1, "qq operate cancel");
        }

        @Override
        public void onComplete(Object response) {
            // A null response or an empty JSON object is reported as a login failure. Any other
            // non-JSONObject response fails the cast.
            if (response == null || ((JSONObject) response).length() == 0) {
                if (mDhsdkCallback != null)
                    mDhsdkCallback.onDHSDKResult(1, 1, "qq sdk reponse null");
                return;
            }
            // The response carries the access token, so it is not logged
            Log.d("qq reponse success");
            doComplete((JSONObject) response);
        }

        /**
         * Does nothing by default; loginListener overrides it to read the token fields.
         */
        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // The SDK's error detail is both logged and passed on as the login failure text.
            Log.d("qq operate error: " + e.errorDetail);
            if (mDhsdkCallback != null)
                mDhsdkCallback.onDHSDKResult(1, 1, "qq operate error: " + e.errorDetail);
        }
    }

    /**
     * Names of config keys; QQ_PAY_SCHEME is the key init reads for callbackScheme.
     */
    public final class QQ_PAY {
        public static final String BARGAINOR_ID = "bargainor_id";
        public static final String QQ_PAY_SCHEME = "qq_pay_scheme";
    }

    /**
     * Obtained in init and used by pay to start the order, so pay before init has no API to call.
     */
    IOpenApi openApi;
    String tokenId;
    int paySerial = 1;

}
