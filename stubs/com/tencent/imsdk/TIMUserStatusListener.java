// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMUserStatusListener: forced offline and expired sig.
package com.tencent.imsdk;

public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
