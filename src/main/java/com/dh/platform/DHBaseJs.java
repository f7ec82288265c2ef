/*
 * Exposes bind callbacks to a page in a WebView: either overload of bindAccountResult overwrites
 * the SDK's shared login result with the account fields the page sends, keeps its region, and
 * stores the result as JSON through ChannelRegistry.
 */
package com.dh.platform;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.js.IJsCallback;
import com.dh.platform.utils.ChannelRegistry;

/**
 * Base of the objects a web page reaches through JavaScript.
 */
public class DHBaseJs {
	protected Context mContext;
	protected WebView mWebView;
	protected IJsCallback mWebInteraction;

	public DHBaseJs(Context context, WebView webview, IJsCallback interaction) {
		mContext = context;
		mWebView = webview;
		mWebInteraction = interaction;
	}

	/**
	 * The page reports the account it bound: it becomes the shared and stored login result.
	 */
	@JavascriptInterface
	public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
			String logintype, String sign, String memo, String accountview) {
		// The nine-argument form carries no timestamp, so the stored result gets an empty one;
		// both forms always answer true to the page.
		bind(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, "");
		return true;
	}

	@JavascriptInterface
	public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token,
			String logintype, String sign, String memo, String accountview, String timestamp) {
		bind(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, timestamp);
		return true;
	}

	private void bind(String account, String accountid, String guestid, String mobileinfo, String token,
			String logintype, String sign, String memo, String accountview, String timestamp) {
		// The login result is the shared object from the SDK config and is changed in place, so
		// every holder of it sees the bound account.
		DHPlatformLoginResult result = DHPlatform.getInstance().getSDKCfg().getLoginResult();
		// Region is read before clear() and written back afterwards, so the page cannot set it and
		// a bind keeps the region of the earlier sign-in.
		String region = result.region;
		result.clear();
		result.account = account;
		result.accountid = accountid;
		result.guestid = guestid;
		result.mobileinfo = mobileinfo;
		result.token = token;
		result.logintype = logintype;
		result.sign = sign;
		result.memo = memo;
		result.accountview = accountview;
		result.timestamp = timestamp;
		result.region = region;
		Log.d("bindAccountResult, accountid:" + accountid + ", logintype:" + logintype);
		// The whole result, token and sign included, is serialized and saved, while the log line
		// above carries only accountid and logintype.
		ChannelRegistry.saveLoginResult(mContext, DHJsonUtils.toJson(result));
	}
}
