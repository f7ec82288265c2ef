/*
 * Tests the WeChat channel through DHPlatform under Robolectric with a local AccountServer. Login
 * needs the com.tencent.mm package installed. The WeChat round trip is replayed by feeding the
 * started intent to WXCallbackActivity, and pay results are also fed straight into checkResp. The
 * channel handles each response after a 1.5 s delay, so every answer is read only after the main
 * looper's clock is advanced.
 */
package com.dh.platform.channel.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.dh.Answers;
import com.dh.framework.DHFramework;
import com.dh.platform.DHPlatform;
import com.dh.platform.channel.wechat.wxapi.WXCallbackActivity;
import com.dh.stubs.AccountServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WechatTest {

    private AccountServer server;
    private Activity act;
    private final Answers answers = new Answers();

    @Before
    public void setUp() throws Exception {
        Answers.reset(DHPlatform.getInstance(), "platformUnion", null);
        server = Answers.serve();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        DHFramework.getInstance().getConf(act).DATA.putString("dh_channelName", "wechat");
        DHPlatform.getInstance().init(act, answers);
        assertEquals("0,0,init ok", answers.await());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** WeChat answers by starting WXCallbackActivity; the channel handles the answer 1.5 s later. */
    private String wechatAnswers() {
        // Idling runs the posted request so its started intent can be taken.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(act.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXCallbackActivity.class, intent).create();
        return answerAfterDelay();
    }

    private String answerAfterDelay() {
        // Advances the main looper's clock by exactly the 1.5 s delay so the delayed handling runs
        // before await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return answers.await();
    }

    @Test
    public void loginNeedsWechatThenSignsInAtTheServer() throws Exception {
        DHPlatform.getInstance().login(act, answers);
        // With no com.tencent.mm package known to the package manager, login fails at once.
        assertEquals("1,1,wechat is not installed", answers.await());

        PackageInfo mm = new PackageInfo();
        mm.packageName = "com.tencent.mm";
        shadowOf(act.getPackageManager()).installPackage(mm);
        DHPlatform.getInstance().login(act, answers);
        String login = wechatAnswers();
        assertTrue(login, login.startsWith("1,0,"));
        assertEquals("LoginType_13", new JSONObject(login.substring(4)).getString("logintype"));
    }

    @Test
    public void payResponseCodes() throws Exception {
        PackageInfo mm = new PackageInfo();
        mm.packageName = "com.tencent.mm";
        shadowOf(act.getPackageManager()).installPackage(mm);
        DHPlatform.getInstance().pay(act, "{\"uid\":\"10001\",\"price\":6}", answers);
        assertEquals("2,1,pay params error", answers.await()); // no sdk_memo
        JSONObject memo = new JSONObject().put("appid", "wx0123456789abcdef").put("partnerid", "P1").put("prepayid", "W1")
                .put("package", "Sign=WXPay").put("noncestr", "N1").put("timestamp", "1700000000").put("sign", "S1");
        JSONObject pay = new JSONObject().put("uid", "10001").put("price", 6).put("sdk_memo", memo.toString());
        DHPlatform.getInstance().pay(act, pay.toString(), answers);
        // The replayed intent is the outgoing request, not a pay result, and the channel answers
        // it as a failure.
        assertEquals("2,1,用户取消支付", wechatAnswers());

        // A new PayResp keeps the default errCode 0, which is reported as success.
        PayResp resp = new PayResp();
        DHPlatform2wechat.getInstance().checkResp(resp);
        assertEquals("2,0,支付成功", answerAfterDelay());
        // ERR_COMM reports errStr as the data.
        resp.errCode = BaseResp.ErrCode.ERR_COMM;
        resp.errStr = "sign error";
        DHPlatform2wechat.getInstance().checkResp(resp);
        DHPlatform2wechat.getInstance().checkResp(resp); // a repeat while one is handled is dropped
        assertEquals("2,1,sign error", answerAfterDelay());
        resp.errCode = -3; // sent failed
        DHPlatform2wechat.getInstance().checkResp(resp);
        // -3 gets the generic error-code message carrying the number.
        assertEquals("2,1,错误码  -3", answerAfterDelay());
        // One more delay passes with no answer, so the dropped repeat never produced one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(answers.last);
    }
}
