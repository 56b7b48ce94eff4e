// Stand-in for Huawei HMSAgent (com.huawei.android.hms.agent.push.handler.GetTokenHandler): the result callback of a request.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
