// Stand-in for the Agora Video SDK 2.x/3.x (io.agora.rtc.RtcEngine), without media. Joining a channel registers the
// uid in the video-room registry of the app's server (POST {server}rtc/join, rtc/events, rtc/leave; the server
// address is the system property xinhuar.server). While joined, a worker thread polls the channel's events and
// reports the other parties' joins and departures to the event handler, on that worker thread as the real engine
// does. The remaining settings change nothing here.
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class RtcEngine {
    private static final int ERR_JOIN_CHANNEL_REJECTED = -17;
    private static final long POLL_INTERVAL_MS = 300;

    private final IRtcEngineEventHandler mHandler;
    private Session mSession;

    private RtcEngine(IRtcEngineEventHandler handler) {
        mHandler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngine(handler);
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * This call and the encoder, video canvas and camera calls below only return 0 here, while the
     * SDK applies each setting.
     */
    public int setChannelProfile(int profile) {
        return 0;
    }

    public int enableVideo() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        return 0;
    }

    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    /** Returns at once; onJoinChannelSuccess follows once the server has registered the uid. */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        if (mSession != null) {
            return ERR_JOIN_CHANNEL_REJECTED;
        }
        mSession = new Session(channelName, optionalUid);
        mSession.start();
        return 0;
    }

    /** Returns at once; onLeaveChannel follows once the uid is unregistered. */
    public int leaveChannel() {
        if (mSession != null) {
            mSession.leave();
            mSession = null;
        }
        return 0;
    }

    private final class Session extends Thread {
        private final String mChannel;
        private final int mUid;
        private final long mJoinTime = System.nanoTime();
        private boolean mLeft;

        Session(String channel, int uid) {
            super("RtcEngine-worker");
            setDaemon(true);
            mChannel = channel;
            mUid = uid;
        }

        @Override
        public void run() {
            boolean joined = false;
            long after = 0;
            while (!hasLeft()) {
                try {
                    String form = "channel=" + URLEncoder.encode(mChannel, "UTF-8") + "&uid=" + mUid;
                    if (!joined) {
                        joined = post("rtc/join", form).optInt("code", -1) == 0;
                        if (joined) {
                            mHandler.onJoinChannelSuccess(mChannel, mUid, elapsed());
                        }
                    } else {
                        JSONArray events = post("rtc/events", form + "&after=" + after).getJSONArray("events");
                        for (int i = 0; i < events.length() && !hasLeft(); i++) {
                            JSONObject event = events.getJSONObject(i);
                            after = Math.max(after, event.getLong("seq"));
                            if ("joined".equals(event.getString("type"))) {
                                mHandler.onUserJoined(event.getInt("uid"), elapsed());
                            } else if ("offline".equals(event.getString("type"))) {
                                // Every departure is reported as USER_OFFLINE_QUIT here; the SDK
                                // reports USER_OFFLINE_DROPPED when a party times out.
                                mHandler.onUserOffline(event.getInt("uid"), Constants.USER_OFFLINE_QUIT);
                            }
                        }
                    }
                } catch (Exception e) {
                    // server not reachable for now: the next round tries again, as the engine reconnects
                }
                pause();
            }
            if (joined) {
                try {
                    post("rtc/leave", "channel=" + URLEncoder.encode(mChannel, "UTF-8") + "&uid=" + mUid);
                } catch (Exception e) {
                    // the server drops the uid with the channel anyway
                }
            }
            mHandler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        }

        synchronized void leave() {
            mLeft = true;
            notifyAll();
        }

        private synchronized boolean hasLeft() {
            return mLeft;
        }

        private synchronized void pause() {
            try {
                if (!mLeft) {
                    wait(POLL_INTERVAL_MS);
                }
            } catch (InterruptedException e) {
                mLeft = true;
            }
        }

        private int elapsed() {
            return (int) ((System.nanoTime() - mJoinTime) / 1000000);
        }
    }

    private static JSONObject post(String path, String form) throws Exception {
        String server = System.getProperty("xinhuar.server", "http://127.0.0.1:8765/");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try {
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
