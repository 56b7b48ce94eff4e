// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMElemType: the element kinds the IM relay carries.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Sound, Custom
}
