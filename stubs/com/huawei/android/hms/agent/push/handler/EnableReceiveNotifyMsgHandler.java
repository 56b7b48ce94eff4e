// Stand-in for Huawei HMSAgent (com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler): the result callback of a request.
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNotifyMsgHandler {
    void onResult(int rst);
}
