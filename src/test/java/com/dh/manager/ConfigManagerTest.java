/*
 * Exercises ConfigManager against a local account server from Answers.serve. init fetches the app
 * config over HTTP and saves it, and getAppConfig rebuilds a DHAppCfg from what was saved; a
 * separate in-memory cache and typed SharedPreferences helpers store single values. Before each
 * test the static appCfg field is cleared by reflection, and the server is stopped after each
 * test. The HTTP reply is delivered through the main looper, so tests call awaitAnswer after init
 * before they read the config.
 */
package com.dh.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.dh.Answers;
import com.dh.server.entities.DHAppCfg;
import com.dh.stubs.AccountServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private AccountServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = Answers.serve();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        forgetParsedConfig();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // A new process: the parsed config is gone, the saved values stay.
    private static void forgetParsedConfig() throws Exception {
        // The field is static, so set is given null as its target object; clearing it makes the
        // next getAppConfig rebuild the config instead of returning the parsed one.
        Field field = ConfigManager.class.getDeclaredField("appCfg");
        field.setAccessible(true);
        field.set(null, null);
    }

    // Waits until the HTTP answer is posted to the main looper, then runs it.
    private static void awaitAnswer() throws InterruptedException {
        // Polls every 10 ms while the main looper has nothing queued, for at most 5000 ms, and
        // then runs whatever was posted; after a timeout idle still runs, so a missing answer
        // shows up as a failed assertion rather than a hang.
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initFetchesTheServersConfigAndSavesIt() throws Exception {
        // Before any fetch, getAppConfig gives a config whose userCenterSite is an empty string,
        // not null.
        assertEquals("", ConfigManager.getAppConfig(activity).userCenterSite);
        ConfigManager.init(activity);
        awaitAnswer();
        DHAppCfg cfg = ConfigManager.getAppConfig(activity);
        // The expected URLs are the server's own base URL plus a path, e.g. server.url() +
        // "page/usercenter", so they hold on whatever port the server got.
        assertEquals(server.url() + "page/usercenter", cfg.userCenterSite);
        assertEquals(server.url() + "page/terms", cfg.serviceAgreeSite);
        assertEquals(1, cfg.item.appid);
        // The forgot-password URL comes from a static DHAppCfg helper that reads the same saved
        // config.
        assertEquals(server.url() + "page/forgetpwd", DHAppCfg.getForgotPwdUrl(activity));
    }

    @Test
    public void aFailedFetchLeavesTheSavedConfig() throws Exception {
        ConfigManager.init(activity);
        awaitAnswer();
        // Keeps the first server's base URL, because the values checked below must be the ones the
        // first fetch saved.
        String saved = server.url();
        // Clearing appCfg and stopping the server makes the second init's request fail, so
        // getAppConfig can only answer from the saved values.
        forgetParsedConfig();
        server.stop();
        ConfigManager.init(activity);
        awaitAnswer();
        DHAppCfg cfg = ConfigManager.getAppConfig(activity);
        assertEquals(saved + "page/usercenter", cfg.userCenterSite);
        assertEquals(saved + "log", cfg.logSite);
        assertEquals(saved + "page/forgetpwd", cfg.ForgePwdSite);
        assertEquals("xgame", cfg.item.appname);
    }

    @Test
    public void cacheKeepsBoxedValuesByKey() {
        assertFalse(ConfigManager.containsCacheKey("cm_k"));
        // addCacheInfo keeps values as Object: 3 comes back as an Integer and 1.5f as a Float, so
        // assertEquals(Object, Object) compares them exactly.
        ConfigManager.addCacheInfo("cm_k", 3);
        ConfigManager.addCacheInfo("cm_f", 1.5f);
        assertTrue(ConfigManager.containsCacheKey("cm_k"));
        assertEquals(3, ConfigManager.valueCache("cm_k"));
        assertEquals(1.5f, ConfigManager.valueCache("cm_f"));
        // Adding under an existing key replaces the value, here 3 with "three".
        ConfigManager.addCacheInfo("cm_k", "three");
        assertEquals("three", ConfigManager.valueCache("cm_k"));
        // A key that was never added gives null rather than throwing.
        assertNull(ConfigManager.valueCache("cm_none"));
    }

    @Test
    public void savedValuesHaveTheirDefaults() {
        // Keys never saved read as -2 for this int, an empty string for this string and false for
        // this boolean.
        assertEquals(-2, ConfigManager.valueIntOfSP(activity, "dhunion"));
        assertEquals("", ConfigManager.valueStringOfSP(activity, "platform_name"));
        assertFalse(ConfigManager.valueBoolOfSP(activity, "isLogin"));
        // addSPInfo is overloaded by value type, and each value is read back through the getter of
        // the same type.
        ConfigManager.addSPInfo(activity, "dhunion", 7);
        ConfigManager.addSPInfo(activity, "platform_name", "dhunion");
        ConfigManager.addSPInfo(activity, "isLogin", true);
        assertEquals(7, ConfigManager.valueIntOfSP(activity, "dhunion"));
        assertEquals("dhunion", ConfigManager.valueStringOfSP(activity, "platform_name"));
        assertTrue(ConfigManager.valueBoolOfSP(activity, "isLogin"));
    }
}
