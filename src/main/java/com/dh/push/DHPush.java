/*
 * Fronts the push feature with one shared instance that forwards each call to a channel
 * implementation chosen by the dh_pushName config value. Every call except pluginVersion first
 * runs prepareChannel, which rereads the config, checks it and lazily creates the channel through
 * PushDispatcher. The call is delegated only when that succeeds. Failures reach the caller's
 * listener with status 1, while calls made without a listener fail silently.
 */
package com.dh.push;

import android.app.Activity;
import android.content.Context;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHTextUtils;
import com.dh.plugin.base.push.DHBasePush;
import com.dh.plugin.base.push.IDHPush;
import com.dh.push.dispatch.PushDispatcher;

import java.util.ArrayList;

public class DHPush extends DHBasePush {

	private static DHPush instance = new DHPush();
	private static String channelName = "";
	/**
	 * Created on the first successful load and kept for the life of the singleton; it is never
	 * replaced.
	 */
	private IDHPush channel = null;

	private DHPush() {

	}

	public static DHPush getInstance() {
		return instance;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback resultListener) {
		if (prepareChannel(activity, 0, resultListener)) {
			channel.init(activity, resultListener);
		}
	}

	/**
	 * Every caller passes op 0, so a failure is reported as operation 0 with status 1 and either
	 * the params message or the operation message.
	 */
	private boolean prepareChannel(Context context, int op,
			IDHSDKCallback resultListener) {
		boolean isPrepared = false;
		DHFramework.DHConfig conf = DHFramework.getInstance().getConf(context);
		channelName = conf.DATA.getString("dh_pushName");
		if (!hasValidParams(conf, channelName)) {
			if (resultListener != null)
				resultListener.onDHSDKResult(op, 1, "init params fail");
		} else {
			if (!loadChannel(channelName)) {
				if (resultListener != null)
					resultListener.onDHSDKResult(op, 1, "operation fail");
			} else
				isPrepared = true;
		}

		return isPrepared;
	}

	/**
	 * The name check is a substring match on the class name, so a channel class ending in
	 * DHPush2mipush passes for the name mipush. Because a cached channel is reused, a later config
	 * that names another channel makes this return false.
	 */
	private boolean loadChannel(String name) {
		if (channel == null)
			channel = PushDispatcher.createChannel(name);
		return null != channel && channel.getClass().getName().contains(name);
	}

	private boolean hasValidParams(DHFramework.DHConfig conf, String dh_pushName) {
		return conf.isInit() && !DHTextUtils.isEmpty(dh_pushName);
	}

	@Override
	public void startPush(Context context) {
		if (prepareChannel(context, 0, null)) {
			channel.startPush(context);
		}
	}

	@Override
	public float pluginVersion() {
		return 1.0f;
	}

	@Override
	public void closePush(Context context) {
		if (prepareChannel(context, 0, null)) {
			channel.closePush(context);
		}
	}

	@Override
	public void setAlias(Context context, String alias,
			IDHSDKCallback resultListener) {
		if (prepareChannel(context, 0, resultListener)) {
			channel.setAlias(context, alias, resultListener);
		}
	}

	@Override
	public void delAlias(Context context, String alias) {
		if (prepareChannel(context, 0, null)) {
			channel.delAlias(context, alias);
		}
	}

	@Override
	public void setTags(Context context, ArrayList<String> tags,
			IDHSDKCallback resultListener) {
		if (prepareChannel(context, 0, resultListener)) {
			channel.setTags(context, tags, resultListener);
		}
	}

	@Override
	public void delTags(Context context, ArrayList<String> tags) {
		if (prepareChannel(context, 0, null)) {
			channel.delTags(context, tags);
		}
	}

}
