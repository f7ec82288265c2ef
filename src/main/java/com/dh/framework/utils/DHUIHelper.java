package com.dh.framework.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.dh.framework.DHFramework;
import com.dh.logsdk.log.Log;

import java.util.Locale;

public class DHUIHelper {

    /**
     * Toasts the text on the main thread; empty text shows nothing.
     */
    public static void ShowToast(final Context context, final String text) {
        if (context == null || DHTextUtils.isEmpty(text)) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            DHFramework.MAINLOOP_HANDLER.post(show);
        }
    }

    /**
     * The view with the id of that name under view; null when there is none.
     */
    public static View findViewById(View view, String idName, Context context) {
        if (view == null) {
            return null;
        }
        int id = DHResourceUtils.getId(idName, context);
        return id == 0 ? null : view.findViewById(id);
    }

    /**
     * Applies the "dh_language" meta-data (for example "th", "en" or "zh_TW") to the context's
     * resources; without it the locale is left as it is.
     */
    @SuppressWarnings("deprecation")
    public static void setLanguage(Context context) {
        if (context == null) {
            return;
        }
        String language = DHMetaDataUtils.getString(context, "dh_language");
        if (DHTextUtils.isEmpty(language)) {
            return;
        }
        String[] parts = language.trim().split("[_-]");
        Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
        Resources res = context.getResources();
        Configuration config = res.getConfiguration();
        if (locale.equals(config.locale)) {
            return;
        }
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * When the device has no network, toasts "dh_err_network" and returns true.
     */
    public static boolean showNetFailed(Context context) {
        if (context == null || isNetworkConnected(context)) {
            return false;
        }
        ShowToast(context, DHResourceUtils.getString("dh_err_network", context));
        return true;
    }

    /**
     * A request got no good answer: toasts "dh_err_network" without network, else
     * "dh_err_connection" (msg when that string is missing).
     */
    public static void showConnectionFailed(Context context, String msg) {
        Log.w("connection failed: " + msg);
        if (context == null || showNetFailed(context)) {
            return;
        }
        String text = DHResourceUtils.getString("dh_err_connection", context);
        ShowToast(context, DHTextUtils.isEmpty(text) ? msg : text);
    }

    @SuppressWarnings("deprecation")
    private static boolean isNetworkConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return true;
        }
    }
}
