package com.dh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHSPUtils;
import com.dh.server.DHServer;
import com.dh.stubs.AccountServer;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Records the SDK's answers as "request,result,data"; await() runs the main looper until one
 * arrives (HTTP answers come from other threads).
 */
public class Answers implements IDHSDKCallback {
	public String last;

	@Override
	public void onDHSDKResult(int request, int result, String data) {
		last = request + "," + result + "," + data;
	}

	public String await() {
		long end = System.currentTimeMillis() + 5000;
		shadowOf(Looper.getMainLooper()).idle();
		while (last == null && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		String answer = last;
		last = null;
		return answer;
	}

	/** Starts the account server stand-in on a free port and points the app's setting at it. */
	public static AccountServer serve() {
		AccountServer server;
		try {
			server = AccountServer.start(0);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		DHSPUtils.getInstance(RuntimeEnvironment.getApplication()).setString(DHServer.KEY_SERVER_URL, server.url());
		return server;
	}

	/** Sets a field of an object (or a static one, with a Class) as a new process would have it. */
	public static void reset(Object owner, String field, Object value) {
		try {
			Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(owner instanceof Class ? null : owner, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
