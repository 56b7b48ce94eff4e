// Stand-in for Tencent IM SDK 3.x com.tencent.imsdk.TIMMessageListener: new incoming messages.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    /** true stops the message from reaching the listeners added after this one */
    boolean onNewMessages(List<TIMMessage> msgs);
}
