// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.ext.message.TIMManagerExt: the local conversation list.
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;

import java.util.ArrayList;
import java.util.List;

public class TIMManagerExt {
    private static final TIMManagerExt instance = new TIMManagerExt();

    public static TIMManagerExt getInstance() {
        return instance;
    }

    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        for (String peer : new ArrayList<>(TIMManager.getInstance().localStore().keySet())) {
            // Only C2C conversations are listed here, while the SDK's list also holds group
            // conversations.
            list.add(TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer));
        }
        return list;
    }

    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        if (TIMManager.getInstance().localStore().remove(peer) == null) return false;
        TIMManager.getInstance().save();
        return true;
    }
}
