package com.dh.platform.utils;

import android.content.Context;

import com.dh.framework.utils.DHHookUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.IDHPlatformUnion;

/**
 * Finds the channel singletons by name and keeps the stored login: the login result, the login
 * info, the login channel and type, and the channel id of the last channel sign-in.
 */
public final class ChannelRegistry {

	private static final String LOGIN_RESULT = "loginResult";
	private static final String LOGIN_INFO = "loginInfo";
	/** VoiceLogReporter reads the login channel under this key. */
	private static final String LOGIN_CHANNEL = "channelID";
	/** The game shell reads the login type under this key. */
	private static final String LOGIN_TYPE = "loginType";
	private static final String CHANNEL_ID = "channelId";

	private ChannelRegistry() {
	}

	/**
	 * The channel com.dh.platform.channel.<name>.DHPlatform2<name>; "renberex" is
	 * DHPlatform2dianhun. Null when there is none.
	 */
	public static IDHPlatformUnion getUnion(String name) {
		String clazz = "renberex".equals(name) ? "dianhun" : name;
		Object union = DHHookUtils.getClassSingleton("com.dh.platform.channel." + name + ".DHPlatform2" + clazz);
		if (union instanceof IDHPlatformUnion) {
			return (IDHPlatformUnion) union;
		}
		Log.d("no channel " + name);
		return null;
	}

	public static void saveLoginResult(Context context, String result) {
		DHSPUtils.getInstance(context).setString(LOGIN_RESULT, result);
	}

	public static String getLoginResult(Context context) {
		return DHSPUtils.getInstance(context).getString(LOGIN_RESULT, "");
	}

	public static void saveLoginInfo(Context context, String info) {
		DHSPUtils.getInstance(context).setString(LOGIN_INFO, info);
	}

	/**
	 * Clears the stored login result and info; true when there was a result.
	 */
	public static boolean clearLogin(Context context) {
		boolean hadLogin = getLoginResult(context).length() > 0;
		saveLoginResult(context, "");
		saveLoginInfo(context, "");
		return hadLogin;
	}

	public static void saveLoginChannel(Context context, int channel) {
		DHSPUtils.getInstance(context).setInt(LOGIN_CHANNEL, channel);
	}

	public static int getLoginChannel(Context context) {
		return DHSPUtils.getInstance(context).getInt(LOGIN_CHANNEL, 0);
	}

	public static void saveLoginType(Context context, int type) {
		DHSPUtils.getInstance(context).setInt(LOGIN_TYPE, type);
	}

	public static int getLoginType(Context context) {
		return DHSPUtils.getInstance(context).getInt(LOGIN_TYPE, -2);
	}

	public static void saveChannelId(Context context, int channelId) {
		DHSPUtils.getInstance(context).setInt(CHANNEL_ID, channelId);
	}

	public static int getChannelId(Context context) {
		return DHSPUtils.getInstance(context).getInt(CHANNEL_ID, 0);
	}
}
