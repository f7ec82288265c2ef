/*
 * Checks how PluginsManager.dispatchPlugin treats its JSON parameter text: empty or unparseable
 * text calls onFailure with error number 1, while JSON lacking plugin_type or unionsdk_type, or
 * naming an unknown plugin, calls neither callback method. The callback stores its last call in
 * answer as "success <data>" or "failure <errorNo>".
 */
package com.dh.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.dh.callback.IDHUnionSDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginsManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private String answer;

    private final IDHUnionSDKCallback callback = new IDHUnionSDKCallback() {
        @Override
        public void onSuccess(String data) {
            answer = "success " + data;
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            answer = "failure " + errorNo;
        }
    };

    @Test
    public void emptyAndMalformedParamsFailWithCodeOne() {
        PluginsManager.dispatchPlugin(activity, "", callback);
        assertEquals("failure 1", answer);
        // Resets answer so the second assertion cannot pass on the first call's value.
        answer = null;
        PluginsManager.dispatchPlugin(activity, "{plugin_type:", callback);
        assertEquals("failure 1", answer);
    }

    @Test
    public void missingTypesOrUnknownPluginAreIgnored() {
        PluginsManager.dispatchPlugin(activity, "{\"plugin_type\":\"facebook\"}", callback);
        PluginsManager.dispatchPlugin(activity, "{\"unionsdk_type\":\"platform\"}", callback);
        PluginsManager.dispatchPlugin(activity, "{\"plugin_type\":\"none\",\"unionsdk_type\":\"platform\"}", callback);
        // answer is still null only if none of the three dispatches reached the callback.
        assertNull(answer);
    }
}
