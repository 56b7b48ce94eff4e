/*
 * Runs one outgoing video call from the caller's side as a single shared instance. It holds the
 * callee's profile, starts the call through VideoRoomManager, reacts to that manager's room
 * callbacks, reports talk time to the server through Api, and sends UI updates to a weakly held
 * listener. A typical path is bindData and the view and listener setters, then queryUserData or
 * callOut, then onCallAccept, then onRoomVideoStart with its one-second tick and 30-second punch
 * requests, and last onQuitSuccess, whose settlement can open the end screen. All delays use
 * java.util.Timer threads that post messages to one Handler, so the state changes they trigger run
 * on that Handler's thread. mIsRunning drops late responses, and mIsClosing makes the guarded
 * close callbacks ignore repeats until a delayed close resets it.
 */
package com.quametec.xinhuar.manager.video;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.activity.videocall.VideoCallEndActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONGetUserCallPhoneDataResonse;
import com.quametec.xinhuar.network.json.JSONMatchingRandomResponse;
import com.quametec.xinhuar.network.json.JSONVideoCallBalanceResponse;
import com.quametec.xinhuar.network.json.JSONVideoCallTalkPunchResponse;
import com.quametec.xinhuar.utils.SoundEffectManager;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 说明：视频通话状态管理和用户界面逻辑管理
 */
public class VideoCallOutManager implements  VideoRoomManager.OnRoomStatusCallback{
    // 状态
    public enum RoomStatus {
        NONE,            //无
        QUERY_USER_ING,  //查询主播状态
        CALL_START,      //呼出开始
        VIDEO_START,      //开始通话
        CLOSEING        //通话结束，正在关闭
    }

    /**
     * Read through getRoomStatus. It moves through QUERY_USER_ING, CALL_START, VIDEO_START and
     * CLOSEING during a call, and only the two delayed-close handlers set it back to NONE.
     */
    RoomStatus roomStatus = RoomStatus.NONE;        //当前通话状态
    private VideoRoomManager.RoomMode mRoomMode;    //通话类型
    /**
     * True from queryUserData or callOut until a delayed close clears it. The user-query response,
     * the anchor-match success response and onRoomVideoStart all return early while it is false,
     * so a reply that arrives after closing changes nothing.
     */
    private boolean mIsRunning;                     //运行标记
    /**
     * Set by the first close path and cleared only in the two delayed-close handlers. While it is
     * true, the guarded callbacks and toDelayClose return early, so a second close event does not
     * replay sounds or reschedule the close.
     */
    private boolean mIsClosing;                     //关闭中标记
    /**
     * Single-shot timer used for the 30-second no-answer hint, the 1-second close delay and the
     * settlement result. delayTaskStart cancels any pending task first, so at most one of these
     * messages is pending and the newest request wins.
     */
    private Timer mTimer;                           //临时计时器
    /**
     * Repeating 1-second tick, started in onRoomVideoStart and cancelled by the close paths of a
     * connected call.
     */
    private Timer mEventTimer;                      //事件定时器
    private int peerId;                             //呼叫对方id
    /**
     * Session id returned by VideoRoomManager.callUser. It is sent with the talk start, punch and
     * end requests of the current call.
     */
    private int mSNID;
    /**
     * Seconds counted by the event timer since the video started; reset to 0 in onRoomVideoStart.
     */
    private int mTalkDuration;                      //通话计数器
    /**
     * Ticks since the last punch request. It resets after reaching 30, so one punch goes out per
     * 30 seconds of talk.
     */
    private int mTalkPunch;
    String  nickName;                               //呼叫对方昵称
    String  avatarURL;                              //呼叫对方头像
    String  converURL;                              //呼叫对方封面
    String  videoURL;                               //呼叫对方视频资源
    int     price;                                  //通话费用
    String  wehcat;                                 //呼叫对方微信号
    /**
     * Built together with the instance, so the no-argument Handler constructor binds it to the
     * Looper of the thread that first calls getInstance. That thread must have a Looper, normally
     * the main thread. Timer threads post here, so the UI callbacks they trigger run on that
     * thread.
     */
    private Handler timerHandler = new TimerHandler();
    // 事件定时器
    public static final int TIMER_ID_CALL_OUT_TIME_TO_LONG   = 1; // 呼出超时
    public static final int TIMER_ID_CALL_OUT_PEER_BUSY      = 2; // 对方正忙
    public static final int TIMER_MSG_ID_HAND_UP_DELAY_EFFECT= 3; // 挂断后的效果
    public static final int TIMER_ID_CALL_OUT_ROOM_COMPLETE  = 4;// 通话完成
    /**
     * Kept apart from the single-shot ids because the repeating event timer sends it, and
     * TimerHandler does not clear mTimer for it.
     */
    public static final int TIMER_ID_CALL_TIME_DURATION      = 101;// 通话计时

