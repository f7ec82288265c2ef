// Stand-in for Tencent XG push: XGPushManager keeps token, account and tags in SharedPreferences; send*/click* play server and user.
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class XGPushManager {
    static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    static final int TYPE_REGISTER = 1;
    static final int TYPE_SET_TAG = 3;
    static final int TYPE_DELETE_TAG = 4;
    static final int TYPE_SHOWED = 5;
    static final int TYPE_CLICKED = 6;
    static final int ERROR_UNREGISTERED = -1;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push", Context.MODE_PRIVATE);
    }

    /**
     * Unlike XG push, whose token comes from Tencent's server and which may call onFail, this stub
     * makes the token itself and always answers onSuccess with flag 0 on the main looper.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String token = register(context);
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    /**
     * Registers with the device bound to the account; the account "*" removes the binding.
     */
    public static void registerPush(Context context, String account) {
        prefs(context).edit().putString("account", "*".equals(account) ? null : account).apply();
        register(context);
    }

    private static String register(Context context) {
        SharedPreferences sp = prefs(context);
        String token = sp.getString("token", null);
        if (token == null) {
            // The token is a random UUID without dashes, kept in the "xg_push" SharedPreferences
            // so later registrations reuse it; no server is asked.
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        send(context, new Intent(ACTION_FEEDBACK).putExtra("type", TYPE_REGISTER).putExtra("token", token)
                .putExtra("account", sp.getString("account", null)));
        return token;
    }

    public static void setTag(Context context, String tag) {
        send(context, new Intent(ACTION_FEEDBACK).putExtra("type", TYPE_SET_TAG)
                .putExtra("error_code", editTags(context, tag, true)).putExtra("tag", tag));
    }

    public static void deleteTag(Context context, String tag) {
        send(context, new Intent(ACTION_FEEDBACK).putExtra("type", TYPE_DELETE_TAG)
                .putExtra("error_code", editTags(context, tag, false)).putExtra("tag", tag));
    }

    /**
     * Tags live only in this device's SharedPreferences and no server is told, unlike XG push; the
     * result is -1 while no token is stored, otherwise 0.
     */
    private static int editTags(Context context, String tag, boolean add) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("token", null) == null) {
            return ERROR_UNREGISTERED;
        }
        Set<String> tags = new HashSet<String>(sp.getStringSet("tags", new HashSet<String>()));
        if (add) {
            tags.add(tag);
        } else {
            tags.remove(tag);
        }
        sp.edit().putStringSet("tags", tags).apply();
        return 0;
    }

    /**
     * The push server: a message reaches this device when it is registered and the target is null
     * (everyone), its account or one of its tags.
     */
    private static boolean reaches(Context context, String target) {
        SharedPreferences sp = prefs(context);
        return sp.getString("token", null) != null && (target == null
                || target.equals(sp.getString("account", null))
                || sp.getStringSet("tags", new HashSet<String>()).contains(target));
    }

    /**
     * The push server sends a pass-through message; false when it does not reach this device.
     */
    public static boolean sendTextMessage(Context context, String target, String title, String content,
                                          String customContent) {
        if (!reaches(context, target)) {
            return false;
        }
        send(context, new Intent(ACTION_PUSH_MESSAGE).putExtra("title", title).putExtra("content", content)
                .putExtra("custom_content", customContent));
        return true;
    }

    /**
     * The push server sends a notification, which is shown and reported; returns its message id, or
     * -1 when it does not reach this device.
     */
    public static long sendNotification(Context context, String target, String title, String content,
                                        String customContent) {
        if (!reaches(context, target)) {
            return -1;
        }
        SharedPreferences sp = prefs(context);
        long msgId = sp.getLong("last_msg_id", 0) + 1;
        sp.edit().putLong("last_msg_id", msgId).apply();
        Intent clicked = new Intent(ACTION_FEEDBACK).putExtra("type", TYPE_CLICKED).putExtra("msg_id", msgId)
                .putExtra("title", title).putExtra("content", content)
                .putExtra("custom_content", customContent).putExtra("action_type", 0L)
                .setPackage(context.getPackageName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("xg_push", "push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify((int) msgId, new Notification.Builder(context, "xg_push")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(content)
                .setContentIntent(PendingIntent.getBroadcast(context, (int) msgId, clicked,
                        PendingIntent.FLAG_IMMUTABLE)).build());
        send(context, new Intent(ACTION_FEEDBACK).putExtra("type", TYPE_SHOWED).putExtra("msg_id", msgId)
                .putExtra("title", title).putExtra("content", content));
        return msgId;
    }

    /**
     * The user clicks the shown notification with this message id; false when none is shown.
     */
    public static boolean clickNotification(Context context, long msgId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            if (shown.getId() == msgId) {
                nm.cancel(shown.getId());
                try {
                    shown.getNotification().contentIntent.send();
                    return true;
                } catch (PendingIntent.CanceledException e) {
                    return false;
                }
            }
        }
        return false;
    }

    private static void send(Context context, Intent intent) {
        if (XGPushConfig.debug) {
            Log.d("XGPush", intent.getAction() + " " + intent.getExtras());
        }
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
