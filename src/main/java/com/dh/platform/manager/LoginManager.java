/*
 * Static helpers that keep the saved login result in ChannelRegistry and decide whether a stored
 * session can be reused. login loads the saved result through currentLoginResult and needs a token
 * and the auto_login meta flag. refreshTokenIfNeeded then renews an expired token through the
 * server, and singleLogin may show a history-account dialog before it reports success. All results
 * use request code 1 except logout, which uses 4; result 0 means success and 1 failure.
 * currentLoginResult also copies the stored fields into the platform's shared login result object.
 */
package com.dh.platform.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHTextUtils;
import com.dh.log.DHLogger;
import com.dh.logsdk.log.Log;
import com.dh.manager.ConfigManager;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.platform.widget.HistoryAccountDialog;
import com.dh.server.DHAPI;

import org.json.JSONObject;

public final class LoginManager {

    /**
     * Points at the SDK config's login result object once currentLoginResult finds stored data;
     * validToken sets it to null when the server rejects the token.
     */
    private static DHPlatformLoginResult mLoginResult;

    public static boolean isAutoLogin(Activity activity) {
        return DHMetaDataUtils.getBoolean(activity, "auto_login");
    }

    public static boolean isLogin(Activity activity) {
        // Read from shared preferences under isLogin; false when the key was never written.
        return DHSPUtils.getInstance(activity)
                .getBool("isLogin", false);
    }

    public static void changeLoginState(Activity activity, boolean state) {
        // Clearing the state also saves an empty result, which saveLoginResult stores without
        // parsing.
        if (!state) {
            saveLoginResult(activity, "");
        }
        DHSPUtils.getInstance(activity)
                .setBool("isLogin", state);
    }

    public static void autoLogin(Activity activity) {
    }

    public static void login(final Activity activity, String params, final IDHSDKCallback dhsdkCallback) {
        DHPlatformLoginResult result = currentLoginResult(activity);
        // A session is reused only when a stored result has a non-empty token; otherwise the
        // result is 1, "local no data from login".
        if (result != null && !DHTextUtils.isEmpty(result.token)) {
            Log.d("loginmanager  login");
            // When auto_login is off, the player must log in actively each time, so the call
            // reports failure.
            if (isAutoLogin(activity)) {
                Log.d("loginmanager  islogin  true");
                refreshTokenIfNeeded(activity, new IDHSDKCallback() {
                    @Override
                    public void onDHSDKResult(int request, int result, String data) {
                        Log.d("loginmanager  refreshTokenIfNeeded  reuslt  " + result);
                        // On a failed refresh the saved result is wiped, so later calls also fail
                        // with no local data until a fresh login saves one.
                        if (result == 1) {
                            saveLoginResult(activity, "");
                            if (dhsdkCallback != null) {
                                dhsdkCallback.onDHSDKResult(1, 1, "刷新token失败  需要重新登陆");
                            }
                        } else {
                            // data is the refreshed or unchanged result JSON; singleLogin returns
                            // it to the caller on success.
                            singleLogin(activity, dhsdkCallback, data);
                        }
                    }
                });
            } else {
                Log.d("loginmanager  非自动登陆  每次主动登陆");
                if (dhsdkCallback != null) {
                    dhsdkCallback.onDHSDKResult(1, 1, "no auto login ");
                }
            }
        } else {
            if (dhsdkCallback != null) {
                dhsdkCallback.onDHSDKResult(1, 1, "local no data from login ");
            }
        }
    }

    public static void logout(Activity activity, IDHSDKCallback dhsdkCallback) {
        Log.d("loginmanager  logout");
        // Only reports request code 4, result 0; no stored login state is changed here.
        dhsdkCallback.onDHSDKResult(4, 0, "login out success!");
    }


    public static int queryLoginChannel(Activity activity) {
        return ChannelRegistry.getLoginChannel(activity);
    }

    public static void saveLoginChannel(Activity activity, int channelId) {
        ChannelRegistry.saveLoginChannel(activity, channelId);
    }


    public static int queryLoginType(Activity activity) {
        return ChannelRegistry.getLoginType(activity);
    }

    /**
     * Looks the union up by the name stored under platform_name; returns null when that value is
     * empty.
     */
    public static IDHPlatformUnion getLoginUnion(Activity activity, int type) {
        String channel = ConfigManager.valueStringOfSP(activity, "platform_name");
        return TextUtils.isEmpty(channel) ? null : ChannelRegistry.getUnion(channel);
    }

    /**
     * Reports data as success at once when no platform name is stored, when the int stored under
     * that name is -2, or when no union is registered for it. Otherwise it shows a history-account
     * dialog and reports when the dialog is dismissed.
     */
    public static void singleLogin(Activity activity, final IDHSDKCallback callback, final String data) {
        String unionName = ConfigManager.valueStringOfSP(activity, "platform_name");
        if (TextUtils.isEmpty(unionName)) {
            callback.onDHSDKResult(1, 0, data);

        } else {

            int type = ConfigManager.valueIntOfSP(activity, unionName);

            if (type == -2) {
                callback.onDHSDKResult(1, 0, data);
            } else {
                final IDHPlatformUnion currentUnion = getLoginUnion(activity, type);
                if (currentUnion != null) {
                    HistoryAccountDialog historyDialog = HistoryAccountDialog.newInstance(type);
                    historyDialog.setListener(new HistoryAccountDialog.HistoryDialogListener() {
                        //是否修改／切换到另一平台
                        boolean change = false;

                        @Override
                        public void dismiss() {
                            if (change) {
                                callback.onDHSDKResult(1, 1, "change account ");
                            } else {
                                callback.onDHSDKResult(1, 0, data);
                            }
                        }

                        @Override
                        public void cancle() {

                        }

                        @Override
                        public void change() {
                            change = true;
                        }
                    });
                    historyDialog.showDialog(activity, "dh_history_dialog");

                } else {
                    if (callback != null) {
                        callback.onDHSDKResult(1, 0, data);
                    }
                }

            }
        }

    }

