// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMOfflinePushSettings: the user's offline push switch.
package com.tencent.imsdk;

public class TIMOfflinePushSettings {
    boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
