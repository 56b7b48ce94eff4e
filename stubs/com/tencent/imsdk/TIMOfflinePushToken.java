// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMOfflinePushToken: a vendor push business id and token (not kept: no vendor push here).
package com.tencent.imsdk;

public class TIMOfflinePushToken {
    public TIMOfflinePushToken(long busiId, String token) {
    }
}
