// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.ext.group.TIMUserConfigGroupExt: wraps (copies) a TIMUserConfig.
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMUserConfig;

public class TIMUserConfigGroupExt extends TIMUserConfig {
    public TIMUserConfigGroupExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigGroupExt enableGroupStorage(boolean enable) {
        return this;
    }
}
