/*
 * Connects the game to the account and payment SDKs as platform type 12. init reads the app id,
 * keys and channels from manifest metadata into the login SDK, starts the QQ, WeChat and Sina
 * helpers whose channel id is positive, and sets up the floating user-center ball. Login, logout,
 * link and pay each store the caller's Activity and callback in shared fields and start an SDK
 * flow; the inner listener classes later report the outcome through that stored callback as
 * (eventType, code, message), with code 0 for success. Lifecycle calls and exit are forwarded to
 * an optional second platform set through updateUnion. All state sits on one shared instance, and
 * getLoginType and openUserCenter rely on mActivity and appId, which init sets.
 */
package com.dh.platform.channel.renberex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.logsdk.log.Log;
import com.dh.manager.ConfigManager;
import com.dh.paysdk.DHPaySDKHelper;
import com.dh.paysdk.entities.CPayInfo;
import com.dh.paysdk.entities.PayCallBackInfo;
import com.dh.paysdk.entities.PayCallBackType;
import com.dh.paysdk.entities.PayInfo;
import com.dh.paysdk.exception.DHException;
import com.dh.paysdk.listening.PayListening;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.channel.renberex.ui.LinkDialog;
import com.dh.platform.channel.qq.DHPlatform2qq;
import com.dh.platform.channel.sina.DHPlatform2sina;
import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.manager.LoginManager;
import com.dh.platform.widget.floatball.FloatBallManager;
import com.dh.server.DHUrl;
import com.google.gson.Gson;

import java.util.concurrent.ConcurrentHashMap;

public class DHPlatform2dianhun extends IDHPlatformUnion {

    /**
     * Returned by getPlatformType and, after a successful SDK login, saved under the platform name
     * key.
     */
    public static final int PLATFORM_TYPE = 12;
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance,
     * reached through getInstance.
     */
    private static DHPlatform2dianhun mDHPlatform2dianhun = new DHPlatform2dianhun();

    /**
     * Overwritten by init, login, logout, link, pay and exit; the listeners and the float ball
     * click use whichever Activity was set last.
     */
    public Activity mActivity;
    /**
     * Static and -1 until init reads "dh_appId"; openUserCenter sends it as the "appid" query
     * parameter.
     */
    private static int appId = -1;

    /**
     * Receives every result as (eventType, code, message): 0 init, 1 login, 2 pay, 4 logout, 23
     * link, with code 0 meaning success. Each entry call replaces it, so a result goes to the
     * latest caller.
     */
    public IDHSDKCallback mDhsdkCallback;
    private IDHSDKCallback mFloatCallback;

    /**
     * Set from the "dh_center" metadata in init; showCenter() also requires the channel to be
     * "renberex".
     */
    private boolean showCenter = true;
    /**
     * Read from the framework conf in init and compared with "renberex" in showCenter().
     */
    private String channel = "";

    /**
     * Optional second platform set by updateUnion; while null, lifecycle calls and exit are
     * handled here alone and unionLogin does nothing.
     */
    private IDHPlatformUnion mUnion;

    /**
     * Login channel names, taken from the saved oauth JSON or from the "dh_signinType" metadata.
     */
    public String[] logintype;
    public boolean hasGuest;

    private DHPlatform2dianhun() {

    }

    public static DHPlatform2dianhun getInstance() {

        return mDHPlatform2dianhun;
    }


    /**
     * Fills logintype lazily. With no saved oauth value it splits the "dh_signinType" metadata,
     * for example "qq|wechat" gives ["qq", "wechat"], and starts a server request; otherwise it
     * parses the saved value as a JSON string array. Once logintype is non-null it is returned
     * without rereading either source.
     */
    public String[] getLoginType() {
        if (logintype == null) {
            String value = DHSigninCfg.queryOauthValue(mActivity);
            Log.d("renberex  queryOauthValue  ==  " + value);

            if (value == null || value.equals("")) {
                Bundle data = DHMetaDataUtils.getMetaData(mActivity);
                Log.d("renberex  initLoginTypeFromLocal  " + data.toString());
                initLoginTypeFromLocal(data);

                fetchLoginType(appId);
            } else {
                logintype = DHJsonUtils.fromJson(value, String[].class);
            }
        }
        Log.d("renberex  queryOauthValue size  ==  " + String.valueOf(logintype == null ? 0 : logintype.length));
        return logintype;
    }