    /******************************************************************************************/

    //使用单例模式
    private static VideoCallOutManager instance = null;
    /**
     * Creates the shared instance on the first call. Later calls, from any screen, get the same
     * object, including callee fields left over from an earlier call.
     */
    public static VideoCallOutManager getInstance(){
        if(instance == null){
            instance = new VideoCallOutManager();
        }
        return instance;
    }

    /**
     * 绑定路由数据
     * @param roomMode  模式
     * @param peerId    主播信息
     * @param nickName  主播信息
     * @param avatarURL 主播信息
     * @param converURL 主播信息
     * @param videoURL  主播信息
     * @param price     主播信息
     * @param wehcat    主播信息
     */
    public void bindData(VideoRoomManager.RoomMode roomMode, int peerId, String nickName,
                         String avatarURL, String converURL, String videoURL, int price, String wehcat){
        // 绑定路由数据
        mRoomMode = roomMode;
        // Only stores the callee data and the mode; nothing starts here. queryUserData and the
        // anchor switch in onCallBusy may later overwrite some of these fields.
        this.peerId = peerId;
        this.nickName = nickName;
        this.avatarURL = avatarURL;
        this.converURL = converURL;
        this.videoURL = videoURL;
        this.price = price;
        this.wehcat = wehcat;
    }

