// Stand-in for Huawei HMSAgent with HMS Push 2.6 (com.huawei.android.hms.agent.HMSAgent), without the device's HMS
// Core. Handlers are answered on the main thread with 0 (success). The push token (kept in the app's
// preferences, like a device registration) arrives as HMS delivers it: a REGISTRATION broadcast to the app's
// PushReceiver.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.UUID;

public final class HMSAgent {
    private static Context sContext;

    public static boolean init(Activity activity) {
        sContext = activity.getApplicationContext();
        return true;
    }

    public static void connect(Activity activity, final ConnectHandler handler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onConnect(0);
            }
        });
    }

    public static final class Push {

        public static void getToken(final GetTokenHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(0);
                    SharedPreferences preferences = sContext.getSharedPreferences("hmspush", Context.MODE_PRIVATE);
                    String token = preferences.getString("token", null);
                    if (token == null) {
                        token = UUID.randomUUID().toString().replace("-", "");
                        preferences.edit().putString("token", token).apply();
                    }
                    sContext.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION)
                            .setPackage(sContext.getPackageName())
                            .putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token));
                }
            });
        }

        /** Only answers: no message comes from a push service here, so there is nothing to switch. */
        public static void enableReceiveNormalMsg(boolean enable, final EnableReceiveNormalMsgHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(0);
                }
            });
        }

        /** Only answers, as enableReceiveNormalMsg. */
        public static void enableReceiveNotifyMsg(boolean enable, final EnableReceiveNotifyMsgHandler handler) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handler.onResult(0);
                }
            });
        }
    }
}
