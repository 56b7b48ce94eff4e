/*
 * Runs the caller's side of a one-to-one video call, from ringing the peer through the connected
 * call to the end page. startActivity puts the peer and price data into an Intent. onCreate reads
 * them and either queries user data (price -1) or goes straight to onQueryComplete, which checks
 * the coin balance before calling the peer through VideoRoomManager. Room callbacks show a hint,
 * play sounds and post delayed messages that handleMessage turns into finish() or the end page.
 * While video runs, a one-second Timer feeds ticks to handleMessage, which reports to the server
 * every 30 ticks.
 */
package com.quametec.xinhuar.activity.videocall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.manager.im.IMMessage;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.manager.video.VideoCallOutManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONMatchingRandomResponse;
import com.quametec.xinhuar.network.json.JSONVideoCallBalanceResponse;
import com.quametec.xinhuar.network.json.JSONVideoCallTalkPunchResponse;
import com.quametec.xinhuar.network.json.JSONWechatBuyResponse;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.SoundEffectManager;
import com.pili.pldroid.player.widget.PLVideoView;

import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 视频呼出页面
 */

public class VideoCallOutActivity extends VideoCallingBaseActivity implements VideoRoomManager.OnRoomStatusCallback, IMPeerConversation.OnMessageCallback {

    /* 全局静态 */
    public static boolean isRunning = false; //Activity是否正在运行

    /**
     * Short form for callers that know only the peer: it passes price -1, so onCreate queries user
     * data instead of trusting a given price, and cover, video and wechat are null.
     */
    public static void startActivity(Context context, VideoRoomManager.RoomMode roomMode, int peerId, String nickname, String avatar) {
        startActivity(context, roomMode, peerId, nickname, avatar, null, -1, null, null);
    }

    /**
     * The base class buildIntent carries the peer fields; this method adds the price, the room
     * mode as its int value and the anchor's wechat, which onCreate reads back with the same keys.
     */
    public static void startActivity(Context context, VideoRoomManager.RoomMode roomMode, int peerId, String nickname, String avatar, String cover, int price, String video, String wechat) {
        Intent intent = buildIntent(peerId, nickname, avatar, cover, video);
        intent.setClass(context, VideoCallOutActivity.class);

        intent.putExtra(KEY_USER_PRICE, price);
        intent.putExtra(KEY_ROOM_MODE, roomMode.getValue());
        intent.putExtra(KEY_ANCHOR_WECHAT, wechat);

        // isRunning turns true as soon as the launch is requested, before onCreate runs, and only
        // onDestroy sets it back to false.
        isRunning = true;

        context.startActivity(intent);
    }

    //信息键
    private static final String KEY_USER_PRICE = "price";
    /**
     * These keys must match the getIntExtra and getStringExtra calls in onCreate; a missing room
     * mode falls back to 0 and a missing price to -1.
     */
    private static final String KEY_ROOM_MODE = "roomMode";
    private static final String KEY_ANCHOR_WECHAT = "anchorWechat";

    //计时器ID
    private static final int TIMER_ID_CALL_OUT_TIME_TO_LONG = 101;
    /**
     * Each ID is a Message.what value posted to mTimerHandler and consumed in handleMessage once
     * the base class has declined the message; the delay before most of them is set by
     * delayTaskStart.
     */
    private static final int TIMER_ID_CALL_OUT_PEER_BUSY = 102;
    private static final int TIMER_ID_CALL_OUT_PEER_REJECTED = 103;
    private static final int TIMER_ID_CALL_OUT_PEER_HAND_UP = 104;
    private static final int TIMER_ID_CALL_OUT_ROOM_COMPLETE = 105;
    private static final int TIMER_ID_CALL_TIME_DURATION = 106;

