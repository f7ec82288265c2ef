/*
 * Runs XGameMainActivity with the union platform and checks what reaches the engine through
 * ShadowJavaNativeCalls, which records each native call as a string such as "DHLogoutResult(1)".
 * Setup clears the platform's platformUnion and the union channel's mUnion, resets the recorder
 * and starts the account server. Only then is the activity built, so it starts from that state.
 * Tests either post handler messages and wait for the engine call, or call DHSDKCallback directly.
 */
package com.renberex.xgame;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.dh.Answers;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.dhunion.DHPlatform2dhunion;
import com.dh.stubs.AccountServer;
import com.dh.stubs.ShadowJavaNativeCalls;
import com.renberex.xgame.sdk.DHSDKCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameLoginTest {

    private XGameMainActivity activity;
    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
        ShadowJavaNativeCalls.reset();
        server = Answers.serve();
        Answers.reset(DHPlatform2dhunion.class, "mUnion", null);
        activity = Robolectric.buildActivity(XGameMainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls for up to 5 s, idling the main looper and checking recorded calls every 10 ms. It
     * returns the text between the name's following character and the last character: for
     * "DHLogoutResult(1)" that is substring(15, 16), which is "1".
     */
    private String awaitEngine(String call) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String c : ShadowJavaNativeCalls.calls()) {
                if (c.startsWith(call)) {
                    return c.substring(call.length() + 1, c.length() - 1);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + call + " in " + ShadowJavaNativeCalls.calls());
    }

    @Test
    public void loginShowsTheSignInAndTheEngineGetsTheAnswer() throws Exception {
        // Posts OPEN_LOGIN to the activity's handler; the idle that follows lets the sign-in
        // dialog be shown.
        Message.obtain(activity.getHandler(), MessageHandler.OPEN_LOGIN).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment signIn = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dhunion_cross_dialog");
        // back closes the sign-in, and the union shows it again
        signIn.getDialog().onBackPressed();
        // After the back press, idling lets the union show the sign-in again, so the fragment is
        // looked up anew by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        signIn = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dhunion_cross_dialog");
        assertEquals(true, signIn.getDialog().isShowing());
        // performItemClick needs a row view, so the adapter builds the one at position 1, the
        // second channel in the list.
        ListView channels = (ListView) signIn.getDialog().findViewById(DHResourceUtils.getId("dh_signin_list", activity));
        // the manifest's sign-in channels: facebook, then the guest account (esoul)
        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1);
        JSONObject login = new JSONObject(awaitEngine("DHLoginResult"));
        // The guest sign-in reaches the engine with code 1 and the quick-visitor login type.
        assertEquals("1 LoginType_Quick_Visitor", login.getInt("code") + " " + login.getString("logintype"));
    }

    @Test
    public void logoutTellsTheEngine() throws Exception {
        Message.obtain(activity.getHandler(), MessageHandler.OPEN_LOGOUT).sendToTarget();
        assertEquals("1", awaitEngine("DHLogoutResult"));
    }

    @Test
    public void signedInUserReachesTheEngineAndABadRegionFailsIt() throws Exception {
        // One user template with the region left as %s: it is filled with "2" for the good call
        // and "" for the bad one.
        String user = "{\"logintype\":\"LoginType_facebook\",\"accountid\":\"10001\",\"token\":\"t1\",\"region\":\"%s\",\"result\":1}";
        new DHSDKCallback().onDHSDKResult(1, 0, String.format(user, "2"));
        new DHSDKCallback().onDHSDKResult(1, 0, String.format(user, ""));
        List<String> calls = ShadowJavaNativeCalls.calls();
        // Calls are read straight after onDHSDKResult, with no wait. substring(14, length - 1)
        // strips the 13-character name "DHLoginResult", its opening character and the last
        // character.
        JSONObject ok = new JSONObject(calls.get(0).substring(14, calls.get(0).length() - 1));
        assertEquals("1 10001 t1 2", ok.get("code") + " " + ok.get("accountid") + " " + ok.get("token") + " " + ok.get("region"));
        JSONObject bad = new JSONObject(calls.get(1).substring(14, calls.get(1).length() - 1));
        // An empty region yields code 0 and an empty accountid, hence the double space in "0  1".
        assertEquals("0  1", bad.get("code") + " " + bad.get("accountid") + " " + bad.get("result"));
    }
}
