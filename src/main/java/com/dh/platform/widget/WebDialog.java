/*
 * Shows a web page inside the base dialog. The URL comes from the fragment arguments, and the
 * WebView is set up with JavaScript on, no cache and pinch zoom. Subclasses call initUrlWithJs to
 * register an optional JavaScript bridge object and load that URL. A WebViewClient switches
 * between the WebView and a no-data view with a reload button: isError keeps the error view after
 * a failed page finishes, and reloadUrl holds the address to retry. Back, whether from the key,
 * the header button or the page's onBack, walks the WebView history first and cancels the dialog
 * only when no history is left.
 */
package com.dh.platform.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.dh.framework.utils.DHTextUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.logsdk.log.Log;
import com.dh.platform.js.IJsCallback;

public class WebDialog extends DHPlatformBaseDialog implements IJsCallback {
	protected IJsCallback mJsInteraction;
	protected WebView mWebView;
	protected ProgressBar mPb;
	private boolean isError = false;
	private String reloadUrl = "";
	protected View nodataView;
	protected View mWebTitle;
	private String mInitUrl = "";
	/**
	 * Static, so a value set by one instance applies to every WebDialog. When true, the no-data
	 * header stays visible while the page is shown.
	 */
	private static boolean hasWebTitle = false;

	/**
	 * The URL is placed in the arguments bundle so it survives recreation of the fragment;
	 * onCreate reads it back.
	 */
	public static WebDialog newInstance(String url) {
		WebDialog dialog = new WebDialog();
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		dialog.setArguments(bundle);
		return dialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// A bundle without "url" yields null here, and loadInitUrl then passes that null to
			// loadUrl.
			mInitUrl = bundle.getString("url");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isDeal = false;
				// Back is handled on key up and consumed, so one press either goes back one page
				// or cancels the dialog, never both.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						Log.d("onBacePressed");
						if (!canWebGoBack()) {
							cancelDialog();
						}
						isDeal = true;
						break;
					default:
						break;
					}
				}
				return isDeal;
			}
		});
		return dialog;
	}
	
	public void tryClearHistory(){
		if(mWebView != null){
			mWebView.clearHistory();
		}else{
			Log.d("tryClearHistory", "webView is null");
		}
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// dh_web_dialog is inflated with its header, so the base class has already set mBackBtn;
		// its listener is replaced here so it walks page history before cancelling.
		View view = super.onCreateView(inflater, container, "dh_web_dialog");
		mWebTitle = DHUIHelper.findViewById(view, "nodata_head", mCtx);
		nodataView = DHUIHelper.findViewById(view, "dh_nodata_content", mCtx);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// Back and close are shown and the logo is hidden.
		showHideHead(View.VISIBLE, View.VISIBLE, View.GONE);
		Button reload = (Button) DHUIHelper.findViewById(view, "dh_refresh", mCtx);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The reload is skipped when showNetFailed returns true. reloadUrl is the address
				// recorded by the last error callback.
				if (mCtx != null && !DHUIHelper.showNetFailed(mCtx)) {
					loadUrl(reloadUrl);
				}
			}
		});

		mPb = (ProgressBar) DHUIHelper.findViewById(view, "dh_web_pb", mCtx);
		mWebView = (WebView) DHUIHelper.findViewById(view, "dh_web", mCtx);
		// Start with the page visible and the no-data view hidden. nodataView and mWebTitle are
		// used without a null check, so the layout must contain them.
		shouldShowErrorPage(false);
		Log.d("nodata view:" + nodataView.getVisibility());
		initWebView(mWebView);
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
		mJsInteraction = this;
		return view;
	}

	protected void hasWebTitle(boolean show) {
		hasWebTitle = show;
	}

	/**
	 * Must run after onCreateView because mWebView is used directly. A null object or an empty
	 * name loads the URL without a bridge.
	 */
	protected void initUrlWithJs(Object interactiveObj, String name) {
		if (interactiveObj != null && !DHTextUtils.isEmpty(name)) {
			addJS(interactiveObj, name);
		}
		loadInitUrl();
	}

	protected void addJS(Object interactiveObj, String name) {
		mWebView.addJavascriptInterface(interactiveObj, name);

	}

	protected void loadUrl(String url) {
		Log.d("loadUrl:" + url);
		mWebView.loadUrl(url);
	}

	protected void loadInitUrl() {
		loadUrl(mInitUrl);
	}

	/**
	 * The header follows the error view, but hasWebTitle keeps it shown. For example, show false
	 * with hasWebTitle false gives GONE, and show false with hasWebTitle true gives VISIBLE.
	 */
	protected void shouldShowWebTitle(boolean show) {
		if (show) {
			mWebTitle.setVisibility(View.VISIBLE);
		} else {
			if (hasWebTitle) {
				mWebTitle.setVisibility(View.VISIBLE);
			} else {
				mWebTitle.setVisibility(View.GONE);
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView(WebView webView) {

		initWebSetting(webView);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				String desc = "errorCode:" + errorCode + ", desc:" + description + ", failingUrl:" + failingUrl;
				Log.d("onReceiveError: " + desc);
				isError = true;
				mPb.setVisibility(View.GONE);
				// The failing address is kept so the reload button retries it rather than the
				// initial URL.
				reloadUrl = failingUrl;
				shouldShowErrorPage(true);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				Log.d("onReceiveSSLError: " + error);
				// An SSL error is handled like a load error: the error view is shown and the
				// error's URL is kept for reload.
				isError = true;
				reloadUrl = error.getUrl();
				mPb.setVisibility(View.GONE);
				shouldShowErrorPage(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("shouldOverrideUrlLoading: " + url);
				// Returns true both when the network check fails, which leaves the current page as
				// it is, and when the URL is loaded here. Only an empty URL returns false, so the
				// WebView handles it itself.
				boolean result = true;
				if (!DHUIHelper.showNetFailed(mCtx)) {
					if (!DHTextUtils.isEmpty(url)) {
						view.loadUrl(url);
					} else {
						result = false;
					}
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Log.d("onPageStarted --->>> " + url);
				// A new load clears the error flag. onPageFinished then brings back the page
				// unless an error callback arrives first.
				isError = false;
				mPb.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Log.d("onPageFinished --->>> " + url);
				if (!isError) {
					shouldShowErrorPage(false);
				}
				mPb.setVisibility(View.GONE);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.v("progress: " + newProgress);
				mPb.setProgress(newProgress);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				DHUIHelper.ShowToast(mCtx, message);
				// Returning false leaves the default alert handling in place after the toast.
				return false;
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d("onConsoleMessage, msg:" + consoleMessage.message() + ", lineNumber: "
						+ consoleMessage.lineNumber() + ", sourceId: " + consoleMessage.sourceId());
				return super.onConsoleMessage(consoleMessage);
			}
		});
	}

	public void initWebSetting(WebView webView) {
		webView.requestFocus();
		// 100 means an initial scale of 100 percent.
		webView.setInitialScale(100);
		WebSettings webSettings = webView.getSettings();

		// 将图片调整到适合webview的大小
		webSettings.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setJavaScriptEnabled(true);
		// With no cache, every page is fetched from the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		webSettings.setDisplayZoomControls(false);
	}

	private void shouldShowErrorPage(boolean show) {
		nodataView.setVisibility(show ? View.VISIBLE : View.GONE);
		mWebView.setVisibility(show ? View.GONE : View.VISIBLE);
		shouldShowWebTitle(show);
		Log.d("shouldShowErrorPage:" + show);
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = getDialog().getWindow();
		if (window != null) {
			// Reapplied on every resume so the window resizes above the soft keyboard.
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			// The WebView is destroyed before the base teardown; the retained fragment gets a new
			// one in the next onCreateView.
			mWebView.destroy();
		}
		super.onDestroyView();
	}

	/**
	 * This navigates as well as checks. If there is history it goes back one page and returns
	 * true; otherwise it clears the history and returns false, and callers then cancel the dialog.
	 */
	private boolean canWebGoBack() {
		boolean value = false;
		if(mWebView.canGoBack()){
			mWebView.goBack();
			value = true;
		}else{
			tryClearHistory();
		}
		return value;
	}

	@Override
	public void onBack() {
		if (!canWebGoBack()) {
			cancelDialog();
		}
	}

	@Override
	public void webClose() {
		// Closing from the page goes through cancelDialog, so it reports the user-cancel failure,
		// whereas the header close button reports force close.
		tryClearHistory();
		cancelDialog();
	}

}
