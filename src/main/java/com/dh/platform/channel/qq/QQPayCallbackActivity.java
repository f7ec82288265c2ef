package com.dh.platform.channel.qq;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.dh.logsdk.log.Log;

/**
 * The activity the QQ wallet answers at the pay callback scheme (qq_pay_scheme://openpay?...&retCode=..).
 * The answer's retCode goes to the channel's payCallback.
 */
public class QQPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri answer = getIntent().getData();
        String retCode = answer != null ? answer.getQueryParameter("retCode") : null;
        Log.d("qq pay answer, retCode: " + retCode);
        if (retCode != null && retCode.matches("-?\\d+")) {
            DHPlatform2qq.getInstance().payCallback(Integer.parseInt(retCode));
        }
        finish();
    }
}
