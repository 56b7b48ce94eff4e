// Stand-in for Huawei HMSAgent (com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler): the result callback of a request.
package com.huawei.android.hms.agent.push.handler;

public interface EnableReceiveNormalMsgHandler {
    void onResult(int rst);
}
