/*
 * Runs the native engine in a NativeActivity and adds what the engine doesn't draw itself: a
 * splash dialog, two web views laid over the game, clipboard access and process exit. onCreate
 * publishes the activity in mainActivity, where static code reaches it, builds the MessageHandler,
 * shows the splash and starts DHPlatform before passing it onCreate; later lifecycle callbacks
 * reach DHPlatform after the framework's own. Each web view is destroyed before a new one of its
 * kind is made, so at most one of each is on screen.
 */
package com.renberex.xgame;

import android.app.NativeActivity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dh.platform.DHPlatform;
import com.renberex.xgame.MessageHandler.WebViewMessage;
import com.renberex.xgame.script.JavaScriptInterface;
import com.renberex.xgame.sdk.DHSDKCallback;

/**
 * The game's activity: the native engine runs in it and asks for the rest through MessageHandler.
 * It shows the splash, starts the SDK and forwards its lifecycle to it.
 */
public class XGameMainActivity extends NativeActivity {

    /**
     * null until the first onCreate; static callers such as setPrimaryClip need it set.
     */
    public static XGameMainActivity mainActivity;

    private MessageHandler mHandler;
    private WebView mWebView;
    private WebView mNewWebView;
    private FlashViewDialog mFlashViewDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        mHandler = new MessageHandler(this);
        showFlashViewDialog();
        // init runs before onCreate is forwarded, so the platform is started when it first sees
        // the lifecycle.
        DHPlatform.getInstance().init(this, new DHSDKCallback());
        DHPlatform.getInstance().onCreate(this);
    }

    /** The engine posts its messages here. */
    public MessageHandler getHandler() {
        return mHandler;
    }

    public void loadWebView(Message msg) {
        mWebView = removeView(mWebView);
        mWebView = addWebView((WebViewMessage) msg.obj);
        JavaScriptInterface bridge = new JavaScriptInterface(this);
        // The bridge is registered under the name its toString returns, so page script must use
        // that name; it is added before loadUrl because a WebView exposes an interface only to
        // pages loaded after it.
        mWebView.addJavascriptInterface(bridge, bridge.toString());
        mWebView.loadUrl(((WebViewMessage) msg.obj).url);
    }

    /** The page's script calls this off the UI thread. */
    public void removeWebView() {
        // Posted to the UI thread, where views may be touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView = removeView(mWebView);
            }
        });
    }

    public void loadNewWebView(Message msg) {
        mNewWebView = removeView(mNewWebView);
        mNewWebView = addWebView((WebViewMessage) msg.obj);
        mNewWebView.loadUrl(((WebViewMessage) msg.obj).url);
    }

    public void removeNewWebView() {
        mNewWebView = removeView(mNewWebView);
    }

    /** msg.obj is the URL the new web view goes to. */
    public void redirectNewWebView(Message msg) {
        // A redirect with no new web view open is dropped.
        if (mNewWebView != null) {
            mNewWebView.loadUrl((String) msg.obj);
        }
    }

    /** The message's frame is in game units; scale turns it into pixels. */
    private WebView addWebView(WebViewMessage m) {
        WebView view = new WebView(this);
        view.getSettings().setJavaScriptEnabled(true);
        view.setWebViewClient(new WebViewClient());
        // A 400 by 300 frame at (10, 20) with scale 2 becomes an 800 by 600 pixel view with
        // margins 20 and 40; the casts drop fractions.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (m.width * m.scale), (int) (m.heigth * m.scale));
        lp.leftMargin = (int) (m.x * m.scale);
        lp.topMargin = (int) (m.y * m.scale);
        // addContentView places the view above the existing content, so it floats over the
        // engine's surface.
        addContentView(view, lp);
        return view;
    }

    /**
     * Returns null so callers clear their field in the same assignment.
     */
    private static WebView removeView(WebView view) {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
        }
        return null;
    }

    public void showFlashViewDialog() {
        // A second call while the splash is up does nothing; closeFlashViewDialog clears the field
        // so it can be shown again.
        if (mFlashViewDialog == null) {
            mFlashViewDialog = FlashViewDialog.newInstance("logo");
            mFlashViewDialog.showDialog(getFragmentManager(), "FlashViewDialog");
        }
    }

    public void closeFlashViewDialog() {
        if (mFlashViewDialog != null) {
            mFlashViewDialog.dismissDialog();
            mFlashViewDialog = null;
        }
    }

    public void exitGame() {
        finish();
        // Ends the whole process, native engine included, right after finish is requested.
        Process.killProcess(Process.myPid());
    }

    public static void setPrimaryClip(String data) {
        ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("xgame", data));
    }

    /** Back goes to the engine, which answers with ON_KEYBACK or EXIT_GAME. */
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back never finishes the activity by itself; the
        // engine's handling runs on its native thread.
        DHPlatform.getInstance().onBackPressed(this);
        JavaNativeCalls.RunOnNativeThread(new Runnable() {
            @Override
            public void run() {
                JavaNativeCalls.onKeyBack();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        DHPlatform.getInstance().onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DHPlatform.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        DHPlatform.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DHPlatform.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DHPlatform.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DHPlatform.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DHPlatform.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        DHPlatform.getInstance().onConfigurationChanged(newConfig);
    }
}
