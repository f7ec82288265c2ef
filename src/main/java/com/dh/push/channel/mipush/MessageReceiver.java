/*
 * Receives MiPush callbacks and turns each message event into a PushMessage tagged with an action
 * type, then hands it to PushDispatcher. Pass-through messages become MESSAGE_RECEIVED with only
 * an id and content. Notification arrivals and clicks carry the id, title and description, with
 * empty content. Command and registration results are only logged.
 */
package com.dh.push.channel.mipush;

import android.content.Context;

import com.dh.logsdk.log.Log;
import com.dh.push.dispatch.PushDispatcher;
import com.dh.push.message.PushMessage;
import com.dh.push.scheme.PushScheme.PushActions;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class MessageReceiver extends PushMessageReceiver {

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.v("onReceivePassThroughMessage is called. "
				+ message.toString());
		// Title and description are left empty, and the payload travels in the content field.
		PushMessage m = new PushMessage(message.getMessageId(), "", message.getContent(), "");
		m.setActionType(PushActions.MESSAGE_RECEIVED_ACTION);
		PushDispatcher.dispatch(context, m);
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.v("onNotificationMessageClicked is called. "
				+ message.toString());
		// Arrival and click build the same fields and differ only in the action type set below.
		PushMessage m = new PushMessage(message.getMessageId(), message.getTitle(), "", message.getDescription());
		m.setActionType(PushActions.NOTIFICATION_OPENED_ACTION);
		PushDispatcher.dispatch(context, m);
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.v("onNotificationMessageArrived is called. "
				+ message.toString());
		PushMessage m = new PushMessage(message.getMessageId(), message.getTitle(), "", message.getDescription());
		m.setActionType(PushActions.NOTIFICATION_RECEIVED_ACTION);
		PushDispatcher.dispatch(context, m);
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.v("onCommandResult is called. "	+ message.toString());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.v("onReceiveRegisterResult is called. " + message.toString());
	}

}
