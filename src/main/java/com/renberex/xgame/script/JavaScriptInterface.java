/*
 * Exposes a bridge object to web page scripts; a page calling callHandler with "closeWebView"
 * makes the owning activity remove its web view, and any other name does nothing.
 */
package com.renberex.xgame.script;

import android.webkit.JavascriptInterface;

import com.renberex.xgame.XGameMainActivity;

public class JavaScriptInterface {
    XGameMainActivity mContext;

    public JavaScriptInterface(XGameMainActivity c) {
        mContext = c;
    }

    @JavascriptInterface
    public void callHandler(String handlerName) {
        if ("closeWebView".equals(handlerName)) {
            closeWebView();
        }
    }

    private void closeWebView() {
        mContext.removeWebView();
    }

    @Override
    @JavascriptInterface
    public String toString() {
        return "WebViewJavascriptBridge";
    }
}