    @Override
    public void updateUnion(IDHPlatformUnion union) {
        mUnion = union;
    }

    @Override
    public String sdkVersion() {

        return DHLoginSDKHelper.getInstance().getVersion();
    }

    @Override
    public void init(Activity activity, IDHSDKCallback sdkCallback) {
        mActivity = activity;
        this.mDhsdkCallback = sdkCallback;

        Bundle data = DHMetaDataUtils.getMetaData(mActivity);
        // Bundle.getInt returns 0 when "dh_appId" is absent, and that 0 is what the login SDK and
        // openUserCenter then use.
        appId = data.getInt("dh_appId");
        String appKey = data.getString("dh_appKey");
        String regCode = data.getString("dh_regCode");
        boolean isCP = data.getBoolean("isCP", false);
        int mainChannel = data.getInt("dh_mainchannel");
        int secoChannel = data.getInt("dh_secochannel");
        LoginSDKConfig loginSDKConfig = DHLoginSDKHelper.getInstance().getLoginSDKConfig();
        // Tourist login is shown unless "isCP" is true; the key defaults to false, so tourists are
        // shown when it is missing.
        loginSDKConfig.setShowTourist(!isCP);
        loginSDKConfig.setAppId(appId);
        loginSDKConfig.setAppKey(appKey);
        loginSDKConfig.setRegCode(regCode);
        loginSDKConfig.setMainChannel(mainChannel + "");
        loginSDKConfig.setSecoChannel(secoChannel + "");

        DHLoginSDKHelper.getInstance().setLoginConfig(mActivity, loginSDKConfig);

        // Each social helper is initialised only when its channel id is positive; a missing key
        // reads as 0 and skips it.
        int qq_channelId = data.getInt("qq_channelId");
        if (qq_channelId > 0) {
            DHPlatform2qq.getInstance().init(mActivity, null);
        }

        int wechat_channelId = data.getInt("wechat_channelId");
        if (wechat_channelId > 0) {
            DHPlatform2wechat.getInstance().init(mActivity, null);

        }
        int sina_channelId = data.getInt("sina_channelId");
        if (sina_channelId > 0) {
            DHPlatform2sina.getInstance().init(mActivity, null);
        }
        showCenter = data.getBoolean("dh_center", true);

        // The channel name comes from the framework conf bundle, not from the metadata bundle read
        // above.
        channel = DHFramework.getInstance().getConf(activity).DATA.getString("dh_channelName");

        // The click listener is attached before the ball is shown, so taps go to
        // FloatViewClickListener.
        if (showCenter()) {
            FloatBallManager.getInstance(activity).setOnClickListener(activity, new FloatViewClickListener());
            FloatBallManager.getInstance(activity).show(activity);
        }

        // Metadata sets logintype and hasGuest first; initLoginTypeFromServer then replaces
        // logintype when a non-empty saved JSON array exists, so the saved value wins.
        initLoginTypeFromLocal(data);
        fetchLoginType(appId);

        initLoginTypeFromServer();

        // The success result is sent synchronously, before any fetchLoginType request has
        // answered.
        mDhsdkCallback.onDHSDKResult(0, 0, "init ok");
    }

    private void initLoginTypeFromLocal(Bundle data) {
        // hasGuest defaults to true when "dh_guest" is absent.
        hasGuest = data.getBoolean("dh_guest", true);
        String loginTypes = data.getString("dh_signinType", "");
        Log.d("logintype: " + loginTypes);

        // Without a "|" the whole string becomes one entry, so an empty "dh_signinType" gives [""]
        // rather than an empty array.
        if (loginTypes.contains("|")) {
            logintype = loginTypes.split("\\|");
        } else {
            logintype = new String[]{loginTypes};

        }
        Log.d("logintype: " + loginTypes);
    }

