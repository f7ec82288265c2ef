/*
 * Checks under Robolectric that DHFramework's config is initialised for the test application, and
 * that DHResourceUtils.getString finds a string by its resource name, matching the generated R id,
 * and gives null for a name that has no resource.
 */
package com.dh.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dh.framework.utils.DHResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DHFrameworkTest {

    @Test
    public void configAndResourcesComeFromTheAppManifest() {
        Context context = RuntimeEnvironment.getApplication();
        DHFramework.DHConfig conf = DHFramework.getInstance().getConf(context);
        // The first getConf call already reports an initialised config, and its DATA bundle holds
        // the integer stored under dh_appId.
        assertTrue(conf.isInit());
        assertEquals(1, conf.DATA.getInt("dh_appId"));
        assertEquals("com.renberex.xgame.lvs.thai", context.getPackageName());
        assertEquals(context.getString(com.renberex.xgame.libLua.R.string.app_name),
                DHResourceUtils.getString("app_name", context));
        assertNull(DHResourceUtils.getString("no_such_string", context));
    }
}
