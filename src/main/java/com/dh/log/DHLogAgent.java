package com.dh.log;

import android.content.Context;

/**
 * Records named events (an event name and its values) as kept lines of DHLogger.
 */
public class DHLogAgent {
	private static DHLogAgent instance = new DHLogAgent();

	public static DHLogAgent getInstance() {
		return instance;
	}

	private DHLogAgent() {
	}

	public void onEvent(Context context, String event, String... values) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(values[i]);
		}
		DHLogger.d(event, 5, true, sb.toString());
	}
}
