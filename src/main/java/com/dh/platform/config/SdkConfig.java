package com.dh.platform.config;

import android.content.Context;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.callback.LoginCallback;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.server.DHUrl;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The shared login result and the channel sign-ins checked at the account server.
 */
public class SdkConfig {

	/** The params of the last channel sign-in, with which a guest links that channel. */
	public String linkParam = "";

	private final DHPlatformLoginResult mLoginResult = new DHPlatformLoginResult();

	public DHPlatformLoginResult getLoginResult() {
		return mLoginResult;
	}

	public boolean isLogin() {
		return mLoginResult.isLogin();
	}

	/**
	 * Sends a channel's sign-in (its token and user in ext) to the server. On success the shared
	 * result holds the server's login and the channel id is stored for the SSO check and link.
	 */
	public void channelLogin(final Context context, final int channelId, String account, final JsonObject ext,
			final LoginCallback callback) {
		Map<String, String> params = params(context, channelId, account);
		params.put("params", ext.toString());
		DHHttpUtils.post(context, DHUrl.ssoLoginUrl(context), params, new LoginAnswer(callback) {
			@Override
			void onLogin() {
				ChannelRegistry.saveChannelId(context, channelId);
				linkParam = ext.toString();
			}
		});
	}

	/**
	 * Asks the server for the union account of the channel sign-in in the shared result. Result 20
	 * means the channel account has no union account yet.
	 */
	public void checkLogin(Context context, int channelId, String account, LoginCallback callback) {
		Map<String, String> params = params(context, channelId, account);
		params.put("accountid", mLoginResult.accountid);
		params.put("token", mLoginResult.token);
		DHHttpUtils.post(context, DHUrl.ssoCheckUrl(context), params, new LoginAnswer(callback));
	}

	public void onTokenInvalid() {
		Log.d("token invalid");
		clearCache();
	}

	public void clearCache() {
		mLoginResult.clear();
		linkParam = "";
	}

	private Map<String, String> params(Context context, int channelId, String account) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("appid", "" + DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId"));
		params.put("channel", "" + channelId);
		params.put("account", account);
		return params;
	}

	/**
	 * result 1 with a data object fills the shared result; anything else fails with the result
	 * code and the whole answer.
	 */
	private class LoginAnswer extends DHHttpCallBack<String> {
		private final LoginCallback mCallback;

		LoginAnswer(LoginCallback callback) {
			mCallback = callback;
		}

		void onLogin() {
		}

		@Override
		public void onSuccess(String t) {
			super.onSuccess(t);
			JSONObject json = DHJsonUtils.fromJson(t);
			JSONObject data = json == null ? null : json.optJSONObject("data");
			DHPlatformLoginResult result = data == null ? null : DHJsonUtils.fromJson(data.toString(), DHPlatformLoginResult.class);
			if (json != null && json.optInt("result") == 1 && result != null) {
				mLoginResult.clear();
				mLoginResult.account = result.account;
				mLoginResult.accountid = result.accountid;
				mLoginResult.token = result.token;
				mLoginResult.accountview = result.accountview;
				mLoginResult.guestid = result.guestid;
				mLoginResult.mobileinfo = result.mobileinfo;
				mLoginResult.logintype = result.logintype;
				mLoginResult.sign = result.sign;
				mLoginResult.timestamp = result.timestamp;
				mLoginResult.memo = result.memo;
				mLoginResult.region = result.region;
				mLoginResult.bindChannel = result.bindChannel;
				onLogin();
				mCallback.onResult(mLoginResult);
			} else {
				mCallback.onFailed(json == null ? 1 : json.optInt("result"), t);
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mCallback.onFailed(errorNo, strMsg);
		}
	}
}
