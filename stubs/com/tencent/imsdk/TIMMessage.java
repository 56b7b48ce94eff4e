// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMMessage: a C2C message, built by the app for sending
// or by TIMManager from an entry of the IM relay's inbox or of the local history, which keeps that form.
package com.tencent.imsdk;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong ids = new AtomicLong();

    final List<TIMElem> elems = new ArrayList<>();
    private final long uniqueId = ids.incrementAndGet();
    String sender = "";
    TIMConversation conversation;
    boolean self;
    /** unix seconds */
    long time;
    long seq;
    /** stand-in internal (read and set by ext.message): the user has read this message */
    public boolean read;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public long getElementCount() {
        return elems.size();
    }

    public String getSender() {
        return sender;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isSelf() {
        return self;
    }

    public long timestamp() {
        return time;
    }

    public long getSeq() {
        return seq;
    }

    public long getMsgUniqueId() {
        return uniqueId;
    }

    /** from the profiles fetched so far; never null */
    public TIMUserProfile getSenderProfile() {
        return TIMFriendshipManager.getInstance().profile(sender);
    }

    public void setOfflinePushSettings(TIMMessageOfflinePushSettings settings) {
    }

    /** {"seq","from","to","time","elems"}, "to" for a sent one only, and "read" in the local history */
    JSONObject toRelay() {
        JSONArray a = new JSONArray();
        for (TIMElem e : elems) a.add(e.toRelay());
        JSONObject o = new JSONObject();
        o.put("seq", seq);
        o.put("from", sender);
        if (self) o.put("to", conversation.getPeer());
        o.put("time", time);
        o.put("elems", a);
        o.put("read", read);
        return o;
    }

    /** {"seq","from","to","time","elems"} of im/inbox or the local history, received or kept by user me */
    static TIMMessage fromRelay(JSONObject o, String me) {
        TIMMessage m = new TIMMessage();
        JSONArray elems = o.getJSONArray("elems");
        for (int i = 0; elems != null && i < elems.size(); i++) {
            TIMElem e = TIMElem.fromRelay(elems.getJSONObject(i));
            if (e != null) m.elems.add(e);
        }
        m.sender = o.getString("from");
        m.self = me.equals(m.sender);
        m.read = m.self || o.getBooleanValue("read");
        m.time = o.getLongValue("time");
        m.seq = o.getLongValue("seq");
        m.conversation = new TIMConversation(TIMConversationType.C2C, m.self ? o.getString("to") : m.sender);
        return m;
    }
}
