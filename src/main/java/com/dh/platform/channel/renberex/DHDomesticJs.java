/*
 * Gives JavaScript in a WebView access to the login SDK. Pages can read config, device and package
 * values, keep a local list of users, start tjl, KD, emulator and QQ/WeChat/Weibo logins, and
 * report bind and real-name results. Lists and objects are returned as JSON strings, or as an
 * empty string when there is nothing to return. The three third-party logins first swap the active
 * union platform and then share unionLogin, which closes the login dialog on success and forwards
 * the result to the main platform callback.
 */
package com.dh.platform.channel.renberex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.callback.IDHSDKCallback;
import com.dh.emulatorsdk.EmulatorLoginHelper;
import com.dh.framework.utils.DHAndroidUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.loginsdk.DHLoginSDKHelper;
import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.AppPackInfo;
import com.dh.loginsdk.login.KDLoginHelper;
import com.dh.loginsdk.utils.AndroidUtlis;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHBaseJs;
import com.dh.platform.js.IJsCallback;
import com.dh.platform.channel.qq.DHPlatform2qq;
import com.dh.platform.channel.sina.DHPlatform2sina;
import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.google.gson.Gson;

import java.util.List;

/**
 * 国内webview js交互类
 */
public class DHDomesticJs extends DHBaseJs {

    public DHDomesticJs(Context context, WebView webview, IJsCallback interaction) {
        super(context, webview, interaction);
    }

    @JavascriptInterface
    public String getLoginConfig() {
        return DHLoginSDKHelper.getInstance().getLoginSDKConfig().toJson(mContext);
    }

    @JavascriptInterface
    public String getUniqueValue() {
        return DHLoginSDKHelper.getInstance().getUniqueValue(mContext);
    }

    @JavascriptInterface
    public void closeWebView() {
        DHLoginSDKHelper.getInstance().closeDialog();
    }

    // 数据库操作
    @JavascriptInterface
    public String findUser() {
        // A null list gives an empty string, while an empty list still serialises as "[]".
        String result = "";
        List<UserInfo> list = DBUserHelper.getIntance().find(mContext);
        if (list != null) {
            Gson gson = new Gson();
            result = gson.toJson(list);
        }
        return result;
    }

    @JavascriptInterface
    public String findUserById(String uid) {
        String result = "";
        // Empty string when no user with this id is found, otherwise that one user as a JSON
        // object.
        UserInfo userInfo = DBUserHelper.getIntance().findUserById(mContext, uid);
        if (userInfo != null) {
            Gson gson = new Gson();
            result = gson.toJson(userInfo);
        }
        return result;
    }

    @JavascriptInterface
    public boolean addUser(String uid, String uname, String token) {
        Log.d("add User, uid:" + uid + ", uname:" + uname);
        UserInfo userInfo = new UserInfo();
        userInfo.setUid(uid);
        userInfo.setUname(uname);
        userInfo.setToken(token);
        // The record is stamped with the current time in milliseconds; the boolean is whatever the
        // database helper's add returns.
        userInfo.setTime(System.currentTimeMillis());
        return DBUserHelper.getIntance().add(mContext, userInfo);
    }

    @JavascriptInterface
    public boolean saveUser(String jobj) {
        // Unlike addUser, no timestamp is set here; the record holds whatever the page's JSON
        // carried.
        UserInfo userInfo = DHJsonUtils.fromJson(jobj, UserInfo.class);
        Log.d(userInfo.toString());
        return DBUserHelper.getIntance().add(mContext, userInfo);
    }

    @JavascriptInterface
    public void deleteUser(String uid) {
        DBUserHelper.getIntance().delete(mContext, uid);
    }

    @JavascriptInterface
    public void deleteAllUser() {
        DBUserHelper.getIntance().deleteAll(mContext);
    }

    // 用户信息处理
    @JavascriptInterface
    public String getTjlAccounts() {
        String result = "";
        // A null list becomes an empty string, otherwise a JSON array of the account strings.
        List<String> clientList = DHLoginSDKHelper.getInstance().getTjlAccounts();
        if (clientList == null) {
            result = "";
        } else {
            Gson gson = new Gson();
            result = gson.toJson(clientList);
        }
        return result;
    }

