// Stand-in for Xiaomi MiPush: MiPushClient keeps regId, aliases, topics and pause in SharedPreferences; send*/click* play server and user.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String KEY_MESSAGE = "key_message";
    static final String KEY_COMMAND = "key_command";
    static final long ERROR = 1;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("mipush", Context.MODE_PRIVATE);
    }

    /**
     * Answers the register command with the device's regId, or an error without app id or key.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences sp = prefs(context);
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            command(context, COMMAND_REGISTER, ERROR);
            return;
        }
        String regId = sp.getString("reg_id", null);
        if (regId == null) {
            // Unlike the SDK, where the push server assigns the regId, this stub makes a random
            // one on the device and keeps it in SharedPreferences, so it stays the same until the
            // app's data is cleared.
            regId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("reg_id", regId).apply();
        }
        command(context, COMMAND_REGISTER, 0, regId);
    }

    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", true).apply();
        command(context, COMMAND_SET_ACCEPT_TIME, 0, "00:00", "00:00");
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean("paused", false).apply();
        command(context, COMMAND_SET_ACCEPT_TIME, 0, "00:00", "23:59");
    }

    public static void setAlias(Context context, String alias, String category) {
        command(context, COMMAND_SET_ALIAS, edit(context, "aliases", alias, true), alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        command(context, COMMAND_UNSET_ALIAS, edit(context, "aliases", alias, false), alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        command(context, COMMAND_SUBSCRIBE_TOPIC, edit(context, "topics", topic, true), topic);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        command(context, COMMAND_UNSUBSCRIBE_TOPIC, edit(context, "topics", topic, false), topic);
    }

    private static long edit(Context context, String key, String value, boolean add) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("reg_id", null) == null || TextUtils.isEmpty(value)) {
            return ERROR;
        }
        Set<String> values = new HashSet<String>(sp.getStringSet(key, new HashSet<String>()));
        if (add) {
            values.add(value);
        } else {
            values.remove(value);
        }
        sp.edit().putStringSet(key, values).apply();
        return 0;
    }

    private static void command(Context context, String command, long resultCode, String... arguments) {
        send(context, new Intent(ACTION_RECEIVE_MESSAGE)
                .putExtra(KEY_COMMAND, new MiPushCommandMessage(command, resultCode, arguments)));
    }

    /**
     * The push server: a message reaches this device when it is registered, not paused, and the
     * target is null (everyone), one of its aliases or one of its topics.
     */
    private static String reach(Context context, String target) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("reg_id", null) == null || sp.getBoolean("paused", false) || (target != null
                && !sp.getStringSet("aliases", new HashSet<String>()).contains(target)
                && !sp.getStringSet("topics", new HashSet<String>()).contains(target))) {
            return null;
        }
        int n = sp.getInt("last_message", 0) + 1;
        sp.edit().putInt("last_message", n).apply();
        return "m" + n;
    }

    /**
     * The push server sends a pass-through message; returns its id, or null when it does not reach
     * this device.
     */
    public static String sendPassThroughMessage(Context context, String target, String content) {
        // The SDK's client only receives messages, since sending goes through the server side;
        // this stub also plays the server here, so tests can drive the receiver from the device.
        String messageId = reach(context, target);
        if (messageId != null) {
            send(context, new Intent(ACTION_RECEIVE_MESSAGE)
                    .putExtra(KEY_MESSAGE, new MiPushMessage(messageId, 1, "", "", content)));
        }
        return messageId;
    }

    /**
     * The push server sends a notification, which is shown and reported as arrived; returns its id,
     * or null when it does not reach this device.
     */
    public static String sendNotification(Context context, String target, String title, String description) {
        String messageId = reach(context, target);
        if (messageId == null) {
            return null;
        }
        MiPushMessage message = new MiPushMessage(messageId, 0, title, description, "");
        Intent clicked = new Intent(ACTION_RECEIVE_MESSAGE).putExtra(KEY_MESSAGE, message)
                .setPackage(context.getPackageName());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel("mipush", "push", NotificationManager.IMPORTANCE_DEFAULT));
        nm.notify(messageId, 0, new Notification.Builder(context, "mipush")
                .setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title).setContentText(description)
                .setContentIntent(PendingIntent.getBroadcast(context, messageId.hashCode(), clicked,
                        PendingIntent.FLAG_IMMUTABLE)).build());
        send(context, new Intent(ACTION_MESSAGE_ARRIVED).putExtra(KEY_MESSAGE, message));
        return messageId;
    }

    /**
     * The user clicks the shown notification with this message id; false when none is shown.
     */
    public static boolean clickNotification(Context context, String messageId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification shown : nm.getActiveNotifications()) {
            if (messageId.equals(shown.getTag())) {
                nm.cancel(messageId, 0);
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
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
