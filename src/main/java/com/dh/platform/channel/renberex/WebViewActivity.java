/*
 * Web page activity that, after the base setup, registers a DHDomesticJs bridge under the
 * JavaScript name "CDLAndroid".
 */
package com.dh.platform.channel.renberex;

import android.os.Bundle;

import com.dh.platform.widget.BaseWebViewActivity;

public class WebViewActivity extends BaseWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initUrlWithJs(new DHDomesticJs(this, mWebView, mJsInteraction), "CDLAndroid");
    }
}
