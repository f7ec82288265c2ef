/*
 * Drives the push singleton through two channels, the one behind XGPushManager and the one behind
 * MiPushClient, and a failing setup. The channel is chosen by the "dh_pushName" config value.
 * Before each test the singleton's private channel field is cleared by reflection and System.err
 * is captured. Each test calls init, alias, tag and pause methods, then checks two things: the
 * callback strings, and what the test SDKs deliver to the app's receiver. Delivered messages are
 * read back as System.err lines starting "{title=", which received() collects.
 */
package com.dh.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dh.callback.IDHSDKCallback;
import com.dh.framework.DHFramework;
import com.tencent.android.tpush.XGPushManager;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DHPushTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final DHPush push = DHPush.getInstance();
    /**
     * Each callback is recorded as "requestCode resultCode data", so the assertions compare whole
     * lists in call order.
     */
    private final List<String> results = new ArrayList<String>();
    private final IDHSDKCallback callback = new IDHSDKCallback() {
        @Override
        public void onDHSDKResult(int requestCode, int resultCode, String data) {
            results.add(requestCode + " " + resultCode + " " + data);
        }
    };
    /**
     * A one-tag list; notifications sent to the tag "vip" reach the device only while this tag is
     * set.
     */
    private final ArrayList<String> vip = new ArrayList<String>(Arrays.asList("vip"));
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    /**
     * Keeps the real System.err so tearDown can put it back after the test swaps in the buffer.
     */
    private PrintStream stderr;

    @Before
    public void setUp() throws Exception {
        // Sets the shared instance's private channel to null, so each test's init chooses its
        // channel again.
        Field channel = DHPush.class.getDeclaredField("channel");
        channel.setAccessible(true);
        channel.set(push, null);
        stderr = System.err;
        // Autoflush is on, so each line the receiver prints is in the buffer before received()
        // reads it.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void tearDown() {
        System.setErr(stderr);
    }

    private void use(String name) {
        // Writes the channel name into the framework config. It has to happen before the call it
        // should affect, as the last test shows by switching it after init.
        DHFramework.getInstance().getConf(activity).DATA.putString("dh_pushName", name);
    }

    /** What the app's thpush_lib.MessageReceiver printed since the last call. */
    private String received() {
        // Idles the main looper first, so broadcasts queued by the SDK reach the receiver before
        // the output is read.
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder printed = new StringBuilder();
        // Only "{title=" lines are kept and they are joined with no separator. Resetting the
        // buffer means an empty result says nothing was delivered since the previous call.
        for (String line : err.toString().split("\n")) {
            if (line.startsWith("{title=")) {
                printed.append(line.trim());
            }
        }
        err.reset();
        return printed.toString();
    }

    @Test
    public void xingeInitAliasAndPassThrough() {
        push.init(activity, callback);
        // Throws away whatever init printed, so the next received() sees only the message sent
        // below.
        received();
        push.setAlias(activity, "player1", callback);
        assertEquals(Arrays.asList("0 0 init ok", "7 0 Set alias success"), results);
        assertTrue(XGPushManager.sendTextMessage(activity, "player1", "T", "C", "custom"));
        // A text message arrives with an empty messageid, its custom argument as description and
        // its content as content.
        assertEquals("{title=T,messageid=,description=custom,content=C}", received());
        push.delAlias(activity, "player1");
        // Once the alias is deleted, sending to it returns false.
        assertTrue(!XGPushManager.sendTextMessage(activity, "player1", "T", "C", "custom"));
    }

    @Test
    public void xingeTagsAndNotifications() {
        final List<String> tagResults = new ArrayList<String>();
        push.init(activity, callback);
        // A separate collector shows that the tag result goes to this callback and not to the one
        // given to init.
        push.setTags(activity, vip, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String data) {
                tagResults.add(requestCode + " " + resultCode + " " + data);
            }
        });
        // The notification below is still delivered after closePush on this channel, whereas the
        // mipush test expects null from sending while paused.
        push.closePush(activity);
        long id = XGPushManager.sendNotification(activity, "vip", "T", "C", "custom");
        // On arrival the notification prints with its id and an empty description; the click below
        // prints it again with the custom text as description.
        assertEquals("{title=T,messageid=" + id + ",description=,content=C}", received());
        assertTrue(XGPushManager.clickNotification(activity, id));
        assertEquals("{title=T,messageid=" + id + ",description=custom,content=C}", received());
        // setPackage limits the broadcast to this app's own receivers.
        activity.sendBroadcast(new Intent("com.tencent.android.tpush.action.FEEDBACK").putExtra("type", 6)
                .putExtra("msg_id", id).putExtra("action_type", 2L).setPackage(activity.getPackageName()));
        assertEquals("", received()); // a cleared notification is not opened
        push.startPush(activity);
        push.delTags(activity, vip);
        // After delTags, sending to "vip" returns -1.
        assertEquals(-1, XGPushManager.sendNotification(activity, "vip", "T", "C", "custom"));
        assertEquals(Arrays.asList("0 0 init ok"), results);
        assertEquals(Arrays.asList("7 0 Set tags success"), tagResults);
    }

    @Test
    public void mipushInitAliasAndPassThrough() {
        use("mipush");
        push.init(activity, callback);
        push.setAlias(activity, "player1", callback);
        assertEquals(Arrays.asList("0 0 init ok", "7 0 Set alias success"), results);
        String id = MiPushClient.sendPassThroughMessage(activity, "player1", "C");
        // A pass-through message has an empty title and description, content "C" and the id
        // returned by the send.
        assertEquals("{title=,messageid=" + id + ",description=,content=C}", received());
        push.delAlias(activity, "player1");
        // Sending to the deleted alias returns null.
        assertNull(MiPushClient.sendPassThroughMessage(activity, "player1", "C"));
    }

    @Test
    public void mipushTagsNotificationsAndPause() {
        use("mipush");
        push.init(activity, callback);
        push.setTags(activity, vip, callback);
        String id = MiPushClient.sendNotification(activity, "vip", "T", "D");
        assertEquals("{title=T,messageid=" + id + ",description=D,content=}", received());
        assertTrue(MiPushClient.clickNotification(activity, id));
        assertEquals("{title=T,messageid=" + id + ",description=D,content=}", received());
        push.closePush(activity);
        // While paused, sending returns null. startPush and then delTags follow, so the final null
        // comes from the tag being removed.
        assertNull(MiPushClient.sendNotification(activity, "vip", "T", "D"));
        push.startPush(activity);
        push.delTags(activity, vip);
        assertNull(MiPushClient.sendNotification(activity, "vip", "T", "D"));
        assertEquals(Arrays.asList("0 0 init ok", "7 0 Set tags success"), results);
    }

    @Test
    public void missingUnknownOrSwitchedChannelFails() {
        // Four attempts in a row. An empty name gives "init params fail". An unknown name gives
        // "operation fail". "xinge" succeeds. Changing the name to mipush after that init makes
        // setAlias fail.
        use("");
        push.init(activity, callback);
        use("jpush");
        push.init(activity, callback);
        use("xinge");
        push.init(activity, callback);
        // Throws away output printed by the successful init.
        received();
        use("mipush");
        push.setAlias(activity, "player1", callback);
        assertEquals(Arrays.asList("0 1 init params fail", "0 1 operation fail", "0 0 init ok", "0 1 operation fail"),
                results);
    }
}