    /**
     * Parses accountid only to tag the logger. An empty string skips parsing; bad JSON or a
     * missing accountid sets the tag to "". The raw string is saved either way.
     */
    public static void saveLoginResult(Activity activity, String resultData) {

        try {
            if (!TextUtils.isEmpty(resultData)) {
                JSONObject jsetting = new JSONObject(resultData);
                String id = jsetting.getString("accountid");
                DHLogger.addInfo("account_id", id);
                DHLogger.d("login", 5, false, "resultData parse success ");
            }

        } catch (Exception exception) {
            DHLogger.addInfo("account_id", "");
        }

        ChannelRegistry.saveLoginResult(activity, resultData);

    }


    public static void saveLoginType(Activity activity, int loginType) {

        ChannelRegistry.saveLoginType(activity, loginType);

    }


    /*刷新token*/
    private static void refreshTokenIfNeeded(final Activity activity, final IDHSDKCallback callback) {

        final DHPlatformLoginResult result = currentLoginResult(activity);
        if (result == null || DHTextUtils.isEmpty(result.timestamp))
            callback.onDHSDKResult(1, 1, "no existslocal data ");
        else {
            long netExpiration = Long.valueOf(result.timestamp);
            long local = System.currentTimeMillis() / 1000;
            if (netExpiration - local < 0) {
                DHAPI.refreshToken(activity, result.accountid, result.token, String.valueOf(result.region), new DHHttpCallBack<String>(activity) {

                    @Override
                    public void onSuccess(String t) {
                        super.onSuccess(t);

                        JSONObject jobj = DHJsonUtils.fromJson(t);

                        if (jobj != null) {
                            // Success means result == 1 with a non-null data object; any other
                            // body, including one that fails to parse, is reported as result 1
                            // with the raw text.
                            int code = jobj.optInt("result");
                            if (code == 1) {
                                JSONObject data = jobj.optJSONObject("data");
                                if (data != null) {
                                    String json = data.toString();
                                    DHPlatformLoginResult loginResult = DHJsonUtils.fromJson(json, DHPlatformLoginResult.class);
                                    //将区服赋值为旧值
                                    loginResult.region = result.region;

                                    //update
                                    String resultData = DHJsonUtils.toJson(loginResult);

                                    // Saved before the callback, so later currentLoginResult calls
                                    // see the new token.
                                    ChannelRegistry.saveLoginResult(activity, resultData);

                                    callback.onDHSDKResult(1, 0, resultData);

                                    return;
                                }

                            }

                        }

                        callback.onDHSDKResult(1, 1, t);

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // A network failure passes the HTTP layer's message on as result 1.
                        callback.onDHSDKResult(1, 1, strMsg);
                    }
                });
            } else {
                //...no need
                final String data = DHJsonUtils.toJson(result);
                // The token has not expired; the current result is returned, re-serialized, as
                // success.
                callback.onDHSDKResult(1, 0, data);
            }
        }

    }


    /**
     * If the server answer is missing or its result is not 1, this clears the stored login, drops
     * mLoginResult and calls onTokenInvalid; a network failure changes nothing.
     */
    private static void validToken(Activity activity, String accountid, String account, String token) {

        DHAPI.validToken(activity, accountid, account, token, new DHHttpCallBack<String>(activity) {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jobj = DHJsonUtils.fromJson(t);

                if (jobj == null || jobj.optInt("result") != 1) {
                    //clear local data
                    ChannelRegistry.clearLogin(activity);
                    mLoginResult = null;
                    //notify
                    DHPlatform.getInstance().getSDKCfg().onTokenInvalid();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }


    /**
     * Returns a separately parsed object, or null when nothing is stored. As a side effect it
     * clears the SDK config's shared result and copies the stored fields into it.
     */
    public static DHPlatformLoginResult currentLoginResult(Activity activity) {

        String jsonData = ChannelRegistry.getLoginResult(activity);

        DHPlatformLoginResult tmp = DHTextUtils.isEmpty(jsonData) ? null : DHJsonUtils.fromJson(jsonData, DHPlatformLoginResult.class);

        if (tmp != null) {
            mLoginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
            mLoginResult.clear();

            mLoginResult.account = tmp.account;
            mLoginResult.accountid = tmp.accountid;
            mLoginResult.token = tmp.token;
            mLoginResult.accountview = tmp.accountview;
            mLoginResult.guestid = tmp.guestid;
            mLoginResult.mobileinfo = tmp.mobileinfo;
            mLoginResult.logintype = tmp.logintype;
            mLoginResult.sign = tmp.sign;
            mLoginResult.timestamp = tmp.timestamp;
            mLoginResult.memo = tmp.memo;
            mLoginResult.region = tmp.region;
            mLoginResult.bindChannel = tmp.bindChannel;

        }

        return tmp;
    }


}
