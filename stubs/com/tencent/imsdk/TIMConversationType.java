// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMConversationType (only one-to-one chats are used).
package com.tencent.imsdk;

public enum TIMConversationType {
    C2C
}
