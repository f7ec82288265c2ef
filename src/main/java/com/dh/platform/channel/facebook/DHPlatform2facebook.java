/*
 * Connects the platform's union SDK interface to the Facebook Android SDK for login, logout, exit
 * and a friend-list lookup. One shared instance keeps the latest activity and result callback;
 * init, initLogin, login, logout, exit and signOut each overwrite them, and onDestroy clears them
 * together with the static managers. Login flows from doInit, which registers a Facebook callback
 * whose success goes to loginCheck. loginCheck reads the profile through the Graph API, passes it
 * to the platform's channel login and reports back. exec logs in first, then getFriend reads
 * friend ids and forwards them to the platform server. Results use (request kind, status): 0 init,
 * 1 login, 3 exit, 4 logout, and status 0 success or 1 failure.
 */
package com.dh.platform.channel.facebook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.dh.callback.IDHSDKCallback;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHDeviceUtils;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHMetaDataUtils;
import com.dh.framework.widget.DHLoadingDialog;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.IDHPlatformUnion;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.server.DHUrl;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.R;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * facebook sdk  接入模块
 *
 */
public class DHPlatform2facebook extends IDHPlatformUnion {

    /**
     * Shared across all callers because it is static. The login callback is registered on this
     * manager in doInit. getCallbackMgr and getCallbackManager hand it out, and onDestroy sets it
     * back to null.
     */
    private static CallbackManager callbackManager;
    private static LoginManager loginManager;
    /**
     * Created eagerly with the private constructor, so getInstance always returns this same
     * object.
     */
    private static DHPlatform2facebook mDHPlatform2facebook = new DHPlatform2facebook();
    /**
     * Read when a Facebook event arrives, not when it is registered, so whichever call last stored
     * a callback receives the login result.
     */
    private IDHSDKCallback mCallback;
    /**
     * Used for the loading dialog, device utils, config lookup and the fragment manager; it is
     * null after onDestroy until one of the entry points stores an activity again.
     */
    private Activity mContext;
    private DHPlatform2facebook() {
    }

    public static DHPlatform2facebook getInstance() {
        return mDHPlatform2facebook;
    }

    /**
     * Unlike getCallbackManager, this creates a bare manager when none exists and does not
     * register the login callback on it.
     */
    public CallbackManager getCallbackMgr() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Unlike getLoginManager, this fetches the SDK's LoginManager directly without running doInit,
     * so no login callback is registered by this path.
     */
    public LoginManager getLoginMgr() {
        Log.d("getLoginMgr");
        if (loginManager == null) {
            loginManager = LoginManager.getInstance();
        }

        return loginManager;
    }

    @Override
    public String getPlatformName() {
        return super.getPlatformName();
    }

    @Override
    public String sdkVersion() {
        return FacebookSdk.getSdkVersion();
    }

    /**
     * Reports (0, 0, "init ok") to a non-null callback right after initLogin, without checking the
     * outcome of the SDK initialization.
     */
    @Override
    public void init(Activity activity, IDHSDKCallback callback) {
        initLogin(activity, callback);
        if (callback != null) {
            callback.onDHSDKResult(0, 0, "init ok");
        }
    }

    /**
     * Stores the activity and callback before doInit, because doInit reads mContext for the
     * application context.
     */
    @Override
    public void initLogin(final Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mContext = activity;
        doInit();
    }

    /**
     * Needs mContext to be set first. Each call creates a fresh CallbackManager and registers a
     * new login callback on the shared LoginManager.
     */
    public void doInit() {
        // 如果還沒初始化
        if (!FacebookSdk.isInitialized()) {
            // 初始化FB API
            FacebookSdk.sdkInitialize(mContext.getApplicationContext());
        }

        // 生成callback & login manager
        callbackManager = CallbackManager.Factory.create();
        loginManager = LoginManager.getInstance();

        // 註冊login callback
        loginManager.registerCallback(
                callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        Log.d("login onSuccess");

                        // 取得facebook access token
                        final AccessToken accessToken = loginResult.getAccessToken();

                        // Passes the callback stored at event time, so a later login or exec call
                        // that replaced mCallback receives this result.
                        loginCheck(accessToken, mCallback);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation is reported as a failed login (1, 1), the same code pair
                        // used for errors.
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(1,
                                    1, "login cancel");
                        }
                        Log.d("login cancel");
                    }

