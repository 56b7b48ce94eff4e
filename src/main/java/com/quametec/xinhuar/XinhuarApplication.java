/*
 * Sets the app up at start: when Utils.isMainProcess reports true, it registers the shared
 * ActivityLifecycleManager, gives Utils this Application as root context, initializes OkGo and
 * Umeng analytics, and installs an offline-push listener on TIMManager. The listener turns each
 * offline push into a system notification that opens LaunchActivity, built from QalService.context
 * and posted under one fixed id.
 */
package com.quametec.xinhuar;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.lzy.okgo.OkGo;
import com.quametec.xinhuar.activity.LaunchActivity;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.ActivityLifecycleManager;
import com.quametec.xinhuar.utils.Utils;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushListener;
import com.tencent.imsdk.TIMOfflinePushNotification;
import com.tencent.qalsdk.service.QalService;
import com.umeng.commonsdk.UMConfigure;

public class XinhuarApplication extends MultiDexApplication{

    @Override
    public void onCreate() {
        super.onCreate();
        // Android runs onCreate in every process of the app, so when Utils.isMainProcess is false
        // the method returns here and none of the set-up below runs in that process.
        if(!Utils.isMainProcess(this)){
            return ;
        }
        registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
        Utils.setRootContext(this);
        OkGo.init(this);

		/**
		 * 初始化 友盟统计
		 */
        UMConfigure.init(this, AppConfig.UMENG_APP_KEY, AppConfig.getChannelId() + "", UMConfigure.DEVICE_TYPE_PHONE, "");


        /**
         * 离线推送回调
         */
        TIMManager.getInstance().setOfflinePushListener(new TIMOfflinePushListener() {
            @Override
            public void handleNotification(TIMOfflinePushNotification notification) {
                NotificationManager manager = (NotificationManager) QalService.context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(QalService.context);
                Intent notificationIntent = new Intent(QalService.context, LaunchActivity.class);
                // If LaunchActivity is already in the task, the activities above it are finished and
                // it gets onNewIntent instead of a new instance.
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);//关键的一步，设置启动模式
                // With request code 0 and flags 0, an existing PendingIntent with an equal intent
                // is returned instead of a new one, so every notification opens LaunchActivity in
                // the same way.
                PendingIntent pendingIntent = PendingIntent.getActivity(QalService.context, 0, notificationIntent, 0);
                // The title is the sender's nickname and the text is the push title, and the
                // ticker joins them with a colon: sender "A" with title "hi" gives "A:hi".
                builder.setContentTitle(notification.getSenderNickName())//设置通知栏标题
                        .setContentText(notification.getTitle()) //设置通知栏显示内容
                        .setContentIntent(pendingIntent) //设置通知栏点击意图
                        .setNumber(1)
                        .setTicker(notification.getSenderNickName()+":"+notification.getTitle()) //通知首次出现在通知栏，带上升动画效果的
                        .setWhen(System.currentTimeMillis())//通知产生的时间，会在通知信息里显示，一般是系统获取到的时间
                        .setDefaults(Notification.DEFAULT_ALL) //设置默认的提示音，振动方式，灯光
                        .setSmallIcon(R.mipmap.ic_launcher);
                Notification n =  builder.build();

                n.flags |= Notification.FLAG_AUTO_CANCEL;  //点击通知之后自动清除通知

                // Because the id is always 1, a new offline push replaces any notification from
                // this listener that is still showing instead of adding another.
                manager.notify(1, n);
                Log.d(AppConfig.packageName, "handleNotification: ");
            }
        });
    }
}
