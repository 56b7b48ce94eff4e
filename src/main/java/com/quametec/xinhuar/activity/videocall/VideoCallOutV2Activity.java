/*
 * Runs the outgoing video call screen: the caller can hang up, top up coins and, once connected,
 * unlock the peer's WeChat id. onCreate builds the shared layout through the base class and
 * registers the page as VideoCallOutManager's listener. If mPeerId is -1 it redraws a call the
 * manager is already running; otherwise it reads the price, room mode and WeChat id from the
 * intent. When the price is unknown the user data is queried first; onQueryComplete then checks
 * the coin balance and either gives the peer data to the manager and calls out, or opens the
 * charge popup. The manager then drives the page through onCallAccept, onCloseing and onClosed,
 * and onDestroy removes the listener.
 */
package com.quametec.xinhuar.activity.videocall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.manager.video.VideoCallOutManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONWechatBuyResponse;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.pili.pldroid.player.widget.PLVideoView;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 视频呼出页面
 * The call itself runs in VideoCallOutManager, which outlives this page and reports to it through
 * VideoCallOutListener; opened again without extras, the page redraws the call from the manager.
 */

public class VideoCallOutV2Activity extends VideoCallingBaseActivity implements VideoCallOutManager.VideoCallOutListener {

    /**
     * For when the price, cover, video and WeChat id are unknown; the -1 price makes onCreate
     * query the anchor's data before calling.
     */
    public static void startActivity(Context context, VideoRoomManager.RoomMode roomMode, int peerId, String nickname, String avatar) {
        startActivity(context, roomMode, peerId, nickname, avatar, null, -1, null, null);
    }

    /**
     * The room mode travels as its int value and onCreate turns it back with RoomMode.parseInt;
     * the base buildIntent carries the peer id, nickname, avatar, cover and video.
     */
    public static void startActivity(Context context, VideoRoomManager.RoomMode roomMode, int peerId, String nickname, String avatar, String cover, int price, String video, String wechat) {
        Intent intent = buildIntent(peerId, nickname, avatar, cover, video);
        intent.setClass(context, VideoCallOutV2Activity.class);

        intent.putExtra(KEY_USER_PRICE, price);
        intent.putExtra(KEY_ROOM_MODE, roomMode.getValue());
        intent.putExtra(KEY_ANCHOR_WECHAT, wechat);

        context.startActivity(intent);
    }

    //信息键
    private static final String KEY_USER_PRICE = "price";
    private static final String KEY_ROOM_MODE = "roomMode";
    private static final String KEY_ANCHOR_WECHAT = "anchorWechat";

    /* 控件 */
    private View mCallOutControllerLayout; //控制布局
    private View mCallInControllerLayout; //控制布局
    private ImageView mAnchorWechatBuyAvatar;
    private TextView mAnchorWechatBuyButton;
    private View mAnchorWechatBuyCloseButton;
    private View mAnchorWechatBuyLayout;
    private View mAnchorWechatBuyWechatMaskView;
    private TextView mAnchorWechatBuyWechatTextView;
    private View mAnchorWechatView;

    /* 私有数据 */
    private boolean mIsWechatBuying;
    /**
     * Set to CALL when the balance could not cover the call, so closing the charge popup ends the
     * page instead of only hiding the popup.
     */
    protected ChargeMoneyStatus mChargeMoneyStatus;
    private VideoRoomManager.RoomMode mRooMMode;

    private enum ChargeMoneyStatus {
        CALL
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //窗口设定
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON); //点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED); //锁屏时显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //保持屏幕常亮

        setClientPageID(ClientStatusUtils.ClientStatus.VIDEO_CALL_SEND);

        setContentView(R.layout.activity_video_call); //初始化视频通话布局共用UI

        //视频呼出专用控件初始化
        mCallOutControllerLayout = findViewById(R.id.video_call_controller_call_out_layout);
        mCallInControllerLayout = findViewById(R.id.video_call_controller_call_in_layout);

        init(); //初始化基类

        // Only the call-out controls apply to this page, so the shared layout's call-in controls
        // are hidden.
        mCallInControllerLayout.setVisibility(View.GONE); //隐藏呼入布局

        // Registered before either branch below can return, so both the redraw path and a new call
        // receive the manager's events.
        VideoCallOutManager.getInstance().setCallOutListener(this);
        initHandUpButton();

