package com.dh.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Event logger: each line goes to logcat under the configured tag and, when a file directory is
 * set, is appended with the info map to &lt;fileDirectory&gt;/&lt;tag&gt;.log if the logger type is not 0
 * or the line is marked to keep.
 */
public class DHLogger {
	private static DHLogInit config = DHLogInit.builder();
	private static final Map<String, String> info = new LinkedHashMap<String, String>();

	static synchronized void init(DHLogInit init) {
		config = init;
		info.putAll(init.info);
	}

	public static synchronized void addInfo(String key, String value) {
		info.put(key, value == null ? "" : value);
	}

	public static void d(String event, int level, boolean keep, String msg) {
		log('D', event, level, keep, msg);
	}

	public static void e(String event, int level, boolean keep, String msg) {
		log('E', event, level, keep, msg);
	}

	private static synchronized void log(char priority, String event, int level, boolean keep, String msg) {
		String text = event + " [" + level + "] " + msg;
		if (priority == 'E') {
			android.util.Log.e(config.tag, text);
		} else {
			android.util.Log.d(config.tag, text);
		}
		if (config.fileDirectory == null || (config.loggerType == 0 && !keep)) {
			return;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		String line = time + " " + priority + "/" + text + " " + info + "\n";
		Writer writer = null;
		try {
			File dir = new File(config.fileDirectory);
			dir.mkdirs();
			writer = new OutputStreamWriter(new FileOutputStream(new File(dir, config.tag + ".log"), true), "UTF-8");
			writer.write(line);
		} catch (Exception ex) {
			android.util.Log.w(config.tag, "cannot write log file: " + ex);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception ignored) {
				}
			}
		}
	}
}