    private synchronized void initLoginTypeFromServer() {
        String signInCfg = DHSigninCfg.queryOauthValue(mActivity);
        Log.d("loginChannels: " + signInCfg);

        if (DHTextUtils.isEmpty(signInCfg)) {
            Log.d("renberex fetchLoginType ");
            fetchLoginType(appId);
        } else {
            // Any occurrence of "guest" in the raw text sets hasGuest; it is never cleared here,
            // so a true value from metadata stays.
            if (signInCfg.contains("guest")) {
                hasGuest = true;
            }

            // logintype changes only when parsing gives a non-null, non-empty array; "[]" leaves
            // the metadata list in place.
            if (DHJsonUtils.fromJson(signInCfg, String[].class) != null && DHJsonUtils.fromJson(signInCfg, String[].class).length > 0) {
                logintype = DHJsonUtils.fromJson(signInCfg, String[].class);
            }

        }
    }

    @Override
    public int getPlatformType() {
        return PLATFORM_TYPE;
    }

    @Override
    public String getPlatformName() {
        return super.getPlatformName();
    }


    /**
     * Issues a GET to the domestic app URL with no parameters; success only logs the body, so
     * neither logintype nor the saved oauth value changes here.
     */
    private void fetchLoginType(int appId) {

        DHHttpUtils.get(mActivity, DHUrl.appDomesticUrl(mActivity), null, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.d(t);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        }, 3, 1);
    }

    @Override
    public void login(Activity activity, IDHSDKCallback sdkCallback) {
        // Delegates with an empty channel name, which is passed on to LoginManager and the SDK
        // login UI.
        login(activity, "", sdkCallback);
    }

    @Override
    public void login(Activity activity, String channelName, IDHSDKCallback sdkCallback) {
        mActivity = activity;
        this.mDhsdkCallback = sdkCallback;
        // The ball stays hidden for the whole login. A saved session that is accepted, and both
        // DHSDKLoginCallback outcomes, show it again.
        hideFloat(mActivity);

        // Read from manifest metadata here, while init reads the channel name from the framework
        // conf.
        String name = DHMetaDataUtils.getString(activity, "dh_channelName");

        // Only the "renberex" channel tries LoginManager.login first. Other channels go straight to
        // the login UI.
        if (!TextUtils.isEmpty(name) && name.equals("renberex")) {

            // Code 0 from LoginManager reuses its session and forwards its message as the login
            // result. Any other code clears an existing login through the login SDK and opens the
            // SDK login UI, whose outcome comes back through DHSDKLoginCallback.
            LoginManager.login(activity, channelName, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int eventType, int nCode, String strMsg) {
                    if (nCode == 0) {
                        Log.d("login success ");
                        showFloat(mActivity);
                        mDhsdkCallback.onDHSDKResult(1, 0, strMsg);

                    } else {
                        Log.d("open  login dialog");
                        if (LoginManager.isLogin(mActivity)) {
                            DHLoginSDKHelper.getInstance().logout(mActivity, null);
                        }
                        DHLoginSDKHelper.getInstance().OpenLogin(mActivity, channelName, new DHSDKLoginCallback());
                    }

                }
            });
        } else {
            DHLoginSDKHelper.getInstance().OpenLogin(mActivity, channelName, new DHSDKLoginCallback());
        }
    }

    @Override
    public void logout(Activity activity, IDHSDKCallback sdkCallback) {
        mActivity = activity;
        this.mDhsdkCallback = sdkCallback;

        // The LoginManager result decides the reported code; only on success is the login SDK
        // session also cleared before (4, 0) is sent.
        LoginManager.logout(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int eventType, int nCode, String strMsg) {
                if (nCode == 0) {
                    Log.d("logout success ");

                    DHLoginSDKHelper.getInstance().logout(mActivity, null);
                    mDhsdkCallback.onDHSDKResult(4, 0, strMsg);
                } else {
                    mDhsdkCallback.onDHSDKResult(4, 1, "logout fail  ");
                }
            }
        });
    }

    @Override
    public void link(Activity activity, String channelName, IDHSDKCallback sdkCallback) {
        mActivity = activity;
        this.mDhsdkCallback = sdkCallback;

        // The dialog loads the guest link URL and reports through the stored callback with event
        // type 23.
        String url = DHUrl.domesticGustLinkUrl(mActivity);
        LinkDialog dialog = LinkDialog.newInstance(url);
        dialog.setDHSDKCallback(23, mDhsdkCallback);

        dialog.showDialog(mActivity, "dh_link_dialog");

    }


    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback sdkCallback) {
        mActivity = activity;
        this.mDhsdkCallback = sdkCallback;

        doPay(dhsdkPayInfo);
    }


    private void doPay(DHPlatformPayInfo dhsdkPayInfo) {

        // Reads the framework conf bundle rather than the manifest metadata used by init; missing
        // ints read as 0 and "dh_eng" as false.
        Bundle data = DHFramework.getInstance().getConf(mActivity).DATA;
        int appId = data.getInt("dh_appId");
        boolean isCP = data.getBoolean("isCP", false);
        boolean isTest = data.getBoolean("dh_eng");
        int mainChannel = data.getInt("dh_mainchannel");
        int secoChannel = data.getInt("dh_secochannel");

        DHPaySDKHelper.getInstance().setSDKTest(isTest);

        // "isCP" picks the path: CP builds send a CPayInfo through Pay, others a PayInfo through
        // OpenPay. A DHException thrown while starting either is reported as (2, 1); later
        // outcomes arrive through DHSDKPayCallback.
        if (isCP) {//CP支付
            CPayInfo cPayInfo = new CPayInfo();
            cPayInfo.setAppId(appId);
            cPayInfo.setAmount(dhsdkPayInfo.getPrice());
            cPayInfo.setUid(dhsdkPayInfo.getUid());
            cPayInfo.setCpOrderId(dhsdkPayInfo.getCpOrderId());
            cPayInfo.setMemo(dhsdkPayInfo.getMemo());
            cPayInfo.setMainChannel(mainChannel);
            cPayInfo.setSecoChannel(secoChannel);
            cPayInfo.setCurrency(dhsdkPayInfo.getCurrency());
            cPayInfo.setRegion(dhsdkPayInfo.getRegion() + "");
            cPayInfo.setRemark(dhsdkPayInfo.getRemark());

            try {

                DHPaySDKHelper.getInstance().Pay(this.mActivity, new DHSDKPayCallback(), cPayInfo);
            } catch (DHException e) {
                new com.dh.framework.exception.DHException(e).log();
                mDhsdkCallback.onDHSDKResult(2, 1, e.getLocalizedMessage());
            }
        } else {//非CP支付
            PayInfo payinfo = new PayInfo();

            // Numeric ids are turned into strings by concatenation, so an area id of 3 becomes
            // "3".
            String areaId = "" + dhsdkPayInfo.getAreaId();
            String userId = dhsdkPayInfo.getUid();
            String roleId = "" + dhsdkPayInfo.getRoleId();
            String price = "" + dhsdkPayInfo.getPrice();

            payinfo.setAppId(appId);
            payinfo.setAreaId(areaId);
            payinfo.setUserId(userId);
            payinfo.setRoleId(roleId);
            payinfo.setPrice(price);
            payinfo.setProId(dhsdkPayInfo.getProId());
            payinfo.setProName(dhsdkPayInfo.getProName());
            payinfo.setMemo(dhsdkPayInfo.getMemo());
            payinfo.setMainChannel(mainChannel);
            payinfo.setSecoChannel(secoChannel);
            payinfo.setCurrency(dhsdkPayInfo.getCurrency());
            payinfo.setRegion(dhsdkPayInfo.getRegion() + "");
            payinfo.setRemark(dhsdkPayInfo.getRemark());

            try {

                DHPaySDKHelper.getInstance().OpenPay(this.mActivity, new DHSDKPayCallback(), payinfo);
            } catch (DHException e) {
                new com.dh.framework.exception.DHException(e).log();
                mDhsdkCallback.onDHSDKResult(2, 1, e.getLocalizedMessage());
            }

        }
    }


    @Override
    public void checkRealName(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHAntiAddictHelper.getInstance().checkRealName(activity, dhsdkCallback);
    }

    @Override
    public void realNameAuth(Activity activity, IDHSDKCallback dhsdkCallback) {
        DHAntiAddictHelper.getInstance().realNameAuth(activity, dhsdkCallback);
    }

    /**
     * Runs the second platform's login with the stored Activity. The caller hears the result
     * first; on code 0 the second platform's name and type are saved as the current platform and
     * the message is stored as the login result. Without a second platform nothing happens and
     * dhsdkCallback is never called.
     */
    public void unionLogin(final IDHSDKCallback dhsdkCallback) {

        if (mUnion != null) {
            mUnion.login(mActivity, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(int eventType, int nCode, String strMsg) {
                    if (dhsdkCallback != null) {
                        dhsdkCallback.onDHSDKResult(eventType, nCode, strMsg);

                    }

                    if (nCode == 0) {
                        ConfigManager.addSPInfo(mActivity, "platform_name", mUnion.getPlatformName());
                        ConfigManager.addSPInfo(mActivity, mUnion.getPlatformName(), mUnion.getPlatformType());
                        LoginManager.saveLoginResult(mActivity, strMsg);
                    }
                }
            });
        }
    }


    @Override
    public void showFloat(Activity activity) {
        // 显示悬浮窗
        if (showCenter()) {
            FloatBallManager.getInstance(activity).show(activity);
        }
    }

    @Override
    public void hideFloat(Activity activity) {
        // 隐藏悬浮窗
        if (showCenter()) {
            FloatBallManager.getInstance(activity).hide();
        }
    }

    /**
     * The float ball is used only when "dh_center" is true (the default) and the channel name is
     * exactly "renberex".
     */
    private boolean showCenter() {

        return showCenter && "renberex".equals(channel);
    }

    @Override
    public void onCreate(Activity activity) {

        if (mUnion != null) {
            mUnion.onCreate(activity);
        }
    }

    @Override
    public void onStart(Activity activity) {
        if (mUnion != null) {
            mUnion.onStart(activity);
        }
    }

    /**
     * The ball follows the Activity: shown on resume and hidden on pause, both only when
     * showCenter() holds.
     */
    @Override
    public void onResume(Activity activity) {
        if (mUnion != null) {
            mUnion.onResume(activity);
        }
        showFloat(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (mUnion != null) {
            mUnion.onPause(activity);
        }
        hideFloat(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (mUnion != null) {
            mUnion.onStop(activity);
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        if (mUnion != null) {
            mUnion.onDestroy(activity);
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mUnion != null) {
            mUnion.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Runs the base exit first; when it answers, a second platform, if set, handles exit with the
     * caller's callback, otherwise the base event type and code are passed on with "exit success".
     */
    @Override
    public void exit(Activity activity, IDHSDKCallback sdkCallback) {
        mActivity = activity;
        this.mDhsdkCallback = sdkCallback;


        super.exit(mActivity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int eventType, int nCode, String strMsg) {
                if (mUnion != null) {
                    mUnion.exit(mActivity, mDhsdkCallback);
                } else {
                    mDhsdkCallback.onDHSDKResult(eventType, nCode, "exit success");
                }
            }
        });
    }


    /**
     * Receives the outcome of the SDK login UI and reports it as event type 1.
     */
    private class DHSDKLoginCallback extends LoginListening {
        @Override
        public void OnSuccess(LoginReturn loginInfo) {
            super.OnSuccess(loginInfo);
            showFloat(mActivity);

            // The shared login result is cleared before filling, so no field of a previous account
            // remains; logintype becomes the SDK's login type as text.
            DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            loginResult.clear();

            loginResult.token = loginInfo.getToken();
            loginResult.logintype = loginInfo.getLoginType() + "";
            loginResult.guestid = loginInfo.getGuestid();
            loginResult.mobileinfo = loginInfo.getMobileInfo();
            loginResult.account = loginInfo.getAccount();
            loginResult.accountid = loginInfo.getAccountId();
            loginResult.timestamp = loginInfo.getTimestamp();
            loginResult.sign = loginInfo.getSign();
            loginResult.region = loginInfo.getRegion();

            // The JSON is saved, this platform is recorded under "platform_name", the login state
            // is set, and the same JSON goes to the caller; any exception in these steps becomes
            // (1, 1) with its message.
            Gson gson = new Gson();
            try {
                String loginInfostr = gson.toJson(loginResult);

                LoginManager.saveLoginResult(mActivity, loginInfostr);
                ConfigManager.addSPInfo(mActivity, "platform_name", getPlatformName());
                ConfigManager.addSPInfo(mActivity, getPlatformName(), getPlatformType());

                LoginManager.changeLoginState(mActivity, true);

                mDhsdkCallback.onDHSDKResult(1, 0, loginInfostr);
            } catch (Exception e) {
                new com.dh.framework.exception.DHException(e).log();

                mDhsdkCallback.onDHSDKResult(1, 1, "login exception:" + e.getLocalizedMessage());
            }
        }


        @Override
        public void OnFailure(int errorNo, String strMsg) {
            super.OnFailure(errorNo, strMsg);
            showFloat(mActivity);
            mDhsdkCallback.onDHSDKResult(1, 1, strMsg);

        }
    }


    /**
     * 支付回调
     */
    private class DHSDKPayCallback extends PayListening {

        @Override
        public void OnSuccess(PayCallBackInfo info) {
            super.OnSuccess(info);

            // Only PayCallBackGame (code 0) and PayGiveUpOrder (code 1) produce a result; any
            // other callback type sends nothing to the caller.
            if (info.getCallBackType() == PayCallBackType.PayCallBackGame) {
                mDhsdkCallback.onDHSDKResult(2, 0, "complete order");
            } else if (info.getCallBackType() == PayCallBackType.PayGiveUpOrder) {
                mDhsdkCallback.onDHSDKResult(2, 1, "give up order");
            }
        }

        @Override
        public void OnFailure(int errorNo, String strMsg) {
            super.OnFailure(errorNo, strMsg);
            // A failure forwards the SDK message with code 1.
            mDhsdkCallback.onDHSDKResult(2, 1, strMsg);
        }
    }

    /**
     * Routes a float ball tap: with an active login it opens the user center, otherwise it starts
     * login with the last stored callback.
     */
    private class FloatViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();

            if (loginResult.isLogin()) {
                openUserCenter(mActivity);
            } else {
                login(mActivity, mDhsdkCallback);
            }
        }
    }


    // 展示用户中心
    @Override
    public void openUserCenter(Activity activity) {

        // Guest logins ("LoginType_Quick_Visitor") send the guest id and mobile info as user id
        // and name; all others send the account id and account.
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();

        String userid;
        String username;
        if ("LoginType_Quick_Visitor".equals(loginResult.logintype)) {// 游客
            userid = loginResult.guestid;
            username = loginResult.mobileinfo;
        } else {
            userid = loginResult.accountid;
            username = loginResult.account;
        }

        String token = loginResult.token;

        // ConcurrentHashMap rejects null values, so each value put here must be non-null or put
        // throws NullPointerException.
        ConcurrentHashMap<String, String> paramMap = new ConcurrentHashMap<>();
        paramMap.put("appid", appId + "");
        paramMap.put("userid", userid);
        paramMap.put("username", username);
        paramMap.put("token", token);
        paramMap.put("logintype", loginResult.logintype);


        // The passport URL with these parameters appended as a query string goes to
        // WebViewActivity in the "dh_web_url" extra.
        Intent intent = new Intent(activity, WebViewActivity.class);
        String url = DHUrl.passportUrl(activity);
        String urlWithQueryString = DHHttpUtils.getUrlWithQueryString(url, paramMap);
        intent.putExtra("dh_web_url", urlWithQueryString);
        activity.startActivity(intent);

    }

}
