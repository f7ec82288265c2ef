// Stand-in for Tencent XG push: XGPushConfig, only the debug switch (logs the push stand-in's work).
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    static boolean debug;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
