// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.ext.message.TIMConversationExt: local history, unread
// count and read marks of one conversation (TIMManager's store).
package com.tencent.imsdk.ext.message;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TIMConversationExt {
    private final TIMConversation conv;

    public TIMConversationExt(TIMConversation conv) {
        this.conv = conv;
    }

    private List<TIMMessage> local() {
        List<TIMMessage> l = TIMManager.getInstance().localStore().get(conv.getPeer());
        return l != null ? l : Collections.<TIMMessage>emptyList();
    }

    /** up to count messages older than lastMsg (the newest when it is null), newest first */
    public void getMessage(int count, TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> page = older(count, lastMsg);
        new Handler(Looper.getMainLooper()).post(() -> cb.onSuccess(page));
    }

    /** up to count newest messages, newest first */
    public List<TIMMessage> getLastMsgs(long count) {
        return older((int) count, null);
    }

    private List<TIMMessage> older(int count, TIMMessage last) {
        List<TIMMessage> l = local();
        int end = l.indexOf(last); // -1 when last is null or no longer stored: then it goes by time
        List<TIMMessage> page = new ArrayList<>();
        for (int i = (end < 0 ? l.size() : end) - 1; i >= 0 && page.size() < count; i--) {
            if (end >= 0 || last == null || l.get(i).timestamp() < last.timestamp()) page.add(l.get(i));
        }
        return page;
    }

    public long getUnreadMessageNum() {
        long n = 0;
        for (TIMMessage m : local()) {
            if (!m.read) n++;
        }
        return n;
    }

    /** marks msg and every earlier message read */
    public void setReadMessage(TIMMessage msg, final TIMCallBack cb) {
        List<TIMMessage> l = local();
        for (int i = msg == null ? l.size() - 1 : l.indexOf(msg); i >= 0; i--) l.get(i).read = true;
        TIMManager.getInstance().save();
        new Handler(Looper.getMainLooper()).post(cb::onSuccess);
    }
}
