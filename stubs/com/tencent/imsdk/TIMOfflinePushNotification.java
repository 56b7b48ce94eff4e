// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMOfflinePushNotification: what an offline push shows.
package com.tencent.imsdk;

public class TIMOfflinePushNotification {
    private final String senderNickName;
    private final String title;

    TIMOfflinePushNotification(String senderNickName, String title) {
        this.senderNickName = senderNickName;
        this.title = title;
    }

    public String getSenderNickName() {
        return senderNickName;
    }

    public String getTitle() {
        return title;
    }
}
