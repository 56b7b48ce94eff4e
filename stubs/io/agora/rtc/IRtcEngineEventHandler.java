// Stand-in for the Agora Video SDK 2.x/3.x (io.agora.rtc.IRtcEngineEventHandler): the engine's callbacks the app
// overrides; the engine calls them on its worker thread.
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {
    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onError(int err) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onUserOffline(int uid, int reason) {
    }
}
