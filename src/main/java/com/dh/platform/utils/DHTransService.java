/*
 * Keeps a queue of orders as one JSON array in shared preferences and reports each to its pay URL.
 * add appends an order and starts the service; each start then schedules one trans-thread task per
 * stored order. An order leaves the queue only when the server answers with result 1; a failed or
 * rejected report leaves it stored for a later start.
 */
package com.dh.platform.utils;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHTransData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reports the stored orders (DHTransData) to their order URL on the SDK's trans threads; an order
 * leaves the store once the server has taken it.
 */
public class DHTransService extends Service {

	public static final String ACTION = "action.dh.queryandconsume";
	private static final String KEY = "dh_trans_data";

	/** Stores an order and starts the service that reports it. */
	public static void add(Context context, DHTransData data) {
		// Load, append, save: the whole list is rewritten each time.
		List<DHTransData> list = load(context);
		list.add(data);
		save(context, list);
		context.startService(new Intent(context, DHTransService.class).setAction(ACTION));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION.equals(intent.getAction())) {
			// Works from the queue as loaded at this start; orders added later wait for the next
			// start.
			for (final DHTransData data : load(this)) {
				DHPlatform.getInstance().executeTransThread(new Runnable() {
					@Override
					public void run() {
						consume(data);
					}
				});
			}
		}
		// Not sticky: if the process dies, the system does not restart the service, and the queue
		// waits for the next add.
		return START_NOT_STICKY;
	}

	private void consume(final DHTransData data) {
		Map<String, String> params = new HashMap<String, String>();
		// The JSON round trip turns each serialized field into a string parameter, e.g. retryCount
		// 3 becomes retryCount="3".
		JSONObject json = DHJsonUtils.fromJson(DHJsonUtils.toJson(data));
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			params.put(key, json.optString(key));
		}
		DHHttpUtils.get(this, data.getPayurl(), params, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				JSONObject answer = DHJsonUtils.fromJson(t);
				Log.d("trans " + data.dhorder + " answer: " + t);
				if (answer != null && answer.optInt("result") == 1) {
					remove(DHTransService.this, data.dhorder);
				}
			}
		}, data.retryCount, 1);
	}

	/**
	 * Synchronized so that two removals cannot each reload the list and save over the other's
	 * change.
	 */
	private static synchronized void remove(Context context, String order) {
		List<DHTransData> list = load(context);
		for (Iterator<DHTransData> it = list.iterator(); it.hasNext();) {
			String stored = it.next().dhorder;
			if (order == null ? stored == null : order.equals(stored)) {
				it.remove();
			}
		}
		save(context, list);
	}

	private static List<DHTransData> load(Context context) {
		DHTransData[] stored = DHJsonUtils.fromJson(DHSPUtils.getInstance(context).getString(KEY, ""), DHTransData[].class);
		// Wrapped in an ArrayList because Arrays.asList has a fixed size, and add and remove need
		// a growable list.
		return stored == null ? new ArrayList<DHTransData>() : new ArrayList<DHTransData>(Arrays.asList(stored));
	}

	private static void save(Context context, List<DHTransData> list) {
		DHSPUtils.getInstance(context).setString(KEY, DHJsonUtils.toJson(list));
	}
}
