// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMOfflinePushToken: a vendor push business id and token (the token is kept).
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    final String token;

    public TIMOfflinePushToken(long busiId, String token) {
        this.token = token;
    }
}
