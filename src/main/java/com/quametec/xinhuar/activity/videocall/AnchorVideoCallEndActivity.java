/*
 * Shows the anchor a summary after a video call ends: the other user's avatar, nickname and ID,
 * the anchor's own cover and, when settlement succeeded, the call duration and earnings. Callers
 * use one of two startActivity overloads, and both pack everything into Intent extras. onCreate
 * reads these back into fields before the init methods fill the views. The "code" extra decides
 * the branch: 0 fills in the earnings, and any other value replaces the duration text with a
 * settlement-failure notice.
 */
package com.quametec.xinhuar.activity.videocall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.kaylyun.material.material.SquareImageView;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.utils.CalendarUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 主播 视频通话结束 Activity
 */

public class AnchorVideoCallEndActivity extends AppBaseCompatActivity {

    /**
     * Intent extra keys shared by both startActivity overloads and onCreate. If only one side
     * changes a key, onCreate silently falls back to its defaults.
     */
    private static final String KAY_USER_ID = "id";
    private static final String KAY_USER_NICKNAME = "nickname";
    private static final String KAY_USER_AVATAR = "avatar";
    private static final String KAY_USER_DURATION = "duration";

    private static final String KAY_MONEY_TALK = "moneyTalk";
    private static final String KAY_MONEY_GIFT = "moneyGift";
    private static final String KAY_MONEY_WECHAT = "moneyWechat";
    private static final String KAY_MONEY_TOTAL = "moneyTotal";

    private static final String KAY_RET_CODE = "code";
    private static final String KAY_RET_MSG = "errMsg";

    private String mUserAvatar;
    private String mUserNickname;
    private int mUserID;

    private int mTalkDuration;
    private int mMoneyTalk;
    private int mMoneyGift;
    private int mMoneyWechat;
    private int mMoneyTotal;

    /**
     * Success path: code is fixed to 0, so onCreate takes the earnings branch. Money values are
     * plain ints shown with a unit suffix, and nothing here checks that the parts add up to
     * totalMoney.
     */
    public static void startActivity(Context context,
                                     int id,
                                     String nickname,
                                     String url,
                                     int duration,
                                     int talkMoney,
                                     int giftMoney,
                                     int wechatMoney,
                                     int totalMoney) {
        Intent intent = new Intent(context, AnchorVideoCallEndActivity.class);
        intent.putExtra(KAY_RET_CODE, 0);
        intent.putExtra(KAY_USER_ID, id);
        intent.putExtra(KAY_USER_NICKNAME, nickname);
        intent.putExtra(KAY_USER_AVATAR, url);
        intent.putExtra(KAY_USER_DURATION, duration);
        intent.putExtra(KAY_MONEY_TALK, talkMoney);
        intent.putExtra(KAY_MONEY_GIFT, giftMoney);
        intent.putExtra(KAY_MONEY_WECHAT, wechatMoney);
        intent.putExtra(KAY_MONEY_TOTAL, totalMoney);
        context.startActivity(intent);
    }

    /**
     * Failure path: no duration or money extras are set. If a caller passes code 0 here, the
     * success branch runs and every figure shows its default of 0.
     */
    public static void startActivity(Context context, int id, String nickname, String avatar, int code, String errMsg) {
        Intent intent = new Intent(context, AnchorVideoCallEndActivity.class);
        intent.putExtra(KAY_RET_CODE, code);
        intent.putExtra(KAY_RET_MSG, errMsg);
        intent.putExtra(KAY_USER_ID, id);
        intent.putExtra(KAY_USER_NICKNAME, nickname);
        intent.putExtra(KAY_USER_AVATAR, avatar);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        setScreenOn();
        setContentView(R.layout.activity_anchor_video_call_end);
        // The toolbar sits under a translucent status bar, so its inner layout is pushed down by
        // the status bar height. The params object is changed in place before the first layout
        // pass, which then uses the new margin.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                findViewById(R.id.anchor_video_call_end_toolbar_inner_layout).getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight();
        Intent intent = getIntent();
        mUserID = intent.getIntExtra(KAY_USER_ID, 0);
        mUserNickname = intent.getStringExtra(KAY_USER_NICKNAME);
        mUserAvatar = intent.getStringExtra(KAY_USER_AVATAR);
        // A missing code extra also reads as 0 and is treated as success.
        if (intent.getIntExtra(KAY_RET_CODE, 0) == 0) {
            mTalkDuration = intent.getIntExtra(KAY_USER_DURATION, 0);
            mMoneyTalk = intent.getIntExtra(KAY_MONEY_TALK, 0);
            mMoneyGift = intent.getIntExtra(KAY_MONEY_GIFT, 0);
            mMoneyWechat = intent.getIntExtra(KAY_MONEY_WECHAT, 0);
            mMoneyTotal = intent.getIntExtra(KAY_MONEY_TOTAL, 0);
            initTalkData();
        } else {
            TextView textView = findViewById(R.id.anchor_video_call_time_duration);
            textView.setText("结算失败，请稍后前往个人中心查看本次收益");
        }
        // User data and the close buttons are set up in both branches, so the failure screen still
        // shows who the call was with.
        initUserData();
        initCloseButton();
    }

    /**
     * The avatar always comes from the intent, while the cover comes from the signed-in account.
     * When the account's cover URL is null or empty, the cover view keeps whatever the layout
     * gives it. The ID line is prefixed, so an id of 1024 reads "ID:1024".
     */
    private void initUserData() {
        Glide.with(this).load(mUserAvatar).into((CircleImageView) findViewById(R.id.anchor_video_call_user_avatar));
        if (AccountManager.getInstance().getCoverURL() != null && !AccountManager.getInstance().getCoverURL().equals("")) {
            Glide.with(this).load(AccountManager.getInstance().getCoverURL()).into((SquareImageView) findViewById(R.id.anchor_video_call_cover_image));
        }
        ((TextView) findViewById(R.id.anchor_video_call_user_id)).setText("ID:" + String.valueOf(mUserID));
        ((TextView) findViewById(R.id.anchor_video_call_user_nickName)).setText(mUserNickname);
    }

    /**
     * Duration formatting is delegated to CalendarUtils.duration. Each money field is shown as its
     * number with the unit suffix appended and no space, so a talk value of 120 reads "120花瓣儿".
     */
    private void initTalkData() {
        ((TextView) findViewById(R.id.anchor_video_call_time_duration)).setText(CalendarUtils.duration(mTalkDuration));
        ((TextView) findViewById(R.id.anchor_video_call_end_talk_money)).setText(String.valueOf(mMoneyTalk) + "花瓣儿");
        ((TextView) findViewById(R.id.anchor_video_call_end_gift_money)).setText(String.valueOf(mMoneyGift) + "花瓣儿");
        ((TextView) findViewById(R.id.anchor_video_call_end_wechat_money)).setText(String.valueOf(mMoneyWechat) + "花瓣儿");
        ((TextView) findViewById(R.id.anchor_video_call_end_total_money)).setText(String.valueOf(mMoneyTotal) + "花瓣儿");
    }

    /**
     * Back and exit behave the same: both finish this screen and return to whatever lies beneath
     * it in the task.
     */
    private void initCloseButton() {
        findViewById(R.id.anchor_video_call_end_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.anchor_video_call_end_exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
