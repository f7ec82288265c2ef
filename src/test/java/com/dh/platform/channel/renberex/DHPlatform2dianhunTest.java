/*
 * Tests the dhunion channel's domestic path under Robolectric against a local AccountServer. setUp
 * clears state that the platform and channel singletons keep between tests, then initializes. It
 * registers a guest by tapping through the quick-start and registration dialogs and keeps the
 * guest's login JSON. Tests then drive the web pages the channel opens by calling each page's
 * CDLAndroid JavaScript interface as the page script would, and read answers as
 * "request,result,data" strings.
 */
package com.dh.platform.channel.renberex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dh.Answers;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.stubs.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

/** The domestic channel inside the union channel (dh_mode 1). */
@RunWith(RobolectricTestRunner.class)
public class DHPlatform2dianhunTest {

	private AccountServer server;
	private Activity activity;
	private final Answers answers = new Answers();
	private final DHPlatform platform = DHPlatform.getInstance();
	private JSONObject guest;

	@Before
	public void setUp() throws Exception {
		server = Answers.serve();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle conf = DHFramework.getInstance().getConf(activity).DATA;
		conf.putString("dh_channelName", "dhunion");
		conf.putInt("dh_mode", 1);
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// The singletons outlive a test, so the cached channel, both login types and mUnion are
		// cleared before init.
		Answers.reset(platform, "platformUnion", null);
		Answers.reset(DHPlatform2dhunion.getInstance(), "logintype", null);
		DHPlatform2dianhun.getInstance().logintype = null;
		Answers.reset(DHPlatform2dianhun.getInstance(), "mUnion", null);
		platform.init(activity, answers);
		answers.await();
		// A registered guest.
		platform.login(activity, answers);
		// Quick start on the cross dialog leads to the registration dialog, whose register button
		// finishes the guest login. substring(4) drops "1,0,".
		tap("dhunion_cross_dialog", "dh_quick_start");
		tap("dh_registration_dialog", "dh_register");
		String login = answers.await();
		guest = new JSONObject(login.substring(4));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Dialogs appear through posted fragment transactions and server replies. So this idles the
	 * main looper and polls for up to 5 s until the tagged fragment exists and has a view. On
	 * timeout it returns whatever it found, possibly null, and the caller then fails on it.
	 */
	private Fragment dialog(String tag) {
		long end = System.currentTimeMillis() + 5000;
		Fragment f;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			f = activity.getFragmentManager().findFragmentByTag(tag);
		} while ((f == null || f.getView() == null) && System.currentTimeMillis() < end);
		return f;
	}

	private void tap(String tag, String id) {
		DHUIHelper.findViewById(dialog(tag).getView(), id, activity).performClick();
	}

	private WebView web(String tag) {
		return (WebView) DHUIHelper.findViewById(dialog(tag).getView(), "dh_web", activity);
	}

	/** The link page reports the account it bound to the guest. */
	private void bindOnLinkPage() {
		WebView page = web("dh_link_dialog");
		assertEquals(server.url() + "page/link", shadowOf(page).getLastLoadedUrl());
		// The guest binds to itself: its accountid, token and timestamp are passed back, with "dh"
		// plus the accountid as the account name. findUserById then returns text containing that
		// token.
		DHDomesticJs js = (DHDomesticJs) shadowOf(page).getJavascriptInterface("CDLAndroid");
		js.bindAccountResult("dh" + guest.optString("accountid"), guest.optString("accountid"), "", "", guest.optString("token"),
				"LoginType_Account", "", "", "", guest.optString("timestamp"));
		assertTrue(js.findUserById(guest.optString("accountid")).contains(guest.optString("token")));
	}

	@Test
	public void realNameAuthLinksTheGuestThenVerifiesOnTheRealNamePage() throws Exception {
		platform.realNameAuth(activity, answers);
		bindOnLinkPage();
		assertEquals("您需要先绑定帐号", ShadowToast.getTextOfLatestToast());
		WebView page = web("AntiAddictDialog");
		String url = shadowOf(page).getLastLoadedUrl();
		// The anti-addiction page gets appid 1 and the guest's accountid as userid.
		assertTrue(url, url.startsWith(server.url() + "addict/page?appid=1&userid=" + guest.optString("accountid")));
		// The player fills in the page's form.
		new URL(url + "&realname=Li&idcard=11010119900101123X").openStream().close();
		((DHDomesticJs) shadowOf(page).getJavascriptInterface("CDLAndroid")).realNameAuthResult("ok");
		// Real-name answers use request 22, so substring(5) drops the five-character "22,0,"
		// prefix.
		assertEquals(1, new JSONObject(answers.await().substring(5)).getInt("isRealNameAuth"));

		platform.checkRealName(activity, answers);
		assertEquals(1, new JSONObject(answers.await().substring(5)).getInt("isRealNameAuth"));
	}

	@Test
	public void linkThroughThePageThenTheUserCenter() {
		platform.link(activity, "renberex", answers);
		bindOnLinkPage();
		assertTrue(answers.await().startsWith("23,0,"));

		platform.openUserCenter(activity);
		// The user center opens as a separate WebViewActivity. Building it from the started intent
		// shows that it loads the dh_web_url extra in the first content child, with the same
		// JavaScript interface.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String url = intent.getStringExtra("dh_web_url");
		assertTrue(url, url.startsWith(server.url() + "page/passport?") && url.contains("userid=" + guest.optString("accountid")));
		WebViewActivity center = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		WebView page = (WebView) ((ViewGroup) center.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertTrue(shadowOf(page).getJavascriptInterface("CDLAndroid") instanceof DHDomesticJs);
	}

	@Test
	public void checkRealNameFailsWithAnExpiredLogin() {
		// Overwriting the token in the SDK's stored login result makes the server reject the
		// check.
		DHPlatform.getInstance().getSDKCfg().getLoginResult().token = "expired";
		platform.checkRealName(activity, answers);
		assertTrue(answers.await().startsWith("22,1,"));

		// The server knows no type for this account.
		DHPlatform.getInstance().getSDKCfg().getLoginResult().accountid = "0";
		platform.realNameAuth(activity, answers);
		assertTrue(answers.await().startsWith("22,1,"));
	}
}
