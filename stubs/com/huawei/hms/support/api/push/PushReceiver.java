// Stand-in for Huawei HMS Push 2.6 (com.huawei.hms.support.api.push.PushReceiver): turns the push service's
// broadcasts into the callbacks. Actions and extras: REGISTRATION with "device_token" -> onToken;
// RECEIVE with "event" (an Event name) -> onEvent, else with "msg_data" (bytes) -> onPushMsg;
// PUSH_STATE with "push_state" (boolean) -> onPushState.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushReceiver extends BroadcastReceiver {
    public static final String ACTION_REGISTRATION = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_RECEIVE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_PUSH_STATE = "com.huawei.intent.action.PUSH_STATE";
    public static final String EXTRA_DEVICE_TOKEN = "device_token";

    public enum Event { NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN }

    public void onToken(Context context, String token, Bundle extras) {
        onToken(context, token);
    }

    public void onToken(Context context, String token) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        onPushMsg(context, msg, extras.getString(EXTRA_DEVICE_TOKEN));
        return false;
    }

    public void onPushMsg(Context context, byte[] msg, String token) {
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        if (ACTION_REGISTRATION.equals(intent.getAction())) {
            onToken(context, extras.getString(EXTRA_DEVICE_TOKEN), extras);
        } else if (ACTION_RECEIVE.equals(intent.getAction())) {
            if (extras.containsKey("event")) {
                onEvent(context, Event.valueOf(extras.getString("event")), extras);
            } else {
                onPushMsg(context, extras.getByteArray("msg_data"), extras);
            }
        } else if (ACTION_PUSH_STATE.equals(intent.getAction())) {
            onPushState(context, extras.getBoolean("push_state"));
        }
    }
}
