// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMOfflinePushListener: receives offline push notifications.
package com.tencent.imsdk;

public interface TIMOfflinePushListener {
    void handleNotification(TIMOfflinePushNotification notification);
}
