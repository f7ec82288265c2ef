/*
 * Groups string constants for the push plugin: the action names attached to each dispatched
 * PushMessage and the config keys from which DHPush2mipush reads its app id and key.
 */
package com.dh.push.scheme;

import com.dh.framework.config.DHScheme;
import com.dh.plugin.DHPluginScheme;

public class PushScheme extends DHScheme {

	/**
	 * Adds nothing to DHPluginScheme.Push.
	 */
	public class PushChannel extends DHPluginScheme.Push {

	}

	public class PushActions {
		public static final String MESSAGE_RECEIVED_ACTION = "cn.dh.android.intent.MESSAGE_RECEIVED";
		public static final String NOTIFICATION_OPENED_ACTION = "cn.dh.android.intent.NOTIFICATION_OPENED";
		public static final String NOTIFICATION_RECEIVED_ACTION = "cn.dh.android.intent.NOTIFICATION_RECEIVED";
	}
	
	public class MiPushKeys {
		public static final String MIPUSH_APP_ID = "mipush_appId";
		public static final String MIPUSH_APP_KEY = "mipush_appKey";
	}
}
