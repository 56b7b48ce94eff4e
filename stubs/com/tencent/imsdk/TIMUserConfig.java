// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMUserConfig: per-user settings and listeners. The ext
// wrappers copy the config they wrap, so the outermost one handed to TIMManager carries everything.
package com.tencent.imsdk;

public class TIMUserConfig {
    TIMFriendshipSettings friendshipSettings;
    TIMGroupSettings groupSettings;
    TIMConnListener connListener;
    TIMUserStatusListener statusListener;
    /** feature switches of the ext wrappers; only storage (local message history) changes behaviour here */
    protected boolean friendshipStorage, storage = true, readReceipt, groupStorage;

    public TIMUserConfig() {
    }

    protected TIMUserConfig(TIMUserConfig c) {
        friendshipSettings = c.friendshipSettings;
        groupSettings = c.groupSettings;
        connListener = c.connListener;
        statusListener = c.statusListener;
        friendshipStorage = c.friendshipStorage;
        storage = c.storage;
        readReceipt = c.readReceipt;
        groupStorage = c.groupStorage;
    }

    public TIMUserConfig setFriendshipSettings(TIMFriendshipSettings settings) {
        friendshipSettings = settings;
        return this;
    }

    public TIMUserConfig setGroupSettings(TIMGroupSettings settings) {
        groupSettings = settings;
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
