// Stand-in for the WeChat app behind the Open SDK: when com.tencent.mm is installed, a sign-in answers with a code made from the app id and state, a payment answers "user cancelled", both by starting the app's callback activity.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.Locale;
import java.util.UUID;

class WXApiImplV10 implements IWXAPI {

    static final String WECHAT_PACKAGE = "com.tencent.mm";
    /** The app's activity that WeChat answers (a real app's is <package>.wxapi.WXEntryActivity). */
    static final String CALLBACK_ACTIVITY = "com.dh.platform.channel.wechat.wxapi.WXCallbackActivity";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String TYPE = "_wxapi_command_type";
    private static final String ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String CODE = "_wxapi_sendauth_resp_token";
    private static final String STATE = "_wxapi_sendauth_resp_state";
    private static final String LANG = "_wxapi_sendauth_resp_lang";
    private static final String COUNTRY = "_wxapi_sendauth_resp_country";

    private final Context context;
    private String appId;
    private int requests;

    WXApiImplV10(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return isWXAppInstalled();
    }

    /**
     * Unlike the Open SDK, which hands the request to the WeChat app, nothing here leaves this
     * app: a sign-in always succeeds with a code made from the app id, state and a request count,
     * a payment always answers ERR_USER_CANCEL, and any other request returns false.
     */
    @Override
    public boolean sendReq(BaseReq req) {
        if (!isWXAppInstalled()) {
            return false;
        }
        final Bundle answer = new Bundle();
        answer.putInt(TYPE, req.getType());
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            requests++;
            answer.putInt(ERR_CODE, BaseResp.ErrCode.ERR_OK);
            answer.putString(CODE, UUID.nameUUIDFromBytes((appId + ":" + auth.state + ":" + requests).getBytes())
                    .toString().replace("-", ""));
            answer.putString(STATE, auth.state);
            answer.putString(LANG, Locale.getDefault().toString());
            answer.putString(COUNTRY, Locale.getDefault().getCountry());
        } else if (req instanceof PayReq) {
            answer.putInt(ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
        } else {
            return false;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                // Both answers start this one fixed activity, whereas WeChat answers payments at
                // the app's .wxapi.WXPayEntryActivity.
                Intent intent = new Intent().setClassName(context.getPackageName(), CALLBACK_ACTIVITY)
                        .putExtras(answer).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null) {
            return false;
        }
        BaseResp resp;
        int type = intent.getIntExtra(TYPE, 0);
        if (type == SendAuth.COMMAND_TYPE) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(CODE);
            auth.state = intent.getStringExtra(STATE);
            auth.lang = intent.getStringExtra(LANG);
            auth.country = intent.getStringExtra(COUNTRY);
            resp = auth;
        } else if (type == PayReq.COMMAND_TYPE) {
            resp = new PayResp();
        } else {
            return false;
        }
        resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_COMM);
        handler.onResp(resp);
        return true;
    }

    private boolean isWXAppInstalled() {
        try {
            return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
