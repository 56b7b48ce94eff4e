// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.ext.message.TIMMessageExt: read state and local removal.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;

import java.util.List;

public class TIMMessageExt {
    private final TIMMessage msg;

    public TIMMessageExt(TIMMessage msg) {
        this.msg = msg;
    }

    public boolean isRead() {
        return msg.read;
    }

    public boolean remove() {
        if (msg.getConversation() == null) return false;
        List<TIMMessage> local = TIMManager.getInstance().localStore().get(msg.getConversation().getPeer());
        if (local == null || !local.remove(msg)) return false;
        TIMManager.getInstance().save();
        return true;
    }
}