        // Opened without extras (from the launcher): show the call the manager is running, if any.
        if (mPeerId == -1) {
            // NONE means no call is running, so there is nothing to show and the page closes.
            if (VideoCallOutManager.getInstance().getRoomStatus() == VideoCallOutManager.RoomStatus.NONE) {
                finish();
                return;
            }
            updateAnchorData();
            // If the peer has already accepted, the connected view is built at once; otherwise the
            // calling view stays.
            if (VideoCallOutManager.getInstance().getRoomStatus() == VideoCallOutManager.RoomStatus.VIDEO_START) {
                onCallAccept();
            }
            return;
        }

        Intent intent = getIntent();
        // A price of -1 (what the short overload passes) means the price is unknown, so the
        // anchor's data is queried first.
        mPrice = intent.getIntExtra(KEY_USER_PRICE, -1); //价格
        // A missing room mode falls back to the int 0 before parsing.
        mRooMMode = VideoRoomManager.RoomMode.parseInt(intent.getIntExtra(KEY_ROOM_MODE, 0)); //房间模式
        mWechat = intent.getStringExtra(KEY_ANCHOR_WECHAT);

        mIsWechatBuying = false; //未购买微信号状态

        //查询信息
        if (mPrice == -1)
            queryUserData();
        else
            onQueryComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VideoCallOutManager.getInstance().setCallOutListener(null);
    }

    @Override
    protected void onQueryComplete() {
        //检测用户余额
        if (AccountManager.getInstance().getCoin() >= mPrice) {
            // Reached when the coin balance is at least mPrice, e.g. 50 coins against a price of
            // 50 calls out, while 49 opens the charge popup.
            super.onQueryComplete();

            //呼叫对方
            VideoCallOutManager.getInstance().bindData(mRooMMode, mPeerId, mNickName, mAvatarURL, mCoverURL, mVideoURL, mPrice, mWechat);
            // bindData hands the manager this page's peer, room mode, price and WeChat id before
            // callOut starts the call.
            VideoCallOutManager.getInstance().callOut();
        } else {
            //金额不足
            moneyChargePopupShow(PopupMoneyView.MoneyFromType.VIDEO_CALL_OUT_NEED_COIN);

            mChargeMoneyStatus = ChargeMoneyStatus.CALL; //重要
        }
    }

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
        // The hint lives in the call-out controller layout, so it is looked up inside
        // mCallOutControllerLayout, not the whole window.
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
        mCallOutControllerLayout.findViewById(R.id.video_call_out_hand_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hanging up only asks the manager; the page itself finishes when the manager
                // reports onClosed.
                VideoCallOutManager.getInstance().handUp(); //中止视频呼出
            }
        });
    }

    @Override
    protected void onConnectedHandupButtonClick() {
        // Once connected, hang-up also goes to the manager, which owns the call.
        VideoCallOutManager.getInstance().onConnectedHandupButtonClick();
    }

    @Override
    public void onChargeMoneyClose() {
        // CALL means the call never started for lack of coins, so closing the popup leaves the
        // page; for top-ups during a connected call it only hides the popup.
        if (mChargeMoneyStatus == ChargeMoneyStatus.CALL) {
            finish();
        } else {
            moneyChargePopupHide();
        }
    }

    private void initConnectedChargeButton() {
        View chargeButton = findViewById(R.id.video_call_connected_charge);
        chargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyChargePopupShow(PopupMoneyView.MoneyFromType.VIDEO_CONNECTING_NEED_COIN);
            }
        });
        // Runs from onCallAccept, so the charge button appears only once the call is connected.
        chargeButton.setVisibility(View.VISIBLE);
    }

    private void initWechatBuyLayout() {
        mAnchorWechatView = findViewById(R.id.video_call_connected_anchor_wechat);

        // A null id keeps the entry hidden; an empty string opens the locked panel with the unlock
        // offers, and any other value is shown as the id.
        if (mWechat != null) {
            mAnchorWechatView.setVisibility(View.VISIBLE);

            mAnchorWechatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel's views are found lazily on the first tap; initWechatBuyButton
                    // sets every field used below.
                    if (mAnchorWechatBuyLayout == null)
                        initWechatBuyButton();

                    mAnchorWechatBuyLayout.setVisibility(View.VISIBLE);

                    if (!mWechat.equals("")) {
                        mAnchorWechatBuyWechatMaskView.setVisibility(View.GONE);
                        mAnchorWechatBuyWechatTextView.setText(mWechat);
                        mAnchorWechatBuyWechatTextView.setVisibility(View.VISIBLE);
                        mAnchorWechatBuyButton.setText("朕知道了");
                    } else {
                        // A free view is offered when canWechatView allows it; otherwise only
                        // super VIPs get the paid-unlock text.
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

    private void initWechatBuyButton() {
        mAnchorWechatBuyLayout = findViewById(R.id.video_call_connected_wechat_unlock_layout);
        mAnchorWechatBuyButton = findViewById(R.id.video_call_connected_wechat_unlock_buy_button);
        mAnchorWechatBuyAvatar = findViewById(R.id.video_call_connected_wechat_unlock_avatar);
        mAnchorWechatBuyCloseButton = findViewById(R.id.video_call_connected_wechat_unlock_close);
        mAnchorWechatBuyWechatMaskView = findViewById(R.id.video_call_connected_wechat_unlock_mask);
        mAnchorWechatBuyWechatTextView = findViewById(R.id.video_call_connected_wechat_unlock_wechat_txt);

        // The panel shows the peer's avatar, loaded once when the panel is first built.
        Glide.with(this).load(mAvatarURL).into(mAnchorWechatBuyAvatar);
        mAnchorWechatBuyCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons ignore taps while a purchase request is pending, so the panel
                // cannot be closed and a second purchase cannot start mid-payment.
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

                if (mWechat == null || mWechat.equals("")) {
                    // buyMoneyResult 1 means a request is sent. buyByLady is true only for a paid
                    // unlock, which needs a balance covering ConfigManager's WeChat price: 100
                    // coins against a price of 100 buys, while 99 opens the charge popup and sends
                    // nothing.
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

                    if (buyMoneyResult != 0) {
                        // The flag blocks further taps until the response arrives; the request
                        // carries the call's SNID taken from the manager.
                        mIsWechatBuying = true;
                        mAnchorWechatBuyButton.setText("支付中");

                        Api.requestBuyWechat(AccountManager.getInstance().getToken(), mPeerId, buyByLady, VideoCallOutManager.getInstance().getSNID(), new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                mIsWechatBuying = false;

                                JSONWechatBuyResponse jsonResponse = JSONWechatBuyResponse.parseJSON(s);

                                // On code 0 the server returns the unlocked id and the new coin
                                // balance, which replaces the local balance.
                                if (jsonResponse.getCode() == 0) {
                                    mWechat = jsonResponse.getData().getWechat();
                                    AccountManager.getInstance().setCoin(jsonResponse.getData().getCoin());

                                    mAnchorWechatBuyWechatMaskView.setVisibility(View.GONE);
                                    mAnchorWechatBuyWechatTextView.setText(mWechat);
                                    mAnchorWechatBuyWechatTextView.setVisibility(View.VISIBLE);
                                    mAnchorWechatBuyButton.setText("购买完成");
                                } else {
                                    mAnchorWechatBuyButton.setText("购买失败");
                                }
                            }
                        });
                    }
                } else {
                    // When the id is already known, the button just closes the panel.
                    mAnchorWechatBuyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void updateAnchorData() {
        VideoCallOutManager manager = VideoCallOutManager.getInstance();
        mRooMMode = manager.getRoomMode();
        mPeerId = manager.getPeerId();
        mNickName = manager.getNickName();
        mAvatarURL = manager.getAvatarURL();
        mCoverURL = manager.getConverURL();
        mVideoURL = manager.getVideoURL();
        mPrice = manager.getPrice();
        mWechat = manager.getWehcat();
        refreshVideoCovers();
    }

    @Override
    public void onCallAccept() {
        // Switches from the calling view to the connected one before the connected-only controls
        // are set up.
        mConnectedView.setVisibility(View.VISIBLE); //可视化接通布局
        initConnectedView(); //初始化接通布局视频
        mCallView.setVisibility(View.GONE); //隐藏拨打布局

        initConnectedChargeButton();

        initWechatBuyLayout();

        // The manager has created the room; the page only shows its video.
        VideoCallOutManager.getInstance().bindView(this, mVideoLocalView, mVideoRemoteView);

        showConnectedHint("正在建立视频链接");
    }

    @Override
    public void onCloseing() {
        // Disables hang-up while the manager closes the call, so no further tap reaches handUp;
        // onClosed then finishes the page.
        mCallOutControllerLayout.findViewById(R.id.video_call_out_hand_up).setEnabled(false);
    }

    @Override
    public void onClosed() {
        finish();
    }

    /**
     * These overrides let the manager use the base class's loading dialog, hints and toasts
     * through the listener interface.
     */
    @Override
    public void showLoadingDialog(String text) {
        loadingDialogShow(text);
    }

    @Override
    public void hideLoadingDialog() {
        loadingDialogHide();
    }

    @Override
    public void showHint(String text) {
        super.showHint(text);
    }

    @Override
    public void showToast(String text) {
        super.showToast(text);
    }

    @Override
    public void showConnectedHint(String text) {
        // The connected hint exists only once the call was accepted.
        if (mConnectedHintTxt != null) {
            super.showConnectedHint(text);
        }
    }
}
