// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt: wraps (copies) a TIMUserConfig.
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigSnsExt extends TIMUserConfig {
    public TIMUserConfigSnsExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigSnsExt enableFriendshipStorage(boolean enable) {
        return this;
    }
}
