// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMUserConfig: per-user settings and listeners. The ext
// wrappers copy the config they wrap, so the outermost one handed to TIMManager carries everything.
package com.tencent.imsdk;

public class TIMUserConfig {
    TIMConnListener connListener;
    TIMUserStatusListener statusListener;
    /** local message history (the ext wrappers' other switches change nothing here) */
    protected boolean storage = true;

    public TIMUserConfig() {
    }

    protected TIMUserConfig(TIMUserConfig c) {
        connListener = c.connListener;
        statusListener = c.statusListener;
        storage = c.storage;
    }

    public TIMUserConfig setFriendshipSettings(TIMFriendshipSettings settings) {
        return this;
    }

    public TIMUserConfig setGroupSettings(TIMGroupSettings settings) {
        return this;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connListener = listener;
        return this;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        statusListener = listener;
        return this;
    }
}
