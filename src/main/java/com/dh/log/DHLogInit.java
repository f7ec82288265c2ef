package com.dh.log;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builder of the logger settings; build() hands them to DHLogger. The url is only kept: nothing
 * is sent anywhere.
 */
public class DHLogInit {
	Context context;
	String tag = "DHLog";
	int loggerType;
	int errorHandle;
	String url;
	String fileDirectory;
	Class<? extends DHLogBaseInfo> baseInfo;
	final Map<String, String> info = new LinkedHashMap<String, String>();

	private DHLogInit() {
	}

	public static DHLogInit builder() {
		return new DHLogInit();
	}

	public DHLogInit context(Context context) {
		this.context = context == null ? null : context.getApplicationContext();
		return this;
	}

	public DHLogInit tag(String tag) {
		this.tag = tag;
		return this;
	}

	/**
	 * 0 writes to logcat and only the lines marked to keep to the file; any other value writes
	 * every line to the file as well.
	 */
	public DHLogInit loggerType(int loggerType) {
		this.loggerType = loggerType;
		return this;
	}

	public DHLogInit errorHandle(int errorHandle) {
		this.errorHandle = errorHandle;
		return this;
	}

	public DHLogInit baseInfo(Class<? extends DHLogBaseInfo> baseInfo) {
		this.baseInfo = baseInfo;
		return this;
	}

	public DHLogInit url(String url) {
		this.url = url;
		return this;
	}

	public DHLogInit put(String key, String value) {
		info.put(key, value == null ? "" : value);
		return this;
	}

	public DHLogInit fileDirectory(String fileDirectory) {
		this.fileDirectory = fileDirectory;
		return this;
	}

	public DHLogInit build() {
		if (baseInfo != null && context != null) {
			try {
				Map<String, String> base = new LinkedHashMap<String, String>();
				baseInfo.newInstance().collect(context, base);
				base.putAll(info);
				info.clear();
				info.putAll(base);
			} catch (Exception e) {
				android.util.Log.w(tag, "base info: " + e);
			}
		}
		DHLogger.init(this);
		return this;
	}
}
