/*
 * Posts notifications on one shared channel and opens the app's page in the system settings. Both
 * send methods build an Intent and hand it to notify. notify creates the channel once on API 26+,
 * wraps the intent in a PendingIntent whose request code is the notification id, and posts it.
 * Reusing an id replaces the earlier notification and the extras of its PendingIntent.
 */
package com.raldelia.live.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.raldelia.live.Comm.Constants;
import com.raldelia.live.activity.LiveAudienceActivity;
import com.raldelia.live.activity.LiveTencentActivity;

/**
 * System notifications for push messages, and the way to the app's page in the system settings.
 */
public class NotificationUtil {
    private static final String CHANNEL_ID = "push_msg";
    private static final String CHANNEL_NAME = "消息通知";

    /** Opens the app's page in the system settings (notifications and permissions). */
    public static void jumpNotificationSettingsPage(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** A plain notification; tapping it opens the app. */
    public static void sendEasyNotify(Context context, String msgid, String title, String body) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            intent = new Intent();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Equal msgid values hash to the same id, so a repeated message replaces its notification;
        // a null msgid always uses id 0.
        notify(context, msgid == null ? 0 : msgid.hashCode(), title, body, intent);
    }

    /** A notification that opens the live room of the anchor (liveid 0: found by anchor). */
    public static void sendNotifyToLiveRoom(Context context, int liveid, int anchorUid, String title, String body) {
        // A Constants.LIVE_SDK_TYPE of 2 opens LiveAudienceActivity; any other value opens
        // LiveTencentActivity.
        Class<?> room = Constants.LIVE_SDK_TYPE == 2 ? LiveAudienceActivity.class : LiveTencentActivity.class;
        Intent intent = new Intent(context, room);
        intent.putExtra("LIVEID", liveid);
        intent.putExtra("ANCHORID", anchorUid);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // There is one id per anchor. A new notice for the same anchor replaces the old one, and
        // FLAG_UPDATE_CURRENT gives the shared PendingIntent the new extras.
        notify(context, ("live" + anchorUid).hashCode(), title, body, intent);
    }

    private static void notify(Context context, int id, String title, String body, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // Notifications need a channel from API 26 on; the channel is created only when it is
        // missing.
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT));
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= 23) {
            // The intent is fully built at this point, so the PendingIntent is made immutable;
            // newer Android versions require the mutability flag.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        // Falls back to a system icon when the app declares none.
        int icon = context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        manager.notify(id, builder.build());
    }
}
