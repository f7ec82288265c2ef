/*
 * Drives DHPlatform end to end with the dh channel, and then with the dhunion channel over the dh
 * union in mode 0, against the local account server. Dialogs are found by fragment tag and their
 * views clicked by resource name. Each SDK answer is read from answers.await as a comma-joined
 * string whose first field is the operation (0 init, 1 login, 2 pay, 3 exit, 4 logout, 23 link)
 * and whose second is 0 on success or 1 on failure.
 */
package com.dh.platform.channel.dh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dh.Answers;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHUIHelper;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.esoul.db.DHSigninDBHelper;
import com.dh.platform.channel.wechat.wxapi.WXCallbackActivity;
import com.dh.platform.utils.ChannelRegistry;
import com.dh.stubs.AccountServer;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DHPlatform2dhTest {

	private AccountServer server;
	private Activity activity;
	private final Answers answers = new Answers();

	@Before
	public void setUp() throws Exception {
		server = Answers.serve();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before init, because init is expected to build the dh channel from this value.
		DHFramework.getInstance().getConf(activity).DATA.putString("dh_channelName", "dh");
		// Clears the unions and the database helper instance held by these singletons, so init
		// below builds them afresh and nothing from an earlier test is reused.
		Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
		Answers.reset(DHPlatform2dh.getInstance(), "mChannelUnion", null);
		Answers.reset(DHSigninDBHelper.class, "instance", null);
		// With no current token the Facebook channel shows its login dialog instead of signing in
		// straight away.
		AccessToken.setCurrentAccessToken(null);
		DHPlatform.getInstance().init(activity, answers);
		assertEquals("0,0,init success", answers.await());
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private View dialogView(String tag) {
		// Runs queued main-looper work first so a dialog opened by a click is attached; a fragment
		// whose dialog exists but is hidden counts as not shown and gives null.
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
		return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : fragment.getView();
	}

	/** The view of a dialog, once it shows (answers from the server come on other threads). */
	private View shown(String tag) {
		// Each pass idles the main looper through dialogView, which is what lets answers posted
		// from other threads run; the result is null if the dialog has not shown after 5000 ms.
		View view = null;
		for (long end = System.currentTimeMillis() + 5000; view == null && System.currentTimeMillis() < end;) {
			view = dialogView(tag);
		}
		return view;
	}

	private void tap(View root, String id) {
		// Looks the view up under root by its resource name and clicks it.
		DHUIHelper.findViewById(root, id, activity).performClick();
	}

	/** dhunion in oversea mode over the dh union, as the shipped config has it; also a restart of the SDK. */
	private void overDhunion() {
		// Clearing platformUnion and the SDK config cache makes the next init read the new values:
		// channel dhunion, dh_mode 0 and the sign-in types facebook and esoul, separated by "|".
		Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
		DHPlatform.getInstance().getSDKCfg().clearCache();
		Bundle conf = DHFramework.getInstance().getConf(activity).DATA;
		conf.putString("dh_channelName", "dhunion");
		conf.putInt("dh_mode", 0);
		conf.putString("dh_signinType", "facebook|esoul");
		DHPlatform.getInstance().init(activity, answers);
		assertEquals("0,0,init success", answers.await());
	}

	/** A new Facebook user through the union's sign-in, which the server has register first. */
	private JSONObject facebookWithRegistration() throws Exception {
		DHPlatform.getInstance().login(activity, answers);
		// Waits with shown, since these dialogs can appear only after a server answer; row 0 is
		// clicked with a real row view from the adapter.
		ListView list = (ListView) DHUIHelper.findViewById(shown("dhunion_cross_dialog"), "dh_signin_list", activity);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		tap(shown("FacebookLoginFragment"), "dh_facebook_login_btn");
		tap(shown("dh_registration_dialog"), "dh_register");
		String answer = answers.await();
		// The answer is the assertion message, so a wrong prefix prints the full result; the JSON
		// starts after the 4 characters of "1,0,".
		assertTrue(answer, answer.startsWith("1,0,"));
		return new JSONObject(answer.substring(4));
	}

	private View floatBall() {
		// The ball is taken to be the decor view's last child when that child is a visible
		// ImageView; anything else gives null.
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View last = decor.getChildAt(decor.getChildCount() - 1);
		return last instanceof ImageView && last.isShown() ? last : null;
	}

	@Test
	public void crossSigninListsTheGuestLastAndSignsInAGuest() throws Exception {
		DHPlatform.getInstance().login(activity, answers);
		// The rows are channel numbers as strings; the assertions below show a guest sign-in
		// records channel 6 and a Facebook one channel 2, so the guest comes last.
		View cross = dialogView("dh_signin_cross_dialog");
		ListView list = (ListView) DHUIHelper.findViewById(cross, "dh_signin_list", activity);
		assertEquals("2", list.getAdapter().getItem(0));
		assertEquals("6", list.getAdapter().getItem(1));

		// A failed quick sign-in keeps the dialog.
		server.stop();
		// With the server stopped the guest sign-in fails; one second of looper time lets the
		// failure run, and the dialog must still be showing.
		tap(cross, "dh_signin_guest");
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(dialogView("dh_signin_cross_dialog") != null);

		// The dialog stayed, so the same cross view is tapped again against a newly started
		// server.
		server = Answers.serve();
		tap(cross, "dh_signin_guest");
		String answer = answers.await();
		assertTrue(answer, answer.startsWith("1,0,") && answer.contains("LoginType_Quick_Visitor"));
		// A successful guest sign-in stores channel 6, adds one row to the sign-in database and
		// closes the cross dialog.
		assertEquals(6, ChannelRegistry.getLoginChannel(activity));
		assertEquals(1, DHSigninDBHelper.getIntance(activity).find(activity).size());
		assertEquals(null, dialogView("dh_signin_cross_dialog"));
	}

	@Test
	public void aChannelRowSignsInThroughItsChannelThenLogoutAndExit() {
		DHPlatform.getInstance().login(activity, answers);
		ListView list = (ListView) DHUIHelper.findViewById(dialogView("dh_signin_cross_dialog"), "dh_signin_list", activity);
		// A null row view is enough here: clicking row 0 opens the Facebook login fragment.
		list.performItemClick(null, 0, 0);
		tap(dialogView("FacebookLoginFragment"), "dh_facebook_login_btn");
		String answer = answers.await();
		assertTrue(answer, answer.startsWith("1,0,"));
		assertEquals(2, ChannelRegistry.getLoginChannel(activity));

		DHPlatform.getInstance().logout(activity, answers);
		// Logout answers with the channel's own message and sets the stored login channel back to
		// 0.
		assertEquals("4,0,facebook logout", answers.await());
		assertEquals(0, ChannelRegistry.getLoginChannel(activity));
		DHPlatform.getInstance().exit(activity, answers);
		assertEquals("3,0,exit", answers.await());
	}

	@Test
	public void theHiddenCrossDialogComesBackAfterACancelAndIsGoneAfterASignIn() {
		DHPlatform.getInstance().login(activity, answers);
		ListView list = (ListView) DHUIHelper.findViewById(dialogView("dh_signin_cross_dialog"), "dh_signin_list", activity);
		list.performItemClick(null, 0, 0);
		// Choosing a channel hides the cross dialog, and onCancel(null) on the Facebook fragment
		// shows the same dialog again.
		assertEquals(null, dialogView("dh_signin_cross_dialog"));
		((DialogFragment) activity.getFragmentManager().findFragmentByTag("FacebookLoginFragment")).onCancel(null);
		assertTrue(dialogView("dh_signin_cross_dialog") != null);

		list.performItemClick(null, 0, 0);
		tap(dialogView("FacebookLoginFragment"), "dh_facebook_login_btn");
		assertTrue(answers.await().startsWith("1,0,"));
		// After a sign-in and a logout, the next login shows the cross dialog again.
		DHPlatform.getInstance().logout(activity, answers);
		answers.await();
		DHPlatform.getInstance().login(activity, answers);
		assertTrue(dialogView("dh_signin_cross_dialog") != null);
	}

	@Test
	public void historySigninSignsInAgainAfterTheCountdownOrChangesAccount() {
		DHPlatform.getInstance().login(activity, answers);
		// A guest sign-in leaves a history entry, so the next login shows the history dialog
		// instead of the cross dialog.
		tap(dialogView("dh_signin_cross_dialog"), "dh_signin_guest");
		answers.await();

		DHPlatform.getInstance().login(activity, answers);
		View history = dialogView("dh_signin_history_dialog");
		assertTrue(history != null);
		// Three seconds of looper time run out the countdown, after which the stored guest signs
		// in with no tap.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		String answer = answers.await();
		assertTrue(answer, answer.startsWith("1,0,") && answer.contains("LoginType_Quick_Visitor"));

		DHPlatform.getInstance().login(activity, answers);
		// dh_signin_change leaves the history dialog and brings back the cross dialog.
		tap(dialogView("dh_signin_history_dialog"), "dh_signin_change");
		assertTrue(dialogView("dh_signin_cross_dialog") != null);
	}

	@Test
	public void payListPaysThroughTheChosenChannelKeepsTheListOnFailureAndCancels() throws Exception {
		// Installs a package with this name in the shadow package manager; with it the pay list
		// has two rows, and the first row starts an activity whose intent is replayed below.
		PackageInfo mm = new PackageInfo();
		mm.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(mm);
		// The memo is passed as JSON text inside the sdk_memo string, not as a nested object.
		JSONObject memo = new JSONObject().put("appid", "wx0123456789abcdef").put("partnerid", "P1").put("prepayid", "W1")
				.put("package", "Sign=WXPay").put("noncestr", "N1").put("timestamp", "1700000000").put("sign", "S1");
		DHPlatform.getInstance().pay(activity, new JSONObject().put("uid", "7").put("price", 30)
				.put("sdk_memo", memo.toString()).toString(), answers);
		View list = dialogView("dh_pay_list_fragment");
		ListView rows = (ListView) DHUIHelper.findViewById(list, "dh_pay_list", activity);
		assertEquals(2, rows.getAdapter().getCount());

		// WeChat pays nothing: its answer is a failure, and the list stays for another choice.
		rows.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		// The activity the SDK started is taken from the application and its intent given to
		// WXCallbackActivity, which reports the result; two seconds of looper time let the failure
		// toast appear.
		Intent wechat = shadowOf(activity.getApplication()).getNextStartedActivity();
		Robolectric.buildActivity(WXCallbackActivity.class, wechat).create();
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals("Payment failed, please choose again.", ShadowToast.getTextOfLatestToast());
		// The failed payment produces only the toast: no SDK answer arrives and the list stays for
		// another choice.
		assertEquals(null, answers.last);
		assertTrue(dialogView("dh_pay_list_fragment") != null);

		tap(list, "dh_pay_cancel_btn");
		// Cancelling the list is what answers the pay call, with status 1.
		assertEquals("2,1,user cancel", answers.await());
	}

	@Test
	public void overDhunionInOverseaModeTheDhUnionInitsPaysLogsOutAndExits() {
		overDhunion();

		DHPlatform.getInstance().login(activity, answers);
		ListView list = (ListView) DHUIHelper.findViewById(dialogView("dhunion_cross_dialog"), "dh_signin_list", activity);
		// Row 1 signs in straight away as a quick visitor, as the logintype in the answer shows.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		String answer = answers.await();
		assertTrue(answer, answer.startsWith("1,0,") && answer.contains("LoginType_Quick_Visitor"));

		// The pay list is cancelled at once, so only the cancel answer is checked in this mode.
		DHPlatform.getInstance().pay(activity, "{\"uid\":\"7\",\"price\":30}", answers);
		tap(dialogView("dh_pay_list_fragment"), "dh_pay_cancel_btn");
		assertEquals("2,1,user cancel", answers.await());
		DHPlatform.getInstance().logout(activity, answers);
		// Logout reports esoul here, whereas the Facebook sign-in under the dh channel reported
		// facebook.
		assertEquals("4,0,esoul logout", answers.await());
		DHPlatform.getInstance().exit(activity, answers);
		assertEquals("3,0,exit", answers.await());
	}

	@Test
	public void theFloatBallOpensTheSignedInAccountsUserCenter() throws Exception {
		overDhunion();
		JSONObject login = facebookWithRegistration();
		// Clicking the ball starts an activity whose dh_web_url extra is the user center page
		// carrying the signed-in accountid as its userid parameter.
		floatBall().performClick();
		String url = shadowOf(activity).getNextStartedActivity().getStringExtra("dh_web_url");
		assertTrue(url, url.startsWith(server.url() + "page/usercenter?") && url.contains("userid=" + login.getString("accountid")));
	}

	@Test
	public void esoulLinksTheDevicesGuestToTheSignedInAccount() throws Exception {
		overDhunion();
		facebookWithRegistration();
		// Linking esoul after a Facebook sign-in answers 23,0; its JSON starts after the 5
		// characters of "23,0,", and bindChannel's second entry is channel 6.
		DHPlatform.getInstance().link(activity, "esoul", answers);
		String answer = answers.await();
		assertTrue(answer, answer.startsWith("23,0,"));
		assertEquals("6", new JSONObject(answer.substring(5)).getJSONArray("bindChannel").getJSONObject(1).getString("channel"));
	}

	@Test
	public void aFacebookSignInWithRegistrationSignsInAgainAfterARestart() throws Exception {
		overDhunion();
		JSONObject login = facebookWithRegistration();
		// A new activity, a cleared Facebook token and a fresh init act as a restart; login then
		// answers with no tap and the same accountid as before.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AccessToken.setCurrentAccessToken(null);
		overDhunion();
		DHPlatform.getInstance().login(activity, answers);
		String again = answers.await();
		assertTrue(again, again != null && again.startsWith("1,0,"));
		assertEquals(login.getString("accountid"), new JSONObject(again.substring(4)).getString("accountid"));
	}

	@Test
	public void noFloatBallAfterLogout() throws Exception {
		overDhunion();
		facebookWithRegistration();
		DHPlatform.getInstance().logout(activity, answers);
		answers.await();
		// onResume after logout must not bring the ball back.
		DHPlatform.getInstance().onResume(activity);
		assertEquals(null, floatBall());
	}

	@Test
	public void afterARestartAnEsoulSignInLinksFacebook() {
		overDhunion();
		// Passing the channel name to login signs in through esoul without the list; after a
		// restart, linking facebook goes through the Facebook login fragment.
		DHPlatform.getInstance().login(activity, "esoul", answers);
		assertTrue(answers.await().startsWith("1,0,"));
		overDhunion();
		DHPlatform.getInstance().link(activity, "facebook", answers);
		tap(shown("FacebookLoginFragment"), "dh_facebook_login_btn");
		String answer = answers.await();
		assertTrue(answer, answer.startsWith("23,0,"));
	}
}
