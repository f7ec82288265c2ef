package com.dh.push.dispatch;

import android.content.Context;
import android.content.Intent;

import com.dh.framework.utils.DHHookUtils;
import com.dh.logsdk.log.Log;
import com.dh.push.BasePushChannel;
import com.dh.push.message.PushMessage;

public class PushDispatcher {

	/**
	 * The singleton of com.dh.push.channel.<name>.DHPush2<name>, or null when there is none.
	 */
	public static BasePushChannel createChannel(String name) {
		Object channel = DHHookUtils.getClassSingleton("com.dh.push.channel." + name + ".DHPush2" + name);
		return channel instanceof BasePushChannel ? (BasePushChannel) channel : null;
	}

	/**
	 * Hands the message to the app's receiver as a broadcast with the message's action.
	 */
	public static void dispatch(Context context, PushMessage message) {
		Log.d("dispatch " + message.getActionType() + " " + message);
		Intent intent = new Intent(message.getActionType());
		intent.setPackage(context.getPackageName());
		intent.putExtra("title", message.getTitle());
		intent.putExtra("messageid", message.getMessageId());
		intent.putExtra("description", message.getDescription());
		intent.putExtra("content", message.getContent());
		context.sendBroadcast(intent);
	}
}
