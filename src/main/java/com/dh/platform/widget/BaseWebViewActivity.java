package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dh.logsdk.log.Log;
import com.dh.platform.js.IJsCallback;

/**
 * A full-screen web page, the one given by the "dh_web_url" extra.
 */
public class BaseWebViewActivity extends Activity implements IJsCallback {
	protected WebView mWebView;
	protected IJsCallback mJsInteraction;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		mJsInteraction = this;
	}

	/**
	 * Makes the object reachable by the page's scripts under name, then loads the page.
	 */
	protected void initUrlWithJs(Object interactiveObj, String name) {
		mWebView.addJavascriptInterface(interactiveObj, name);
		String url = getIntent().getStringExtra("dh_web_url");
		Log.d("web url:" + url);
		mWebView.loadUrl(url);
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	@Override
	public void onBack() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public void webClose() {
		finish();
	}
}