    /* 控件 */
    private View mCallOutControllerLayout; //控制布局
    private View mCallInControllerLayout; //控制布局
    private ImageView mAnchorWechatBuyAvatar;
    private TextView mAnchorWechatBuyButton;
    private View mAnchorWechatBuyCloseButton;
    private View mAnchorWechatBuyLayout;
    private View mAnchorWechatBuyWechatMaskView;
    private TextView mAnchorWechatBuyWechatTextView;
    private TextView mAnchorWechatBuyTipsTextView;
    private View mAnchorWechatView;

    /* 私有数据 */
    private int mTalkDuration;
    /**
     * mTalkPunch counts seconds since the last server punch and wraps to 0 at 30; mTalkDuration
     * counts whole seconds of connected video since onRoomVideoStart.
     */
    private int mTalkPunch;
    private int mDuration;
    private long mStartTime;
    private long mEndTime;
    /**
     * Set while a wechat purchase request is in flight; it blocks both the buy and the close
     * button so only one request can be pending.
     */
    private boolean mIsWechatBuying;
    /**
     * Decides what onChargeMoneyClose does; it is null until onQueryComplete finds the balance too
     * low.
     */
    protected ChargeMoneyStatus mChargeMoneyStatus;
    /**
     * The one-second ticker created by startEventTimer; null whenever no ticker is running.
     */
    private Timer mEventTimer;
    private VideoRoomManager.RoomMode mRooMMode;
    /**
     * Returned by callUser and sent with every talk start, punch, end and wechat purchase request,
     * so it must be set before video starts.
     */
    private int mSNID;

    /**
     * CALL marks a charge popup opened because the balance could not cover the call itself, so
     * closing it ends the page; any other state, null included, only hides the popup.
     */
    private enum ChargeMoneyStatus {
        CALL, WECHAT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //窗口设定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); //点亮屏幕
        // FLAG_SHOW_WHEN_LOCKED together with FLAG_TURN_SCREEN_ON lets the page appear over the
        // lock screen with the display woken.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //锁屏时显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮

        setClientPageID(ClientStatusUtils.ClientStatus.VIDEO_CALL_SEND);

        setContentView(R.layout.activity_video_call); //初始化视频通话布局共用UI

        //视频呼出专用控件初始化
        mCallOutControllerLayout = findViewById(R.id.video_call_controller_call_out_layout);
        // Both controller layouts are looked up before init, because getHintTextView searches
        // inside mCallOutControllerLayout.
        mCallInControllerLayout = findViewById(R.id.video_call_controller_call_in_layout);

        init(); //初始化基类

        // The layout is shared with incoming calls, so the incoming controls are hidden here to
        // leave only the hang-up and hint of the outgoing side.
        mCallInControllerLayout.setVisibility(View.GONE); //隐藏呼入布局

        Intent intent = getIntent();
        // -1 means the caller passed no price; the check below then fetches user data first, and
        // onQueryComplete runs only after that query completes.
        mPrice = intent.getIntExtra(KEY_USER_PRICE, -1); //价格
        mRooMMode = VideoRoomManager.RoomMode.parseInt(intent.getIntExtra(KEY_ROOM_MODE, 0)); //房间模式
        mWechat = intent.getStringExtra(KEY_ANCHOR_WECHAT);

        mTalkDuration = 0; //通话时长
        mTalkPunch = 0; //刷新打卡时间
        // A fresh page starts with no purchase pending, so the wechat buy button responds on first
        // tap.
        mIsWechatBuying = false; //未购买微信号状态

        initHandUpButton();

        //查询信息
        if (mPrice == -1)
            queryUserData();
        else
            onQueryComplete();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Clearing the room callback stops VideoRoomManager from calling into this page after it
        // is destroyed.
        VideoRoomManager.getInstance().setOnRoomStatusCallback(null);
        SoundEffectManager.getInstance().stopVideoCallRing();
        // The per-second ticker runs on its own Timer thread and keeps posting to mTimerHandler
        // until cancelled, so it is stopped here.
        stopEventTimer();

        isRunning = false;
    }

    @Override
    public void finish() {
        // Finishing closes this page; onDestroy then resets isRunning and stops the timers.
        super.finish();
    }

