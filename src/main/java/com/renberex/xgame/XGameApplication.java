package com.renberex.xgame;

import android.app.Application;
import android.content.Context;

import com.dh.platform.DHPlatform;

/**
 * The game's application: keeps its context for the static helpers and hands itself to the SDK.
 */
public class XGameApplication extends Application {

    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        DHPlatform.getInstance().initApplication(this);
    }
}
