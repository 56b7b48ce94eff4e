// Stand-in for the Xiaomi MiPush SDK 3.x (com.xiaomi.mipush.sdk.PushMessageReceiver): turns the push service's
// broadcasts into the callbacks (a command result, a notification arrived, a notification clicked). Broadcast
// extras: "command", "command_arguments" (string list), "result_code" (long), "reason" for a command result;
// "content" and any other string extras (the message's extra map) for a message.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (extras.containsKey(MiPushClient.EXTRA_COMMAND)) {
            MiPushCommandMessage message = new MiPushCommandMessage(extras.getString(MiPushClient.EXTRA_COMMAND),
                    extras.getStringArrayList(MiPushClient.EXTRA_COMMAND_ARGUMENTS),
                    extras.getLong(MiPushClient.EXTRA_RESULT_CODE), extras.getString(MiPushClient.EXTRA_REASON));
            if ("register".equals(message.getCommand())) {
                onReceiveRegisterResult(context, message);
            }
            return;
        }
        Map<String, String> extra = new HashMap<>();
        for (String key : extras.keySet()) {
            if (!MiPushClient.EXTRA_CONTENT.equals(key) && extras.get(key) instanceof String) {
                extra.put(key, extras.getString(key));
            }
        }
        MiPushMessage message = new MiPushMessage(extras.getString(MiPushClient.EXTRA_CONTENT), extra);
        if (MiPushClient.ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, message);
        } else if (MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            onNotificationMessageClicked(context, message);
        }
    }
}
