/*
 * Posts a system notification with the given title and text that opens LaunchActivity when tapped.
 * Each call uses a new ID, so earlier notifications stay visible.
 */
package com.quametec.xinhuar.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.LaunchActivity;

/**
 * 消息通知
 */
public class IMNotification {

    /**
     * Shared by all calls and incremented before each post, so the first notification uses 10001.
     */
    private static int pushID = 10000;

    public static void notify(Context context, String title, String content) {
        NotificationManager   nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // 点击启动LaunchActivity。
        Intent intent = new Intent(context, LaunchActivity.class);
        // Reuses an existing LaunchActivity at the top of the stack instead of stacking a new
        // copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        builder.setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setNumber(1)
                .setTicker(title + ":" + content)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.mipmap.ic_launcher);

        Notification notification = builder.build();
        // Removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // 触发通知
        ++pushID;

        // 每次使用新的通知ID，避免通知被覆盖。
        nm.notify(pushID, notification);
    }
}
