/*
 * Bridges push calls to the Xiaomi MiPush client. init reads the app id and key from the framework
 * config bundle, stores the application context and registers with MiPush only when running in the
 * app's main process. The other methods forward to MiPushClient resume, pause, subscribe,
 * unsubscribe, setAlias and unsetAlias, keeping the latest context and listener in shared fields.
 * Success is reported right after a request is issued, not when MiPush confirms it.
 */
package com.dh.push.channel.mipush;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;
import com.dh.push.BasePushChannel;
import com.dh.push.scheme.PushScheme.MiPushKeys;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.List;

public class DHPush2mipush extends BasePushChannel {

	private static DHPush2mipush instance = new DHPush2mipush();
	private Context mContext;
	private IDHSDKCallback mDhsdkCallback;

	/**
	 * Static, so the values read by the latest init are shared by all calls; they stay empty until
	 * init runs.
	 */
	private static String APP_ID = "";
	private static String APP_KEY = "";

	private DHPush2mipush() {

	}

	public static DHPush2mipush getInstance() {
		return instance;
	}

	@Override
	public void init(Activity activity, IDHSDKCallback resultListener) {
		Log.d("mipush init");
		mContext = activity.getApplicationContext();
		mDhsdkCallback = resultListener;
		Bundle bundle = DHFramework.getInstance().getConf(activity).DATA;
		APP_ID = bundle.getString(MiPushKeys.MIPUSH_APP_ID);
		APP_KEY = bundle.getString(MiPushKeys.MIPUSH_APP_KEY);
		// Registration is skipped in the app's other processes, yet init still reports success
		// below.
		if (isMainProcess()) {
			Log.d("mipush registerPush");
			MiPushClient.registerPush(mContext, APP_ID, APP_KEY);
		}

		// The listener is called unconditionally, so init requires a non-null resultListener.
		resultListener.onDHSDKResult(0, 0, "init ok");

	}

	// True when running in the app's main process
	private boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = mContext.getPackageName();
		int myPid = android.os.Process.myPid();
		// Both the pid and the process name must match, and the name must equal the package name
		// exactly, so a process whose name has a suffix counts as not main.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void startPush(Context context) {
		Log.d("mipush startPush");
		mContext = context;
		MiPushClient.resumePush(mContext, null);
	}

	@Override
	public void closePush(Context context) {
		Log.d("mipush closePush");
		mContext = context;
		MiPushClient.pausePush(mContext, null);
	}

	@Override
	public void setTags(Context context, ArrayList<String> tags,
			IDHSDKCallback resultListener) {
		mDhsdkCallback = resultListener;
		mContext = context;
		for (String str : tags) {
			Log.d("set tag , " + str);
			MiPushClient.subscribe(mContext, str, null);
		}
		// Reports operation 7 with status 0 once every subscribe call has been issued; an empty
		// list still reports success.
		mDhsdkCallback.onDHSDKResult(7, 0,
				"Set tags success");
	}

	@Override
	public void delTags(Context context, ArrayList<String> tags) {
		mContext = context;
		for (String str : tags) {
			Log.d("del tag , " + str);
			MiPushClient.unsubscribe(mContext, str, null);
		}
	}

	@Override
	public void setAlias(Context context, String alias,
			IDHSDKCallback resultListener) {
		mDhsdkCallback = resultListener;
		mContext = context;
		Log.d("set alias , " + alias);
		MiPushClient.setAlias(mContext, alias, null);
		mDhsdkCallback.onDHSDKResult(7, 0,
				"Set alias success");
	}

	@Override
	public void delAlias(Context context, String alias) {
		mContext = context;
		Log.d("del alias , " + alias);
		MiPushClient.unsetAlias(mContext, alias, null);
	}

}
