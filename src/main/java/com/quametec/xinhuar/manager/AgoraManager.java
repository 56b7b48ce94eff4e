/*
 * Creates the Agora RtcEngine with the app id from string resources, registers this object as its
 * event handler and sets the communication channel profile.
 */
package com.quametec.xinhuar.manager;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.utils.Utils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

//声网视频服务
public class AgoraManager extends IRtcEngineEventHandler {
    private RtcEngine mRtcEngine;

    public void initEngine() {
        // If create throws, the exception is swallowed and mRtcEngine keeps its previous value,
        // null on a first call.
        try {
            mRtcEngine = RtcEngine.create(Utils.getRootContext(), Utils.getString(R.string.agora_app_id), this);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
        } catch (Exception e) {
        }
    }
}
