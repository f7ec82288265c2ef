package com.dh.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.Map;

/**
 * Fields added to every log line once the logger is built. Subclasses may add more.
 */
public class DHLogBaseInfo {

	protected void collect(Context context, Map<String, String> info) {
		info.put("package", context.getPackageName());
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			info.put("app_version", String.valueOf(pi.versionName));
		} catch (Exception e) {
			info.put("app_version", "");
		}
		info.put("model", String.valueOf(Build.MODEL));
		info.put("os_version", String.valueOf(Build.VERSION.RELEASE));
	}
}
