/*
 * Runs one-to-one video calls by pairing call signalling over IM peer conversations with an Agora
 * RTC channel, as a lazily created singleton that holds the single current call. Outgoing calls
 * start in callUser and continue in createRoom. Incoming CALLING messages reach onNewMessage, and
 * the callee then calls videoCallAccept and joinRoom with the channel name the caller sends. The
 * shared mRoomStatus, mSNID and mPeerConversation fields decide which messages and calls take
 * effect. RTC engine callbacks and Timer timeouts both become Handler messages, so their handling
 * runs on the handler's looper thread, and outcomes go to one OnRoomStatusCallback.
 */
package com.quametec.xinhuar.manager.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.videocall.VideoCallInActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.im.IMMessage;
import com.quametec.xinhuar.manager.im.IMMessageVideoCallData;
import com.quametec.xinhuar.manager.im.IMMessageVideoCallJoinRoomData;
import com.quametec.xinhuar.manager.im.IMMessageVideoCallingData;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.manager.im.IMUserProfile;
import com.quametec.xinhuar.manager.im.IMUserProfileManager;
import com.quametec.xinhuar.utils.Utils;

import io.agora.rtc.Constants;
import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class VideoRoomManager extends IRtcEngineEventHandler implements IMPeerConversation.OnMessageCallback {

    private static final String TAG = "VideoRoomManager";

    /**
     * Builds the manager on first use and returns the same object afterwards. If construction
     * throws, instance stays null and the next call tries again.
     */
    public static VideoRoomManager getInstance() {
        if (instance == null) {
            instance = new VideoRoomManager();
        }
        return instance;
    }

    private static VideoRoomManager instance;

    /**
     * Sets up the one RtcEngine used for every call: communication profile, video on, and a
     * 360x640 fixed-portrait encoder at 15 fps with bitrate 400. The Handler created here needs a
     * Looper on the calling thread; any failure is logged and rethrown as a RuntimeException.
     */
    private VideoRoomManager() {
        try {
            mRtcEngine = RtcEngine.create(Utils.getRootContext(), Utils.getString(R.string.agora_app_id), this);
            mRtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
            mRtcEngine.enableVideo();
            VideoEncoderConfiguration.ORIENTATION_MODE orientationMode = VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT;
            VideoEncoderConfiguration.VideoDimensions videoDimensions = new VideoEncoderConfiguration.VideoDimensions(360, 640);
            mRtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                    videoDimensions,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    400,
                    orientationMode));
            mTimerHandler = new TimerHandler(this);
            mRoomStatus = RoomStatus.NONE;
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
            throw new RuntimeException("NEED TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
        mRoomStatus = RoomStatus.NONE;
    }

    /**
     * Handler codes for engine events; they are kept apart from the timer codes 1 to 3 because
     * both kinds share TimerHandler's single what field.
     */
    private static final int RTC_EVENT_ROOM_CREATE_SUCCESS = 101;
    private static final int RTC_EVENT_PEER_JOIN_ROOM = 102;
    private static final int RTC_EVENT_PEER_EXIT_ROOM = 103;
    private static final int RTC_EVENT_EXIT_ROOM_SUCCESS = 104;
    private static final int RTC_EVENT_ERROR = 105;

    public enum RoomMode {
        NONE(0),
        INVITE(1),
        RANDOM(2);
        private int mValue;

        RoomMode(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * An overload taking an int, not an override of Object.equals; it compares the stored
         * value.
         */
        public boolean equals(int value) {
            return mValue == value;
        }

        /**
         * Maps 1 to INVITE and 2 to RANDOM; any other value, such as 0 or 7, gives NONE.
         */
        public static RoomMode parseInt(int value) {
            if (INVITE.equals(value)) {
                return INVITE;
            }

            if (RANDOM.equals(value)) {
                return RANDOM;
            }
            return NONE;
        }
    }

    /**
     * The caller moves NONE, CALLING, ROOM_CREATING, ROOM_CREATED; the callee moves NONE,
     * CALLING_IN, ACCEPT, ROOM_CREATING, ROOM_CREATED. Leaving a room ends in ROOM_LEAVE or
     * ROOM_PEER_LEAVE until clear returns it to NONE.
     */
    public enum RoomStatus {
        NONE,                   //初始状态
        CALLING,                //呼叫中
        CALLING_IN,             //呼叫被叫
        ACCEPT,				    //被叫接受
        ROOM_CREATING,          //正在创建房间
        ROOM_CREATED,           //房间已创建
        ROOM_START,             //房间内已有人
        ROOM_LEAVE,			    //退出房间
        ROOM_PEER_LEAVE,        //对方退出房间
    }

    private RtcEngine mRtcEngine;
    /**
     * Set by createRoom or joinRoom, then overwritten with the name the engine reports on join
     * success.
     */
    private String mChannelName;

    /**
     * Sent back in every call message: the caller's own user id from callUser, or the id read from
     * the incoming request on the callee.
     */
    private int mRequestId;
    /**
     * The other party's user id; it forms the channel name and is the uid the remote canvas binds
     * to.
     */
    private int mPeerId;
    /**
     * Serial of the current call. Incoming messages act only when their serial matches, and ending
     * a call from this side sets it to -1, so late messages from that call are ignored.
     */
    private int mSNID;

    /**
     * True once the peer joins the channel; passed to onQuitSuccess with the final state.
     */
    private boolean mRoomIsStarted;

    private TimerHandler mTimerHandler;
    /**
     * Pending one-shot timeout, or null once it fires or is cancelled.
     */
    private Timer mTimer;

    private RoomStatus mRoomStatus;

    private SurfaceView mLocalSurfaceView;
    private SurfaceView mRemoteSurfaceView;

    private RoomMode mRoomMode;

    private IMPeerConversation mPeerConversation;

    private OnRoomStatusCallback onRoomStatusCallback;

    public interface OnRoomStatusCallback {
        void onCallBusy();                      //对方忙
        void onCallRejected();                  //对方拒绝
        void onCallAcceptingTimeout();		    //接受超时
        void onCallAccept();                    //对方接受
        void onCallHandUp();                    //取消呼叫
        void onCallJoinRoom(String channelName);       //房间创建成功，加入房间
        void onRoomCreateSuccess();             //房间创建成功
        void onRoomTimeOut();                   //房间创建超时
        void onPeerQuit();                      //对方已退出
        void onQuitSuccess(RoomStatus status, boolean isStart); //已退出
        void onRoomVideoStart();                    //视频已经开始
    }

    /**
     * Only CALL messages from the peer are handled; messages this device sent are skipped.
     */
    @Override
    public void onNewMessage(IMMessage message) {
        // 3: real-time video call message
        if (message.getMessageType() == IMMessage.CALL && !message.getTimMessage().isSelf()) {
            IMMessageVideoCallData videoCallData = (IMMessageVideoCallData) message.getBaseData();
            if (videoCallData.getCallType() == IMMessageVideoCallData.CallType.CALLING) {
                IMMessageVideoCallingData videoCallingData = (IMMessageVideoCallingData)videoCallData;
                IMUserProfile user = IMUserProfileManager.getInstance().getUserProfile(message.getSenderID());
                // Only an idle manager takes the call: it shows the incoming-call screen and
                // records peer, request id, mode, conversation and serial. In any other state the
                // sender gets a busy reply with its own serial and request id, and the current
                // call is left as is.
                if (mRoomStatus == RoomStatus.NONE) {
                    VideoCallInActivity.startActivity(Utils.getRootContext(),
                        message.getSenderID(), videoCallingData.getRoomMode(),
                        user.getNickname(),
                        user.getAvatar(), videoCallingData.getCallSNID(),
                        videoCallingData.getAccountMoney(),
                        videoCallingData.getAccountType().getValue());
                    mRoomStatus = RoomStatus.CALLING_IN;
                    mPeerId = message.getSenderID();
                    mRequestId = videoCallingData.getRequestId();
                    mRoomMode = videoCallingData.getRoomMode();
                    mPeerConversation = message.getPeerConversation();
                    mRoomIsStarted = false;
                    mSNID = videoCallingData.getCallSNID();
                } else {
                    //返回忙的消息
                    message.getPeerConversation().sendVideoBusy(videoCallingData.getCallSNID(),
                            videoCallingData.getRequestId());
                }
            } else if (videoCallData.getCallType() == IMMessageVideoCallData.CallType.BUSY) {
                // Busy reply to our request: the call ends and any pending timeout is dropped.
                if (mSNID == videoCallData.getCallSNID()) {
                    mRoomStatus = RoomStatus.NONE;
                    stopDelayTimer();
                    if (onRoomStatusCallback != null) {
                        onRoomStatusCallback.onCallBusy();
                    }
                }
            } else if (videoCallData.getCallType() == IMMessageVideoCallData.CallType.REJECTED) {
                if (mSNID == videoCallData.getCallSNID()) {
                    mRoomStatus = RoomStatus.NONE;
                    if (onRoomStatusCallback != null) {
                        onRoomStatusCallback.onCallRejected();
                    }
                }
            } else if (videoCallData.getCallType() == IMMessageVideoCallData.CallType.ACCEPT) {
                // Accept is reported only while still CALLING, and the state stays CALLING so
                // createRoom can follow. An accept for another serial, for example one arriving
                // after this side hung up and set the serial to -1, is answered with a hang-up for
                // that serial.
                if (mSNID == videoCallData.getCallSNID()) {
                    if (mRoomStatus == RoomStatus.CALLING) {
                        if (onRoomStatusCallback != null) {
                            onRoomStatusCallback.onCallAccept();
                        }
                    }
                } else {
                    //SNID不一致，发起挂断的消息
                    message.getPeerConversation().sendVideoHandUp(videoCallData.getCallSNID(),
                            videoCallData.getRequestId());
                }
            } else if (videoCallData.getCallType() == IMMessageVideoCallData.CallType.HAND_UP) {
                // Peer hung up this call: back to idle, and any accept or join timeout is
                // cancelled.
                if (mSNID == videoCallData.getCallSNID()) {
                    mRoomStatus = RoomStatus.NONE;
                    stopDelayTimer();
                    if (onRoomStatusCallback != null) {
                        onRoomStatusCallback.onCallHandUp();
                    }
                }
            } else if (videoCallData.getCallType() == IMMessageVideoCallData.CallType.JOIN_ROOM) {
                // Hands the peer's channel name to the listener; joinRoom takes that name and
                // needs the ACCEPT state set by videoCallAccept.
                if (mSNID == videoCallData.getCallSNID()) {
                    if (onRoomStatusCallback != null) {
                        onRoomStatusCallback.onCallJoinRoom(((IMMessageVideoCallJoinRoomData)videoCallData).getChannelName());
                    }
                }
            }
        }
    }

    @Override
    public void onMessageRefresh() {

    }

    @Override
    public void onUnreadMessageCount(int count) {

    }

    public void onVideoCallMessage(IMMessage message) {
    }

    /**
     * Returns -1 without sending anything when a call is in progress, otherwise the new random
     * serial. The state becomes CALLING before the request goes out, and an existing conversation
     * with the peer is reused.
     */
    public int callUser(int peerId, RoomMode mode) {
        if (mRoomStatus != RoomStatus.NONE) {
            Log.e(TAG, "callUser: room status is busy!");
            return -1;
        }

        mRoomMode = mode;
        mRoomIsStarted = false;

        mPeerId = peerId;
        mRequestId = AccountManager.getInstance().getUserID();

        mRoomStatus = RoomStatus.CALLING;

        if (IMConversationManager.getInstance().hasPeerConversation(mPeerId)) {
            mPeerConversation = IMConversationManager.getInstance().getConversation(peerId);
        } else {
            mPeerConversation = IMConversationManager.getInstance().createConversation(peerId);
        }

        mSNID = Utils.random();
        mPeerConversation.sendVideoRequest(mSNID, AccountManager.getInstance().getUserID(), mode);
        return mSNID;
    }

    /**
     * After sending accept, waits for the caller's join-room message; if joinRoom has not replaced
     * the timer within 10 * 1000 = 10000 ms, the handler calls videoCallAcceptCancel.
     */
    public void videoCallAccept() {

        if (mRoomStatus == RoomStatus.CALLING_IN) {
            mPeerConversation.sendVideoAccept(mSNID, mRequestId);
            mRoomStatus = RoomStatus.ACCEPT;
            startDelayTimer(VIDEO_CALL_ACCEPTING_TIME_OUT, 10 * 1000);
        }
    }

    /**
     * Acts only while still in ACCEPT, so a call that already reached joinRoom is untouched. It
     * sends a hang-up, drops the serial and conversation, and reports an accepting timeout.
     */
    public void videoCallAcceptCancel() {
        if (mRoomStatus == RoomStatus.ACCEPT) {
            mPeerConversation.sendVideoHandUp(mSNID, mRequestId);
            mSNID = -1;
            mRoomStatus = RoomStatus.NONE;
            mPeerConversation = null;

            if (onRoomStatusCallback != null) {
                onRoomStatusCallback.onCallAcceptingTimeout();
            }
        }
    }

    /**
     * Declines an incoming call that has not been accepted; no listener callback fires here.
     */
    public void videoCallReject() {
        if (mRoomStatus == RoomStatus.CALLING_IN) {
            mPeerConversation.sendVideoRejected(mSNID, mRequestId);
            mSNID = -1;
            mRoomStatus = RoomStatus.NONE;
            mPeerConversation = null;
        }
    }

    /**
     * Cancels our outgoing call before the peer accepts.
     */
    public void videoCallHandUp() {
        if (mRoomStatus == RoomStatus.CALLING) {
            mPeerConversation.sendVideoHandUp(mSNID, mRequestId);
            mSNID = -1;
            mRoomStatus = RoomStatus.NONE;
            mPeerConversation = null;
        }
    }

    /**
     * While the join is still in progress only the state changes; when the join then succeeds,
     * onJoinChannelSuccessThreadSafe sees ROOM_LEAVE and leaves then. Once joined it leaves at
     * once, and onLeaveChannel later reports and clears. Other states are ignored.
     */
    public void videoCallHandUpInRoom() {
        if (mRoomStatus == RoomStatus.ROOM_CREATING) {
            mRoomStatus = RoomStatus.ROOM_LEAVE;
        } else if (mRoomStatus == RoomStatus.ROOM_CREATED
                || mRoomStatus == RoomStatus.ROOM_START) {
            mRtcEngine.leaveChannel();
            mRoomStatus = RoomStatus.ROOM_LEAVE;
        }
    }

    public void setmRoomStatus(RoomStatus mRoomStatus) {
        this.mRoomStatus = mRoomStatus;
    }

    public RoomStatus getRoomStatus() {
        return mRoomStatus;
    }

    public void setRoomStatus(RoomStatus status) {
        this.mRoomStatus = status;
    }

    public void setOnRoomStatusCallback(OnRoomStatusCallback onRoomStatusCallback) {
        this.onRoomStatusCallback = onRoomStatusCallback;
    }

    public SurfaceView getLocalSurfaceView() {
        return mLocalSurfaceView;
    }

    public SurfaceView getRemoteSurfaceView() {
        return mRemoteSurfaceView;
    }

    public void cameraOpen(boolean open) {

    }

    /**
     * setZOrderMediaOverlay lets the preview sit above the remote surface. Uid 0 in the canvas
     * selects the local stream, and hidden mode fills the view by cropping.
     */
    public void setupLocalView(Context context, FrameLayout framelayout) {
        mLocalSurfaceView = RtcEngine.CreateRendererView(context);
        mLocalSurfaceView.setZOrderMediaOverlay(true);
        VideoCanvas localCanvas = new VideoCanvas(
                mLocalSurfaceView,
                VideoCanvas.RENDER_MODE_HIDDEN,
                0);
        framelayout.addView(mLocalSurfaceView);
        mRtcEngine.setupLocalVideo(localCanvas);
    }

    /**
     * Binding to mPeerId works because each side joins the channel with its own user id as the RTC
     * uid.
     */
    public void setupRemoteView(Context context, int uid, FrameLayout framelayout) {
        mRemoteSurfaceView = RtcEngine.CreateRendererView(context);
        mRemoteSurfaceView.setTag(uid);
        framelayout.addView(mRemoteSurfaceView);
        VideoCanvas remoteCanvas = new VideoCanvas(mRemoteSurfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid);
        mRtcEngine.setupRemoteVideo(remoteCanvas);
    }

    /**
     * Caller side after the peer accepts. The channel is named from both ids, e.g. user 12 calling
     * 34 gives ch:12to34; the peer is told the name and an 8 * 1000 = 8000 ms join timeout starts.
     * Views must be bound separately, e.g. with bindView.
     */
    public boolean createRoom() {
        if (mRoomStatus != RoomStatus.CALLING) {
            Log.e(TAG, "createRoom: 重复创建房间!");
            return false;
        }
        mRoomStatus = RoomStatus.ROOM_CREATING;
        mChannelName = new StringBuffer().append("ch:")
                .append(AccountManager.getInstance().getUserID())
                .append("to")
                .append(mPeerId)
                .toString();
        mRtcEngine.enableVideo();
        mRtcEngine.joinChannel(null, mChannelName, "", AccountManager.getInstance().getUserID());
        mPeerConversation.sendVideoJoinRoom(mSNID, mChannelName, mRequestId);
        startDelayTimer(VIDEO_CALL_JOIN_ROOM_TIME_OUT, 8 * 1000);
        return true;
    }

    /**
     * Attaches both render views without touching the state.
     */
    public void bindView(Context context, FrameLayout framelayout, FrameLayout remoteLayout) {
        setupLocalView(context, framelayout);
        setupRemoteView(context, mPeerId, remoteLayout);
    }

    public boolean createRoom(Context context, FrameLayout framelayout, FrameLayout remoteLayout) {
        if (mRoomStatus != RoomStatus.CALLING) {
            Log.e(TAG, "createRoom: 重复创建房间!");
            return false;
        }
        mRoomStatus = RoomStatus.ROOM_CREATING;
        setupLocalView(context, framelayout);
        setupRemoteView(context, mPeerId, remoteLayout);
        mChannelName = new StringBuffer().append("ch:")
            .append(AccountManager.getInstance().getUserID())
            .append("to")
            .append(mPeerId)
            .toString();
        mRtcEngine.enableVideo();
        mRtcEngine.joinChannel(null, mChannelName, "", AccountManager.getInstance().getUserID());
        mPeerConversation.sendVideoJoinRoom(mSNID, mChannelName, mRequestId);
        startDelayTimer(VIDEO_CALL_JOIN_ROOM_TIME_OUT, 8 * 1000);
        return true;
    }

    /**
     * Callee side, once per accepted call. It joins the caller's channel, binds both views, sends
     * its own join-room message and starts the 8000 ms join timeout, which also cancels the accept
     * timeout.
     */
    public boolean joinRoom(Context context, String channelName, FrameLayout framelayout, FrameLayout remoteLayout) {
        if (mRoomStatus != RoomStatus.ACCEPT) {
            Log.e(TAG, "joinRoom: 重复创建房间!");
            return false;
        }
        mChannelName = channelName;
        mRoomStatus = RoomStatus.ROOM_CREATING;
        setupLocalView(context, framelayout);
        setupRemoteView(context, mPeerId, remoteLayout);
        mRtcEngine.enableVideo();
        mRtcEngine.joinChannel(null, mChannelName, "", AccountManager.getInstance().getUserID());
        mPeerConversation.sendVideoJoinRoom(mSNID, mChannelName, mRequestId);
        startDelayTimer(VIDEO_CALL_JOIN_ROOM_TIME_OUT, 8 * 1000);
        return true;
    }

    public void switchCamera() {
         mRtcEngine.switchCamera();
    }

    /**
     * Resets per-room state after leaving; the serial, peer id and conversation are kept.
     */
    public void clear() {
        mLocalSurfaceView = null;
        mRemoteSurfaceView = null;
        mRoomStatus = RoomStatus.NONE;
        mRoomIsStarted = false;
        mRtcEngine.setupLocalVideo(null);
        mRtcEngine.setupRemoteVideo(null);
        stopDelayTimer();
    }

    private static final int USER_OFFLINE_TIME_OUT = 1;
    private static final int VIDEO_CALL_ACCEPTING_TIME_OUT = 2;
    private static final int VIDEO_CALL_JOIN_ROOM_TIME_OUT = 3;

    /**
     * A join completing while ROOM_CREATING moves to ROOM_CREATED. If the user hung up during the
     * join, the state is ROOM_LEAVE and the channel is left now. Other states ignore the event.
     */
    private void onJoinChannelSuccessThreadSafe(String channel, int uid, int elapsed) {
        if (mRoomStatus == RoomStatus.ROOM_CREATING) {//房间创建成功，向用户发送消息
            mRoomStatus = RoomStatus.ROOM_CREATED;
            Log.d(TAG, "onJoinChannelSuccess: " + channel);
            mChannelName = channel;
            if (onRoomStatusCallback != null) {
                onRoomStatusCallback.onRoomCreateSuccess();
            }
        } else if (mRoomStatus == RoomStatus.ROOM_LEAVE) {
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * Copies the arguments into a Bundle and posts them, so the state change happens in
     * onJoinChannelSuccessThreadSafe on the handler thread.
     */
    @Override
    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
        super.onJoinChannelSuccess(channel, uid, elapsed);
        Message msg = new Message();
        msg.what = RTC_EVENT_ROOM_CREATE_SUCCESS;
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        bundle.putInt("uid", uid);
        bundle.putInt("elapsed", elapsed);
        msg.setData(bundle);
        mTimerHandler.sendMessage(msg);
    }

    /**
     * Last step of every leave: cancels any timeout, reports the final state and whether video
     * started, then clears.
     */
    private void onLeaveChannelThreadSafe() {
        stopDelayTimer();
        dispatchLeaveSuccess();
    }

    @Override
    public void onLeaveChannel(RtcStats stats) {
        super.onLeaveChannel(stats);
        Message msg = new Message();
        msg.what = RTC_EVENT_EXIT_ROOM_SUCCESS;
        mTimerHandler.sendMessage(msg);
    }

    public void onErrorThreadSafe(int err) {
        Log.e(TAG, "onError: " + err);
    }

    @Override
    public void onError(int err) {
        super.onError(err);
        Message msg = new Message();
        msg.what = RTC_EVENT_ERROR;
        Bundle bundle = new Bundle();
        bundle.putInt("err", err);
        msg.setData(bundle);
        mTimerHandler.sendMessage(msg);
    }

    /**
     * Peer has joined, so the join timeout stops and the call counts as started.
     */
    public void onUserJoinedThreadSafe(int uid, int elapsed) {
        Log.d(TAG, "onUserJoined: " + uid);
        stopDelayTimer();
        onRoomStatusCallback.onRoomVideoStart();
        mRoomIsStarted = true;
    }

    @Override
    public void onUserJoined(int uid, int elapsed) {
        super.onUserJoined(uid, elapsed);
        Message msg = new Message();
        msg.what = RTC_EVENT_PEER_JOIN_ROOM;
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("elapsed", elapsed);
        msg.setData(bundle);
        mTimerHandler.sendMessage(msg);
    }

    /**
     * Quit and dropped are handled alike; any other reason code is ignored.
     */
    public void onUserOfflineThreadSafe(int uid, int reason) {
        if (reason == Constants.USER_OFFLINE_QUIT) {
            dispatchUserQuit();
        } else if (reason == Constants.USER_OFFLINE_DROPPED) {
            dispatchUserQuit();
        }
    }

    @Override
    public void onUserOffline(int uid, int reason) {
        super.onUserOffline(uid, reason);
        Message msg = new Message();
        msg.what = RTC_EVENT_PEER_EXIT_ROOM;
        Bundle bundle = new Bundle();
        bundle.putInt("uid", uid);
        bundle.putInt("reason", reason);
        msg.setData(bundle);
        mTimerHandler.sendMessage(msg);
    }

    /**
     * Fires when the peer is still absent after 8000 ms. The state is left as is, so the later
     * onQuitSuccess reports ROOM_CREATING or ROOM_CREATED with started false.
     */
    private void joinRoomTimeOut() {
        if (mRoomStatus == RoomStatus.ROOM_CREATED || mRoomStatus == RoomStatus.ROOM_CREATING) {//加入房间超时
            if (onRoomStatusCallback != null) {
                onRoomStatusCallback.onRoomTimeOut();
            }
            mRtcEngine.leaveChannel();
        }
    }

    /**
     * The state becomes ROOM_PEER_LEAVE before leaving, so the later onQuitSuccess reports it;
     * onPeerQuit fires at once.
     */
    private void dispatchUserQuit() {
        stopDelayTimer();
        mRoomStatus = RoomStatus.ROOM_PEER_LEAVE;
        mRtcEngine.leaveChannel();
        if (onRoomStatusCallback != null) {
            onRoomStatusCallback.onPeerQuit();
        }
    }

    protected void dispatchLeaveSuccess() {
        onRoomStatusCallback.onQuitSuccess(mRoomStatus, mRoomIsStarted);
        clear();
    }

    /**
     * Runs posted timer and engine events on the looper of the thread that built the manager,
     * holding the manager through a WeakReference.
     */
    private class TimerHandler extends Handler {
        WeakReference<VideoRoomManager> mRoomManager;

        public TimerHandler(VideoRoomManager manager) {
            mRoomManager = new WeakReference<>(manager);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == USER_OFFLINE_TIME_OUT) {
                if (mRoomManager.get() != null) {
                    mRoomManager.get().dispatchUserQuit();
                }
            } else if (msg.what == VIDEO_CALL_ACCEPTING_TIME_OUT) {
                if (mRoomManager.get() != null) {
                    mRoomManager.get().videoCallAcceptCancel();
                }
            } else if (msg.what == VIDEO_CALL_JOIN_ROOM_TIME_OUT) {//加入房间超时
                if (mRoomManager.get() != null) {
                    mRoomManager.get().joinRoomTimeOut();
                }
            } else if (msg.what == RTC_EVENT_ROOM_CREATE_SUCCESS) {
                if (mRoomManager.get() != null) {//房间创建成功，向用户发送消息
                    Bundle bundle = msg.getData();
                    mRoomManager.get().
                            onJoinChannelSuccessThreadSafe(bundle.getString("channel"), bundle.getInt("uid"), bundle.getInt("elapsed"));
                }
            } else if (msg.what == RTC_EVENT_EXIT_ROOM_SUCCESS) {
                mRoomManager.get().onLeaveChannelThreadSafe();
            } else if (msg.what == RTC_EVENT_ERROR) {
                Bundle bundle = msg.getData();
                mRoomManager.get().onErrorThreadSafe(bundle.getInt("err"));
            } else if (msg.what == RTC_EVENT_PEER_JOIN_ROOM) {
                if (mRoomManager.get() != null) {
                    Bundle bundle = msg.getData();
                    mRoomManager.get().onUserJoinedThreadSafe(bundle.getInt("uid"), bundle.getInt("elapsed"));
                }
            } else if (msg.what == RTC_EVENT_PEER_EXIT_ROOM) {
                Bundle bundle = msg.getData();
                mRoomManager.get().onUserOfflineThreadSafe(bundle.getInt("uid"), bundle.getInt("reason"));
            }
        }
    }

    /**
     * Cancels any pending timeout, then schedules a one-shot task on a new Timer thread that posts
     * id after time milliseconds, so at most one timeout is pending.
     */
    private void startDelayTimer(final int id, int time) {
        stopDelayTimer();
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = id;
                // The task runs on the Timer's own thread, so it posts to the handler instead of
                // changing state here.
                mTimerHandler.sendMessage(message);
                mTimer = null;
            }
        }, time);
    }

    /**
     * Does nothing when no timer is pending.
     */
    private void stopDelayTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
