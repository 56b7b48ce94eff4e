// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMMessageOfflinePushSettings: push metadata kept with a message.
package com.tencent.imsdk;

public class TIMMessageOfflinePushSettings {
    boolean enabled;
    String descr;
    byte[] ext;
    AndroidSettings androidSettings;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setAndroidSettings(AndroidSettings androidSettings) {
        this.androidSettings = androidSettings;
    }

    public static class AndroidSettings {
        NotifyMode notifyMode;
        String title;

        public void setNotifyMode(NotifyMode notifyMode) {
            this.notifyMode = notifyMode;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public enum NotifyMode {
        Custom
    }
}
