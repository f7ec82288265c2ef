/*
 * Tests LoginManager's stored login, quick login and history dialog, PayManager's order data, and
 * DHPlatform's failure without a channel. All run against the configuration Bundle and a local
 * AccountServer. The test's own callback writes "request,result,data" into answer, which await
 * polls for; immediate answers are asserted without waiting. storeGuestLogin creates a real guest
 * at the server through DHAPI.quickSignin and saves it as the login result with a chosen
 * timestamp, so a test can start from an expired login.
 */
package com.dh.platform.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.dh.Answers;
import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.utils.DHJsonUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.manager.ConfigManager;
import com.dh.platform.DHPlatform;
import com.dh.platform.entities.DHPlatformLoginResult;
import com.dh.platform.entities.DHPlatformPayInfo;
import com.dh.platform.entities.DHTransData;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.server.DHAPI;
import com.dh.stubs.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

	private AccountServer server;
	private Activity activity;
	private Bundle conf;
	/**
	 * Null means no answer yet, so it is cleared before each call whose answer is awaited.
	 */
	private String answer;

	private final IDHSDKCallback callback = new IDHSDKCallback() {
		@Override
		public void onDHSDKResult(int request, int result, String data) {
			answer = request + "," + result + "," + data;
		}
	};

	@Before
	public void setUp() throws Exception {
		server = Answers.serve();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		conf = DHFramework.getInstance().getConf(activity).DATA;
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Checks every 10 ms for up to 5 s, idling the main looper so posted callbacks run. On timeout
	 * it returns with answer still null, and the next assertion fails.
	 */
	private void await() throws InterruptedException {
		long end = System.currentTimeMillis() + 5000;
		while (answer == null && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** A guest account of the server stand-in, stored as the login with the given expiry. */
	private void storeGuestLogin(String timestamp) throws Exception {
		// answer also holds the raw quickSignin reply here, so it is cleared before the call and
		// again after reading it.
		answer = null;
		DHAPI.quickSignin(activity, new DHHttpCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				answer = t;
			}
		});
		await();
		JSONObject data = new JSONObject(answer).getJSONObject("data");
		answer = null;
		DHPlatformLoginResult result = new DHPlatformLoginResult();
		result.accountid = data.getString("id");
		result.token = data.getString("token");
		// Timestamps are in seconds, since the refresh test compares them with currentTimeMillis /
		// 1000, so "1" is long past.
		result.timestamp = timestamp;
		result.region = "3";
		LoginManager.saveLoginResult(activity, DHJsonUtils.toJson(result));
	}

	@Test
	public void loginStateAndResultAreSavedAndCleared() {
		// A saved region of "3" is read back as 3. Saving without a region makes it -1, as does
		// clearing the login state.
		LoginManager.saveLoginResult(activity, "{\"accountid\":\"7\",\"token\":\"t\",\"region\":\"3\"}");
		LoginManager.changeLoginState(activity, true);
		assertTrue(LoginManager.isLogin(activity));
		assertEquals("7", LoginManager.currentLoginResult(activity).accountid);
		assertEquals("t", DHPlatform.getInstance().getSDKCfg().getLoginResult().token);
		assertEquals(3, RegionManager.getIntCurrentRegion(activity));
		LoginManager.saveLoginResult(activity, "{\"accountid\":\"7\",\"token\":\"t\"}");
		assertEquals(-1, RegionManager.getIntCurrentRegion(activity));

		LoginManager.changeLoginState(activity, false);
		assertFalse(LoginManager.isLogin(activity));
		assertNull(LoginManager.currentLoginResult(activity));
		assertEquals(-1, RegionManager.getIntCurrentRegion(activity));
	}

	@Test
	public void quickLoginRefreshesAnExpiredToken() throws Exception {
		conf.putBoolean("auto_login", true);
		storeGuestLogin("1");
		String oldToken = LoginManager.currentLoginResult(activity).token;
		// With auto_login on, an expired stored login is refreshed at the server. The new token
		// differs, the region is kept and the timestamp lies in the future.
		LoginManager.login(activity, "", callback);
		await();
		assertTrue(answer, answer.startsWith("1,0,"));
		DHPlatformLoginResult refreshed = LoginManager.currentLoginResult(activity);
		assertNotEquals(oldToken, refreshed.token);
		assertEquals("3", refreshed.region);
		assertTrue(Long.parseLong(refreshed.timestamp) > System.currentTimeMillis() / 1000);
	}

	@Test
	public void quickLoginFailures() throws Exception {
		// With nothing stored, the failure arrives synchronously, so no await is needed.
		LoginManager.login(activity, "", callback);
		assertEquals("1,1,local no data from login ", answer);

		storeGuestLogin("1");
		conf.putBoolean("auto_login", false);
		LoginManager.login(activity, "", callback);
		assertEquals("1,1,no auto login ", answer);

		// The server refuses a refresh with a token that is not the account's.
		conf.putBoolean("auto_login", true);
		// The forged token for account 1 fails the refresh, and the stored result is then gone.
		LoginManager.saveLoginResult(activity, "{\"accountid\":\"1\",\"token\":\"forged\",\"timestamp\":\"1\"}");
		answer = null;
		LoginManager.login(activity, "", callback);
		await();
		assertTrue(answer, answer.startsWith("1,1,"));
		assertNull(LoginManager.currentLoginResult(activity));
	}

	@Test
	public void singleLoginShowsTheHistoryAndReportsKeepOrChange() {
		// Without a platform_name entry in shared preferences, the data is passed straight back.
		LoginManager.singleLogin(activity, callback, "data");
		assertEquals("1,0,data", answer);

		// Once a platform_name and its value are stored, the history dialog shows. Keeping the
		// account answers only after 3 s, and the change button answers with a failure.
		ConfigManager.addSPInfo(activity, "platform_name", "probe");
		ConfigManager.addSPInfo(activity, "probe", 12);
		answer = null;
		LoginManager.singleLogin(activity, callback, "data");
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(answer);
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertEquals("1,0,data", answer);

		answer = null;
		LoginManager.singleLogin(activity, callback, "data");
		shadowOf(Looper.getMainLooper()).idle();
		View dialog = activity.getFragmentManager().findFragmentByTag("dh_history_dialog").getView();
		DHUIHelper.findViewById(dialog, "dh_signin_change", activity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1,1,change account ", answer);
	}

	@Test
	public void orderDataComesFromThePayInfoAndTheStoredLogin() {
		// Order data takes channel from the saved login channel, proid from the pay info and
		// sdkmemo from the given R1. The pay URL is the server's pay/order.
		ChannelRegistry.saveLoginChannel(activity, 2);
		conf.remove("dh_mode");
		DHPlatformPayInfo pay = DHJsonUtils.fromJson(
				"{\"uid\":\"7\",\"roleId\":3,\"proId\":\"gem\",\"price\":30}", DHPlatformPayInfo.class);
		DHTransData data = PayManager.getTransData(activity, "R1", pay);
		JSONObject json = DHJsonUtils.fromJson(DHJsonUtils.toJson(data));
		assertEquals("2", json.optString("channel"));
		assertEquals("1", json.optString("gameid"));
		assertEquals("gem", json.optString("proid"));
		assertEquals("R1", json.optString("sdkmemo"));
		assertEquals(server.url() + "pay/order", data.getPayurl());
		// No region in the pay info: dh_mode, else 1.
		assertEquals(1, data.region);
		conf.putInt("dh_mode", 0);
		assertEquals(0, PayManager.getTransData(activity, "R1", pay).region);
	}

	@Test
	public void platformCallsFailWithoutAUsableChannel() {
		// With no dh_channelName, init fails. With a name that matches no channel, the platform
		// cannot init, so login fails.
		conf.remove("dh_channelName");
		DHPlatform.getInstance().init(activity, callback);
		assertEquals("0,1,init params fail", answer);
		conf.putString("dh_channelName", "nosuch");
		DHPlatform.getInstance().login(activity, callback);
		assertEquals("1,1,fail to init platform", answer);
	}
}