                    @Override
                    public void onError(final FacebookException error) {
                        if (mCallback != null) {
                            mCallback.onDHSDKResult(1,
                                    1, "login fail: " + error.getLocalizedMessage());
                        }
                        // Besides reporting to the callback, the Facebook error is wrapped and
                        // logged through DHException.
                        final DHException ex = new DHException(error);
                        ex.log();
                    }


                });
    }

    /**
     * Shows a loading dialog and sends an asynchronous Graph "me" request with the given token. On
     * completion it dismisses the dialog and either runs the platform channel login, which reports
     * (1, 0, json), or reports (1, 1, message).
     */
    public void loginCheck(final AccessToken accessToken, final IDHSDKCallback callback) {
        final DHLoadingDialog dialog = new DHLoadingDialog(mContext);
        dialog.showDialog();
        // 以Graph拿登入後得facebook user data
        final GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(final JSONObject object, final GraphResponse response) {
                        dialog.dismissDialog();
                        Log.d("onCompleted   facebook " + String.valueOf(object != null));
                        // A null object means the Graph call returned no user data; the response
                        // text, or "login failed", becomes the failure message below.
                        if (object != null) {
                            final String id = object.optString("id");
                            final String name = object.optString("name");
                            final String gender = object.optString("gender");
                            final String email = object.optString("email");
                            //photo
                            final JSONObject object_pic = object.optJSONObject("picture");
                            // The photo URL is read from the nested picture.data.url structure of
                            // the Graph reply.
                            JSONObject object_pic_data = object_pic.optJSONObject("data");
                            String photo = object_pic_data.optString("url");

                            final String locale = object.optString("locale");
                            Log.d("res:" + object.toString());

                            // This body is what the platform channel login receives: the Facebook
                            // token and id, a device hash, email as the account, the local IP, and
                            // the encoded name and photo.
                            final JsonObject jsonObject = new JsonObject();
                            jsonObject.addProperty("facebooktoken", accessToken.getToken());
                            jsonObject.addProperty("facebookid", id);
                            jsonObject.addProperty("imei", DHDeviceUtils.getDeviceMD5(mContext));
                            jsonObject.addProperty("facebookaccount", email);
                            jsonObject.addProperty("ip", DHDeviceUtils.getLocalHostIp());
                            // Name and photo are URL-encoded as UTF-8, and empty values become "".
                            // For example, the name "Ann Lee" is sent as "Ann+Lee". If encoding
                            // throws, neither key is added.
                            try {
                                jsonObject.addProperty("name", TextUtils.isEmpty(name)?"":URLEncoder.encode(name, "utf-8"));
                                jsonObject.addProperty("photo", TextUtils.isEmpty(photo)?"":URLEncoder.encode(photo, "utf-8"));
                            } catch (final UnsupportedEncodingException e1) {
                                final DHException ex = new DHException(e1);
                                ex.log();
                            }
                            jsonObject.addProperty("gender", gender);

                            // token 不写入日志
                            Log.d("jsonObject:" + jsonObject.toString().replace(accessToken.getToken(), "***"));

                            // The channel id comes from the framework config entry
                            // FACEBOOK_CHANNELID.
                            final int channel_id = DHFramework.getInstance().getConf(mContext).DATA.getInt("FACEBOOK_CHANNELID");
                            //渠道账号登录
                            DHPlatform.getInstance().getSDKCfg().channelLogin(mContext, channel_id,
                                    "", jsonObject, new LoginCallback() {
                                        @Override
                                        public void onResult(DHPlatformLoginResult result) {
                                            Gson gson = new Gson();
                                            try {
                                                // The raw Graph profile JSON is put into memo before
                                                // serializing, so the caller receives the platform
                                                // login result plus the Facebook profile in one JSON
                                                // string.
                                                result.memo = object.toString();
                                                final String json = gson.toJson(result);

                                                //存储登录渠道, 2表示facebook
                                                ChannelRegistry.saveLoginChannel(mContext, 2);

                                                // success
                                                if (callback != null) {
                                                    // Success is only reported after the login channel
                                                    // has been saved. Any exception in this block is
                                                    // reported as (1, 1) instead.
                                                    callback.onDHSDKResult(1, 0, json);
                                                }
                                            } catch (final Exception e) {
                                                // error handle
                                                final DHException ex = new DHException(e);
                                                ex.log();
                                                if (callback != null) {
                                                    callback.onDHSDKResult(1, 1, "login exception:" + e.getLocalizedMessage());
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailed(int errorNo, String strMsg) {
                                            if (callback != null) {
                                                // The platform's error number is dropped here; only
                                                // its message reaches the callback.
                                                callback.onDHSDKResult(1, 1, strMsg);
                                            }
                                        }
                                    });

                        } else if (callback != null) {
                            // Because this is an else-if, a null object with a null callback falls
                            // through to the error log below.
                            callback.onDHSDKResult(1, 1, response != null ? response.toString() : "login failed");
                        } else {
                            Log.e("callback  is null");
                        }
                    }
                });


        // 設定需要取得的facebook資訊
        final Bundle parameters = new Bundle();
        // More fields are requested than are read; the callback only uses id, name, gender, email,
        // picture and locale, while the whole object still goes into memo.
        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,last_name");
        request.setParameters(parameters);
        //executeAsync: 分派背景執行緒進行網路請求 execute: 請求將會在主執行緒進行
        request.executeAsync();
    }

    /**
     * 取得facebook LoginManager.
     */
    public LoginManager getLoginManager() {
        // Runs doInit when the manager is missing, for example after onDestroy. That requires
        // mContext to have been set again by one of the entry points.
        if (loginManager == null) {
            doInit();
        }

        return loginManager;
    }

    /**
     * Like getLoginManager, this rebuilds both managers through doInit when the callback manager
     * is missing.
     */
    public CallbackManager getCallbackManager() {
        if (callbackManager == null) {
            doInit();
        }

        return callbackManager;
    }

    /**
     * When a current token has not expired, this tries loginCheck first and reaches the login
     * dialog only if that fails. When there is no valid token, it shows the FacebookLoginFragment
     * dialog directly.
     */
    @Override
    public void login(final Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mContext = activity;
        Log.d("facebook  login");

        // The early return with "init fail" happens only when a callback was given; with a null
        // callback the flow continues.
        if (!FacebookSdk.isInitialized() && mCallback != null) {
            mCallback.onDHSDKResult(1, 1, "init fail");
            return ;
        }
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired()) {
            Log.d("facebook  loginCheck");
            loginCheck(accessToken, new IDHSDKCallback() {
                @Override
                public void onDHSDKResult(final int request, final int result, final String data) {
                    // Only (1, 0) counts as success. Any other pair logs out the stored Facebook
                    // session and shows the login dialog, so a rejected token leads to a fresh
                    // interactive login rather than a failure report.
                    if (request == 1 && result == 0) {
                        mCallback.onDHSDKResult(request, result, data);
                    } else {
                        // 顯示login界面
                        if (loginManager != null) {
                            loginManager.logOut();
                        }
                        FacebookLoginFragment loginFrag = FacebookLoginFragment.newInstance();
                        loginFrag.showDialog(mContext.getFragmentManager(), "FacebookLoginFragment");
                    }
                }
            });
        } else {
            Log.d("facebook  showDialog");
            // 顯示login界面
            if (loginManager != null) {
                loginManager.logOut();
            }
            FacebookLoginFragment loginFrag = FacebookLoginFragment.newInstance();
            loginFrag.showDialog(mContext.getFragmentManager(), "FacebookLoginFragment");
        }
    }


    /**
     * Asks for confirmation with Facebook SDK string resources. The logout button calls
     * getLoginManager().logOut(), and cancel only closes the dialog. Nothing is reported to the
     * stored callback.
     */
    protected void signOut(final Activity context, IDHSDKCallback callback) {
        mContext = context;
        mCallback = callback;
        final String logout = context.getResources().getString(
                R.string.com_facebook_loginview_log_out_action);
        final String cancel = context.getResources().getString(
                R.string.com_facebook_loginview_cancel_action);
        String message;
        Profile profile = Profile.getCurrentProfile();
        // Uses the "logged in as" text with the profile name when a profile with a name exists,
        // and the generic Facebook text otherwise.
        if (profile != null && profile.getName() != null) {
            message = String.format(context.getResources().getString(
                    R.string.com_facebook_loginview_logged_in_as), profile.getName());
        } else {
            message = context.getResources().getString(
                    R.string.com_facebook_loginview_logged_in_using_facebook);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(logout, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLoginManager().logOut();
                    }
                })
                .setNegativeButton(cancel, null);

        builder.create().show();
    }

    @Override
    public void pay(Activity activity, DHPlatformPayInfo dhsdkPayInfo, IDHSDKCallback callback) {

    }

    /**
     * Reports (4, 1) when the SDK is not initialized and a callback exists. Otherwise it logs out
     * through the existing manager, without creating one, and reports (4, 0).
     */
    @Override
    public void logout(Activity activity, IDHSDKCallback callback) {
        mContext = activity;
        mCallback = callback;
        if (!FacebookSdk.isInitialized() && mCallback != null) {
            mCallback.onDHSDKResult(4, 1, "init fail");
            return;
        }
        if (loginManager != null) {
            loginManager.logOut();
        }
        if (mCallback != null) {
            mCallback.onDHSDKResult(4, 0, "facebook logout");
        }
    }

    /**
     * Does no Facebook work; it only stores the arguments and reports (3, 0).
     */
    @Override
    public void exit(Activity activity, IDHSDKCallback callback) {
        mCallback = callback;
        mContext = activity;
        mCallback.onDHSDKResult(3, 0, "exit facebook");
    }

    /**
     * Clears the static managers as well as the instance fields, so later getLoginManager or
     * getCallbackManager calls rebuild them through doInit.
     */
    @Override
    public void onDestroy(Activity activity) {
        callbackManager = null;
        loginManager = null;
        mCallback = null;
        mContext = null;
    }

    public class FriendBean {
        String id;
        String name;
    }


    /**
     * Builds the Graph path for the friend list, logs in, and on success fetches friends. For
     * example, args {"limit":50} gives "me/friends?limit=50", while JSON without limit, or JSON
     * that fails to parse, gives plain "me/friends".
     */
    @Override
    public void exec(final Activity activity, final String args, final IDHUnionSDKCallback callback) {

        Log.d("facebook exec");


        // The empty-args failure is reported only when a callback exists; with a null callback the
        // method carries on.
        if (TextUtils.isEmpty(args) && callback != null) {
            callback.onFailure(null, 1, "参数不能为空 ");
            return;
        }

        final StringBuilder builder = new StringBuilder();
        builder.append("me/friends");
        JSONObject object =  null;
        try {
            object =   new JSONObject(args);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (object != null && object.has("limit")) {
                int limit =   object.getInt("limit");
                builder.append("?limit");
                builder.append("=");
                builder.append(limit);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        login(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String data) {
                // Only the result code is checked, so any request kind with status 0 proceeds to
                // the friend query.
                if (resultCode == 0) {
                    getFriend(activity, callback,builder.toString());
                } else {
                    callback.onFailure(null, 1, "facebook  login fail  please  first  login");
                }
            }
        });


    }

    /**
     * Needs the platform's stored login result for the account id, token and region sent to the
     * server. It runs an asynchronous Graph GET on the given path with the current Facebook token,
     * collects the friend ids, and forwards them to the platform's quick-login endpoint.
     */
    private void getFriend(final Activity activity,final IDHUnionSDKCallback callback,final String graphPath) {
        Log.d("facebook getFriend");
        final DHPlatformLoginResult dataResult = com.dh.platform.manager.LoginManager.currentLoginResult(activity);
        if (dataResult == null) {
            //  没有登陆成功了
            callback.onFailure(null, 1, "没有登陆成功过   请用facebook账号登陆");
            return;
        }

        final GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                graphPath,
                null,
                HttpMethod.GET,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(final GraphResponse response) {
                        /* handle the result */
                        String dataJson = null;
                        if (dataResult == null) {
                            Log.d("facebook dataJson == null ");
                            if (callback != null) {
                                callback.onFailure(null, 1, "facebook dataJson == null ");
                            }
                            return;
                        }
                        Log.d("facebook dataJson " + dataResult.toString());
                        Log.d(response.getRawResponse());

                        // The raw body text is parsed rather than the SDK's parsed JSON; an empty
                        // body is reported as "facebook response null".
                        dataJson = response.getRawResponse();

                        Log.d("facebook response  " + dataJson);
                        if (!TextUtils.isEmpty(dataJson)) {
                            final StringBuilder ids = new StringBuilder();
                            ids.append("[");
                            try {
                                final JSONObject object = new JSONObject(dataJson);

                                // Builds a bracketed, comma-separated list of unquoted ids. For
                                // example, ids 11 and 22 give "[11,22]", and an empty data array
                                // gives "[]". If parsing fails, the failure is reported and
                                // nothing is sent to the server.
                                final JSONArray array = object.getJSONArray("data");
                                if (array != null && array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        ids.append(array.getJSONObject(i).getString("id"));
                                        if (i != array.length() - 1) {
                                            ids.append(",");
                                        }
                                    }

                                }
                            } catch (final JSONException e1) {
                                e1.printStackTrace();
                                if (callback != null) {
                                    callback.onFailure(null, 1, "facebook response error " + dataJson);
                                }
                                return;
                            }

                            ids.append("]");
                            // appid and channel come from manifest metadata integers, and region
                            // is the login result's region as text. The id list goes in friendids,
                            // for example "[11,22]".
                            final ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
                            params.put("action", "getoauthfriendid");
                            params.put("appid", "" + DHMetaDataUtils.getInt(activity, "dh_appId"));
                            params.put("userid", dataResult.accountid);
                            params.put("token", dataResult.token);
                            params.put("friendids", ids == null ? "" : ids.toString());
                            params.put("channel", "" + DHMetaDataUtils.getInt(activity, "FACEBOOK_CHANNELID"));
                            params.put("region", String.valueOf(dataResult.region));
                            // token 不写入日志
                            final ConcurrentHashMap<String, String> logParams = new ConcurrentHashMap<String, String>(params);
                            logParams.remove("token");
                            Log.d("facebook pull server params  " + logParams.toString());
                            // The server reply string is passed to the caller's onSuccess
                            // unchanged, and failures are reported as (null, 1, message).
                            DHHttpUtils.get(activity, DHUrl.getAjaxQuickLoginUrl(activity), params, new DHHttpCallBack<String>() {
                                @Override
                                public void onFailure(final Throwable t, final int errorNo,
                                                      final String strMsg) {
                                    // facebook好友数据拉取失败
                                    if (callback != null) {
                                        callback.onFailure(null, 1, "facebook pull server fail  " + strMsg);
                                    }
                                    Log.d("facebook pull server fail " + strMsg);
                                }

                                @Override
                                public void onSuccess(final String t) {
                                    Log.d("facebook pull server sucess data " + t);
                                    // 好友数据拉取成功
                                    if (callback != null) {
                                        callback.onSuccess(t);
                                    }
                                }
                            });
                        } else {
                            Log.d("facebook response null ");
                            // 好友拉取失败
                            if (callback != null) {
                                callback.onFailure(null, 1, "facebook response null ");
                            }
                        }
                    }
                }
        );
        request.executeAsync();

    }


}
