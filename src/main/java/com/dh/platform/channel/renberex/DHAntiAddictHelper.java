/*
 * Runs the real-name (anti-addiction) checks for the logged-in account against the platform
 * server. It reports each outcome to one stored SDK callback with request code 22: result 0 means
 * success and 1 means failure. checkRealName posts a status query and passes the server's data to
 * the game as it came. realNameAuth first fetches the account type and may require the account to
 * be linked. It then queries the status and, if the account is unverified, opens a web dialog and
 * queries again after it. Both public entry points overwrite the shared mActivity and mCallback,
 * which the no-argument checkRealName reuses.
 */
package com.dh.platform.channel.renberex;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.renberex.ui.AntiAddictDialog;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.server.DHUrl;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 防沉迷实名认证
 */
public class DHAntiAddictHelper {

    /**
     * Created eagerly; the constructor is private, so every caller reaches the same stored
     * activity and callback through getInstance.
     */
    private static DHAntiAddictHelper mDHAntiAddictHelper = new DHAntiAddictHelper();

    /**
     * Set by checkRealName and realNameAuth and read by callbackOk and callbackFail, so starting a
     * new flow redirects the results of any flow still pending.
     */
    private IDHSDKCallback mCallback;
    private Activity mActivity;

    /**
     * Does nothing while no callback has been stored yet, so results of an early query are
     * dropped.
     */
    void callbackOk(String resultStr) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 0, resultStr);
        }
    }

    /**
     * Same channel as callbackOk, with result code 1.
     */
    void callbackFail(String resultStr) {
        if (mCallback != null) {
            mCallback.onDHSDKResult(22, 1, resultStr);
        }
    }

    private DHAntiAddictHelper() {
    }

    public static DHAntiAddictHelper getInstance() {
        return mDHAntiAddictHelper;
    }

    /**
     * Reuses the activity and callback stored by the last entry point. DHDomesticJs calls it after
     * the auth web page closes. If neither entry point has run before, both values are still null.
     */
    public void checkRealName() {
        checkRealName(mActivity, mCallback);
    }

    /*
     检查防沉迷信息 结果不判断  扔给游戏处理
     */
    public void checkRealName(Activity context, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = context;
        // The int app id is sent as a decimal string, e.g. 1001 becomes "1001".
        int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        queryAddict(context, "" + appId, loginResult.accountid, loginResult.token,
                new AntiAddictCallback() {
                    @Override
                    public void onSuccess(String resultStr) {
                        // resultStr is only the server's data field. Any value that parses as JSON
                        // counts as success whatever it holds, and the raw string is passed on for
                        // the game to judge.
                        JSONObject jObj = DHJsonUtils.fromJson(resultStr);

                        if (jObj != null) {
                            callbackOk(resultStr);
                        } else {
                            callbackFail(resultStr);
                        }
                    }

                    @Override
                    public void onFailed(String resultStr) {
                        callbackFail(resultStr);
                    }
                });
    }

    /**
     * Posts the four-field gettokenauth request. A response with result 1 delivers just its data
     * field to onSuccess. Any other body goes whole to onFailed, and transport errors become one
     * diagnostic string.
     */
    public void queryAddict(Activity context, String appId, String userid, String token, final AntiAddictCallback callback) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(4);
        params.put("action", "gettokenauth");
        params.put("appid", appId);
        params.put("userid", userid);
        params.put("token", token);

        DHHttpUtils.post(context, DHUrl.queryAddictUrl(context), params, new DHHttpCallBack<String>(context) {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                JSONObject jObj = DHJsonUtils.fromJson(t);
                // optInt yields 0 for a missing or non-numeric result, so such bodies take the
                // failure branch.
                if (jObj != null && jObj.optInt("result") == 1) {
                    String data = jObj.optString("data");
                    if (callback != null) {
                        callback.onSuccess(data);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(t);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if (callback != null) {
                    // e.g. t null, strMsg "x" and errorNo 500 give " Throwable-->>strMsg -->>x
                    // errorno -->>500".
                    callback.onFailed(" Throwable-->>" + (t == null ? "" : t.getMessage()) + "strMsg -->>" + strMsg + "  errorno -->>" + errorNo);
                }
            }
        });
    }

    /**
     * Posts getaccounttype. Unlike queryAddict, the whole body reaches onSuccess with no result
     * check. A network failure first shows the connection-failed message and then calls onFailed.
     */
    public void queryAccountType(Activity context, String userid, final AntiAddictCallback callback) {
        ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>(3);
        int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        params.put("action", "getaccounttype");
        params.put("appid", appId + "");
        params.put("userid", userid);
        DHHttpUtils.post(context, DHUrl.accountTypeUrl(context), params, new DHHttpCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                callback.onSuccess(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                DHUIHelper.showConnectionFailed(context, strMsg);
                if (callback != null) {
                    callback.onFailed(" Throwable-->>" + (t == null ? "" : t.getMessage()) + "strMsg -->>" + strMsg + "  errorno -->>" + errorNo);
                }
            }
        });
    }

    /**
     * Types 1 and 2 go straight to the status check and dialog, type 3 must link first, and any
     * other type or a body without result 1 fails.
     */
    public void realNameAuth(final Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mActivity = activity;
        final String userid = DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid;
        queryAccountType(activity, userid, new AntiAddictCallback() {
            @Override
            public void onSuccess(String resultStr) {
                JSONObject jObj = DHJsonUtils.fromJson(resultStr);
                if (jObj != null && jObj.optInt("result") == 1) {
                    int accountType = jObj.optInt("accountType");
                    switch (accountType) {
                        case 1:
                        case 2:
                            openRealNameAuthDialog(activity);
                            break;
                        case 3:
                            // 需要先绑定帐号
                            DHUIHelper.ShowToast(activity, "您需要先绑定帐号");
                            // Only a reply with request code 23 and result code 0 continues to the
                            // dialog; anything else fails with the link's result string.
                            DHPlatform2dianhun.getInstance().link(activity, "renberex", new IDHSDKCallback() {
                                @Override
                                public void onDHSDKResult(int requestCode, int resultCode, String result) {
                                    if (requestCode == 23 && resultCode == 0) {
                                        openRealNameAuthDialog(activity);
                                    } else {
                                        callbackFail(result);
                                    }
                                }
                            });
                            break;
                        default:
                            callbackFail(resultStr);
                            break;
                    }
                } else {
                    callbackFail(resultStr);
                }
            }

            @Override
            public void onFailed(String resultStr) {
                callbackFail(resultStr);
            }
        });
    }

    /**
     * A missing isRealNameAuth field reads as 0 and also opens the dialog. Any nonzero value is
     * reported as success at once with the data string.
     */
    private void openRealNameAuthDialog(final Activity activity) {

        // Kept final so the dialog callback can repeat the same query with the same app id and
        // token.
        final int appId = DHFramework.getInstance().getConf(activity).DATA.getInt("dh_appId");
        final DHPlatformLoginResult loginResult = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        queryAddict(activity, "" + appId, loginResult.accountid, loginResult.token,
                new AntiAddictCallback() {
                    @Override
                    public void onSuccess(String resultStr) {
                        JSONObject jObj = DHJsonUtils.fromJson(resultStr);

                        if (jObj != null) {
                            int isRealAuth = jObj.optInt("isRealNameAuth");
                            //0 未实名验证
                            if (isRealAuth == 0) {
                                AntiAddictDialog dialog = AntiAddictDialog.newInstance(getRealNameAuthUrl(activity));
                                dialog.setDHSDKCallback(22, new IDHSDKCallback() {
                                    @Override
                                    public void onDHSDKResult(int request, int result, String data) {
                                        // After the dialog reports 0, the status is queried again.
                                        // Any parseable data then counts as success;
                                        // isRealNameAuth is not checked a second time.
                                        if (result == 0) {
                                            queryAddict(activity, "" + appId, loginResult.accountid, loginResult.token,
                                                    new AntiAddictCallback() {
                                                        @Override
                                                        public void onSuccess(String data) {
                                                            JSONObject jObj = DHJsonUtils.fromJson(data);
                                                            if (jObj != null) {
                                                                callbackOk(data);
                                                            } else {
                                                                DHUIHelper.ShowToast(activity, "实名认证查询验证失败, 请重试");
                                                                callbackFail(data);
                                                            }
                                                        }

                                                        @Override
                                                        public void onFailed(String data) {
                                                            callbackFail(data);
                                                        }
                                                    });
                                        } else {
                                            callbackFail(data);
                                        }
                                    }
                                });
                                // The tag names this dialog instance when it is shown.
                                dialog.showDialog(activity, "AntiAddictDialog");
                            } else {
                                callbackOk(resultStr);
                            }
                        } else {
                            callbackFail(resultStr);
                        }
                    }

                    @Override
                    public void onFailed(String resultStr) {
                        callbackFail(resultStr);
                    }
                });

    }

    //get方式拼接url
    private String getRealNameAuthUrl(Activity context) {
        // Builds a GET URL from the anti-addict base plus appid, userid, username, logintype and
        // token from the current login result. The fixed rd value is appended exactly as written.
        // The result is trimmed.
        int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
        String accountid = result.accountid;
        String account = result.account;
        String token = result.token;
        String logintype = result.logintype;

        StringBuilder builder = new StringBuilder();
        builder.append(DHUrl.antiAddictUrl(context))
                .append("?appid=" + appId)
                .append("&userid=" + accountid)
                .append("&username=" + account)
                .append("&logintype=" + logintype)
                .append("&token=" + token)
                .append("&rd=" + "%2fusercenter%2fidcard.aspx%3ftype%3dgameverify");
        return builder.toString().trim();
    }

    /**
     * onSuccess gets the data field (queryAddict) or the whole body (queryAccountType); onFailed
     * gets a body or a diagnostic string.
     */
    public interface AntiAddictCallback {
        void onSuccess(String data);

        void onFailed(String data);
    }

}
