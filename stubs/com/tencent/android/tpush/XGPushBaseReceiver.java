// Stand-in for Tencent XG push: the receiver base that turns the SDK's broadcasts into its callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra("title");
        String content = intent.getStringExtra("content");
        String customContent = intent.getStringExtra("custom_content");
        if (XGPushManager.ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, customContent));
            return;
        }
        int code = intent.getIntExtra("error_code", 0);
        long msgId = intent.getLongExtra("msg_id", 0);
        switch (intent.getIntExtra("type", 0)) {
            case XGPushManager.TYPE_REGISTER:
                onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra("token"),
                        intent.getStringExtra("account")));
                break;
            case XGPushManager.TYPE_SET_TAG:
                onSetTagResult(context, code, intent.getStringExtra("tag"));
                break;
            case XGPushManager.TYPE_DELETE_TAG:
                onDeleteTagResult(context, code, intent.getStringExtra("tag"));
                break;
            case XGPushManager.TYPE_SHOWED:
                onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content));
                break;
            case XGPushManager.TYPE_CLICKED:
                onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent,
                        intent.getLongExtra("action_type", 0)));
                break;
            default:
                break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    /**
     * No broadcast in this stub carries an unregister result, so this callback is never reached,
     * unlike XG push after unregisterPush.
     */
    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
