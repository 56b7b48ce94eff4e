/*
 * Runs a one-to-one chat with one peer. It binds a message list adapter and an IM conversation to
 * the peer id from the launch intent, and wires up text sending and the video-call buttons. For
 * non-anchor accounts it also runs a rotating leida panel that shows the peer's location and
 * spends the account's leida count. A static reference keeps one live instance: startActivity
 * finishes the previous screen before launching, and onDestroy clears the reference only if it
 * still points at itself. For non-anchor accounts with a robot peer from ChatRobotManager, the
 * screen listens to the robot and sends text sends and video calls to VIP prompts.
 */
package com.quametec.xinhuar.activity;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.videocall.VideoCallOutV2Activity;
import com.quametec.xinhuar.apapter.Chat2UserRecyclerAdapter;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ChatRobotManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONRequestOnlineStatusResponse;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.popup.PopupVipView;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.InputUtils;
import com.quametec.xinhuar.utils.RobotCallUtils;
import com.quametec.xinhuar.utils.SoftHideKeyBoardUtil;

import okhttp3.Call;
import okhttp3.Response;

public class Chat2UserActivity extends AppBaseCompatActivity implements SoftHideKeyBoardUtil.OnKeyboardChangeCallback,
        Chat2UserRecyclerAdapter.OnRefreshCallback, Chat2UserRecyclerAdapter.OnUserAvatarClickCallback,
 ChatRobotManager.OnRobotTypeStatusChangeListener, ChatRobotManager.OnRobotLocationListener  {

    /**
     * The chat screen created most recently, so startActivity can finish it before a new chat is
     * launched.
     */
    private static Chat2UserActivity activity;

    /**
     * Finishes any chat screen still held in the static field, then passes the peer id, nickname
     * and avatar as intent extras that onCreate reads back under the same keys.
     */
    public static void startActivity(final Context context, int userId, String nickname, String avatar) {
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        Intent intent = new Intent(context, Chat2UserActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("nickname", nickname);
        intent.putExtra("avatar", avatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        swipeToDismiss();
        setClientPageID(ClientStatusUtils.ClientStatus.CHAT_TO_USER_PAGE);
        setScreenOn();
        setContentView(R.layout.activity_chat2_user);

        // Set only after setContentView, so that startActivity can finish this screen later.
        activity = this;

        // The helper is kept in a field because onDestroy must release it and the keyboard
        // callback is attached to it further down.
        mKeyboardUtil = SoftHideKeyBoardUtil.assistActivity(this);
        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.chat_2_user_swipe_refresh_layout);
        mRecyclerView = (RecyclerView) findViewById(R.id.chat_2_user_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        mLeidaLayout = findViewById(R.id.chat_2_user_leida_layout);
        mLeidaCountTxt =  (TextView) mLeidaLayout.findViewById(R.id.chat_2_user_leida_count_txt);
        mLeidaLocationTxt =  (TextView) mLeidaLayout.findViewById(R.id.chat_2_user_leida_location_txt);
        mLeidaFg =  mLeidaLayout.findViewById(R.id.chat_2_user_leida_fg);

        View toolbarInner = findViewById(R.id.chat_2_user_toolbar_inner_layout);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbarInner.getLayoutParams();
        // Pushes the toolbar content down by the status bar height, because the status bar was
        // made translucent at the start of onCreate.
        params.topMargin = getStatusBarHeight();

        Intent intent = getIntent();
        // A missing userId becomes -1. The nickname falls back to an empty string so the title and
        // the call screen get text, while the avatar may stay null.
        mUserId = intent.getIntExtra("userId", -1);
        mNickname = intent.getStringExtra("nickname");
        mAvatar = intent.getStringExtra("avatar");
        if(mNickname == null) {
            mNickname = "";
        }

        mNickNameTxt = (TextView) findViewById(R.id.chat_2_user_title_nickname_txt);
        mNickNameTxt.setText(mNickname);


        mInputVideoLayout = findViewById(R.id.chat_2_user_input_video_layout);
        mInputNormalLayout = findViewById(R.id.chat_2_user_input_normal_layout);

        // Order matters here. initInputEdit must run before initChargeVIPButton, which sets a hint
        // on mNormalInputTxt, and both input layouts must already be found because the send button
        // and the edit text are looked up inside mInputNormalLayout.
        initBackButton();
        initNormalSendButton();
        initInputEdit();
        initChargeVIPButton();
        initNormalLayoutToVideoButton();
        initVideoLayoutCallButton();
        initVideoLayoutToNormalButton();

        // The adapter gets the peer id and reports back through onRefreshed and
        // onChatUserAvatarClick.
        mMessageAdapter = new Chat2UserRecyclerAdapter();
        mRecyclerView.setAdapter(mMessageAdapter);
        mMessageAdapter.setPeerId(mUserId);
        mMessageAdapter.setOnRefreshCallback(this);
        mMessageAdapter.setOnUserAvatarClickCallback(this);

        // Reuses the existing conversation for this peer or creates one, so mImPeerConversation is
        // set before any send can happen.
        mImPeerConversation = IMConversationManager.getInstance().
                getConversation(mUserId);
        if (mImPeerConversation == null) {
            mImPeerConversation = IMConversationManager.getInstance().
                    createConversation(mUserId);
        }

        mKeyboardUtil.setKeyboardChangeCallback(this);

        // Pull-to-refresh asks the adapter to reload, and the spinner stops only when the adapter
        // calls onRefreshed.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mMessageAdapter.toRefresh();
            }
        });

        // Anchors get no leida panel, no animator and no robot hookup, so robot stays null for
        // them.
        if(AccountManager.getInstance().isAnchor()){
            mLeidaLayout.setVisibility(View.GONE);
        }else {
            // Turns the leida foreground from 0 to 359 degrees every 2000 ms and restarts forever,
            // until onDestroy cancels it.
            mLeidaFgAni = ValueAnimator.ofFloat(0, 359);
            mLeidaFgAni.setRepeatMode(ValueAnimator.RESTART);
            mLeidaFgAni.setRepeatCount(ValueAnimator.INFINITE);
            mLeidaFgAni.setDuration(2000);
            mLeidaFgAni.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mLeidaFg.setRotation((Float) animation.getAnimatedValue());
                }
            });
            mLeidaFgAni.start();
            // The assignment sits inside the condition, so robot is set only when the manager
            // reports a robot for this peer and also returns an instance for it.
            if(ChatRobotManager.getInstance().isRobot(mUserId)
                    && (robot = ChatRobotManager.getInstance().getRobot(mUserId)) != null){
                robot.setRobotTypeListener(this);
                // With leida count left and a city already known, one unit is spent at once and
                // the city plus an optional district is shown. Without a city, the spend waits for
                // onLocationCompleteHandler. For example, a count of 3 with a known city shows 2.
                if(AccountManager.getInstance().getLeidaCount() > 0) {
                    if(robot.getCity() != null){

                        AccountManager.getInstance().setLeidaCount(AccountManager.getInstance().getLeidaCount() - 1);

                        String location = robot.getCity();
                        if(robot.getDistrict() != null){
                            location += robot.getDistrict();
                        }
                        mLeidaLocationTxt.setText(location);
                    }else {
                        robot.setLocationListener(this);
                    }
                    mLeidaCountTxt.setText(String.valueOf(AccountManager.getInstance().getLeidaCount()));
                }else {
                    mLeidaCountTxt.setText(String.valueOf(AccountManager.getInstance().getLeidaCount()));
                }
                robot.startMessage();
            }else {
                // A peer that is not a robot never shows a location. The text depends only on
                // whether any leida count remains, and the count is shown without being spent.
                if(AccountManager.getInstance().getLeidaCount() > 0) {
                    mLeidaLocationTxt.setText("对方设置了「隐私权限」，仅限超级VIP用户查看");
                }else {
                    mLeidaLocationTxt.setText("开通交友雷达，查看对方所在位置");
                }

                mLeidaCountTxt.setText(String.valueOf(AccountManager.getInstance().getLeidaCount()));
            }
        }
    }

    @Override
    public void onRobotTypeStatusChangeHandler(String typeStr) {
        if(typeStr == null){
            mNickNameTxt.setText(mNickname);
        }else {
            mNickNameTxt.setText(typeStr);
        }
    }

    @Override
    public void onLocationCompleteHandler() {

        if(robot.getCity() != null){
            AccountManager.getInstance().setLeidaCount(AccountManager.getInstance().getLeidaCount() - 1);

            String location = robot.getCity();
            if(robot.getDistrict() != null){
                location += robot.getDistrict();
            }
            mLeidaLocationTxt.setText(location);
            mLeidaCountTxt.setText(String.valueOf(AccountManager.getInstance().getLeidaCount()));
        }else {
            mLeidaLocationTxt.setText("查询对方位置失败");
        }
    }

    private void initBackButton(){
        findViewById(R.id.chat_2_user_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Chat2UserActivity.this.finish();
            }
        });
    }

    private void initVideoLayoutToNormalButton(){
        findViewById(R.id.chat_2_user_input_video_layout_change_normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInputNormalLayout.setVisibility(View.VISIBLE);
                mInputVideoLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    private void initVideoLayoutCallButton(){
        findViewById(R.id.chat_2_user_input_video_layout_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A robot peer gets a VIP prompt instead of a call. Otherwise the call screen
                // opens in INVITE mode without the online check that the normal-layout button
                // makes.
                if(robot != null){
                    vipPopupShow(PopupVipView.GuideType.VIDEO_CALL, PopupVipView.FromType.CHAT_PANEL_SEND_VIDEO_NEED_VIP);
                }else {
                    VideoCallOutV2Activity.startActivity(Chat2UserActivity.this, VideoRoomManager.RoomMode.INVITE, mUserId, mNickname, mAvatar);
                }
            }
        });
    }

    private void initNormalLayoutToVideoButton(){
        View switchButton = findViewById(R.id.chat_2_user_input_normal_to_call_btn);
        // Bitwise test on the account-type flags: accounts without the ANCHOR bit get the call
        // switch, and anchors have it hidden.
        if((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) {
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(robot != null){
                        vipPopupShow(PopupVipView.GuideType.VIDEO_CALL, PopupVipView.FromType.CHAT_PANEL_SEND_VIDEO_NEED_VIP);
                    }else {
                        // The loading dialog is hidden on both the success path and the error
                        // path, before any toast or navigation.
                        loadingDialogShow("正在为您呼叫...");
                        Api.getAnchorOnlineStatus(AccountManager.getInstance().getToken(), mUserId, new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                JSONRequestOnlineStatusResponse result = JSONRequestOnlineStatusResponse.parseJSON(s);
                                loadingDialogHide();
                                // Only code 0 goes on to read the status flag. True starts the
                                // INVITE call and false shows a busy toast, while any other code
                                // shows the server's message.
                                if(result.getCode() == 0){
                                    if(result.getData().isStatus()){
                                        VideoCallOutV2Activity.startActivity(Chat2UserActivity.this,
                                                VideoRoomManager.RoomMode.INVITE, mUserId, mNickname, mAvatar);
                                    }else {
                                        showToast("当前用户正忙，试试随机匹配,有惊喜呦");
                                    }
                                }else {
                                    showToast(result.getMsg());
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                super.onError(call, response, e);
                                loadingDialogHide();
                                showToast(e.getMessage());
                            }
                        });
                    }
                }
            });
        }else {
            switchButton.setVisibility(View.GONE);
        }
    }

    private void initNormalSendButton(){
        mInputNormalLayout.findViewById(R.id.chat_2_user_input_normal_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mNormalInputTxt.getText().toString();
                // Only an exactly empty field is ignored, so whitespace-only text is still sent.
                if(text.equals("")){
                    return;
                }
                // Anchors send without any charge or robot check, and the field is cleared before
                // the send is issued.
                if(AccountManager.getInstance().isAnchor()) {
                    mNormalInputTxt.setText("");
                    mImPeerConversation.sendTextMessage(text, new IMPeerConversation.SenndMsgCallback() {
                        @Override
                        public void onSendMsgSuccess() {

                        }

                        @Override
                        public void onSendMsgFail(int code, String msg) {

                        }
                    });
                }else {
                    // A robot peer gets a VIP prompt. A real peer needs canChatSend, and the local
                    // coin balance is lowered by the configured message price before the send is
                    // issued and the field cleared.
                    if(!ChatRobotManager.getInstance().isRobot(mUserId)) {
                        if (AccountManager.getInstance().canChatSend()) {
                            AccountManager.getInstance().setCoin(AccountManager.getInstance().getCoin() - ConfigManager.getInstance().getC2CMessagePrice());

                            mImPeerConversation.sendTextMessage(text, new IMPeerConversation.SenndMsgCallback() {
                                @Override
                                public void onSendMsgSuccess() {

                                }

                                @Override
                                public void onSendMsgFail(int code, String msg) {

                                }
                            });
                            mNormalInputTxt.setText("");
                        } else {
                            popupMoneyView(PopupVipView.GuideType.CHAT, 20, PopupMoneyView.MoneyFromType.CHAT_SEND_MESSAGE_NEED_COIN);
                        }
                    }else {
                        vipPopupShow(PopupVipView.GuideType.CHAT_NEED_VIP, PopupVipView.FromType.CHAT_PANEL_SEND_TXT_NEED_VIP);
                    }
                }
            }
        });
    }

    private void initInputEdit(){
        mNormalInputTxt = (EditText) mInputNormalLayout.findViewById(R.id.chat_2_user_input_normal_input_txt);
        // Stored in a field here because initChargeVIPButton sets its hint right after.
        InputUtils.setEditTextNoEnter(mNormalInputTxt);
    }

    private void initChargeVIPButton(){
        mChargeVIPButton = findViewById(R.id.chat_2_user_charge_super_vip_button);
        // The charge button and the paid-message hint appear only when the account type has
        // neither the SUPER_VIP bit nor the ANCHOR bit set.
        if(((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ACCOUNT_SUPER_VIP.getValue()) == 0) &&
                ((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0)) {
            mChargeVIPButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vipPopupShow(PopupVipView.GuideType.CHAT, PopupVipView.FromType.CHAT_PANEL_SEND_TXT_NEED_VIP);
                }
            });
            mNormalInputTxt.setHint("每条消息20花瓣儿，超级VIP畅享免费私信特权");
        }else {
            mChargeVIPButton.setVisibility(View.GONE);
            mNormalInputTxt.setHint("");
        }
    }

    @Override
    public void onChargeVIPSuccess() {
        super.onChargeVIPSuccess();

        if((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ACCOUNT_SUPER_VIP.getValue()) != 0) {
            mChargeVIPButton.setVisibility(View.INVISIBLE);
            mNormalInputTxt.setHint("");
        }
    }

    @Override
    public void onKeyboardChange() {
        mMessageAdapter.onKeyboardChange();
    }

    @Override
    public void onRefreshed() {
        // Stops the spinner that the refresh listener in onCreate started.
        mRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onChatUserAvatarClick(int userId) {
        // Only non-anchor accounts can open a peer's profile from an avatar, and the preview
        // carries just the user id.
        if((AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ANCHOR.getValue()) == 0) {
            UserPreviewData userPreviewData = new UserPreviewData();
            userPreviewData.setUserID(userId);
            VisitUserPageView.startActivity(Chat2UserActivity.this, userPreviewData, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter, releases the keyboard helper and cancels the leida animator before
        // the base teardown runs.
        mRecyclerView.setAdapter(null);
        mKeyboardUtil.destroy();
        if(mLeidaFgAni != null){
            mLeidaFgAni.cancel();
            mLeidaFgAni = null;
        }
        super.onDestroy();
        // A newer chat may already be the live one; only this screen's own entry is cleared.
        if(activity == this){
            activity = null;
        }

        // Clears both listeners so the robot no longer calls back into this finished screen.
        if(robot != null){
            robot.setLocationListener(null);
            robot.setRobotTypeListener(null);
            robot = null;
        }
        // On leaving the chat, a non-anchor account schedules RobotCallUtils.startRobotVideoSayHi.
        if(!AccountManager.getInstance().isAnchor()) {
            RobotCallUtils.startRobotVideoSayHi(15, 10);
        }
    }

    private Chat2UserRecyclerAdapter mMessageAdapter;
    private SwipeRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private EditText mNormalInputTxt;
    private SoftHideKeyBoardUtil mKeyboardUtil;
    private IMPeerConversation mImPeerConversation;
    /**
     * The peer id from the intent, or -1 if it was absent. The adapter, the conversation lookup,
     * the calls, the robot checks and the online-status request all use it.
     */
    private int mUserId;
    private String mNickname;
    private String mAvatar;
    private TextView mNickNameTxt;
    private View mInputVideoLayout;
    private View mInputNormalLayout;
    private View mChargeVIPButton;
    private View mLeidaLayout;
    private TextView mLeidaCountTxt;
    private TextView mLeidaLocationTxt;
    private View mLeidaFg;
    private ValueAnimator mLeidaFgAni;
    /**
     * Non-null only for a non-anchor account chatting with a robot peer. It also decides whether
     * the call buttons start a call or show a VIP prompt.
     */
    private ChatRobotManager.Robot robot;

}
