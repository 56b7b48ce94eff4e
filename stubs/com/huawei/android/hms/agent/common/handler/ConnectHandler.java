// Stand-in for Huawei HMSAgent (com.huawei.android.hms.agent.common.handler.ConnectHandler): the result callback of a request.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
