/*
 * Raises the app process to foreground priority by posting an ongoing notification from onCreate.
 * START_STICKY asks the system to recreate the service after it is killed, and onDestroy also
 * starts it again. Binding is not supported. NOTICE_ID links startForeground in onCreate to the
 * cancel in onDestroy, so both must keep using the same value.
 */
package com.quametec.xinhuar.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.quametec.xinhuar.R;

/**
 * 前台服务
 * 用法
 * Intent intent = new Intent(this, ForegroundServices.class);
 * startService(intent);
 */

public class ForegroundServices extends Service {

    private static final String TAG = "DaemonService";
    public static final int NOTICE_ID = 100;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "DaemonService---->onCreate被调用，启动前台service");

        // From API 18 (JELLY_BEAN_MR2) a titled notification with the launcher icon is built;
        // older versions pass an empty Notification to startForeground instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Notification.Builder builder = new Notification.Builder(this);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle("心花儿");
            builder.setContentText("心花儿安全上网保护中...");
            startForeground(NOTICE_ID, builder.build());
        } else {
            startForeground(NOTICE_ID, new Notification());
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after its process is killed and call
        // onStartCommand again, possibly with a null intent. The intent is never read here.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes the foreground notification using the same NOTICE_ID that onCreate posted it
            // with.
            notificationManager.cancel(NOTICE_ID);
        }
        Log.d(TAG, "DaemonService---->onDestroy，前台service被杀死");
        // 被销毁后重新启动自身
        Intent intent = new Intent(getApplicationContext(), ForegroundServices.class);
        // Because the service starts itself from its own onDestroy, a stopService call is followed
        // by a fresh onCreate and a new foreground notification.
        startService(intent);
    }
}
