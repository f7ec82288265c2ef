/*
 * Tests WebDialog and AccountHintPopup under Robolectric without a server. The dialog's URL points
 * at port 1 of the local host, so nothing loads, and load errors are raised by calling the
 * WebView's WebViewClient directly. The dialog's callback writes "request,result,data" into
 * answer, which stays null while nothing is reported. Rotation and state restore are driven
 * through an ActivityController.
 */
package com.dh.platform.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.utils.DHUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private String answer;
	private final IDHSDKCallback callback = new IDHSDKCallback() {
		@Override
		public void onDHSDKResult(int request, int result, String data) {
			answer = request + "," + result + "," + data;
		}
	};

	@Test
	public void webDialogLoadsShowsErrorPageReloadsAndGoesBack() {
		WebDialog dialog = WebDialog.newInstance("http://127.0.0.1:1/page");
		dialog.setDHSDKCallback(22, callback);
		dialog.showDialog(activity, "web");
		shadowOf(Looper.getMainLooper()).idle();
		// Subclasses load the page through initUrlWithJs, with their page interface.
		dialog.initUrlWithJs(null, null);
		View root = dialog.getView();
		WebView web = (WebView) DHUIHelper.findViewById(root, "dh_web", activity);
		assertEquals("http://127.0.0.1:1/page", shadowOf(web).getLastLoadedUrl());

		// An error for page2 hides the WebView behind the no-data view. Refresh then reloads the
		// failed URL page2, not the first one.
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "down", "http://127.0.0.1:1/page2");
		View nodata = DHUIHelper.findViewById(root, "dh_nodata_content", activity);
		assertEquals(View.VISIBLE, nodata.getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		DHUIHelper.findViewById(root, "dh_refresh", activity).performClick();
		assertEquals("http://127.0.0.1:1/page2", shadowOf(web).getLastLoadedUrl());
		// A start and finish for the reloaded page hide the no-data view again.
		shadowOf(web).getWebViewClient().onPageStarted(web, "http://127.0.0.1:1/page2", null);
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1:1/page2");
		assertEquals(View.GONE, nodata.getVisibility());

		// Back with no history cancels; a cancel is a failure with request 22, which the base
		// dialog does not report.
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		// getDialog can be null once the fragment is dismissed, so either state counts as closed.
		assertFalse(dialog.getDialog() != null && dialog.getDialog().isShowing());
		assertEquals(null, answer);
	}

	@Test
	public void aRetainedDialogAnswersAfterRotationAndARestoredOneCloses() {
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity first = controller.get();
		WebDialog dialog = WebDialog.newInstance("http://127.0.0.1:1/page");
		dialog.setDHSDKCallback(1, callback);
		dialog.showDialog(first, "web");
		shadowOf(Looper.getMainLooper()).idle();
		Bundle saved = new Bundle();
		// State saved now is used later to rebuild the activity as a fresh process would.
		controller.saveInstanceState(saved);

		Configuration landscape = new Configuration(first.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		shadowOf(Looper.getMainLooper()).idle();
		// The same fragment object is still showing on the new activity, so it still holds the
		// callback set before rotation.
		assertTrue(controller.get() != first && dialog.getDialog().isShowing());
		// Close answers request 1 with a failure.
		DHUIHelper.findViewById(dialog.getView(), "dh_close", first).performClick();
		assertEquals("1,1,force close", answer);

		// A new process restores the dialog with no host to answer: it closes.
		Activity restored = Robolectric.buildActivity(Activity.class).setup(saved).get();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment again = (DialogFragment) restored.getFragmentManager().findFragmentByTag("web");
		// No fragment, no dialog or a hidden dialog each count as closed.
		assertTrue(again == null || again.getDialog() == null || !again.getDialog().isShowing());
	}

	@Test
	public void accountHintShowsChannelAndAccountThenGoes() {
		new AccountHintPopup(activity).showAccountHint("facebook", "player1");
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup layout = (ViewGroup) popup.getContentView();
		String texts = "";
		// Only TextView children are joined, in layout order, each followed by "|".
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof TextView) {
				texts += ((TextView) layout.getChildAt(i)).getText() + "|";
			}
		}
		assertEquals("Welcome|facebook|player1|", texts);
		// The hint dismisses itself within 3 s.
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertFalse(popup.isShowing());
	}
}
