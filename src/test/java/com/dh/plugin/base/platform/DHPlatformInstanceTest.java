/*
 * Initialises the platform singleton with a Robolectric activity and checks that the callback it
 * passes reports request code 0 and result code 0; the data string is not checked.
 */
package com.dh.plugin.base.platform;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.dh.callback.IDHSDKCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DHPlatformInstanceTest {

    @Test
    public void initReportsThePluginInit() {
        // The callback appends to this builder, so "0,0" passes only if the callback ran exactly
        // once, before init returned.
        final StringBuilder answer = new StringBuilder();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DHPlatformInstance.getInstance().init(activity, new IDHSDKCallback() {
            @Override
            public void onDHSDKResult(int requestCode, int resultCode, String data) {
                answer.append(requestCode).append(',').append(resultCode);
            }
        });
        assertEquals("0,0", answer.toString());
    }
}
