// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMMessageOfflinePushSettings: push metadata of a message (no
// vendor push here, so nothing is kept).
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    public void setEnabled(boolean enabled) {
    }

    public void setDescr(String descr) {
    }

    public void setExt(byte[] ext) {
    }

    public void setAndroidSettings(AndroidSettings androidSettings) {
    }

    public static class AndroidSettings {
        public void setNotifyMode(NotifyMode notifyMode) {
        }

        public void setTitle(String title) {
        }
    }

    public enum NotifyMode {
        Custom
    }
}
