/*
 * Tests the Weibo channel through DHPlatform under Robolectric with a local AccountServer. The
 * default login path is verified at the server and reports LoginType_15. The other test swaps the
 * channel's static mSsoHandler for a subclass whose authorize answers synchronously, to drive the
 * refusal and cancel branches.
 */
package com.dh.platform.channel.sina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.dh.Answers;
import com.dh.framework.DHFramework;
import com.dh.platform.DHPlatform;
import com.dh.stubs.AccountServer;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SinaTest {

    private AccountServer server;
    private Activity act;
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
        // mSsoHandler is a static field, so it is reset on the class. A handler left by
        // weiboAnswers would otherwise change the next test's login.
        Answers.reset(DHPlatform2sina.class, "mSsoHandler", null);
        server = Answers.serve();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        DHFramework.getInstance().getConf(act).DATA.putString("dh_channelName", "sina");
        DHPlatform.getInstance().init(act, answers);
        assertEquals("0,0,init ok", answers.await());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void validTokenIsVerifiedAtTheServer() throws Exception {
        DHPlatform.getInstance().login(act, answers);
        String login = answers.await();
        assertTrue(login, login.startsWith("1,0,"));
        assertEquals("LoginType_15", new JSONObject(login.substring(4)).getString("logintype"));
    }

    /** Weibo answering with the given values, or cancelling when there are none. */
    private String weiboAnswers(final Bundle values) {
        // The handler is set before login so the channel's authorize call reaches this subclass
        // instead of the SDK.
        Answers.reset(DHPlatform2sina.class, "mSsoHandler", new SsoHandler(act, null) {
            @Override
            public void authorize(WeiboAuthListener listener) {
                if (values == null) {
                    listener.onCancel();
                } else {
                    listener.onComplete(values);
                }
            }
        });
        DHPlatform.getInstance().login(act, answers);
        return answers.await();
    }

    @Test
    public void invalidTokenReportsItsCodeAndCancelFails() {
        Bundle refused = new Bundle();
        // A Bundle with only a code and no token is reported with that code, here 21338.
        refused.putString("code", "21338");
        assertTrue(weiboAnswers(refused).startsWith("1,1,oauth failed, code:21338"));
        assertEquals("1,1,user cancel", weiboAnswers(null));
    }
}
