/*
 * Tests the facebook channel of DHPlatform against the local account server. A sign-in goes
 * through the FacebookLoginFragment dialog, whose button leaves a current AccessToken here, and
 * the server answers with a login result whose memo holds the Facebook user id. Once a token is
 * cached, later logins skip the dialog; if the server cannot be reached, login shows the dialog
 * again. setUp clears the platform union before starting the server and init, and clears the
 * current token after init, so each test starts signed out.
 */
package com.dh.platform.channel.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import com.dh.Answers;
import com.dh.callback.IDHUnionSDKCallback;
import com.dh.framework.DHFramework;
import com.dh.framework.utils.DHResourceUtils;
import com.dh.manager.PluginsManager;
import com.dh.platform.DHPlatform;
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

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    private AccountServer server;
    private Activity act;
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
        server = Answers.serve();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        DHFramework.getInstance().getConf(act).DATA.putString("dh_channelName", "facebook");
        DHPlatform.getInstance().init(act, answers);
        assertEquals("0,0,init ok", answers.await());
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The login dialog's button signs in; the result comes back through the channel's CallbackManager. */
    private String signInThroughDialog() {
        DHPlatform.getInstance().login(act, answers);
        // Idling the main looper attaches the dialog fragment before its button is looked up by
        // resource id.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = act.getFragmentManager().findFragmentByTag("FacebookLoginFragment");
        dialog.getView().findViewById(DHResourceUtils.getId("dh_facebook_login_btn", act)).performClick();
        return answers.await();
    }

    @Test
    public void freshSignInThenCachedTokenSignInAtTheServer() throws Exception {
        String fresh = signInThroughDialog();
        assertTrue(fresh, fresh.startsWith("1,0,"));
        // The JSON follows the 4-character "1,0," prefix.
        JSONObject result = new JSONObject(fresh.substring(4));
        String userId = AccessToken.getCurrentAccessToken().getUserId();
        // The memo is itself JSON text holding the Facebook user id; the login is recorded as
        // channel 2, and ChannelRegistry saves the same token.
        assertEquals(userId, new JSONObject(result.getString("memo")).getString("id"));
        assertEquals("LoginType_2", result.getString("logintype"));
        assertEquals(2, ChannelRegistry.getLoginChannel(act));
        assertEquals(result.getString("token"), new JSONObject(ChannelRegistry.getLoginResult(act)).getString("token"));

        // the cached token skips the dialog and signs in the same account
        DHPlatform.getInstance().login(act, answers);
        String cached = answers.await();
        // No dialog fragment is added when the cached token is used.
        assertNull(act.getFragmentManager().findFragmentByTag("FacebookLoginFragment"));
        assertEquals(result.getString("accountid"), new JSONObject(cached.substring(4)).getString("accountid"));
    }

    @Test
    public void aCachedTokenTheServerRefusesAsksForASignIn() {
        signInThroughDialog();
        // With the server stopped the cached token cannot be checked, so login shows the dialog
        // again and no answer reaches answers.
        server.stop();
        DHPlatform.getInstance().login(act, answers);
        for (long end = System.currentTimeMillis() + 5000; act.getFragmentManager().findFragmentByTag("FacebookLoginFragment") == null
                && System.currentTimeMillis() < end;) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(answers.last);
        // A new server is started so tearDown has a running one to stop.
        server = Answers.serve();
    }

    @Test
    public void cancelledDialogAndLogoutAndExit() {
        DHPlatform.getInstance().login(act, answers);
        shadowOf(Looper.getMainLooper()).idle();
        ((FacebookLoginFragment) act.getFragmentManager().findFragmentByTag("FacebookLoginFragment")).onCancel(null);
        assertEquals("1,1,login cancel", answers.await());

        signInThroughDialog();
        DHPlatform.getInstance().logout(act, answers);
        assertEquals("4,0,facebook logout", answers.await());
        // Logout also clears the current AccessToken.
        assertNull(AccessToken.getCurrentAccessToken());
        DHPlatform.getInstance().exit(act, answers);
        assertEquals("3,0,exit facebook", answers.await());
    }

    @Test
    public void friendsExecSignsInAndAsksTheServer() {
        signInThroughDialog();
        // The callback turns the plugin result into an answers entry of type 0, so await can read
        // it like any other SDK answer.
        PluginsManager.dispatchPlugin(act, "{\"plugin_type\":\"facebook\",\"unionsdk_type\":\"platform\",\"limit\":50}",
                new IDHUnionSDKCallback() {
                    @Override
                    public void onSuccess(String data) {
                        answers.onDHSDKResult(0, 0, data);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        answers.onDHSDKResult(0, 1, strMsg);
                    }
                });
        // The server's reply is passed through unchanged: result 1 with an empty data array.
        assertEquals("0,0,{\"result\":1,\"data\":[]}", answers.await());
    }
}
