/*
 * Runs the receiving side of a video call, from the ringing screen through the connected talk to
 * settlement. startActivity packs the call data into the Intent, and onCreate reads it back, shows
 * only the call-in controls, starts the ring and the accept-button animation, and registers for
 * VideoRoomManager room events. The accept and hang-up buttons drive VideoRoomManager, and its
 * callbacks switch to the connected view, start a one-second ticker that bills every 30 seconds,
 * and on quit request settlement before opening AnchorVideoCallEndActivity. Timer threads only
 * post messages to mTimerHandler, so every UI change runs in handleMessage. The shared mIsClosing
 * flag makes each closing path run at most once.
 */
package com.quametec.xinhuar.activity.videocall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.animator.AniBackgroundFeedOutEffect;
import com.quametec.xinhuar.animator.AniChancedToMeetButtonIcon;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorMathingManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONAnchorVideoCallBalanceResponse;
import com.quametec.xinhuar.network.json.JSONVideoCallTalkPunchResponse;
import com.quametec.xinhuar.types.ActivityStatus;
import com.quametec.xinhuar.utils.CalendarUtils;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.SoundEffectManager;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

public class VideoCallInActivity extends VideoCallingBaseActivity
        implements VideoRoomManager.OnRoomStatusCallback {

    private enum ChargeMoneyStatus {CALL, WECHAT}

    /**
     * Intent extra keys written in startActivity and read back in onCreate, so each key must match
     * on both sides.
     */
    private static final String KEY_USER_ACCOUNT_MONEY = "accountMoney";
    private static final String KEY_USER_ACCOUNT_TYPE = "accountType";
    private static final String KEY_VIDEO_CALL_SNID = "snid";
    private static final String KEY_ROOM_MODE = "roomMode";
    private static final String KEY_CHANNEL_NAME = "channelName";
    /**
     * What-codes for messages posted to mTimerHandler. The base handleMessage sees each message
     * first, so these codes must not collide with the codes it consumes.
     */
    private static final int TIMER_ID_VIDEOCALL_ACCEPTING_TIMEP_OUT = 201;
    private static final int TIMER_ID_VIDEOCALL_AUTO_CLOSE = 202;
    private static final int TIMER_ID_TALK_DURATION = 203;
    private static final int TIMER_ID_TALK_END = 204;

    /**
     * The caller's coin balance, or -1 when the extra is missing. It is replaced by the server's
     * coin value after every talk start or punch response and is shown in mAnchorUserMoneyTxt.
     */
    private int mAccountMoney;

    private AccountManager.AccountType mAccountType;
    protected ChargeMoneyStatus mChargeMoneyStatus;
    protected VideoRoomManager.RoomMode mRooMMode;
    private int mSNID;
    /**
     * One-second ticker created in onRoomVideoStart. It is cancelled and nulled on hang-up, room
     * timeout, peer quit and destroy, which stops both the duration counter and the billing
     * punches.
     */
    private Timer mEventTimer;
    /**
     * Seconds since the last billing punch. It wraps to 0 when it reaches 30.
     */
    private int mTalkPunch;
    private View mCallOutControllerLayout;
    private View mCallInControllerLayout;
    private View mAcceptButton;
    private AniChancedToMeetButtonIcon mAniAcceptIcon;
    private AniBackgroundFeedOutEffect mAniAcceptBackground;
    /**
     * Ensures the accept button sends videoCallAccept at most once.
     */
    private boolean mIsAccepted;
    /**
     * Seconds since video started, formatted by CalendarUtils.duration for mAnchorTimeTxt.
     */
    private int mTalkDuration;
    /**
     * Static, so its value is shared by every instance. It moves REQUESTING (before launch), then
     * CREATE (onCreate), then SHOW (first onResume), then NONE (onDestroy).
     */
    private static ActivityStatus activityStatus;

    /**
     * 跳转到VideoCallInActivity
     *
     * @param roomMode                    聊天模式
     * @param nickname                    昵称
     * @param peerID                      用户id
     * @param SNID                        聊天id
     * @param imageUrl                    头像
     */
    public static void startActivity(Context context, int peerID,
                                     VideoRoomManager.RoomMode roomMode,
                                     String nickname, String imageUrl,
                                     int SNID, int userMoney, int userType) {
        // buildIntent supplies the peer, nickname and avatar extras. The room mode is stored as
        // its int value and turned back into an enum with RoomMode.parseInt in onCreate.
        Intent intent = buildIntent(peerID, nickname, imageUrl);
        intent.setClass(context, VideoCallInActivity.class);
        intent.putExtra(KEY_VIDEO_CALL_SNID, SNID);
        intent.putExtra(KEY_USER_ACCOUNT_MONEY, userMoney);
        intent.putExtra(KEY_USER_ACCOUNT_TYPE, userType);
        intent.putExtra(KEY_ROOM_MODE, roomMode.getValue());
        // NEW_TASK lets this start from a Context that is not an Activity. EXCLUDE_FROM_RECENTS
        // keeps the call screen out of the recent-tasks list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Clears the matching timer queue before the call screen appears. onDestroy rejoins
        // matching if the account has it open.
        AnchorMathingManager.getInstance().clearTimerQueue();
        // Set before startActivity, so the status already reads REQUESTING before onCreate runs
        // and moves it to CREATE.
        activityStatus = ActivityStatus.REQUESTING;
        context.startActivity(intent);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Lets an incoming call appear over the lock screen, wake the display and keep it on while
        // ringing or talking.
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        activityStatus = ActivityStatus.CREATE;
        setClientPageID(ClientStatusUtils.ClientStatus.VIDEO_CALL_RECEIVE);
        setContentView(R.layout.activity_video_call);
        // getHintTextView and the button setup both search inside mCallInControllerLayout, so
        // these lookups have to come before init and the init*Button calls.
        mCallOutControllerLayout = findViewById(R.id.video_call_controller_call_out_layout);
        mCallInControllerLayout = findViewById(R.id.video_call_controller_call_in_layout);
        init();
        mTalkDuration = 0;
        mTalkPunch = 0;
        // Only the call-in controls are shown on the receiving side.
        mCallOutControllerLayout.setVisibility(View.GONE);
        Intent intent = getIntent();
        // Missing extras default to -1, or to 0 for the room mode. These raw ints go straight into
        // parseInt for the account type and room mode.
        mSNID = intent.getIntExtra(KEY_VIDEO_CALL_SNID, -1);
        mAccountMoney = intent.getIntExtra(KEY_USER_ACCOUNT_MONEY, -1);
        mAccountType = AccountManager.AccountType.parseInt(intent.getIntExtra(KEY_USER_ACCOUNT_TYPE, -1));
        mRooMMode = VideoRoomManager.RoomMode.parseInt(intent.getIntExtra(KEY_ROOM_MODE, 0));
        initHandAcceptButton();
        initHandAcceptAnimation();
        initHandUpButton();
        // Registers for room events. onDestroy sets the callback back to null.
        VideoRoomManager.getInstance().setOnRoomStatusCallback(this);
        // Rings from creation onward. The ring is stopped on video start, on hang-up or reject, on
        // timeout and in onDestroy.
        SoundEffectManager.getInstance().playVideoCallRing();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only the first resume after onCreate moves CREATE to SHOW. Any other value is left as it
        // is on later resumes.
        if (activityStatus == ActivityStatus.CREATE) {
            activityStatus = ActivityStatus.SHOW;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityStatus = ActivityStatus.NONE;
        SoundEffectManager.getInstance().stopVideoCallRing();
        VideoRoomManager.getInstance().setOnRoomStatusCallback(null);
        stopHandAcceptAnimcation();
        // Cancelling the ticker here stops tick messages from being posted after the activity is
        // gone.
        if (mEventTimer != null) {
            mEventTimer.cancel();
            mEventTimer = null;
        }
        // Puts the account back into matching after the call screen closes, if matching is open.
        if (AccountManager.getInstance().isOpenMatching()) {
            AnchorMathingManager.getInstance().joinMatching();
        }
    }

    @Override
    protected PLVideoView getVideoView() {
        // Each getter looks its view up by id on every call instead of caching it.
        return findViewById(R.id.video_call_PLVideoView);
    }


    @Override
    protected ImageView getAvatarImageView() {
        return findViewById(R.id.video_call_avatar_icon_image);
    }

    @Override
    protected ImageView getCoverImageView() {
        return findViewById(R.id.video_call_avatar_cover_image);
    }


    @Override
    protected TextView getNicknameTextView() {
        return findViewById(R.id.video_call_nickname_txt);
    }

    @Override
    protected TextView getStatusTextView() {
        return findViewById(R.id.video_call_status_txt);
    }

    @Override
    protected TextView getHintTextView() {
        return mCallInControllerLayout.findViewById(R.id.video_call_in_hint_txt);
    }

    @Override
    protected View getAvatarImageLayout() {
        return findViewById(R.id.video_call_avatar_icon_card);
    }

    @Override
    protected View getCoverImageLayout() {
        return findViewById(R.id.video_call_avatar_cover_card);
    }

    @Override
    protected boolean handleMessage(Message msg) {
        // The base class gets the first chance at each message. Only messages it declines reach
        // the codes below, and unknown codes return false.
        if (super.handleMessage(msg)) {
            return true;
        } else {
            if (msg.what == TIMER_ID_VIDEOCALL_AUTO_CLOSE) {
                finish();
                return true;
            } else if (msg.what == TIMER_ID_TALK_DURATION) {
                // Runs once per second. At the 30th tick mTalkPunch reaches 30, a punch is sent
                // and the counter resets, so punches go out at seconds 30, 60, 90 and so on.
                // onRoomVideoStart has already reported second 0.
                mTalkDuration++;
                mTalkPunch++;
                if (mTalkPunch >= 30) {
                    mTalkPunch = 0;
                    Api.videoCallTalkPunch(AccountManager.getInstance().getToken(),
                            mPeerId, mRooMMode, mSNID, new StringCallback() {
                                @Override
                                public void onSuccess(String data, Call call, Response response) {
                                    JSONVideoCallTalkPunchResponse json =
                                            JSONVideoCallTalkPunchResponse.parseJSON(data);
                                    // Responses with a non-zero code are ignored, and the shown
                                    // balance stays unchanged.
                                    if (json.getCode() == 0) {
                                        // The hang-up flag is checked before the last-minute flag.
                                        // A hang-up goes through the same path as the hang-up
                                        // button, so mIsClosing keeps it to a single hang-up.
                                        if (json.getData().isHangup()) {
                                            showConnectedHint("用户余额不足，自动挂断");
                                            onConnectedHandupButtonClick();
                                        } else if (json.getData().isLastminute()) {
                                            showConnectedHint("用户剩余花瓣儿不足一分钟，请引导他充值");
                                        }
                                        // The balance label is refreshed even when the response
                                        // also triggers a hang-up.
                                        mAccountMoney = json.getData().getCoin();
                                        mAnchorUserMoneyTxt.setText(String.valueOf(mAccountMoney));
                                    }
                                }
                            });
                }
                // The duration label updates on every tick, whether or not a punch was sent.
                mAnchorTimeTxt.setText(CalendarUtils.duration(mTalkDuration));
                return true;
            } else if (msg.what == TIMER_ID_TALK_END) {
                // The bundle is filled in onQuitSuccess. Code 0 carries the bill fields. Any other
                // code, including -2 for a network error, carries only a message, which picks the
                // end-screen overload that shows the error.
                Bundle bundle = msg.getData();
                int code = bundle.getInt("code");
                if (code == 0) {
                    int duration = bundle.getInt("duration");
                    int talk = bundle.getInt("talk");
                    int gift = bundle.getInt("gift");
                    int wechat = bundle.getInt("wechat");
                    int total = bundle.getInt("total");
                    AnchorVideoCallEndActivity.startActivity(
                            this, mPeerId, mNickName, mAvatarURL,
                            duration, talk, gift, wechat, total);
                } else {
                    String msgtip = bundle.getString("msg");
                    AnchorVideoCallEndActivity.startActivity(
                            this, mPeerId, mNickName, mAvatarURL, code, msgtip);
                }
                // Closes the call screen once the end screen has been launched.
                finish();
                return true;
            }
            return false;
        }
    }

    @Override
    protected void onConnectedHandupButtonClick() {
        // The closing flag keeps repeated clicks or billing responses from hanging up twice. The
        // ticker is cancelled first, so no further ticks or punches are posted while leaving the
        // room.
        if (mIsClosing == false) {
            mIsClosing = true;
            if (mEventTimer != null) {
                mEventTimer.cancel();
                mEventTimer = null;
            }
            VideoRoomManager.getInstance().videoCallHandUpInRoom();
        }
    }

    @Override
    public void onCallAccept() {

    }

    @Override
    public void onCallRejected() {

    }

    @Override
    public void onCallBusy() {

    }

    @Override
    public void onChargeMoneyClose() {
        // Closes the screen only when the charge status is CALL. With WECHAT or null, the screen
        // stays open.
        if (mChargeMoneyStatus == ChargeMoneyStatus.CALL) {
            finish();
        }
    }

    @Override
    public void onRoomCreateSuccess() {
        // Rings again when the room is created.
        SoundEffectManager.getInstance().playVideoCallRing();
    }

    @Override
    public void onRoomVideoStart() {
        // Video has started, so the ring stops and the connected hint is cleared. delayTaskStop
        // cancels any pending delayed task, and both counters start from zero before billing
        // begins.
        SoundEffectManager.getInstance().stopVideoCallRing();
        showConnectedHint("");
        //开始计时，开始扣费
        delayTaskStop();
        mTalkPunch = 0;
        mTalkDuration = 0;
        // Tells the server the talk started. The response is handled exactly like a periodic
        // punch: it may hang up, warn about the last minute, and always refreshes the balance when
        // the code is 0.
        Api.videoCallTalkStart(AccountManager.getInstance().getToken(), mPeerId,
                mRooMMode, mSNID, new StringCallback() {
                    @Override
                    public void onSuccess(String data, Call call, Response response) {
                        JSONVideoCallTalkPunchResponse json =
                                JSONVideoCallTalkPunchResponse.parseJSON(data);
                        if (json.getCode() == 0) {
                            if (json.getData().isHangup()) {
                                showConnectedHint("用户余额不足，自动挂断");
                                onConnectedHandupButtonClick();
                            } else if (json.getData().isLastminute()) {
                                showConnectedHint("用户剩余花瓣儿不足一分钟，请引导他充值");
                            }
                            mAccountMoney = json.getData().getCoin();
                            mAnchorUserMoneyTxt.setText(String.valueOf(mAccountMoney));
                        }
                    }
                });
        // First tick after one second, then one every second. Each tick runs on the Timer thread
        // and only posts a message, so all UI work stays in handleMessage.
        mEventTimer = new Timer();
        mEventTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TIMER_ID_TALK_DURATION;
                mTimerHandler.sendMessage(msg);
            }
        }, 1000, 1000);
    }

    @Override
    public void onCallAcceptingTimeout() {
        if (mIsClosing == false) {
            // The call never connected in time. After the hint and hang-up sound, the screen
            // closes with TIMER_ID_VIDEOCALL_AUTO_CLOSE after one second, which leaves time for
            // the hint to be seen.
            showHint("与对方建立链接超时");
            SoundEffectManager.getInstance().stopVideoCallRing();
            SoundEffectManager.getInstance().playVideoCallHandUp();
            mDelayTimer = null;
            Message msg = new Message();
            msg.what = TIMER_ID_VIDEOCALL_AUTO_CLOSE;
            delayTaskStart(msg, 1000);
            // Marked as closing, so later callbacks and button clicks are ignored.
            mIsClosing = true;
        }
    }

    @Override
    public void onCallHandUp() {
        if (mIsClosing == false) {
            // Same closing sequence as the accepting timeout, used when the caller hangs up before
            // the call connects.
            showHint("对方已挂断");
            SoundEffectManager.getInstance().stopVideoCallRing();
            SoundEffectManager.getInstance().playVideoCallHandUp();
            mDelayTimer = null;
            Message msg = new Message();
            msg.what = TIMER_ID_VIDEOCALL_AUTO_CLOSE;
            delayTaskStart(msg, 1000);
            mIsClosing = true;
        }
    }

    @Override
    public void onCallJoinRoom(String channelName) {
        // Swaps the ringing view for the connected view and joins the channel with the local and
        // remote video views. The balance shown is the one passed at launch until the first
        // billing response arrives.
        mConnectedView.setVisibility(View.VISIBLE);
        mCallView.setVisibility(View.INVISIBLE);
        initConnectedView();
        VideoRoomManager.getInstance().joinRoom(this, channelName, mVideoLocalView, mVideoRemoteView);
        showConnectedHint("正在建立视频链接");
        mAnchorUserMoneyTxt.setText(String.valueOf(this.mAccountMoney));
    }

    @Override
    public void onRoomTimeOut() {
        // Stops the ticker and shows a hint. No close is scheduled here.
        if (mIsClosing == false) {
            mIsClosing = true;
            if (mEventTimer != null) {
                mEventTimer.cancel();
                mEventTimer = null;
            }
            showConnectedHint("对方已挂断或离线");
        }
    }

    @Override
    public void onPeerQuit() {
        // Has no mIsClosing check, so it always cancels the ticker and marks the call as closing,
        // even if another path already did.
        if (mEventTimer != null) {
            mEventTimer.cancel();
            mEventTimer = null;
        }
        mIsClosing = true;
        showConnectedHint("对方已挂断");
    }

    @Override
    public void onQuitSuccess(VideoRoomManager.RoomStatus lastRoomStatus, boolean isSettlement) {
        // With settlement, the server is asked to end the talk. Success and error both pack their
        // result into a TIMER_ID_TALK_END message, which is posted after one second so the hint
        // can be read before handleMessage opens the end screen.
        if (isSettlement == true) {
            loadingDialogShow("结算中...");
            Api.videoCallTalkEnd(AccountManager.getInstance().getToken(),
                    mPeerId, mRooMMode, mSNID, new StringCallback() {
                        @Override
                        public void onSuccess(String data, Call call, Response response) {
                            Message msg = new Message();
                            msg.what = TIMER_ID_TALK_END;
                            Bundle bundle = new Bundle();
                            loadingDialogHide();
                            JSONAnchorVideoCallBalanceResponse ret =
                                    JSONAnchorVideoCallBalanceResponse.parseJSON(data);
                            bundle.putInt("code", ret.getCode());
                            if (ret.getCode() == 0) {
                                bundle.putInt("duration", ret.getData().getDuration());
                                bundle.putInt("talk", ret.getData().getBill().getTalk());
                                bundle.putInt("gift", ret.getData().getBill().getGift());
                                bundle.putInt("wechat", ret.getData().getBill().getWechat());
                                bundle.putInt("total", ret.getData().getCoin());
                                // The settled coin total is also written to AccountManager, so
                                // other screens see the new balance.
                                AccountManager.getInstance().setCoin(ret.getData().getCoin());
                            } else {
                                bundle.putString("msg", ret.getMsg());
                            }
                            msg.setData(bundle);
                            msg.what = TIMER_ID_TALK_END;
                            showConnectedHint("通话已结束");
                            delayTaskStart(new TimerTask() {
                                @Override
                                public void run() {
                                    mTimerHandler.sendMessage(msg);
                                }
                            }, 1000);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            loadingDialogHide();
                            Message msg = new Message();
                            msg.what = TIMER_ID_TALK_END;
                            Bundle bundle = new Bundle();
                            // A network failure is reported as code -2 with the exception text,
                            // which sends handleMessage down its error branch.
                            bundle.putInt("code", -2);
                            bundle.putString("msg", e.toString());
                            msg.setData(bundle);
                            showConnectedHint("结算失败");
                            delayTaskStart(new TimerTask() {
                                @Override
                                public void run() {
                                    mTimerHandler.sendMessage(msg);
                                }
                            }, 1000);
                        }
                    });
        } else {
            // Without settlement, both branches show the same hint and close after one second
            // through TIMER_ID_VIDEOCALL_AUTO_CLOSE, without opening the end screen.
            if (lastRoomStatus == VideoRoomManager.RoomStatus.ROOM_LEAVE) {
                showConnectedHint("通话已结束");
                delayTaskStart(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = TIMER_ID_VIDEOCALL_AUTO_CLOSE;
                        mTimerHandler.sendMessage(msg);
                    }
                }, 1000);
            } else {
                showConnectedHint("通话已结束");
                delayTaskStart(new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = TIMER_ID_VIDEOCALL_AUTO_CLOSE;
                        mTimerHandler.sendMessage(msg);
                    }
                }, 1000);
            }
        }
    }


    /**
     * 初始化挂机按钮
     */
    private void initHandUpButton() {
        mCallInControllerLayout.findViewById(R.id.video_call_in_hand_up).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // If the room status is ACCEPT, the click counts as a hang-up. In any
                        // other status it rejects the invitation. In both cases the ring stops,
                        // the hang-up sound plays and the base handUp runs.
                        if (mIsClosing == false) {
                            if (VideoRoomManager.getInstance().getRoomStatus() ==
                                    VideoRoomManager.RoomStatus.ACCEPT) {
                                showHint("您已挂断");
                                VideoRoomManager.getInstance().videoCallHandUp();
                            } else {
                                showHint("您拒绝了本次通话邀请");
                                VideoRoomManager.getInstance().videoCallReject();
                            }
                            SoundEffectManager.getInstance().stopVideoCallRing();
                            SoundEffectManager.getInstance().playVideoCallHandUp();
                            handUp();
                        }

                    }
                }
        );
    }

    /**
     * 初始化接受按钮
     */
    private void initHandAcceptButton() {
        mAcceptButton = mCallInControllerLayout.findViewById(R.id.video_call_in_hand_accept_layout);
        mAcceptButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Ignored once closing has begun. On the first click it hides the button,
                        // sends the accept through VideoRoomManager and stops the animations. The
                        // connected view appears later, in onCallJoinRoom.
                        if (mIsClosing == false) {
                            if (mIsAccepted == false) {
                                mIsAccepted = true;
                                mAcceptButton.setVisibility(View.GONE);
                                VideoRoomManager.getInstance().videoCallAccept();
                                stopHandAcceptAnimcation();
                                showHint("正在为您接通...");
                            }
                        }

                    }
                }
        );
    }

    /**
     * 初始化接受视频通话按钮动画
     */
    private void initHandAcceptAnimation() {
        // Both animations start right away and run until the accept click or onDestroy stops them.
        mAniAcceptIcon = new AniChancedToMeetButtonIcon(
                mCallInControllerLayout.findViewById(R.id.video_call_in_hand_accept_icon),
                30, 0.8f, 1.1f);
        mAniAcceptIcon.start();
        mAniAcceptBackground = new AniBackgroundFeedOutEffect(
                mCallInControllerLayout.findViewById(
                        R.id.video_call_in_hand_accept_background));
        mAniAcceptBackground.start(0);
    }

    /**
     * 停止视频通话按钮动画
     */
    private void stopHandAcceptAnimcation() {
        // Each animation is null-checked and then nulled, so the accept click and onDestroy can
        // both call this without stopping an animation twice.
        if (mAniAcceptIcon != null) {
            mAniAcceptIcon.stop();
            mAniAcceptIcon = null;
        }
        if (mAniAcceptBackground != null) {
            mAniAcceptBackground.stop();
            mAniAcceptBackground = null;
        }
    }
}
