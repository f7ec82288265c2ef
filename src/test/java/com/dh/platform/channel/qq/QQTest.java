/*
 * Runs the QQ channel through the DHPlatform facade under Robolectric, with a local AccountServer
 * from Answers.serve answering its server calls. Each answer comes from answers.await as a
 * "request,result,data" string. Login success comes from the normal SDK path, while login failures
 * come from calling the channel's private loginListener directly. Pay is followed through the
 * wallet round trip, during which the static isPay flag marks a wallet pay in progress.
 */
package com.dh.platform.channel.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dh.Answers;
import com.dh.framework.DHFramework;
import com.dh.platform.DHPlatform;
import com.dh.stubs.AccountServer;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class QQTest {

    private AccountServer server;
    private Activity act;
    private final Answers answers = new Answers();

    /**
     * Order matters here. The platform's channel field and the static isPay flag are reset before
     * init, and dh_channelName is written into the configuration before init reads it, so every
     * test starts from an initialized QQ channel.
     */
    @Before
    public void setUp() throws Exception {
        Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
        DHPlatform2qq.isPay = false;
        server = Answers.serve();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        DHFramework.getInstance().getConf(act).DATA.putString("dh_channelName", "qq");
        DHPlatform.getInstance().init(act, answers);
        assertEquals("0,0,init ok", answers.await());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginIsVerifiedAtTheServerAndEmptyTokenFieldsFail() throws Exception {
        DHPlatform.getInstance().login(act, answers);
        String login = answers.await();
        assertTrue(login, login.startsWith("1,0,"));
        // substring(4) drops the "1,0," prefix, leaving the login JSON.
        assertEquals("LoginType_14", new JSONObject(login.substring(4)).getString("logintype"));

        // The listener is fetched by reflection so the test can hand it SDK results directly. An
        // empty access_token fails the null check, and a reply lacking openid and expires_in lands
        // in the error branch.
        Field f = DHPlatform2qq.class.getDeclaredField("loginListener");
        f.setAccessible(true);
        IUiListener listener = (IUiListener) f.get(DHPlatform2qq.getInstance());
        listener.onComplete(new JSONObject("{\"access_token\":\"\",\"expires_in\":\"60\",\"openid\":\"A\"}"));
        assertEquals("1,1,qq login fail: token, openId or expires is null", answers.await());
        listener.onComplete(new JSONObject("{\"access_token\":\"T\"}"));
        assertTrue(answers.await().startsWith("1,1,qq login error: "));
    }

    private void walletAnswers(String retCode) {
        // The scheme is qwallet followed by the same appId the memo sends. Creating
        // QQPayCallbackActivity with this intent passes retCode to the channel.
        Uri uri = Uri.parse("qwallet1105000001://openpay?retCode=" + retCode);
        Robolectric.buildActivity(QQPayCallbackActivity.class, new Intent(Intent.ACTION_VIEW, uri)).create();
    }

    @Test
    public void payGoesToTheWalletWhoseAnswerReachesPayCallback() throws Exception {
        DHPlatform.getInstance().pay(act, "{\"uid\":\"10001\",\"price\":6}", answers);
        assertEquals("2,1,qq pay params error", answers.await()); // no sdk_memo
        JSONObject memo = new JSONObject().put("appId", "1105000001").put("serialNumber", "S1").put("tokenId", "T1")
                .put("nonce", "N1").put("timeStamp", "1700000000").put("bargainorId", "B1").put("sig", "G1")
                .put("sigType", "HMAC-SHA1");
        JSONObject pay = new JSONObject().put("uid", "10001").put("price", 6).put("sdk_memo", memo.toString());
        DHPlatform.getInstance().pay(act, pay.toString(), answers);
        // Idling runs the wallet launch posted to the main looper; only then is isPay set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DHPlatform2qq.isPay);

        // The intent sent to the wallet has no retCode, so replaying it as the answer is reported
        // as -1 and clears isPay.
        Intent answer = shadowOf(act.getApplication()).getNextStartedActivity();
        assertEquals("S1", answer.getData().getQueryParameter("serialNumber"));
        Robolectric.buildActivity(QQPayCallbackActivity.class, answer).create();
        assertEquals("2,1,pay cancel or fail -1", answers.await());
        assertFalse(DHPlatform2qq.isPay);

        walletAnswers("0");
        assertEquals("2,0,pay success", answers.await());
        // A code such as -7 is reported with the generic error-code message carrying its number.
        walletAnswers("-7");
        assertEquals("2,1,错误码  -7", answers.await());

        // The game's activity is gone before the wallet answers: a later pay still goes out.
        DHPlatform.getInstance().pay(act, pay.toString(), answers);
        shadowOf(Looper.getMainLooper()).idle();
        DHPlatform2qq.getInstance().onDestroy(act);
        walletAnswers("0");
        assertFalse(DHPlatform2qq.isPay);
    }

    @Test
    public void exitLogoutAndWhatQQLacksAnswerAtOnce() {
        // Link and querySkus fail at once with request codes 23 and 20, while exit and logout
        // succeed with 3 and 4.
        DHPlatform.getInstance().exit(act, answers);
        assertEquals("3,0,exit game", answers.await());
        DHPlatform.getInstance().logout(act, answers);
        assertEquals("4,0,logout", answers.await());
        DHPlatform.getInstance().link(act, "wechat", answers);
        assertEquals("23,1,link not supported", answers.await());
        DHPlatform.getInstance().querySkus(act, new ArrayList<String>(), answers);
        assertEquals("20,1,skus not supported", answers.await());
        DHPlatform.getInstance().pay(act, "{}", null); // a null callback is allowed
    }
}
