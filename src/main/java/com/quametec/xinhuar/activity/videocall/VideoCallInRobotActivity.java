/*
 * Runs a ringing incoming-call screen for a system call that has no room behind it. onCreate fills
 * the shared video-call layout, hides the call-out controls, starts the ring and schedules a
 * timeout message; handleMessage finishes the page when that message arrives. accept and the
 * hang-up button both check mIsClosing first. accept also stops the ring and the timer before it
 * decides between the coin popup and a real outgoing call. The popup callbacks either retry accept
 * or end the page.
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

import com.pili.pldroid.player.widget.PLVideoView;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.popup.PopupVipView;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.SoundEffectManager;

/**
 * A system ("robot") incoming call: the call-in screen with an anchor's preview, but no room.
 * Accepting needs the anchor's price in coins; with enough coins (and a real anchor id) it calls
 * the anchor, otherwise it shows the need-coin popup. It closes by itself after 30 s.
 */
public class VideoCallInRobotActivity extends VideoCallingBaseActivity {

    /**
     * Read with a default of 0, so a missing price lets any balance of 0 or more pass the coin
     * check in accept.
     */
    private static final String KEY_PRICE = "price";
    private static final String KEY_SLOGAN = "slogan";
    /**
     * Message id of the timeout; handleMessage lets the base class handle the message first and
     * only then matches this id.
     */
    private static final int TIMER_ID_ROBOT_CALL_TIME_OUT = 301;

    /**
     * getHintTextView looks the hint up inside this layout, so it has to be assigned before
     * anything asks for the hint view, including showHint at the end of onCreate.
     */
    private View mCallInControllerLayout;

    /**
     * @param userId the anchor to call on accept, or 0 for none
     * @param slogan shown as the hint (a slogan or an address)
     */
    public static void startActivity(Context context, int userId, String nickname, String avatar, String cover,
                                     int price, String slogan, String videoPath) {
        // buildIntent packs the extras shared with the other call pages; only the price and the
        // slogan are added here.
        Intent intent = buildIntent(userId, nickname, avatar, cover, videoPath);
        intent.setClass(context, VideoCallInRobotActivity.class);
        intent.putExtra(KEY_PRICE, price);
        intent.putExtra(KEY_SLOGAN, slogan);
        // The context is the application's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the ringing page appear over the lock screen, wake the display and keep it on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setClientPageID(ClientStatusUtils.ClientStatus.VIDEO_CALL_ROBOT);
        setContentView(R.layout.activity_video_call);
        mCallInControllerLayout = findViewById(R.id.video_call_controller_call_in_layout);
        init();
        // activity_video_call serves both directions, so the call-out controls are hidden.
        findViewById(R.id.video_call_controller_call_out_layout).setVisibility(View.GONE);
        mPrice = getIntent().getIntExtra(KEY_PRICE, 0);
        showHint(getIntent().getStringExtra(KEY_SLOGAN));

        mCallInControllerLayout.findViewById(R.id.video_call_in_hand_accept_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
        mCallInControllerLayout.findViewById(R.id.video_call_in_hand_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the page is closing, a tap neither plays the hang-up sound nor calls handUp
                // again.
                if (!mIsClosing) {
                    SoundEffectManager.getInstance().stopVideoCallRing();
                    SoundEffectManager.getInstance().playVideoCallHandUp();
                    handUp();
                }
            }
        });

        SoundEffectManager.getInstance().playVideoCallRing();
        Message msg = new Message();
        msg.what = TIMER_ID_ROBOT_CALL_TIME_OUT;
        // 30 * 1000 = 30000 ms; when it elapses, handleMessage finishes the page.
        delayTaskStart(msg, 30 * 1000);
    }

    /**
     * The ring and the timer stop before the balance check, so the timeout cannot close the page
     * while the coin popup is open. For example, with 50 coins and a price of 100 only the popup
     * shows; after a successful charge, onChargeMoneySuccess runs this method again.
     */
    private void accept() {
        if (mIsClosing) {
            return;
        }
        SoundEffectManager.getInstance().stopVideoCallRing();
        delayTaskStop();
        if (AccountManager.getInstance().getCoin() < mPrice) {
            popupMoneyView(PopupVipView.GuideType.VIDEO_CALL, mPrice, PopupMoneyView.MoneyFromType.VIDEO_CALL_ACCEPT_NEED_COIN);
            return;
        }
        // A peer id of 0 opens no call, and the page just closes.
        if (mPeerId != 0) {
            VideoCallOutV2Activity.startActivity(this, VideoRoomManager.RoomMode.INVITE, mPeerId, mNickName,
                    mAvatarURL, mCoverURL, mPrice, mVideoURL, null);
        }
        finish();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        if (super.handleMessage(msg)) {
            return true;
        }
        if (msg.what == TIMER_ID_ROBOT_CALL_TIME_OUT) {
            // Drops the base class's timer reference, since this timer has already fired.
            mDelayTimer = null;
            finish();
            return true;
        }
        return false;
    }

    @Override
    public void onChargeMoneySuccess() {
        super.onChargeMoneySuccess();
        // Retries with the new balance; the ring and the timer were already stopped by the first
        // attempt.
        accept();
    }

    @Override
    public void onChargeMoneyClose() {
        super.onChargeMoneyClose();
        // Leaving the popup without charging ends the robot call.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also stops the ring when the page ends by timeout or back navigation, where no button
        // stopped it.
        SoundEffectManager.getInstance().stopVideoCallRing();
    }

    @Override
    protected PLVideoView getVideoView() {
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
        // The hint comes from the call-in controls; the other views are looked up in the shared
        // layout.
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
}
