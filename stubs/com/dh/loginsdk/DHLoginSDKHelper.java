// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): signs in at once, on the main looper, as a user made from its input.
package com.dh.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.listener.LoginListening;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DHLoginSDKHelper {

    private static final String TAG = "DHLoginSDK";
    private static final String PREFS = "dh_loginsdk";
    /** Tokens are valid for a week; the timestamp is their expiry in seconds. */
    private static final long TOKEN_SECONDS = 7L * 24 * 3600;

    private static DHLoginSDKHelper mInstance = new DHLoginSDKHelper();

    public static boolean isLogout = false;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LoginDialogHelper mDialogHelper = new LoginDialogHelper();
    private LoginSDKConfig mConfig = new LoginSDKConfig();
    private Context mContext;
    private LoginListening mListening;

    private DHLoginSDKHelper() {
    }

    public static DHLoginSDKHelper getInstance() {
        return mInstance;
    }

    public String getVersion() {
        return "1.0.0";
    }

    public LoginSDKConfig getLoginSDKConfig() {
        return mConfig;
    }

    public void setLoginConfig(Activity activity, LoginSDKConfig config) {
        mContext = activity.getApplicationContext();
        mConfig = config;
    }

    /**
     * The parameter may carry a linked account as "?account=a&accountid=7": the user signs in as
     * that account. Otherwise a new account id is made from the app id and a counter.
     */
    public void OpenLogin(Activity activity, String param, LoginListening listening) {
        mContext = activity.getApplicationContext();
        mListening = listening;
        String accountId = null;
        String account = null;
        if (!TextUtils.isEmpty(param) && param.startsWith("?")) {
            Uri uri = Uri.parse("login:///" + param);
            accountId = uri.getQueryParameter("accountid");
            account = uri.getQueryParameter("account");
        }
        if (TextUtils.isEmpty(accountId)) {
            accountId = newAccountId();
        }
        if (TextUtils.isEmpty(account)) {
            account = "dh" + accountId;
        }
        signIn(accountId, account, LoginReturn.LoginType.LoginType_Account);
    }

    public void logout(Activity activity, LoginListening listening) {
        isLogout = true;
        Log.d(TAG, "logout");
    }

    /** A value that stays the same for this installation. */
    public String getUniqueValue(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = sp.getString("unique", null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            sp.edit().putString("unique", value).apply();
        }
        return value;
    }

    /** The stand-in shows no login dialog, so there is nothing to close. */
    public void closeDialog() {
        Log.d(TAG, "closeDialog");
    }

    public LoginDialogHelper getDialogLoginHelper() {
        return mDialogHelper;
    }

    /** Accounts of the maker's other apps on this device: there are none here. */
    public List<String> getTjlAccounts() {
        return new ArrayList<String>();
    }

    public void quickTjlLogin(String uid) {
        UserInfo user = mContext == null ? null : DBUserHelper.getIntance().findUserById(mContext, uid);
        signIn(uid, user != null ? user.getUname() : "tjl" + uid, LoginReturn.LoginType.LoginType_Tjl);
    }

    /** A new account signed in through another login type (for example KD). */
    public void signInNew(Context context, LoginReturn.LoginType type) {
        mContext = context.getApplicationContext();
        String accountId = newAccountId();
        signIn(accountId, type.name().substring("LoginType_".length()).toLowerCase() + accountId, type);
    }

    private String newAccountId() {
        SharedPreferences sp = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int count = sp.getInt("count", 0) + 1;
        sp.edit().putInt("count", count).apply();
        return String.valueOf(mConfig.getAppId() * 100000L + count);
    }

    private void signIn(String accountId, String account, LoginReturn.LoginType type) {
        final LoginListening listening = mListening;
        if (listening == null || mContext == null) {
            Log.d(TAG, "no login open for " + accountId);
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_SECONDS);
        String token = md5(mConfig.getAppId() + "|" + accountId + "|" + timestamp);
        String sign = md5(accountId + token + timestamp + mConfig.getAppKey());
        final LoginReturn ret = new LoginReturn(token, type, "", "", account, accountId, timestamp, sign, "1");

        UserInfo user = new UserInfo();
        user.setUid(accountId);
        user.setUname(account);
        user.setToken(token);
        user.setTime(System.currentTimeMillis());
        DBUserHelper.getIntance().add(mContext, user);
        isLogout = false;
        Log.d(TAG, "signed in " + account + " (" + accountId + ")");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listening.OnSuccess(ret);
            }
        });
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    public static class LoginDialogHelper {
        /** The stand-in shows no login dialog, so there is nothing to close. */
        public void closeDialog(boolean loggedIn) {
            Log.d(TAG, "closeDialog " + loggedIn);
        }
    }
}
