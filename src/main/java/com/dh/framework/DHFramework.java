/*
 * Holds the process-wide main-thread handler and the cached manifest meta-data config. getConf
 * finds the application context and reloads the meta-data when nothing is loaded yet or the source
 * context has changed. It returns the same DHConfig object every time, so a caller that keeps DATA
 * keeps the bundle from that load.
 */
package com.dh.framework;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dh.logsdk.log.Log;

public class DHFramework {

    /**
     * The HTTP, UI and dialog helpers post work here so it runs on the main thread.
     */
    public static final Handler MAINLOOP_HANDLER = new Handler(Looper.getMainLooper());

    private static final DHFramework INSTANCE = new DHFramework();

    private final DHConfig mConfig = new DHConfig();

    private DHFramework() {
    }

    public static DHFramework getInstance() {
        return INSTANCE;
    }

    /**
     * The config is the application's manifest meta-data, read on the first call with a context
     * and again whenever a different application context asks for it.
     */
    public synchronized DHConfig getConf(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // This is a reference comparison, so a different Context object causes a reload.
            if (!mConfig.isInit() || mConfig.mSource != app) {
                mConfig.load(app);
            }
        }
        return mConfig;
    }

    public static class DHConfig {

        public Bundle DATA = new Bundle();

        private boolean mInit;

        private Context mSource;

        public boolean isInit() {
            return mInit;
        }

        private void load(Context context) {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // The bundle is copied, so later changes to DATA do not reach the package
                // manager's bundle.
                DATA = info.metaData != null ? new Bundle(info.metaData) : new Bundle();
                mSource = context;
                mInit = true;
            } catch (Exception e) {
                Log.e("load meta-data fail: " + e);
                DATA = new Bundle();
                mSource = null;
                mInit = false;
            }
        }
    }
}
