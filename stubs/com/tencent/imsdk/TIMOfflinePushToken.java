// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMOfflinePushToken: a vendor push business id and token.
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    final long busiId;
    final String token;

    public TIMOfflinePushToken(long busiId, String token) {
        this.busiId = busiId;
        this.token = token;
    }
}
