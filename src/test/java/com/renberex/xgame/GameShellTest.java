/*
 * Builds XGameMainActivity under Robolectric with channel name "game" and checks how engine
 * requests sent as MessageHandler messages, along with SDK callbacks, turn into views, intents,
 * stored values or calls back to the engine. Setup clears static and singleton state first,
 * because building the activity sets the SDK up again. Results are read from three places:
 * DHPlatform2game.last, the string list of ShadowJavaNativeCalls, and children of
 * android.R.id.content. post() sends a message and idles the main looper, so the handler has
 * finished before any assertion.
 */
package com.renberex.xgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.baidu.speech.VoiceRecognitionService;
import com.dh.Answers;
import com.dh.framework.DHFramework;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.game.DHPlatform2game;
import com.dh.stubs.ShadowJavaNativeCalls;
import com.renberex.xgame.lvs.R;
import com.renberex.xgame.script.JavaScriptInterface;
import com.renberex.xgame.sdk.DHSDKCallback;
import com.renberex.xgame.sdk.XGameBaiduSDK;
import com.renberex.xgame.sdk.XGameSDKHelper;
import com.renberex.xgame.util.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameShellTest {

    private XGameMainActivity activity;

    @Before
    public void setUp() {
        Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
        Answers.reset(XGameBaiduSDK.class, "s_kBaiduSDK", null);
        DHSDKCallback.isInit = false;
        DHPlatform2game.last = null;
        ShadowJavaNativeCalls.reset();
        // Writes the channel name before the activity is built, so payments and extend data reach
        // DHPlatform2game, whose last field the tests read.
        DHFramework.getInstance().getConf(RuntimeEnvironment.getApplication()).DATA.putString("dh_channelName", "game");
        activity = Robolectric.buildActivity(XGameMainActivity.class).setup().get();
    }

    private void post(int what, Object obj) {
        Message.obtain(activity.getHandler(), what, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String engine() {
        // The list's toString gives the form "[a(), b(x)]" that the assertions compare.
        return ShadowJavaNativeCalls.calls().toString();
    }

    private FrameLayout content() {
        return (FrameLayout) activity.findViewById(android.R.id.content);
    }

    @Test
    public void startShowsTheSplashOfThePublishVersionAndInitsTheSdk() {
        assertSame(RuntimeEnvironment.getApplication(), XGameApplication.getAppContext());
        assertSame(activity, XGameMainActivity.mainActivity);
        // Building the activity in setUp already set isInit, which setUp had cleared.
        assertTrue(DHSDKCallback.isInit);
        FlashViewDialog flash = (FlashViewDialog) activity.getFragmentManager().findFragmentByTag("FlashViewDialog");
        Drawable logo = flash.getDialog().getWindow().getDecorView().getBackground();
        assertEquals(R.drawable.logo_thai, shadowOf(logo).getCreatedFromResId()); // publish_version 1765
        post(MessageHandler.CLOSE_FLASH_VIEW_MSG, null);
        // After CLOSE_FLASH_VIEW_MSG the splash dialog is either gone or hidden.
        assertFalse(flash.getDialog() != null && flash.getDialog().isShowing());
        post(MessageHandler.SHOW_FLASH_VIEW_MSG, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void paymentAndExtendDataReachTheChannel() {
        post(MessageHandler.PAYMENT_MSG, "{\"uid\":\"u1\",\"price\":6}");
        // The payment JSON reaches the channel as "pay", the uid and the price.
        assertEquals("pay u1 6", DHPlatform2game.last);
        post(MessageHandler.SUBMIT_EXTENG_DATA_MSG, "{\"type\":\"levelUp\",\"roleLevel\":9}");
        // Extend data reaches the channel as "user" and its type.
        assertEquals("user levelUp", DHPlatform2game.last);
    }

    @Test
    public void backGoesToTheEngineAndItsKeyBackExitsThroughTheSdk() {
        activity.onBackPressed();
        // Back does not finish the activity by itself; it asks the engine through onKeyBack.
        assertEquals("[onKeyBack()]", engine());
        post(MessageHandler.ON_KEYBACK, "role 7");
        // The engine's ON_KEYBACK answer is stored under "exit_data" in the "xgame" preferences
        // before the activity finishes.
        assertEquals("role 7", activity.getSharedPreferences("xgame", Context.MODE_PRIVATE).getString("exit_data", null));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void exitGameFinishes() {
        post(MessageHandler.EXIT_GAME, "x");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewLoadsWithItsBridgeAndClosesFromThePageOrTheEngine() {
        // x, y, width and height are multiplied by the last argument: 300×2 and 200×2 give a
        // 600×400 view, and 20, 40 are 10×2 and 20×2 as left and top margins.
        post(MessageHandler.LOAD_WEB_MSG, new MessageHandler.WebViewMessage("http://127.0.0.1/a", 10, 20, 300, 200, 2));
        WebView web = (WebView) content().getChildAt(0);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(600, 400, 20, 40), Arrays.asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        assertEquals("http://127.0.0.1/a", shadowOf(web).getLastLoadedUrl());
        ((JavaScriptInterface) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge")).callHandler("closeWebView");
        // Calling "closeWebView" through the page's WebViewJavascriptBridge removes the view from
        // the content frame.
        assertEquals(0, content().getChildCount());
        post(MessageHandler.LOAD_WEB_MSG, new MessageHandler.WebViewMessage("http://127.0.0.1/b", 0, 0, 1, 1, 1));
        // A second web view is removed by the engine's REMOVE_WEB_MSG instead of by the page.
        post(MessageHandler.REMOVE_WEB_MSG, null);
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void newWebViewLoadsRedirectsAndCloses() {
        post(MessageHandler.LOAD_NEW_WEB_MSG, new MessageHandler.WebViewMessage("http://127.0.0.1/a", 0, 0, 100, 100, 1));
        post(MessageHandler.REDIRECT_NEW_WEB_MSG, "http://127.0.0.1/b");
        // REDIRECT_NEW_WEB_MSG loads the new URL into the view already shown.
        assertEquals("http://127.0.0.1/b", shadowOf((WebView) content().getChildAt(0)).getLastLoadedUrl());
        post(MessageHandler.REMOVE_NEW_WEB_MSG, null);
        assertEquals(0, content().getChildCount());
    }

    @Test
    public void toastUrlAndClipboard() {
        // The toast shows the message text.
        post(MessageHandler.SHOW_TOAST, new MessageHandler.ToastMessage("saved", false));
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        post(MessageHandler.OPEN_URL, "https://example.com/news");
        Intent view = shadowOf(activity).getNextStartedActivity();
        // OPEN_URL starts an ACTION_VIEW intent whose data is the URL.
        assertEquals(Intent.ACTION_VIEW + " https://example.com/news", view.getAction() + " " + view.getData());
        post(MessageHandler.PRIMARY_CLIP, "CODE-42");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // PRIMARY_CLIP puts the text in the first item of the clipboard's primary clip.
        assertEquals("CODE-42", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void leBianFinishAndFailReachTheEngine() {
        post(MessageHandler.UPDATE_FINSHED, null);
        Message failed = Message.obtain(activity.getHandler(), MessageHandler.UPDATE_ING);
        // arg1 carries the failure code, which the engine receives as onLeBianFailed(3).
        failed.arg1 = 3;
        failed.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // Both calls arrive in the order the messages were sent.
        assertEquals("[onLeBianFinish(), onLeBianFailed(3)]", engine());
    }

    @Test
    public void facebookLikeAnswersTheEngineAndClosesTheDialog() {
        // Shows the like dialog from a static helper; the idle lets it appear before the button is
        // clicked.
        XGameSDKHelper.showLikeDialog("page", 2, "1234567890");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog like = ShadowDialog.getLatestDialog();
        like.findViewById(R.id.like_page).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clicking the like button reports 0 to the engine and dismisses the dialog.
        assertEquals("[onLikeResult(0)]", engine());
        assertFalse(like.isShowing());
    }

    @Test
    public void baiduVoiceResultReachesTheEngine() {
        XGameBaiduSDK.BaiduyuyingOnLoad(activity);
        XGameBaiduSDK.BaiduyuyingStartRecord();
        // speak returns true only while a recognizer created by the start call is listening.
        assertTrue(VoiceRecognitionService.speak("attack the tower"));
        XGameBaiduSDK.BaiduyuyingStopRecord();
        XGameBaiduSDK.BaiduyuyingUnLoad();
        assertEquals("[BaiduVoiceInfo(0, attack the tower)]", engine());
        // After stop and unload, no recognizer is listening, so speak returns false and the engine
        // receives nothing more.
        assertFalse(VoiceRecognitionService.speak("again"));
    }

    @Test
    public void enginesStaticCalls() {
        assertEquals(0, NetworkAccJNIHelper.isQosWork());
        // The static helpers read their values from the app's package info and manifest meta-data.
        assertEquals(1765, AppUtil.getPublishVersion());
        assertEquals("2.0.0 537", AppUtil.getVersionName() + " " + AppUtil.getVersionCode());
        assertEquals("xgame-app-key", AppUtil.getMetaString("dh_appKey", null));
        // A missing meta key returns the given default.
        assertEquals("none", AppUtil.getMetaString("no_such_key", "none"));
        assertFalse(AppUtil.isAssetFileExists("none.png"));
    }
}