    /**
     * 查询主播
     * @param peerId
     */
    public void queryUserData(int peerId){
        // 查询对方详情
        this.peerId = peerId;
        // The running flag is set before the request so the response below is accepted. If a
        // delayed close runs before the reply arrives, the flag is cleared and the reply is
        // dropped.
        this.roomStatus = RoomStatus.QUERY_USER_ING;
        mIsRunning = true;
        // On code 0 the video, cover, avatar, price and wehcat fields are refreshed, the UI is
        // told to redraw, and callOut starts the call. nickName keeps the value from bindData.
        Api.getUserCallPhoneStatus(AccountManager.getInstance().getToken(), this.peerId, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                if(!mIsRunning){
                    return;
                }
                JSONGetUserCallPhoneDataResonse json = JSONGetUserCallPhoneDataResonse.parseJSON(s);
                if(json.getCode() == 0){
                    // A missing video struct sets videoURL to null instead of keeping the value
                    // from bindData.
                    if(json.getData().getVideoStruct() != null){
                        videoURL = json.getData().getVideoStruct().getUrl();
                    }else{
                        // 视频资源为空
                        videoURL = null;
                    }
                    converURL = json.getData().getCover();
                    avatarURL = json.getData().getAvatar();
                    price = json.getData().getPrice();
                    wehcat = json.getData().getWechat();
                    if(mCallOutListener != null && mCallOutListener.get() != null){
                        // 更新主播信息
                        mCallOutListener.get().updateAnchorData();
                    }
                    // 开始呼叫
                    callOut();
                    return;
                }
                // Any non-zero code only shows the server message. No call starts, and roomStatus
                // stays QUERY_USER_ING.
                if(mCallOutListener != null && mCallOutListener.get() != null){
                    mCallOutListener.get().showToast(json.getMsg());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A network error only toasts the exception text, and the call is not started.
                if(mCallOutListener != null && mCallOutListener.get() != null){
                    mCallOutListener.get().showToast(e.getMessage());
                }
            }
        });
    }


    /******************************************************************************************/
    //用户界面与逻辑管理
    private WeakReference<Context>                  mContext;
    /**
     * Held weakly so the shared manager does not keep a closed screen alive. Each use checks both
     * the reference and its target for null.
     */
    private WeakReference<VideoCallOutListener>  mCallOutListener;

    /**
     * 设置界面回调接口
     * @param listener
     */
    public void setCallOutListener(VideoCallOutListener listener){
        // Replaces any earlier listener. onTimerCallOutHandUpDelay clears it, so a reopened screen
        // must set it again.
        this.mCallOutListener = new WeakReference<>(listener);
    }

    /**
     * 开始呼叫对方
     */
    public void callOut(){
        // Starts the ringing phase. It sets the status, plays the waiting tone, arms the no-answer
        // timer, registers this object for room callbacks, then asks VideoRoomManager to call
        // peerId in mRoomMode and keeps the returned session id. onCallBusy calls it again after
        // switching anchors.
        mIsRunning = true;
        roomStatus = RoomStatus.CALL_START;
        // 播放等待音效
        SoundEffectManager.getInstance().playVideoCallConnecting();
        // 呼出超时计时
        Message msg = new Message();
        msg.what = TIMER_ID_CALL_OUT_TIME_TO_LONG;
        // 30 * 1000 = 30000 ms. If onCallAccept or a close does not replace it first,
        // onTimerCallOutTimeToLong only shows a hint, and the call keeps going.
        delayTaskStart(msg, 30 * 1000);
        // 设置房间状态回调
        VideoRoomManager.getInstance().setOnRoomStatusCallback(this);
        // 调用呼叫接口
        mSNID = VideoRoomManager.getInstance().callUser(peerId, mRoomMode);
    }

    /**
     * 挂断通话
     */
    public void handUp(){
        // Shows the hang-up hint and onCloseing, swaps the ring for the hang-up sound, tells
        // VideoRoomManager, then hands the 1-second close to toDelayClose. It does not check
        // mIsClosing itself.
        if(mCallOutListener != null && mCallOutListener.get() != null){
            mCallOutListener.get().showHint("挂断通话");
            mCallOutListener.get().onCloseing();
        }
        SoundEffectManager.getInstance().stopVideoCallRing();
        SoundEffectManager.getInstance().playVideoCallHandUp();
        VideoRoomManager.getInstance().videoCallHandUp();
        toDelayClose();
    }

    public void toDelayClose(){
        // Guarded by mIsClosing, so repeated hang-ups schedule the close only once. Because
        // delayTaskStart replaces mTimer, this also drops a pending 30-second timeout.
        if(!mIsClosing){
            mIsClosing = true;
            Message msg = new Message();
            msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
            delayTaskStart(msg, 1000);
        }
    }
    /******************************************************************************************/
    //计时器
    /***************************************************************************************************
     * message: 定时器任务消息
     * delay  : 定时器任务时间，delay毫秒后执行
     **************************************************************************************************/
    private void delayTaskStart(final Message msg, final int delay){
        // Cancelling first keeps only one single-shot task pending. For example, the 30-second
        // timeout armed in callOut is dropped when a hang-up schedules the 1-second close.
        delayTaskStop();
        // A new Timer is created each time because a cancelled java.util.Timer cannot schedule
        // again.
        mTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread; sending the message moves the work onto
                // timerHandler's thread.
                timerHandler.sendMessage(msg);
            }
        };
        mTimer.schedule(task, delay);
    }

    /***************************************************************************************************
     * 停止定时器
     **************************************************************************************************/
    private void delayTaskStop(){
        // Does nothing when no timer is held.
        if(mTimer != null){
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the Handler's Looper thread and dispatches on msg.what, ignoring unknown ids. The
     * single-shot cases null mTimer because their task has already fired, while the repeating
     * duration tick leaves mTimer alone.
     */
    class TimerHandler extends Handler {
        @Override
        public void handleMessage (Message msg) {
            // 通话发起超时，提示对方未接听
            if(msg.what == TIMER_ID_CALL_OUT_TIME_TO_LONG){
                VideoCallOutManager.getInstance().onTimerCallOutTimeToLong();
                mTimer = null;
            }else if(msg.what == TIMER_ID_CALL_TIME_DURATION){
                onTimerCallOutTimeDuration();
            }else if(msg.what == TIMER_MSG_ID_HAND_UP_DELAY_EFFECT){
                onTimerCallOutHandUpDelay();
                mTimer = null;
            }else if(msg.what == TIMER_ID_CALL_OUT_ROOM_COMPLETE){
                mTimer = null;
                // Only the successful settlement puts "duration" in the bundle. The failed-charge
                // and network-error bundles lack it, so Bundle.getInt returns 0 and the end screen
                // gets a duration of 0.
                int duration = msg.getData().getInt("duration");
                onTimerCallOutRoomComplete(duration);
            }
        }
    }
    /******************************************************************************************/
    //   事件回调
    /**
     * 处理界面回调事件
     */
    public interface VideoCallOutListener{
        void updateAnchorData();                // 更新主播信息
        void onCallAccept();                    // 通话已建立
        /**
         * Called by most close paths when closing begins. onClosed comes later from the delayed
         * handlers, after the flags are reset.
         */
        void onCloseing();
        void onClosed();

        void showLoadingDialog(String text);        // 加载提示框刷新
        void hideLoadingDialog();                   // 加载框

        void showHint(String text);                 // 提示文字滚动提示
        void showToast(String text);                // Toast提示
        void showConnectedHint(String text);        // 通话状态文字信息
    }
    /***************************************************************************************************
     * 事件控制
     **************************************************************************************************/
    @Override
    public void onRoomVideoStart(){
        // Ignored unless a call is running, so a room start that arrives after a delayed close
        // does nothing.
        if(!mIsRunning){
            return;
        }
        // 重置通话计数
        mTalkDuration = 0;
        mTalkPunch = 0;
        // The status becomes VIDEO_START before the server replies, and the tick timer at the end
        // starts at once without waiting for the talk-start response.
        roomStatus = RoomStatus.VIDEO_START;
        // The reply decides what happens next. isHangup shows the insufficient-balance hint and
        // ends the call through onConnectedHandupButtonClick, and isLastminute only warns.
        // Non-zero codes are ignored, and no error handler is given.
        Api.videoCallTalkStart(AccountManager.getInstance().getToken(), peerId, mRoomMode,
            mSNID, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONVideoCallTalkPunchResponse json = JSONVideoCallTalkPunchResponse.parseJSON(s);
                if (json.getCode() == 0){
                    // 处理业务逻辑
                    if (json.getData().isHangup()){
                        if(mCallOutListener != null && mCallOutListener.get() != null){
                            mCallOutListener.get().showConnectedHint("余额不足，自动挂断");
                        }
                        onConnectedHandupButtonClick();
                    }else if(json.getData().isLastminute()){
                        if(mCallOutListener != null && mCallOutListener.get() != null){
                            mCallOutListener.get().showConnectedHint("余额不足，即将结束通话，尽快充值，留住小姐姐~");
                        }
                    }
                    // 清除新用户标记
                    int isNew = AccountManager.getInstance().getIsNewbie();
                    // The newbie flag is cleared from 1 to 0 only after a code-0 reply.
                    if(isNew == 1){
                        AccountManager.getInstance().setIsNewbie(0);
                    }
                }
            }
        });
        startEventTimer();
    }
    /**
     * 点击挂断按钮
     */
    public void onConnectedHandupButtonClick(){
        // Ends a connected call. It is guarded by mIsClosing, tells the UI, plays the hang-up
        // sound, asks VideoRoomManager to leave the room and stops the tick. Unlike handUp, it
        // schedules no delayed close and leaves roomStatus unchanged.
        if(mIsClosing){
            return;
        }
        mIsClosing = true;
        if(mCallOutListener != null && mCallOutListener.get() != null){
            // 关闭房间
            mCallOutListener.get().onCloseing();
        }
        SoundEffectManager.getInstance().playVideoCallHandUp();
        VideoRoomManager.getInstance().videoCallHandUpInRoom();
        stopEventTimer();
    }

    /**
     * 接收到房间主动关闭
     */
    @Override
    public void onRoomTimeOut() {
        if(mIsClosing){
            return;
        }
        // 定时器停止
        stopEventTimer();
        // Only stops the tick, marks closing, sets CLOSEING and notifies the UI. No delayed close
        // is scheduled here, so mIsClosing stays true until one of the delayed handlers runs.
        mIsClosing = true;
        roomStatus = RoomStatus.CLOSEING;
        if(mCallOutListener != null && mCallOutListener.get() != null){
            mCallOutListener.get().showConnectedHint("对方已挂断或离线");
            mCallOutListener.get().onCloseing();
        }
    }

    /**
     * 接收到对方忙通知
     */
    @Override
    public void onCallBusy() {
        if(mIsClosing){
            return;
        }
        // 查看房间类型，如果是邀通话，则提示对方忙，否则切换其他主播
        if(mRoomMode == VideoRoomManager.RoomMode.INVITE){
            // In INVITE mode a busy callee ends the call, with the 1-second delayed close. In any
            // other mode the call continues by matching a random anchor and calling again.
            mIsClosing = true;
            if(mCallOutListener != null && mCallOutListener.get() != null){
                mCallOutListener.get().showHint("对方正忙，无法接听您的视频通话");
                mCallOutListener.get().onCloseing();
            }
            roomStatus = RoomStatus.CLOSEING;
            // 关闭事件定时器
            stopEventTimer();
            SoundEffectManager.getInstance().stopVideoCallRing();
            SoundEffectManager.getInstance().playVideoCallHandUp();
            Message msg = new Message();
            msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
            delayTaskStart(msg, 1000);
        }else{
            // 切换其他主播，重新呼出
            if(mCallOutListener != null && mCallOutListener.get() != null){
                // The switch runs while mIsClosing stays false. The 30-second timeout from the
                // earlier callOut stays pending until the new callOut replaces it.
                mCallOutListener.get().showLoadingDialog("正在切换主播");
            }
            Api.matchRandomAnchor(AccountManager.getInstance().getToken(), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    // A reply after a delayed close is dropped, so it does not restart a call on a
                    // closed screen.
                    if(!mIsRunning){
                        return;
                    }
                    if(mCallOutListener != null && mCallOutListener.get() != null){
                        mCallOutListener.get().hideLoadingDialog();
                    }
                    JSONMatchingRandomResponse json = JSONMatchingRandomResponse.parseJSON(s);
                    if(json.getCode() == 0){
                        SoundEffectManager.getInstance().stopVideoCallRing();
                        // 绑定主播信息
                        if(AccountManager.getInstance().isNormalVIP() || AccountManager.getInstance().isSuperVIP()) {
                            // The price is set locally, not from the response: 100 for a normal or
                            // super VIP, 150 otherwise.
                            price = 100;
                        }else{
                            price = 150;
                        }
                        wehcat = json.getData().getWechat();
                        avatarURL = json.getData().getAvatar();
                        converURL = json.getData().getCover();
                        nickName = json.getData().getNickName();
                        peerId = json.getData().getPeerId();
                        // videoURL is cleared first, then set from the first video entry only when
                        // that URL is non-null and non-empty. An empty list or an empty first URL
                        // leaves it null.
                        videoURL = null;
                        if(json.getData().getVideo() != null && json.getData().getVideo().size() > 0){
                            AnchorEditManager.VideoStruct struct = json.getData().getVideo().get(0);
                            if(struct.getUrl() != null && !struct.getUrl().equals("")){
                                videoURL = struct.getUrl();
                            }
                        }
                        // 更新主播信息
                        if(mCallOutListener != null && mCallOutListener.get() != null){
                            // 更新主播信息
                            mCallOutListener.get().updateAnchorData();
                        }
                        // 开始呼叫
                        callOut();
                        return;
                    }
                    // A non-zero code ends the switch. The UI gets the server message and
                    // onCloseing, the tick stops, the sounds change, and the 1-second delayed
                    // close resets the session.
                    if(mCallOutListener != null && mCallOutListener.get() != null){
                        mCallOutListener.get().showConnectedHint(json.getMsg());
                        mCallOutListener.get().showToast("匹配失败,"+json.getMsg());
                        mCallOutListener.get().onCloseing();
                    }
                    stopEventTimer();
                    SoundEffectManager.getInstance().stopVideoCallRing();
                    SoundEffectManager.getInstance().playVideoCallHandUp();
                    Message msg = new Message();
                    msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
                    delayTaskStart(msg, 1000);
                    roomStatus = RoomStatus.CLOSEING;
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // A network failure closes the same way as a non-zero code, using the
                    // exception text as the hint and toast.
                    super.onError(call, response, e);
                    if(mCallOutListener != null && mCallOutListener.get() != null){
                        mCallOutListener.get().hideLoadingDialog();
                        mCallOutListener.get().showConnectedHint(e.getMessage());
                        mCallOutListener.get().showToast("匹配失败,"+e.getMessage());
                        mCallOutListener.get().onCloseing();
                    }
                    SoundEffectManager.getInstance().stopVideoCallRing();
                    SoundEffectManager.getInstance().playVideoCallHandUp();
                    Message msg = new Message();
                    msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
                    roomStatus = RoomStatus.CLOSEING;
                    delayTaskStart(msg, 1000);
                }
            });
        }

    }

    /**
     * 接收到对方挂断通知
     */
    @Override
    public void onCallHandUp() {
        if(mIsClosing){
            return;
        }
        mIsClosing = true;
        if(mCallOutListener != null && mCallOutListener.get() != null){
            mCallOutListener.get().onCloseing();
            mCallOutListener.get().showHint("对方已挂断本次通话");
        }
        SoundEffectManager.getInstance().stopVideoCallRing();
        SoundEffectManager.getInstance().playVideoCallHandUp();
        Message msg = new Message();
        msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
        delayTaskStart(msg, 1000);
        // 停止事件计时器
        stopEventTimer();
    }

    /**
     * 接收到对方接听通知
     */
    @Override
    public void onCallAccept() {
        // Cancels the 30-second no-answer timer before the room is created, so its hint does not
        // appear during the call.
        delayTaskStop();
        // roomStatus stays CALL_START here; it becomes VIDEO_START only when onRoomVideoStart
        // arrives.
        VideoRoomManager.getInstance().createRoom();
        if(mCallOutListener != null && mCallOutListener.get() != null){
            mCallOutListener.get().onCallAccept();
        }
    }

    /**
     * Required by OnRoomStatusCallback; this manager takes no action for it, or for the two
     * callbacks below.
     */
    @Override
    public void onCallAcceptingTimeout() {

    }

    @Override
    public void onRoomCreateSuccess() {

    }

    @Override
    public void onCallJoinRoom(String channelName) {

    }



    /**
     * 绑定渲染视频
     * @param context
     * @param localFrameLayout
     * @param remoteFrameLayout
     */
    public void bindView(Context context, FrameLayout localFrameLayout, FrameLayout remoteFrameLayout){
        // 绑定通话页面视图
        mContext = new WeakReference<>(context);
        // The context is kept weakly so the end screen can be opened later; the video surfaces go
        // to VideoRoomManager.
        VideoRoomManager.getInstance().bindView(context, localFrameLayout, remoteFrameLayout);
    }

    @Override
    public void onCallRejected() {
        // Guarded like the other close callbacks. Unlike onCallHandUp, it does not call the UI's
        // onCloseing, and only shows a hint before the 1-second delayed close.
        if(mIsClosing){
            return;
        }
        mIsClosing = true;
        roomStatus = RoomStatus.CLOSEING;
        // 播放挂断提示音效
        SoundEffectManager.getInstance().stopVideoCallRing();
        SoundEffectManager.getInstance().playVideoCallHandUp();
        if(mCallOutListener != null && mCallOutListener.get() != null){
            // 对方已拒绝
            mCallOutListener.get().showHint("对方已拒绝本次通话");
        }
        Message msg = new Message();
        msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
        delayTaskStart(msg, 1000);
    }

    @Override
    public void onPeerQuit() {
        // Sets mIsClosing without checking it first, so it also runs after another close path has
        // started. It schedules no delayed close and leaves roomStatus unchanged.
        mIsClosing = true;
        stopEventTimer();
        SoundEffectManager.getInstance().playVideoCallHandUp();
        if(mCallOutListener != null && mCallOutListener.get() != null){
            mCallOutListener.get().onCloseing();
            mCallOutListener.get().showConnectedHint("对方已挂断");
        }
    }

    @Override
    public void onQuitSuccess(VideoRoomManager.RoomStatus status, boolean needCall) {
        // Runs after the room is left, and needCall selects settlement. With needCall, the
        // talk-end request is sent and its result (success, failed charge or network error) is
        // delivered 1 second later as a ROOM_COMPLETE message. Otherwise the plain 1-second
        // delayed close is scheduled.
        stopEventTimer();
        if(needCall){
            // 告知后台
            if(mCallOutListener != null && mCallOutListener.get() != null){
                mCallOutListener.get().showConnectedHint("通话已结束");
            }
            if(mCallOutListener != null && mCallOutListener.get() != null){
                mCallOutListener.get().showLoadingDialog("结算中...");
            }
            Api.videoCallTalkEnd(AccountManager.getInstance().getToken(), peerId, mRoomMode,
                    mSNID, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    if(mCallOutListener != null && mCallOutListener.get() != null){
                        mCallOutListener.get().hideLoadingDialog();
                    }
                    JSONVideoCallBalanceResponse json = JSONVideoCallBalanceResponse.parseJSON(s);
                    // On code 0 the local coin balance is updated, and the billed duration travels
                    // in the bundle to onTimerCallOutRoomComplete.
                    if(json.getCode() == 0){
                        // 更新本地余额
                        AccountManager.getInstance().setCoin(json.getData().getCoin());
                        Message message = new Message();
                        message.what = TIMER_ID_CALL_OUT_ROOM_COMPLETE;
                        Bundle bundle = new Bundle();
                        bundle.putInt("duration", json.getData().getDuration());
                        bundle.putInt("code", json.getCode());
                        message.setData(bundle);
                        delayTaskStart(message, 1000);
                    }else{
                        // 扣费失败
                        AccountManager.getInstance().setCoin(json.getData().getCoin());
                        // A non-zero code still updates the local coin from the reply and passes
                        // only msg and code. TimerHandler reads only duration, so this class shows
                        // neither value.
                        Message message = new Message();
                        message.what = TIMER_ID_CALL_OUT_ROOM_COMPLETE;
                        Bundle bundle = new Bundle();
                        bundle.putString("msg", json.getMsg());
                        bundle.putInt("code", json.getCode());
                        message.setData(bundle);
                        delayTaskStart(message, 1000);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    if(mCallOutListener != null && mCallOutListener.get() != null){
                        mCallOutListener.get().hideLoadingDialog();
                    }
                    Message message = new Message();
                    message.what = TIMER_ID_CALL_OUT_ROOM_COMPLETE;
                    Bundle bundle = new Bundle();
                    // -3 marks a network failure in the bundle; like the other codes, TimerHandler
                    // does not read it.
                    bundle.putInt("code", -3);
                    message.setData(bundle);
                    delayTaskStart(message, 1000);
                }
            });
            return;
        }
        // ROOM_LEAVE and every other status take the same steps: an ended hint, onCloseing, then
        // the 1-second delayed close.
        if(status == VideoRoomManager.RoomStatus.ROOM_LEAVE){
            if(mCallOutListener != null && mCallOutListener.get() != null){
                mCallOutListener.get().showConnectedHint("通话已结束");
                mCallOutListener.get().onCloseing();

            }
            Message msg = new Message();
            msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
            delayTaskStart(msg, 1000);
            return;
        }

        if(mCallOutListener != null && mCallOutListener.get() != null){
            mCallOutListener.get().showConnectedHint("通话已结束");
            mCallOutListener.get().onCloseing();

        }
        Message msg = new Message();
        msg.what = TIMER_MSG_ID_HAND_UP_DELAY_EFFECT;
        delayTaskStart(msg, 1000);
    }


    /****************************************************************************************************************/
    // 事件处理

    private void startEventTimer(){
        // Stopping first keeps a single tick timer and restarts the 1-second rhythm from now.
        stopEventTimer();
        mEventTimer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TIMER_ID_CALL_TIME_DURATION;
                timerHandler.sendMessage(msg);
            }
        };
        // The first tick comes after 1000 ms, then one every 1000 ms. Each posts
        // TIMER_ID_CALL_TIME_DURATION to the Handler thread, so the counters change only there.
        mEventTimer.schedule(timerTask, 1000, 1000);
    }

    private void stopEventTimer(){
        if(mEventTimer!=null){
            mEventTimer.cancel();
            mEventTimer = null;
        }
    }

    /**
     * 呼出无响应时间
     */
    public void onTimerCallOutTimeToLong(){
        // Only a hint suggesting another anchor; the call is not ended, and the timer is not
        // re-armed.
        if(mCallOutListener != null && mCallOutListener.get() != null){
            mCallOutListener.get().showHint("对方尚未接听，可能电话不在手边，试试联系其他主播。");
        }
    }

    /**
     * 通话计时
     */
    public void onTimerCallOutTimeDuration(){
        mTalkDuration++;
        mTalkPunch++;
        // For example, ticks 1 to 29 only count, and tick 30 sends a punch and resets to 0, so
        // punches go out at 30, 60 and 90 seconds of talk. The reply is handled like the
        // talk-start reply, but it returns right after an auto hang-up.
        if(mTalkPunch >= 30){
            mTalkPunch = 0;
            // 提交服务器
            Api.videoCallTalkPunch(AccountManager.getInstance().getToken(), peerId, mRoomMode,
                    mSNID, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    JSONVideoCallTalkPunchResponse json = JSONVideoCallTalkPunchResponse.parseJSON(s);
                    if (json.getCode() == 0){
                        // 处理业务逻辑
                        if (json.getData().isHangup()){
                            if(mCallOutListener != null && mCallOutListener.get() != null){
                                mCallOutListener.get().showConnectedHint("余额不足，自动挂断");
                            }
                            onConnectedHandupButtonClick();
                            return;
                        }
                        if(json.getData().isLastminute()){
                            if(mCallOutListener != null && mCallOutListener.get() != null){
                                mCallOutListener.get().showConnectedHint("余额不足，即将结束通话，尽快充值，留住小姐姐~");
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * 关闭淡出事件
     */
    public void onTimerCallOutHandUpDelay(){
        // 清除View绑定
        mIsRunning = false;
        // Final step of the non-settlement close paths. It resets the three state fields so the
        // shared instance can start a new call, then calls onClosed and drops the listener and
        // context, so the next screen must set them again.
        roomStatus = RoomStatus.NONE;
        mIsClosing = false;
        if(mCallOutListener != null && mCallOutListener.get() != null){
            // 回调到界面，触发界面回调
            mCallOutListener.get().onClosed();
            // 界面清除
            mCallOutListener = null;
        }
        // 注意清除正在回调界面的context
        if(mContext != null && mContext.get() != null){
            // Nulled only when its target is still alive. A collected target leaves an empty
            // reference, which the null checks on each use treat the same as none.
            mContext = null;
        }
    }

    public void onTimerCallOutRoomComplete(int duration){
        // Opens the end screen only if the context from bindView is still alive. It passes the
        // current callee data and the settlement duration, which is 0 on failure. State is then
        // reset as in the hang-up close, but the listener reference is kept.
        if(mContext != null && mContext.get() != null){
            VideoCallEndActivity.startActivity(mContext.get(),
                    peerId,
                    nickName,
                    avatarURL,
                    converURL,
                    duration,
                    mRoomMode);
        }
        // 注意清除正在回调界面的context
        mContext = null;
        mIsRunning = false;
        roomStatus =  RoomStatus.NONE;
        mIsClosing = false;
        if(mCallOutListener != null && mCallOutListener.get() != null){
            // 回调到界面，触发界面回调
            mCallOutListener.get().onClosed();
        }
    }



    /**
     * 返回对方信息
     */
    public int getPeerId() {
        return peerId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarURL() {
        return avatarURL;
    }

    public String getConverURL() {
        return converURL;
    }

    public String getVideoURL() {
        return videoURL;
    }

    public int getPrice() {
        return price;
    }

    public String getWehcat() {
        return wehcat;
    }

    public VideoRoomManager.RoomMode getRoomMode() {
        return mRoomMode;
    }

    public RoomStatus getRoomStatus() {
        return roomStatus;
    }

    /**
     * Session id from the latest callOut; after an anchor switch it belongs to the new call.
     */
    public int getSNID() {
        return mSNID;
    }
}
