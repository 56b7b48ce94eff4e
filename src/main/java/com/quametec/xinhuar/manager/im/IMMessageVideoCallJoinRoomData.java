/*
 * Call payload built for JOIN_ROOM messages, adding the channel name read from the message data;
 * IMMessage marks these with isSignMsg.
 */
package com.quametec.xinhuar.manager.im;

public class IMMessageVideoCallJoinRoomData extends IMMessageVideoCallData {
    private String mChannelName;

    public IMMessageVideoCallJoinRoomData(CallType callType, int snid, int requestId, String channelName) {
        super(callType, snid, requestId);
        mChannelName = channelName;
    }

    public String getChannelName() {
        return mChannelName;
    }
}
