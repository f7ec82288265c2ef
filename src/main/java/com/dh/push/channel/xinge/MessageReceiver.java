/*
 * Receives XG push broadcasts and turns shown notifications, notification clicks and pass-through
 * text messages into PushMessage objects tagged with an action type, which it passes to
 * PushDispatcher. Registration, unregistration and tag set or delete results are only logged under
 * the push tag, with errorCode 0 taken as success. Numeric message ids become strings by
 * concatenation.
 */
package com.dh.push.channel.xinge;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dh.push.dispatch.PushDispatcher;
import com.dh.push.message.PushMessage;
import com.dh.push.scheme.PushScheme.PushActions;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

public class MessageReceiver extends XGPushBaseReceiver {
	public static final String LogTag = "push";

	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");

	// 通知展示
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt) {
		// A null context or result ends the callback with nothing dispatched.
		if (context == null || notifiShowedRlt == null) {
			return;
		}
		String content = notifiShowedRlt.getContent();
		// Concatenating with an empty string turns the numeric id into text, so 12345 becomes
		// "12345".
		String messageid = notifiShowedRlt.getMsgId() + "";
		String title = notifiShowedRlt.getTitle();
		// Shown notifications carry no description, and the custom content is not read here.
		String description = "";
		PushMessage m = new PushMessage(messageid, title, content, description);
		m.setActionType(PushActions.NOTIFICATION_RECEIVED_ACTION);
		PushDispatcher.dispatch(context, m);
	}

	// 反注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
		if (context == null) {
			return;
		}
		String text = "";
		// errorCode 0 means success, and any other code is appended to the logged text.
		if (errorCode == 0) {
			text = "反注册成功";
		} else {
			text = "反注册失败" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 设置tag的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"设置成功";
		} else {
			text = "\"" + tagName + "\"设置失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}

	// 删除tag的回调
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		if (context == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\"删除成功";
		} else {
			text = "\"" + tagName + "\"删除失败,错误码：" + errorCode;
		}
		Log.d(LogTag, text);

	}

	// 通知点击回调 actionType=0为该消息被点击，actionType=2为该消息被清除
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		// Any action type other than 0 or 2 leaves text empty. A cleared notification is only
		// logged; the others are dispatched as NOTIFICATION_OPENED_ACTION.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击
			text = "通知被打开 :" + message;
		} else if (message.getActionType() == 2L) {
			// 通知被清除
			text = "通知被清除 :" + message;
			Log.d(LogTag, text);
			return;
		}
		// Custom content goes into the description and the notification body into the content,
		// whereas the shown callback leaves the description empty.
		String content = message.getCustomContent();
		String messageid = message.getMsgId() + "";
		String title = message.getTitle(); 
		String description = content;
		PushMessage m = new PushMessage(messageid, title, message.getContent(), description);
		m.setActionType(PushActions.NOTIFICATION_OPENED_ACTION);
		PushDispatcher.dispatch(context, m);
		Log.d(LogTag, text);
	}

	// 注册回调
	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message) {
		if (context == null || message == null) {
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "注册成功";
			message.getToken();
		} else {
			text = message + "注册失败，错误码：" + errorCode;
		}
		Log.d(LogTag, text);
	}

	// 消息透传的回调
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {

		// Unlike the other callbacks there is no null check, so message must be non-null here.
		String text = "收到消息:" + message.toString();
		String content = message.getCustomContent();
		// Text messages get an empty message id, and their title, body and custom content become
		// the title, content and description.
		String messageid = "";
		String title = message.getTitle(); 
		String description = content;
		PushMessage m = new PushMessage(messageid, title, message.getContent(), description);
		m.setActionType(PushActions.MESSAGE_RECEIVED_ACTION);
		PushDispatcher.dispatch(context, m);
		Log.d(LogTag, text);
	}
}
