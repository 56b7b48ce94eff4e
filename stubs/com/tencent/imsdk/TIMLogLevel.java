// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMLogLevel.
package com.tencent.imsdk;

public enum TIMLogLevel {
    DEBUG
}
