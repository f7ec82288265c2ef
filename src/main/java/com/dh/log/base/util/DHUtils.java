package com.dh.log.base.util;

import android.content.Context;

import java.io.File;

public class DHUtils {

	/**
	 * The external cache directory, or the internal one when external storage is not available.
	 */
	public static File getExternalCacheDir(Context context) {
		File dir = context.getExternalCacheDir();
		return dir != null ? dir : context.getCacheDir();
	}
}
