/*
 * HMS push receiver that passes each newly issued token to the IM layer as an offline push token
 * tagged with the Huawei business ID. Pass-through messages, in either callback form, raise a
 * local notification with fixed text and ignore the payload bytes. The remaining callbacks only
 * defer to the base class.
 */
package com.quametec.xinhuar.receiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.manager.im.IMManager;
import com.quametec.xinhuar.notifications.IMNotification;
import com.tencent.imsdk.TIMOfflinePushToken;

public class HwPushMessageReceiver extends PushReceiver {
    private final String TAG = "HwPushMessageReceiver";

    private String mToken = "";

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        super.onEvent(context, event, extras);
    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        super.onToken(context, token, extras);
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        IMNotification.notify(context, "hello", "onPushMsg");
        return true;
    }

    @Override
    public void onPushMsg(Context context, byte[] msg, String token) {
        IMNotification.notify(context, "hello 2", "onPushMsg 2");
    }

    @Override
    public void onPushState(Context context, boolean pushState) {
        super.onPushState(context, pushState);
    }

    @Override
    public void onToken(Context context, String token) {
        super.onToken(context, token);
        // Pairing the token with AppConfig.HWPushBusID keeps it distinct from the MiPush
        // registration ID, which is saved the same way under MIPushBusID.
        TIMOfflinePushToken timOfflinePushToken = new TIMOfflinePushToken(AppConfig.HWPushBusID, token);
        IMManager.getInstance().saveOfflinePushToken(timOfflinePushToken);
    }
}
