/*
 * Sends voice usage reports as HTTP GET requests built by joining the report array with commas and
 * appending it to the voice log URL. Each report method writes fixed slots into the caller's array
 * in place: type tag at 0, dh_appId at 1, app version code at 4, saved channelID (0 if unset) at
 * 5, and plugin version at 3, or at 6 for room logs. The caller fills the remaining slots.
 * formatTime provides timestamps for those fields.
 */
package com.dh.voice.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.dh.framework.DHFramework;
import com.dh.framework.callback.DHHttpCallBack;
import com.dh.framework.exception.DHException;
import com.dh.framework.utils.DHHttpUtils;
import com.dh.framework.utils.DHSPUtils;
import com.dh.logsdk.log.Log;
import com.dh.server.DHUrl;
import com.dh.voice.DHVoice;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VoiceLogReporter {

    /**
     * One shared formatter; the pattern contains no commas, so a formatted time stays a single
     * field after joinParams.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd/HH:mm:ss", Locale.CHINA);

    /**
     * Formats in the device's default time zone; Locale.CHINA only sets the locale.
     */
    public static String formatTime(long time)
    {
        return dateFormat.format(new Date(time));
    }

    /**
     * Returns 0 if the package lookup fails; the exception is logged rather than thrown.
     */
    public static int getVersionCode(Context context) {
        PackageInfo pi = null;
        int versionCode = 0;
        try {
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            new DHException(e).log();
        }
        return versionCode;
    }
    /**
     * 语音日志上报，类型为 tx
     */
    public static void reportTxLog(Context context, String[] list) {
        // The array must have at least 6 slots; index 2 and anything past 5 are left as the caller
        // set them.
        int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        list[0] = "tx";
        list[1] = appId + "";
        list[3] = DHVoice.getInstance().pluginVersion() + "";
        list[4] = getVersionCode(context) + "";
        list[5] = DHSPUtils.getInstance(context).getInt("channelID", 0)+ "";

        // Values are appended without URL encoding, so with an appId of 12 the URL is the base
        // followed by "tx,12," and the remaining fields in array order.
        String url = DHUrl.voiceLogUrl(context) + joinParams(list);
        DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.v(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures go only to the base callback; nothing is retried.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 语音日志上报，类型为 fj
     */
    public static void reportFjLog(Context context, String[] list) {
        // Same slot layout and sending as reportTxLog, with type tag fj.
        int appId = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId");
        list[0] = "fj";
        list[1] = appId + "";
        list[3] = DHVoice.getInstance().pluginVersion() + "";
        list[4] = getVersionCode(context) + "";
        list[5] = DHSPUtils.getInstance(context).getInt("channelID", 0)+ "";

        String url = DHUrl.voiceLogUrl(context) + joinParams(list);
        DHHttpUtils.get(context, url, null, new DHHttpCallBack<String>() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.v(t);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 语音日志上报，类型为 room. The caller fills indices 2, 3 (openId) and 7 to 10; the plugin
     * version goes to index 6.
     */
    public static void reportRoomLog(Context context, String[] list) {
        list[0] = "room";
        list[1] = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId") + "";
        list[4] = getVersionCode(context) + "";
        list[5] = DHSPUtils.getInstance(context).getInt("channelID", 0) + "";
        // Room logs keep index 3 for the caller, so the plugin version moves to index 6.
        list[6] = DHVoice.getInstance().pluginVersion() + "";
        send(context, list);
    }

    /**
     * 语音日志上报，类型为 file. The caller fills indices 2 and 6 (openId) to 10; the rest as in
     * reportTxLog.
     */
    public static void reportFileLog(Context context, String[] list) {
        list[0] = "file";
        list[1] = DHFramework.getInstance().getConf(context).DATA.getInt("dh_appId") + "";
        list[3] = DHVoice.getInstance().pluginVersion() + "";
        list[4] = getVersionCode(context) + "";
        list[5] = DHSPUtils.getInstance(context).getInt("channelID", 0) + "";
        send(context, list);
    }

    private static void send(Context context, String[] list) {
        // Same GET as the tx and fj reports, but failures fall through to the base callback's
        // default handling.
        DHHttpUtils.get(context, DHUrl.voiceLogUrl(context) + joinParams(list), null, new DHHttpCallBack<String>() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.v(t);
            }
        });
    }

    /**
     * Joins without a trailing comma: {"tx","5","x"} gives "tx,5,x", an empty array gives "", and
     * a null entry is written as the text null.
     */
    private static String joinParams(String[] list) {
        int length = list.length;
        if (length == 0) {
            return "";
        }
        StringBuffer buffer = new StringBuffer();
        int max = length - 1;
        for (int i = 0; i < length; i++) {
            buffer.append(list[i]);
            if (i != max) {
                buffer.append(",");
            }
        }
        return buffer.toString();
    }

}
