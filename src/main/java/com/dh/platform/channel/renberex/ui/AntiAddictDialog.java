/*
 * A web dialog built from a URL argument that loads the real-name page with a DHDomesticJs bridge
 * open to its scripts.
 */
package com.dh.platform.channel.renberex.ui;

import android.os.Bundle;
import android.view.View;

import com.dh.platform.channel.renberex.DHDomesticJs;
import com.dh.platform.widget.WebDialog;

/**
 * The real-name page; it reports through DHDomesticJs.realNameAuthResult.
 */
public class AntiAddictDialog extends WebDialog {

	public static AntiAddictDialog newInstance(String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		AntiAddictDialog dialog = new AntiAddictDialog();
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The bridge is exposed as CDLAndroid, the name the page scripts call.
		initUrlWithJs(new DHDomesticJs(mCtx, mWebView, mJsInteraction), "CDLAndroid");
	}
}
