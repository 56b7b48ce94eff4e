/*
 * MiPush receiver that, on a successful register command, stores the registration ID and hands it
 * to the IM layer as an offline push token under the MiPush business ID. When a notification
 * message arrives, it logs the message and starts LaunchActivity in a new task. Clicks are only
 * logged. Log lines are prefixed with a local timestamp from getSimpleDate.
 */
package com.quametec.xinhuar.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.quametec.xinhuar.activity.LaunchActivity;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.im.IMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MiPushMessageReceiver extends PushMessageReceiver {
    private final String TAG = "MiPushMessageReceiver";
    /**
     * Set only when a register result succeeds; otherwise the closing log line prints whatever
     * value it held before, null at first.
     */
    private String mRegId;


    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageClicked is called. " + message.toString());
        String log = getSimpleDate() + " " + message.getContent();
        Log.d(TAG,log);

        message.getExtra();
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d(TAG, "onNotificationMessageArrived is called. " + message.toString());
        String log = getSimpleDate() + " " + message.getContent();
        Log.d(TAG, log);

        PackageManager pm = context.getPackageManager();

        Intent launcherIntent = null;

        launcherIntent = pm.getLaunchIntentForPackage(AppConfig.packageName);

        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        Intent intent = new Intent(context, LaunchActivity.class);
        // NEW_TASK is required because the context given to a receiver is not an Activity, and
        // starting an activity from a non-Activity context needs this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d(TAG, "onReceiveRegisterResult is called. " + message.toString());
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Only the first command argument is used, and a null or empty argument list yields null;
        // for a register command this argument is the registration ID.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        Log.d(TAG, "cmd: " + command + " | arg: " + cmdArg1 + " | result: " + message.getResultCode() + " | reason: " + message.getReason());
        if ("register".equals(command)) {
            // A result code of 0 means success. For any other code nothing is saved and mRegId
            // keeps its earlier value.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;

                //保存注册信息
                TIMOfflinePushToken timOfflinePushToken = new TIMOfflinePushToken(AppConfig.MIPushBusID, mRegId);
                IMManager.getInstance().saveOfflinePushToken(timOfflinePushToken);
            }
        }
        Log.d(TAG, "regId: " + mRegId);
    }

    @SuppressLint("SimpleDateFormat")
    private static String getSimpleDate() {
        // hh is a 12-hour field with no AM/PM marker, so 3 AM and 3 PM both print as 03. A new
        // formatter is built per call, using the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd hh:mm:ss");
        return format.format(new Date());
    }
}
