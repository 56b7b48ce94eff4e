// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMGroupSettings (the app keeps the defaults).
package com.tencent.imsdk;

public class TIMGroupSettings {
}
