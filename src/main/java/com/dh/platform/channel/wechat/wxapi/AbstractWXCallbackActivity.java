package com.dh.platform.channel.wechat.wxapi;

import android.app.Activity;

import com.dh.logsdk.log.Log;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * The activity WeChat answers. The channel hands the intent to the WeChat API, which calls onReq
 * or onResp here. WeChat's own requests are not handled, so the activity just closes.
 */
public abstract class AbstractWXCallbackActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onReq(BaseReq req) {
        Log.d("wechat onReq, type: " + req.getType());
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("wechat onResp, type: " + resp.getType() + ", errCode: " + resp.errCode);
    }
}
