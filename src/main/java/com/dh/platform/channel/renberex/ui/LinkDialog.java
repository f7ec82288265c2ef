/*
 * A web dialog that loads the account-link page with a bridge that reacts to its bind result.
 * Either bindAccountResult overload first lets DHDomesticJs handle the bind. It then calls
 * linked(), which returns the shared login result as JSON through callbackOk and closes the dialog
 * on the main thread.
 */
package com.dh.platform.channel.renberex.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.dh.framework.utils.DHJsonUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.renberex.DHDomesticJs;
import com.dh.platform.widget.WebDialog;

/**
 * The page that links the guest to an account; when the page reports the bound account the link
 * succeeds with that login result.
 */
public class LinkDialog extends WebDialog {

	public static LinkDialog newInstance(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		LinkDialog dialog = new LinkDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initUrlWithJs(new LinkJs(), "CDLAndroid");
	}

	private void linked() {
		// Page scripts call in on their own thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The login result is read when the posted task runs, not when the page calls in.
				callbackOk(mRequestCode, DHJsonUtils.toJson(DHPlatform.getInstance().getSDKCfg().getLoginResult()));
				dismissDialog();
			}
		});
	}

	private class LinkJs extends DHDomesticJs {
		LinkJs() {
			// Built from the outer dialog's context, web view and JS interaction, the same way
			// AntiAddictDialog builds its plain bridge.
			super(LinkDialog.this.mCtx, LinkDialog.this.mWebView, LinkDialog.this.mJsInteraction);
		}

		@Override
		@JavascriptInterface
		public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview) {
			// The superclass result is ignored: linking goes ahead once it returns, and true is
			// always reported to the page.
			super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview);
			linked();
			return true;
		}

		@Override
		@JavascriptInterface
		public boolean bindAccountResult(String account, String accountid, String guestid, String mobileinfo, String token, String logintype, String sign, String memo, String accountview, String timestamp) {
			super.bindAccountResult(account, accountid, guestid, mobileinfo, token, logintype, sign, memo, accountview, timestamp);
			linked();
			return true;
		}
	}
}