    @JavascriptInterface
    public void quickTjlLogin(String uid) {
        DHLoginSDKHelper.getInstance().quickTjlLogin(uid);
    }

    @JavascriptInterface
    public void kdLogin() {
        KDLoginHelper.getInstance().authorise(mContext);
    }

    @JavascriptInterface
    public String getAppInfoByPackageName(String packageName) {
        // Returns package name, version name and version code as JSON, or an empty string when the
        // lookup returns null.
        PackageInfo info = AndroidUtlis.getAppInfoByPackageName(mContext, packageName);
        String result = "";
        if (info != null) {
            AppPackInfo appInfo = new AppPackInfo();
            appInfo.setPackageName(info.packageName);
            appInfo.setVersionName(info.versionName);
            appInfo.setVersionCode(info.versionCode);
            result = appInfo.toJson();
        }
        return result;
    }

    @JavascriptInterface
    public void getOnLinePlayer() {
        // Returns nothing to the page; any result comes from the emulator helper, not from this
        // call.
        EmulatorLoginHelper.getInstance().getOnlinePlayer(mContext);
    }

    @JavascriptInterface
    public void getPlayerSession(int sessionid) {
        EmulatorLoginHelper.getInstance().getPlayerSession(mContext, sessionid);
    }


    //判断环境
    @JavascriptInterface
    public boolean checkWeiXinEnvironment() {
        // WeChat's package name; true only while that package is installed on the device.
        return DHAndroidUtils.isPackegeInstalled(mContext, "com.tencent.mm");
    }

    private void unionLogin() {
        DHPlatform2dianhun.getInstance().unionLogin(new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String resultStr) {
                // Non-zero results are dropped, so the dialog stays open and the main callback
                // hears nothing.
                if (resultCode == 0) {
                    DHLoginSDKHelper.getInstance().getDialogLoginHelper().closeDialog(true);
                    DHPlatform2dianhun.getInstance().mDhsdkCallback.onDHSDKResult(requestCode, resultCode, resultStr);
                }
            }
        });

    }

    @JavascriptInterface
    public void QQLogin() {
        // updateUnion must come before unionLogin so that the login runs on the platform chosen
        // here.
        DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2qq.getInstance());
        unionLogin();
    }

    @JavascriptInterface
    public void WeiXinLogin() {
        DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2wechat.getInstance());
        unionLogin();
    }

    @JavascriptInterface
    public void WeiBoLogin() {
        DHPlatform2dianhun.getInstance().updateUnion(DHPlatform2sina.getInstance());
        unionLogin();
    }

    @JavascriptInterface
    public float getDensity() {
        // Lets the page convert dp to pixels, e.g. a 480 dpi screen reports 3.0.
        return mContext.getResources().getDisplayMetrics().density;
    }

    @JavascriptInterface
    public boolean isLoginOut() {
        return DHLoginSDKHelper.isLogout;
    }

    //实名认证回调
    @JavascriptInterface
    public void realNameAuthResult(String result) {
        // Apart from logging, the page's result string is ignored. The web view is closed and the
        // status is re-queried through DHAntiAddictHelper, which sends the final answer to its
        // stored callback.
        Log.d("realNameAuthResult:" + result);
        if (mWebInteraction != null) {
            mWebInteraction.webClose();
        }
        DHAntiAddictHelper.getInstance().checkRealName();
    }


    /**
     * After the base handling, the bound account is saved locally. Quick-visitor logins store
     * guestid with mobileinfo as the name, and others store accountid with account. It returns
     * true whether or not the save worked.
     */
    @Override
    @JavascriptInterface
    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview) {
        super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview);
        if ("LoginType_Quick_Visitor".equals(logintype)) {
            addUser(guestid, mobileinfo, token);
        } else {
            addUser(accountid, account, token);
        }
        return true;
    }

    /**
     * Same local save as the nine-argument form, with timestamp passed on to the base class.
     */
    @Override
    @JavascriptInterface
    public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview, String timestamp) {
        super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, timestamp);
        if ("LoginType_Quick_Visitor".equals(logintype)) {
            addUser(guestid, mobileinfo, token);
        } else {
            addUser(accountid, account, token);
        }
        return true;
    }
}