    /**
     * Gate before ringing: the call starts only when coins cover one price unit. With 150 coins
     * and price 150 the peer is called; with 149 the charge popup opens instead and closing it
     * ends the page. onCallBusy also calls this again after picking a new anchor, which places a
     * fresh call and replaces mSNID.
     */
    @Override
    protected void onQueryComplete() {
        //检测用户余额
        if (AccountManager.getInstance().getCoin() >= mPrice) {
            super.onQueryComplete();

            //呼叫连接中
            SoundEffectManager.getInstance().playVideoCallConnecting();

            //呼叫超时
            Message message = new Message();
            message.what = TIMER_ID_CALL_OUT_TIME_TO_LONG;
            // After 30000 ms without an answer handleMessage only shows a hint; the call keeps
            // ringing until the user or the peer ends it.
            delayTaskStart(message, 30000);

            //监听房间状态
            VideoRoomManager.getInstance().setOnRoomStatusCallback(this);
            //呼叫对方
            mSNID = VideoRoomManager.getInstance().callUser(mPeerId, mRooMMode);
        } else {
            //金额不足
            moneyChargePopupShow(PopupMoneyView.MoneyFromType.VIDEO_CALL_OUT_NEED_COIN);

            // Marks the popup as opened for the call itself, which makes onChargeMoneyClose finish
            // the page rather than only hide the popup.
            mChargeMoneyStatus = ChargeMoneyStatus.CALL; //重要
        }
    }

    /**
     * These getters give the base class the views of the shared layout; only the hint text is
     * searched inside the outgoing controller layout rather than the whole window.
     */
    @Override
    protected PLVideoView getVideoView() {
        return (PLVideoView) findViewById(R.id.video_call_PLVideoView);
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
        return mCallOutControllerLayout.findViewById(R.id.video_call_out_hint_txt);
    }

    @Override
    protected View getAvatarImageLayout() {
        return findViewById(R.id.video_call_avatar_icon_card);
    }

    @Override
    protected View getCoverImageLayout() {
        return findViewById(R.id.video_call_avatar_cover_card);
    }

