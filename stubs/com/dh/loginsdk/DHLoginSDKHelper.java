// Stand-in for the maker's sign-in SDK (com.dh.loginsdk): signs in at once, at the account server (stand-in), as the account its input names or a new one.
package com.dh.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.loginsdk.db.DBUserHelper;
import com.dh.loginsdk.db.entities.UserInfo;
import com.dh.loginsdk.entities.LoginReturn;
import com.dh.loginsdk.entities.LoginSDKConfig;
import com.dh.loginsdk.listener.LoginListening;
import com.dh.server.DHServer;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DHLoginSDKHelper {

    private static final String TAG = "DHLoginSDK";
    private static final String PREFS = "dh_loginsdk";

    private static DHLoginSDKHelper mInstance = new DHLoginSDKHelper();

    public static boolean isLogout = false;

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
     * that account. Otherwise the server makes a new account.
     */
    public void OpenLogin(Activity activity, String param, LoginListening listening) {
        mContext = activity.getApplicationContext();
        mListening = listening;
        String accountId = null;
        if (!TextUtils.isEmpty(param) && param.startsWith("?")) {
            accountId = Uri.parse("login:///" + param).getQueryParameter("accountid");
        }
        signIn(accountId, LoginReturn.LoginType.LoginType_Account);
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
        signIn(uid, LoginReturn.LoginType.LoginType_Tjl);
    }

    /** A new account signed in through another login type (for example KD). */
    public void signInNew(Context context, LoginReturn.LoginType type) {
        mContext = context.getApplicationContext();
        signIn(null, type);
    }

    /** Signs in at the account server (the client's dh_server_url) as accountId, or as a new account when it has none. */
    private void signIn(String accountId, final LoginReturn.LoginType type) {
        final LoginListening listening = mListening;
        if (listening == null || mContext == null) {
            Log.d(TAG, "no login open for " + accountId);
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountid", accountId);
        DHHttpUtils.post(mContext, DHServer.getInstance().getServerUrl(mContext) + "account/login", params, new DHHttpCallBack<String>(mContext) {
            @Override
            public void onSuccess(String t) {
                JSONObject json = DHJsonUtils.fromJson(t);
                JSONObject data = json == null ? null : json.optJSONObject("data");
                if (data == null) {
                    listening.OnFailure(1, t);
                    return;
                }
                LoginReturn ret = new LoginReturn(data.optString("token"), type, "", "", data.optString("account"),
                        data.optString("accountid"), data.optString("timestamp"), data.optString("sign"), data.optString("region"));
                UserInfo user = new UserInfo();
                user.setUid(ret.getAccountId());
                user.setUname(ret.getAccount());
                user.setToken(ret.getToken());
                user.setTime(System.currentTimeMillis());
                DBUserHelper.getIntance().add(mContext, user);
                isLogout = false;
                Log.d(TAG, "signed in " + ret.getAccount() + " (" + ret.getAccountId() + ")");
                listening.OnSuccess(ret);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                listening.OnFailure(errorNo, strMsg);
            }
        });
    }

    public static class LoginDialogHelper {
        /** The stand-in shows no login dialog, so there is nothing to close. */
        public void closeDialog(boolean loggedIn) {
            Log.d(TAG, "closeDialog " + loggedIn);
        }
    }
}
