/*
 * Runs DHPlatform with the dhunion channel in mode 1 against the local account server, on which
 * one channel is named qq. The configured sign-in types are qq, wechat and nosuch, and the sign-in
 * list shows two rows, qq first. Each test starts with device id device-1, cleared union and
 * login-type fields on the dhunion and renberex singletons, and a fresh init. Helpers idle the
 * main looper until a tagged fragment has a view, then click views or list rows by resource name,
 * and answers are checked by their prefix.
 */
package com.dh.platform.channel.dhunion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dh.Answers;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHSPUtils;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.renberex.DHDomesticJs;
import com.dh.platform.channel.renberex.DHPlatform2dianhun;
import com.dh.platform.manager.LoginManager;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.server.DHServer;
import com.dh.stubs.AccountServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class DHPlatform2dhunionTest {

	private AccountServer server;
	private Activity activity;
	private final Answers answers = new Answers();
	private final DHPlatform platform = DHPlatform.getInstance();

	@Before
	public void setUp() throws Exception {
		server = Answers.serve();
		server.nameChannel(14, "qq");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Bundle conf = DHFramework.getInstance().getConf(activity).DATA;
		conf.putString("dh_channelName", "dhunion");
		conf.putInt("dh_mode", 1);
		conf.putString("dh_signinType", "qq|wechat|nosuch");
		// The device id decides which guest the server returns: the same id gives the same guest,
		// and device-2 later gives a different one.
		device("device-1");
		Answers.reset(platform, "platformUnion", null);
		Answers.reset(DHPlatform2dhunion.getInstance(), "logintype", null);
		// logintype is public here and is cleared directly; the other fields are cleared through
		// Answers.reset.
		DHPlatform2dianhun.getInstance().logintype = null;
		Answers.reset(DHPlatform2dianhun.getInstance(), "mUnion", null);
		platform.init(activity, answers);
		// This channel's init message differs from the dh channel's, so the exact text shows which
		// channel init built.
		assertEquals("0,0,init ok", answers.await());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void device(String id) {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, id);
	}

	/** The view of a shown dialog, waiting for the dialog to come up. */
	private View view(String tag, String id) {
		// Idles the main looper until the tagged fragment has a view or 5000 ms pass; if the
		// fragment never appears, f is null and f.getView() throws a NullPointerException.
		long end = System.currentTimeMillis() + 5000;
		Fragment f;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			f = activity.getFragmentManager().findFragmentByTag(tag);
		} while ((f == null || f.getView() == null) && System.currentTimeMillis() < end);
		return DHUIHelper.findViewById(f.getView(), id, activity);
	}

	private void tap(String tag, String id) {
		view(tag, id).performClick();
	}

	private void tapRow(String tag, String list, int row) {
		ListView l = (ListView) view(tag, list);
		// Clicks with the adapter's own row view, passing the row index as both position and id.
		l.performItemClick(l.getAdapter().getView(row, null, l), row, row);
	}

	private JSONObject await(String prefix) throws Exception {
		String answer = answers.await();
		// Fails with the whole answer as message if it is null or lacks the prefix, then parses
		// the rest, e.g. "1,0,{...}" without its first 4 characters.
		assertTrue(answer, answer != null && answer.startsWith(prefix));
		return new JSONObject(answer.substring(prefix.length()));
	}

	/** A new guest: quick start, then registration (server result 20). */
	private JSONObject guest() throws Exception {
		platform.login(activity, answers);
		// A new device's quick start asks for registration, which the registration dialog's button
		// confirms.
		tap("dhunion_cross_dialog", "dh_quick_start");
		tap("dh_registration_dialog", "dh_register");
		return await("1,0,");
	}

	@Test
	public void loginListsChannelsAndQuickStartRegistersThenSignsInTheGuest() throws Exception {
		platform.login(activity, answers);
		ListView list = (ListView) view("dhunion_cross_dialog", "dh_signin_list");
		// Three sign-in types are configured, but the list has two rows.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("qq", list.getAdapter().getItem(0));
		tap("dhunion_cross_dialog", "dh_quick_start");
		tap("dh_registration_dialog", "dh_register");
		JSONObject login = await("1,0,");
		assertEquals("LoginType_Quick_Visitor", login.getString("logintype"));
		// LoginManager.isLogin shows the sign-in was stored, not only reported.
		assertTrue(LoginManager.isLogin(activity));

		platform.logout(activity, answers);
		assertEquals("4,0,login out success!", answers.await());
		// The same device is the same, now registered, guest (server result 1).
		platform.login(activity, answers);
		tap("dhunion_cross_dialog", "dh_quick_start");
		assertEquals(login.getString("accountid"), await("1,0,").getString("accountid"));
	}

	@Test
	public void registrationSwitchKeepsTheSignInDialog() throws Exception {
		platform.login(activity, answers);
		tap("dhunion_cross_dialog", "dh_quick_start");
		// Switching away from registration gives no SDK answer and leaves the cross dialog added.
		tap("dh_registration_dialog", "dh_register_switch");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, answers.last);
		assertTrue(activity.getFragmentManager().findFragmentByTag("dhunion_cross_dialog").isAdded());
	}

	@Test
	public void extraButtonSignsInThroughRenberex() throws Exception {
		platform.login(activity, answers);
		// The extra button signs in with an account-type login, and LoginManager's current result
		// holds the same accountid.
		tap("dhunion_cross_dialog", "dh_signin_extra");
		JSONObject login = await("1,0,");
		assertEquals("LoginType_Account", login.getString("logintype"));
		assertEquals(login.getString("accountid"), LoginManager.currentLoginResult(activity).accountid);
	}

	@Test
	public void renberexAccountVerifiesItsRealName() throws Exception {
		platform.login(activity, answers);
		tap("dhunion_cross_dialog", "dh_signin_extra");
		await("1,0,");
		platform.realNameAuth(activity, answers);
		// The anti-addiction dialog loads a server page; opening its URL with realname and idcard
		// appended records them at the server, and calling the CDLAndroid interface with "ok"
		// answers 22,0.
		WebView page = (WebView) view("AntiAddictDialog", "dh_web");
		new URL(shadowOf(page).getLastLoadedUrl() + "&realname=Li&idcard=11010119900101123X").openStream().close();
		((DHDomesticJs) shadowOf(page).getJavascriptInterface("CDLAndroid")).realNameAuthResult("ok");
		await("22,0,");
		platform.checkRealName(activity, answers);
		// checkRealName then reports isRealNameAuth as 1.
		assertEquals(1, await("22,0,").getInt("isRealNameAuth"));
	}

	@Test
	public void listedChannelSignsInThroughSsoAndRegistersOnce() throws Exception {
		platform.login(activity, answers);
		// The first qq sign-in asks for registration; after logout the same row signs in the same
		// account without that dialog.
		tapRow("dhunion_cross_dialog", "dh_signin_list", 0);
		tap("dh_registration_dialog", "dh_register");
		JSONObject login = await("1,0,");
		assertEquals("LoginType_qq", login.getString("logintype"));

		platform.logout(activity, answers);
		answers.await();
		platform.login(activity, answers);
		tapRow("dhunion_cross_dialog", "dh_signin_list", 0);
		assertEquals(login.getString("accountid"), await("1,0,").getString("accountid"));
	}

	@Test
	public void autoLoginRefreshesAStoredExpiredToken() throws Exception {
		JSONObject login = guest();
		// Setting timestamp to "1" makes the stored login look long expired, so login refreshes it
		// at the server: the accountid stays and the token changes.
		login.put("timestamp", "1");
		LoginManager.saveLoginResult(activity, login.toString());
		platform.login(activity, answers);
		JSONObject refreshed = await("1,0,");
		assertEquals(login.getString("accountid"), refreshed.getString("accountid"));
		assertTrue(!login.getString("token").equals(refreshed.getString("token")));
	}

	@Test
	public void guestLinksAChannelThenSignsInThroughIt() throws Exception {
		guest();
		platform.link(activity, answers);
		// The guest link dialog lists channels, and row 0 links qq, answering 23,0.
		tapRow("dh_guest_link_dialog", "dh_link_list", 0);
		JSONObject linked = await("23,0,");
		assertEquals("LoginType_qq", linked.getString("logintype"));

		platform.queryLinkedInfo(activity, answers);
		// queryLinkedInfo answers 24,0 and lists qq as the first bound channel.
		assertEquals("qq", await("24,0,").getJSONArray("bindChannel").getJSONObject(0).getString("channel"));

		// The linked guest's quick start (server result 5) shows the hint instead.
		platform.logout(activity, answers);
		answers.await();
		platform.login(activity, answers);
		tap("dhunion_cross_dialog", "dh_quick_start");
		// The hint is filled in only after the server answers, so the looper is idled until it has
		// text; the quick start button is then hidden.
		TextView hint = (TextView) view("dhunion_cross_dialog", "dh_link_hint");
		for (long end = System.currentTimeMillis() + 5000; hint.length() == 0 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("This account is linked to QQ: please sign in with it", hint.getText().toString());
		assertEquals(View.GONE, view("dhunion_cross_dialog", "dh_quick_start").getVisibility());
		// Signing in through the linked qq row gives the linked guest's accountid.
		tapRow("dhunion_cross_dialog", "dh_signin_list", 0);
		assertEquals(linked.getString("accountid"), await("1,0,").getString("accountid"));
	}

	@Test
	public void linkRefusals() throws Exception {
		guest();
		platform.link(activity, "qq", answers);
		await("23,0,");
		// Linking qq a second time fails with status 1 and a toast.
		platform.link(activity, "qq", answers);
		await("23,1,");
		assertEquals("This account is already linked", ShadowToast.getTextOfLatestToast());

		// A new device gives a new guest, and linking qq again is refused because that account
		// already exists.
		device("device-2");
		platform.logout(activity, answers);
		answers.await();
		guest();
		platform.link(activity, "qq", answers);
		await("23,1,");
		assertEquals("The account to link already exists", ShadowToast.getTextOfLatestToast());

		// Replacing the stored token with a forged one makes both the linked-info query and the
		// link fail with status 1.
		JSONObject forged = new JSONObject(ChannelRegistry.getLoginResult(activity)).put("token", "forged");
		ChannelRegistry.saveLoginResult(activity, forged.toString());
		platform.queryLinkedInfo(activity, answers);
		await("24,1,");
		platform.link(activity, "qq", answers);
		await("23,1,");
		assertEquals("Cannot link: please sign in again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void payExitAndAccountChange() throws Exception {
		// Paying before any sign-in answers failure with the give-up message.
		platform.pay(activity, "{\"uid\":\"7\",\"price\":6,\"proId\":\"gem\"}", answers);
		assertEquals("2,1,give up order", answers.await());
		platform.exit(activity, answers);
		assertEquals("3,0,exit success", answers.await());

		final String[] changed = new String[1];
		// accountChange goes through exec as plugin JSON; it shows the cross dialog, and the
		// sign-in made there reaches this callback rather than answers.
		String accountChange = "{\"plugin_type\":\"dhunion\",\"unionsdk_type\":\"platform\",\"event_type\":\"accountChange\"}";
		platform.exec(activity, accountChange,
				new IDHUnionSDKCallback() {
					@Override
					public void onSuccess(String data) {
						changed[0] = data;
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						changed[0] = "failure";
					}
				});
		tap("dhunion_cross_dialog", "dh_signin_extra");
		// The callback is reached after server answers, so the looper is idled until it has run or
		// 5000 ms pass.
		for (long end = System.currentTimeMillis() + 5000; changed[0] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(changed[0], changed[0].contains("LoginType_Account"));

		// An answer without data shows the sign-in, as a failed request does.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, 2);
				exchange.getResponseBody().write("{}".getBytes());
				exchange.close();
			}
		});
		bare.start();
		// Pointing the saved server URL at it makes the next account change get an answer with no
		// data.
		DHSPUtils.getInstance(activity).setString(DHServer.KEY_SERVER_URL, "http://127.0.0.1:" + bare.getAddress().getPort() + "/");
		// The dialog tag is absent beforehand, so the dialog shown afterwards comes from this
		// exec, which accepts a null callback.
		assertEquals(null, activity.getFragmentManager().findFragmentByTag("dhunion_cross_dialog"));
		platform.exec(activity, accountChange, null);
		assertTrue(view("dhunion_cross_dialog", "dh_signin_list").isShown());
		// stop(0) closes the server without waiting for open exchanges.
		bare.stop(0);
	}
}
