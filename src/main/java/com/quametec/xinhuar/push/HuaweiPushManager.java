/*
 * Lazily created singleton that starts the HMS push agent from an Activity. Once the agent's
 * connect callback fires, it requests a push token and enables both pass-through (normal) and
 * notification message delivery. init must be called first, because the token and enable requests
 * are sent only from that callback. All result codes passed to the handlers are ignored, and the
 * token value itself is not read here.
 */
package com.quametec.xinhuar.push;

import android.app.Activity;

import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNormalMsgHandler;
import com.huawei.android.hms.agent.push.handler.EnableReceiveNotifyMsgHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HuaweiPushManager {
    private static HuaweiPushManager instance;


    /**
     * Not synchronized: the null check and the assignment assume all callers are on one thread.
     */
    public static HuaweiPushManager getInstance() {
        if (instance == null) {
            instance = new HuaweiPushManager();
        }
        return instance;
    }

    public void init(Activity activity) {
        HMSAgent.init(activity);
        // onConnect runs the follow-up requests without checking the result code i, so they are
        // sent whatever the connection outcome.
        HMSAgent.connect(activity, new ConnectHandler() {
            @Override
            public void onConnect(int i) {
                getToken();
                setReceiveNormalMsg(true);
                setReceiveNotifyMsg(true);
            }
        });
    }

    private void getToken() {
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int rtnCode) {
            }
        });
    }

    /**
     * Public so other code can switch pass-through message delivery on or off later. The handler
     * discards the result code.
     */
    public void setReceiveNormalMsg(boolean enable) {
        HMSAgent.Push.enableReceiveNormalMsg(enable, new EnableReceiveNormalMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
            }
        });
    }

    private void setReceiveNotifyMsg(boolean enable) {
        HMSAgent.Push.enableReceiveNotifyMsg(enable, new EnableReceiveNotifyMsgHandler() {
            @Override
            public void onResult(int rtnCode) {
            }
        });
    }
}
