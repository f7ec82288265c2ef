/*
 * Receives a broadcast and, when it carries extras, writes four of their string fields as one line
 * to standard error; nothing else is done with the message.
 */
package com.renberex.xgame.lvs.thpush_lib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 接收推送消息并打印其内容。
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // Intents without extras are skipped, so printBundle never gets a null bundle.
        if (bundle != null) {
            printBundle(context, bundle);
        }
    }

    void printBundle(Context context, Bundle bundle) {
        String title = bundle.getString("title");// 通知标题
        String messageid = bundle.getString("messageid");// 消息的ID
        String description = bundle.getString("description");// 通知描述文本
        String content = bundle.getString("content");// 消息内容
        // A missing key makes getString return null, which prints as the text null.
        System.err.println("{title=" + title + ",messageid=" + messageid
                + ",description="
                + description + ",content="
                + content + "}");
    }
}
