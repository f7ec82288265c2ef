/*
 * Receives WeChat's replies and forwards them to the shared DHPlatform2wechat instance. Creation
 * and each new intent pass the intent on for parsing, and each parsed response goes to checkResp
 * before the activity closes.
 */
package com.dh.platform.channel.wechat.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.dh.platform.channel.wechat.DHPlatform2wechat;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXCallbackActivity extends AbstractWXCallbackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        DHPlatform2wechat.getInstance().onCallbackCreate(this, this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        DHPlatform2wechat.getInstance().onCallbackNewIntent(this, intent, this);
        super.onNewIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        super.onReq(req);
    }

    @Override
    public void onResp(BaseResp resp) {
        DHPlatform2wechat.getInstance().checkResp(resp);
        super.onResp(resp);
        // The activity closes right away; checkResp delivers the result later from its delayed
        // task.
        finish();
    }
}