    /* 初始化挂断视频通话按钮 */
    private void initHandUpButton() {
        // This is the hang-up used while still ringing; it goes through VideoCallOutManager, while
        // a connected call ends through onConnectedHandupButtonClick.
        mCallOutControllerLayout.findViewById(R.id.video_call_out_hand_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoCallOutManager.getInstance().handUp(); //中止视频呼出
            }
        });
    }

    @Override
    protected void onConnectedHandupButtonClick() {
        // mIsClosing makes this run once, so a second tap or the automatic hang-up after a
        // low-balance punch sends no second leave request.
        if (!mIsClosing) {
            mIsClosing = true;

            SoundEffectManager.getInstance().playVideoCallHandUp(); //播放挂断音效

            VideoRoomManager.getInstance().videoCallHandUpInRoom(); //请求服务器，退房
        }
    }

    /* 信息处理 */
    @Override
    protected boolean handleMessage(Message message) {
        // The base class gets the message first; only when it returns false are this page's IDs
        // checked, and an unknown ID returns false.
        if (!super.handleMessage(message)) {

            if (message.what == TIMER_ID_CALL_OUT_TIME_TO_LONG) {
                // The delayed task has already fired, so the handle is dropped before acting on
                // it.
                mDelayTimer = null; //清空句柄

                showHint("对方尚未接听，可能电话不在手边，试试联系其他主播。");

                return true;
            }

            if (message.what == TIMER_ID_CALL_OUT_PEER_BUSY) {
                mDelayTimer = null; //清空句柄

                // Busy, rejected and hung-up messages all end the page here, one second after
                // their callbacks showed a hint and played the hang-up sound.
                finish();

                return true;
            }

            if (message.what == TIMER_ID_CALL_OUT_PEER_REJECTED) {
                mDelayTimer = null; //清空句柄

                finish();

                return true;
            }

            if (message.what == TIMER_ID_CALL_OUT_PEER_HAND_UP) {
                mDelayTimer = null; //清空句柄

                finish();

                return true;
            }

            if (message.what == TIMER_ID_CALL_OUT_ROOM_COMPLETE) {
                mDelayTimer = null; //清空句柄

                // When settlement failed the bundle has no duration key, so getInt yields 0 and
                // the end page receives 0; the code value put in the bundle is not read here.
                int duration = message.getData().getInt("duration");

                //进入通话结束界面
                VideoCallEndActivity.startActivity(this, mPeerId, mNickName, mAvatarURL, mCoverURL, duration, mRooMMode);

                finish();

                return true;
            }

            // One tick per second from the event timer. With the counter wrapping at 30, punches
            // go out at 30 s, 60 s, 90 s of talk, and so on. A punch reply with hangup set ends
            // the call through the normal hang-up path; lastminute only shows a warning; a
            // non-zero code is ignored.
            if (message.what == TIMER_ID_CALL_TIME_DURATION) {
                mTalkDuration += 1;
                mTalkPunch += 1;

                //每30秒打卡一次
                if (mTalkPunch >= 30) {
                    mTalkPunch = 0;

                    Api.videoCallTalkPunch(AccountManager.getInstance().getToken(), mPeerId, mRooMMode, mSNID, new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            JSONVideoCallTalkPunchResponse jsonResponse = JSONVideoCallTalkPunchResponse.parseJSON(s);

                            if (jsonResponse.getCode() == 0) {
                                if (jsonResponse.getData().isHangup()) {
                                    showConnectedHint("余额不足，自动挂断");

                                    onConnectedHandupButtonClick();
                                } else {
                                    if (jsonResponse.getData().isLastminute())
                                        showConnectedHint("余额不足，即将结束通话，尽快充值，留住小姐姐~");
                                }
                            }
                        }
                    });
                }

                return true;
            }

            return false;
        }

        return true;
    }

    /**
     * Closing the popup ends the page only when it was opened because the balance could not pay
     * for the call; the in-call charge button sets no status and only hides it.
     */
    @Override
    public void onChargeMoneyClose() {
        if (mChargeMoneyStatus == ChargeMoneyStatus.CALL) {
            finish();
        } else {
            moneyChargePopupHide();
        }
    }

    @Override
    public void onRoomVideoStart() {
        // Both counters restart when video actually starts, so the first punch comes 30 seconds
        // after this point and not after the call was accepted.
        mTalkDuration = 0; //清空通话时长
        mTalkPunch = 0; //刷新打卡时间

        showConnectedHint(null);

        // The talk start reply uses the same format as a punch, so a balance that cannot pay hangs
        // up at once. A successful start also clears the newbie flag locally.
        Api.videoCallTalkStart(AccountManager.getInstance().getToken(), mPeerId, mRooMMode, mSNID, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                JSONVideoCallTalkPunchResponse jsonResponse = JSONVideoCallTalkPunchResponse.parseJSON(s);

                if (jsonResponse.getCode() == 0) {
                    if (jsonResponse.getData().isHangup()) {
                        //金额不足
                        showConnectedHint("余额不足，自动挂断");

                        onConnectedHandupButtonClick();
                    } else {
                        if (jsonResponse.getData().isLastminute())
                            showConnectedHint("余额不足，即将结束通话，尽快充值，留住小姐姐~");
                    }

                    //新用户
                    if (AccountManager.getInstance().getIsNewbie() == 1)
                        AccountManager.getInstance().setIsNewbie(0);
                }
            }
        });

        // The ticker starts right after the start request is sent, without waiting for its reply.
        startEventTimer();
    }

    /**
     * Any earlier ticker is cancelled first so only one Timer ever posts ticks; the first tick
     * arrives after 1000 ms and then every 1000 ms.
     */
    private void startEventTimer() {
        stopEventTimer();

        mEventTimer = new Timer();
        mEventTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = TIMER_ID_CALL_TIME_DURATION;
                mTimerHandler.sendMessage(message);
            }
        }, 1000, 1000);
    }

    /**
     * Does nothing when no ticker exists, so the many stop calls in the hang-up paths can overlap.
     */
    private void stopEventTimer() {
        if (mEventTimer != null) {
            mEventTimer.cancel();
            mEventTimer = null;
        }
    }

    @Override
    public void onCallBusy() {
        // A page already closing ignores late busy events so the hint and delayed finish are not
        // scheduled twice.
        if (mIsClosing)
            return;

        // In INVITE mode a busy peer ends the page after one second; every other room mode instead
        // asks the server for another random anchor and calls that one.
        if (mRooMMode == VideoRoomManager.RoomMode.INVITE) {
            mIsClosing = true;

            showHint("对方正忙，无法接听您的视频通话");

            SoundEffectManager.getInstance().stopVideoCallRing();

            SoundEffectManager.getInstance().playVideoCallHandUp(); //播放挂断音效

            delayTaskStart(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = TIMER_ID_CALL_OUT_PEER_BUSY;

                    mTimerHandler.sendMessage(message);
                }
            }, 1000);
        } else {
            //停止计时
            stopEventTimer();
            delayTaskStop();

            // The dialog stays up until the match request returns; both the success and error
            // paths hide it first.
            loadingDialogShow("正在切换主播");

            //重新匹配一个主播
            Api.matchRandomAnchor(AccountManager.getInstance().getToken(), new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    loadingDialogHide();

                    JSONMatchingRandomResponse jsonResponse = JSONMatchingRandomResponse.parseJSON(s);

                    if (jsonResponse.getCode() == 0) {
                        SoundEffectManager.getInstance().stopVideoCallRing();

                        stopEventTimer();

                        // The rematched anchor's price is fixed here: 100 for normal or super VIP
                        // accounts, otherwise 150, so onQueryComplete checks the balance against
                        // that amount.
                        if (AccountManager.getInstance().isNormalVIP() || AccountManager.getInstance().isSuperVIP())
                            mPrice = 100;
                        else
                            mPrice = 150;

                        mWechat = jsonResponse.getData().getWechat();
                        mAvatarURL = jsonResponse.getData().getAvatar();
                        mCoverURL = jsonResponse.getData().getCover();
                        mNickName = jsonResponse.getData().getNickName();
                        // The peer fields are all replaced before onQueryComplete, so the new call
                        // and every later API request use the new anchor's id.
                        mPeerId = jsonResponse.getData().getPeerId();

                        // Cleared first so an anchor with no video does not keep the previous
                        // anchor's video; only the first entry with a non-empty URL is used.
                        mVideoURL = null; //视频

                        if (jsonResponse.getData().getVideo() != null && jsonResponse.getData().getVideo().size() > 0) {
                            AnchorEditManager.VideoStruct videoInfo = jsonResponse.getData().getVideo().get(0);

                            if (videoInfo.getUrl() != null && !videoInfo.getUrl().equals(""))
                                mVideoURL = videoInfo.getUrl();
                        }

                        //重新开始初始化
                        onQueryComplete();
                    } else {
                        // A refused match shows the server message and leaves the page through the
                        // busy message one second later.
                        showConnectedHint(jsonResponse.getMsg());
                        showToast("匹配失败," + jsonResponse.getMsg());

                        SoundEffectManager.getInstance().stopVideoCallRing(); //停止拨打

                        SoundEffectManager.getInstance().playVideoCallHandUp(); //播放挂断音效

                        //退出呼叫
                        delayTaskStart(new TimerTask() {
                            @Override
                            public void run() {
                                Message message = new Message();
                                message.what = TIMER_ID_CALL_OUT_PEER_BUSY;

                                mTimerHandler.sendMessage(message);
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // A failed match request exits the same way as a refused match, using the
                    // exception message in the hint and toast.
                    super.onError(call, response, e);

                    loadingDialogHide();

                    showConnectedHint(e.getMessage());
                    showToast("匹配失败," + e.getMessage());

                    SoundEffectManager.getInstance().stopVideoCallRing(); //停止拨打

                    SoundEffectManager.getInstance().playVideoCallHandUp(); //播放挂断音效

                    //退出呼叫
                    delayTaskStart(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = TIMER_ID_CALL_OUT_PEER_BUSY;

                            mTimerHandler.sendMessage(message);
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    public void onCallAccept() {
        // Accepting swaps the ringing view for the connected view before the room exists; video
        // itself starts later through onRoomVideoStart.
        mConnectedView.setVisibility(View.VISIBLE); //可视化接通布局
        initConnectedView(); //初始化接通布局视频
        mCallView.setVisibility(View.GONE); //隐藏拨打布局

        initConnectedChargeButton();

        initWechatBuyLayout();

        // The room is created with the local and remote views from the connected layout, which
        // initConnectedView set up just before.
        VideoRoomManager.getInstance().createRoom(VideoCallOutActivity.this, mVideoLocalView, mVideoRemoteView); //创建互动直播间

        showConnectedHint("正在建立视频链接");
    }

    private void initConnectedChargeButton() {
        // The in-call charge button opens the popup without setting mChargeMoneyStatus, so closing
        // it normally only hides it.
        View chargeButton = findViewById(R.id.video_call_connected_charge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyChargePopupShow(PopupMoneyView.MoneyFromType.VIDEO_CONNECTING_NEED_COIN);
            }
        });
        chargeButton.setVisibility(View.VISIBLE);
    }

    private void initWechatBuyLayout() {
        mAnchorWechatView = findViewById(R.id.video_call_connected_anchor_wechat);

        // The wechat entry is shown only when a value was passed: an empty string means the anchor
        // has a wechat still locked, a non-empty one means it is already readable.
        if (mWechat != null) {
            mAnchorWechatView.setVisibility(View.VISIBLE);

            mAnchorWechatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The buy panel's views are looked up lazily on first tap and then reused on
                    // every later tap.
                    if (mAnchorWechatBuyLayout == null)
                        initWechatBuyButton();

                    mAnchorWechatBuyLayout.setVisibility(View.VISIBLE);

                    // Picks the button text: a known wechat is shown directly; otherwise a free
                    // view or, for super VIP accounts past their free views, a paid unlock text.
                    // Other accounts keep the layout's default text.
                    if (!mWechat.equals("")) {
                        mAnchorWechatBuyWechatMaskView.setVisibility(View.GONE);
                        mAnchorWechatBuyWechatTextView.setText(mWechat);
                        mAnchorWechatBuyWechatTextView.setVisibility(View.VISIBLE);
                        mAnchorWechatBuyButton.setText("朕知道了");
                    } else {
                        if (AccountManager.getInstance().canWechatView()) {
                            mAnchorWechatBuyButton.setText("免费查看");
                        } else {
                            if (AccountManager.getInstance().isSuperVIP())
                                mAnchorWechatBuyButton.setText("今日查看超过3次，本次需支付8888花瓣儿，解锁对方微信");
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the unlock panel once: it loads the anchor avatar with Glide and wires close and buy.
     * Both ignore taps while a purchase is pending.
     */
    private void initWechatBuyButton() {
        mAnchorWechatBuyLayout = findViewById(R.id.video_call_connected_wechat_unlock_layout);
        mAnchorWechatBuyButton = findViewById(R.id.video_call_connected_wechat_unlock_buy_button);
        mAnchorWechatBuyAvatar = findViewById(R.id.video_call_connected_wechat_unlock_avatar);
        mAnchorWechatBuyCloseButton = findViewById(R.id.video_call_connected_wechat_unlock_close);
        mAnchorWechatBuyWechatMaskView = findViewById(R.id.video_call_connected_wechat_unlock_mask);
        mAnchorWechatBuyWechatTextView = findViewById(R.id.video_call_connected_wechat_unlock_wechat_txt);
        mAnchorWechatBuyTipsTextView = findViewById(R.id.video_call_connected_wechat_unlock_price_txt);

        Glide.with(this).load(mAvatarURL).into(mAnchorWechatBuyAvatar);
        mAnchorWechatBuyCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsWechatBuying)
                    return;

                mAnchorWechatBuyLayout.setVisibility(View.GONE);
            }
        });
        mAnchorWechatBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsWechatBuying)
                    return;

                // With the wechat already known the button only closes the panel. Otherwise a free
                // view sends the request with buyByLady false. A balance below ConfigManager's
                // wechat price opens the charge popup and sends nothing. A balance that covers the
                // price sends a paid request.
                if (mWechat == null || mWechat.equals("")) {
                    int buyMoneyResult = 0;
                    boolean buyByLady = false;

                    if (AccountManager.getInstance().canWechatView()) {
                        buyMoneyResult = 1;
                    } else {
                        if (AccountManager.getInstance().getCoin() < ConfigManager.getInstance().getWechatBuyPrice()) { //不足
                            moneyChargePopupShow(PopupMoneyView.MoneyFromType.BUY_WECHAT);
                        } else {
                            //可购买
                            buyByLady = true;
                            buyMoneyResult = 1;
                        }
                    }

                    // buyMoneyResult stays 0 only in the too-poor case, so exactly one request or
                    // one popup follows each tap.
                    if (buyMoneyResult != 0) {
                        mIsWechatBuying = true;
                        mAnchorWechatBuyButton.setText("支付中");

                        Api.requestBuyWechat(AccountManager.getInstance().getToken(), mPeerId, buyByLady, mSNID, new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                // The pending flag is cleared on success and on error, so a failed
                                // purchase can be retried.
                                mIsWechatBuying = false;

                                JSONWechatBuyResponse jsonResponse = JSONWechatBuyResponse.parseJSON(s);

                                if (jsonResponse.getCode() == 0) {
                                    mWechat = jsonResponse.getData().getWechat();
                                    // The server's coin value replaces the local balance, so a
                                    // paid unlock is reflected without a separate balance query.
                                    AccountManager.getInstance().setCoin(jsonResponse.getData().getCoin());

                                    mAnchorWechatBuyWechatMaskView.setVisibility(View.GONE);
                                    mAnchorWechatBuyWechatTextView.setText(mWechat);
                                    mAnchorWechatBuyWechatTextView.setVisibility(View.VISIBLE);
                                    mAnchorWechatBuyButton.setText("购买完成");
                                } else {
                                    mAnchorWechatBuyButton.setText("购买失败");
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                mIsWechatBuying = false;
                                mAnchorWechatBuyButton.setText("购买失败");
                            }
                        });
                    }
                } else {
                    mAnchorWechatBuyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCallRejected() {
        // Like the other end callbacks, a page already closing ignores the event so only one
        // delayed finish is queued.
        if (mIsClosing)
            return;

        mIsClosing = true;

        showHint("对方已拒绝本次通话");

        SoundEffectManager.getInstance().stopVideoCallRing();

        SoundEffectManager.getInstance().playVideoCallHandUp(); //播放挂断音效

        // The one-second delay lets the hint and hang-up sound play before handleMessage finishes
        // the page.
        delayTaskStart(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = TIMER_ID_CALL_OUT_PEER_REJECTED;

                mTimerHandler.sendMessage(message);
            }
        }, 1000);
    }

    @Override
    public void onCallHandUp() {
        if (mIsClosing)
            return;

        mIsClosing = true;

        showHint("对方已挂断本次通话");

        SoundEffectManager.getInstance().stopVideoCallRing();

        SoundEffectManager.getInstance().playVideoCallHandUp(); //播放挂断音效

        delayTaskStart(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = TIMER_ID_CALL_OUT_PEER_HAND_UP;

                mTimerHandler.sendMessage(message);
            }
        }, 1000);

        // The ticker is stopped as well, because a peer may hang up after video has started.
        stopEventTimer();
    }

    /**
     * A room timeout only stops the ticker, marks the page closing and shows a hint; it schedules
     * no finish of its own.
     */
    @Override
    public void onRoomTimeOut() {
        if (!mIsClosing) {
            stopEventTimer();

            mIsClosing = true;

            showConnectedHint("对方已挂断或离线");
        }
    }

    @Override
    public void onPeerQuit() {
        // mIsClosing is set without a check, which also stops onConnectedHandupButtonClick from
        // sending a leave request afterwards.
        mIsClosing = true;

        stopEventTimer();

        showConnectedHint("对方已挂断");

        SoundEffectManager.getInstance().playVideoCallHandUp(); //播放挂断音效
    }

    @Override
    public void onQuitSuccess(VideoRoomManager.RoomStatus status, boolean isTalkTimeOver) {
        // Stopping the ticker first prevents a punch from being sent while the call is being
        // settled.
        stopEventTimer();

        // A completed talk is settled on the server. Its reply updates the coins and, one second
        // later, opens the end page with the billed duration. A failed request still opens the end
        // page, with no duration.
        if (isTalkTimeOver) {
            //正常挂断结算
            showConnectedHint("通话已结束");
            loadingDialogShow("结算中...");

            Api.videoCallTalkEnd(AccountManager.getInstance().getToken(), mPeerId, mRooMMode, mSNID, new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    loadingDialogHide();

                    JSONVideoCallBalanceResponse balanceResponse = JSONVideoCallBalanceResponse.parseJSON(s);

                    // A refused settlement carries no data: the coins stay and the end page
                    // shows a duration of 0, as after a failed request.
                    if (balanceResponse.getCode() == 0)
                        AccountManager.getInstance().setCoin(balanceResponse.getData().getCoin());

                    // The response is read again inside the task to put the duration into the
                    // bundle, so the task relies on the same parsed object after the one-second
                    // delay.
                    delayTaskStart(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = TIMER_ID_CALL_OUT_ROOM_COMPLETE;

                            Bundle data = new Bundle();
                            if (balanceResponse.getCode() == 0)
                                data.putInt("duration", balanceResponse.getData().getDuration());
                            data.putInt("code", balanceResponse.getCode());
                            message.setData(data);

                            mTimerHandler.sendMessage(message);
                        }
                    }, 1000);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);

                    loadingDialogHide();

                    delayTaskStart(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = TIMER_ID_CALL_OUT_ROOM_COMPLETE;

                            Bundle data = new Bundle();
                            // On error the bundle has only a code and no duration, so
                            // handleMessage passes 0 to the end page.
                            data.putInt("code", -3);
                            message.setData(data);

                            mTimerHandler.sendMessage(message);
                        }
                    }, 1000);
                }
            });
        } else {
            // When the talk was not completed, both room statuses show the same hint and end the
            // page one second later through the hung-up message, without settlement or the end
            // page.
            if (status == VideoRoomManager.RoomStatus.ROOM_LEAVE) {
                showConnectedHint("通话已结束");

                delayTaskStart(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = TIMER_ID_CALL_OUT_PEER_HAND_UP;

                        mTimerHandler.sendMessage(message);
                    }
                }, 1000);
            } else {
                showConnectedHint("通话已结束");

                delayTaskStart(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = TIMER_ID_CALL_OUT_PEER_HAND_UP;

                        mTimerHandler.sendMessage(message);
                    }
                }, 1000);
            }
        }
    }

    /**
     * This page takes no action on room creation, IM messages, unread counts, accept timeout or
     * room join; the call flow advances only through the other callbacks.
     */
    @Override
    public void onRoomCreateSuccess() {

    }

    @Override
    public void onNewMessage(IMMessage message) {
        int messageType = message.getMessageType();
    }

    @Override
    public void onMessageRefresh() {

    }

    @Override
    public void onCallAcceptingTimeout() {

    }

    @Override
    public void onCallJoinRoom(String roomName) {

    }

    @Override
    public void onUnreadMessageCount(int count) {

    }
}
