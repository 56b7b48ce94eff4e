/*
 * Shows the caller-side summary after a video call with an anchor and lets the user rate the
 * anchor with up to three tags before leaving. Tags come from ConfigEvaluateManager and move
 * between two maps keyed by tag id. mConfigEvaluateDataTable holds the tags currently offered in
 * the good or bad flex layouts, and mSelectedIdTable holds the tags moved into the EvaluateView.
 * Clicking an offered EvaluateText moves it into the selection, and the EvaluateView's callback
 * onEvaluateSelect moves it back. The commit button sends the selected ids as one comma-separated
 * string and finishes the screen whatever the server answers.
 */
package com.quametec.xinhuar.activity.videocall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.kaylyun.material.material.SquareImageView;
import com.google.android.flexbox.FlexboxLayout;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.component.EvaluateText;
import com.quametec.xinhuar.component.EvaluateView;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConfigEvaluateManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.utils.CalendarUtils;
import com.quametec.xinhuar.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 视频通话结束Activity
 */

public class VideoCallEndActivity extends AppBaseCompatActivity implements EvaluateView.OnEvaluateCallback {

    /**
     * Intent extra keys written by startActivity and read in onCreate. Both sides must use these
     * same constants.
     */
    private static final String KAY_ANCHOR_ID = "id";
    private static final String KAY_ANCHOR_NICKNAME = "nickname";
    private static final String KAY_ANCHOR_AVATAR = "avatar";
    private static final String KAY_ANCHOR_COVER = "cover";
    private static final String KAY_ANCHOR_DURATION = "duration";

    /**
     * Tags offered for selection, keyed by id. addCanSelectEvaluate adds an id here, and the tag's
     * click handler removes it when the tag is picked.
     */
    private Map<Integer, ConfigEvaluateManager.ConfigEvaluateData> mConfigEvaluateDataTable;
    /**
     * Tags the user has picked, keyed by id. The commit button refuses to send while this is
     * empty, and the click handler keeps it at three entries or fewer.
     */
    private Map<Integer, ConfigEvaluateManager.ConfigEvaluateData> mSelectedIdTable;
    /**
     * Shows the picked tags. It is told about each change by id through addEvaluate or
     * removeEvaluate, and update() is called after each change.
     */
    private EvaluateView mSelectedEvaluateView;
    private FlexboxLayout mCanSelectGoodLayout;
    private FlexboxLayout mCanSelectBadLayout;

    private String mAnchorNickname;
    private String mAnchorAvatar;
    private String mAnchorCover;
    private int mAnchorID;
    private int mAnchorDuration;


    /**
     * Only the id, nickname, avatar, cover and duration are passed on. onCreate defaults the id
     * and duration to 0 when the extras are absent.
     */
    public static void startActivity(Context context, int id, String nickname, String avatar, String cover, int duration, VideoRoomManager.RoomMode mode) {
        Intent intent = new Intent(context, VideoCallEndActivity.class);
        intent.putExtra(KAY_ANCHOR_ID, id);
        intent.putExtra(KAY_ANCHOR_NICKNAME, nickname);
        intent.putExtra(KAY_ANCHOR_AVATAR, avatar);
        intent.putExtra(KAY_ANCHOR_COVER, cover);
        intent.putExtra(KAY_ANCHOR_DURATION, duration);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTranslucent();
        setContentView(R.layout.activity_video_call_end);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                findViewById(R.id.user_video_call_end_toolbar_inner_layout).getLayoutParams();
        layoutParams.topMargin = getStatusBarHeight();

        Intent intent = getIntent();
        mAnchorID = intent.getIntExtra(KAY_ANCHOR_ID, 0);
        mAnchorNickname = intent.getStringExtra(KAY_ANCHOR_NICKNAME);
        mAnchorAvatar = intent.getStringExtra(KAY_ANCHOR_AVATAR);
        mAnchorCover = intent.getStringExtra(KAY_ANCHOR_COVER);
        mAnchorDuration = intent.getIntExtra(KAY_ANCHOR_DURATION, 0);

        mConfigEvaluateDataTable = new HashMap<>();
        mSelectedIdTable = new HashMap<>();
        mConfigEvaluateDataTable = new HashMap<>();

        // initEvaluate must run after both maps are created, since it fills
        // mConfigEvaluateDataTable and reads mSelectedIdTable.
        initEvaluate();
        initDurationTime();
        initAnchorData();
        initBackButton();
    }

    private void initDurationTime() {
        TextView durationTime = findViewById(R.id.user_video_call_time_duration);
        durationTime.setText(CalendarUtils.duration(mAnchorDuration));
    }

    private void initBackButton() {
        View back = findViewById(R.id.user_video_call_end_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initAnchorData() {
        CircleImageView avatar = (CircleImageView) findViewById(R.id.user_video_call_anchor_avatar);
        Glide.with(this).load(mAnchorAvatar).into(avatar);

        SquareImageView cover = (SquareImageView) findViewById(R.id.user_video_call_cover_image);
        Glide.with(this).load(mAnchorCover).into(cover);

        TextView nickname = (TextView) findViewById(R.id.user_video_call_anchor_nickName);
        nickname.setText(mAnchorNickname);
    }

    private void initEvaluate() {
        mSelectedEvaluateView = (EvaluateView) findViewById(R.id.user_video_call_anchor_selected_evaluate);
        mCanSelectGoodLayout = (FlexboxLayout) findViewById(R.id.user_video_call_anchor_eavluate_can_select_good);
        mCanSelectBadLayout = (FlexboxLayout) findViewById(R.id.user_video_call_anchor_eavluate_can_select_bad);
        ImageView imageView = findViewById(R.id.user_video_call_end_background);
        // measure(0, 0) measures with UNSPECIFIED specs, giving the image's natural width before
        // any layout pass. Both tag layouts are then made narrower by Utils.dp2px(40): if the
        // image measures 1000px and that call returns 120, each layout becomes 880px wide.
        imageView.measure(0, 0);
        mCanSelectGoodLayout.getLayoutParams().width = imageView.getMeasuredWidth() - Utils.dp2px(40);
        mCanSelectBadLayout.getLayoutParams().width = imageView.getMeasuredWidth() - Utils.dp2px(40);
        mSelectedEvaluateView.setOnEvaluateCallback(this);
        List<ConfigEvaluateManager.ConfigEvaluateData> dataList = ConfigEvaluateManager.getInstance().getEvaluateList();
        // No tag is selected yet when this runs from onCreate, so every configured tag is offered,
        // each in the layout that matches its type.
        for (int i = 0; i < dataList.size(); i++) {
            ConfigEvaluateManager.ConfigEvaluateData data = dataList.get(i);
            if (!mSelectedIdTable.containsKey(data.getId())) {
                addCanSelectEvaluate(data);
            }
        }

        findViewById(R.id.user_video_call_anchor_eavluate_can_commit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting with nothing picked only shows a hint. The loading dialog and the
                // request start only when at least one tag is selected.
                if (mSelectedIdTable.size() == 0) {
                    showToast("请为主播选择评价吧(*^__^*)……");
                } else {
                    loadingDialogShow("正在提交评价");
                    // Joins the picked ids with commas and no trailing separator. For ids 7 and 3
                    // the result is "7,3" or "3,7", because HashMap iteration order decides, not
                    // click order.
                    StringBuffer stringBuffer = new StringBuffer();
                    int count = 0;
                    for (Map.Entry<Integer, ConfigEvaluateManager.ConfigEvaluateData> entry : mSelectedIdTable.entrySet()) {
                        if (count != 0) {
                            stringBuffer.append(",");
                        }
                        stringBuffer.append(entry.getKey());
                        count++;
                    }
                    // Success and error both finish the screen, so a failed submission is not
                    // shown to the user and is not retried.
                    Api.videoCallTalkEndEvaluate(AccountManager.getInstance().getToken(), mAnchorID, stringBuffer.toString(), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            finish();
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onEvaluateSelect(int id) {
        if (mSelectedIdTable.containsKey(id) && !mConfigEvaluateDataTable.containsKey(id)) {
            ConfigEvaluateManager.ConfigEvaluateData data = mSelectedIdTable.get(id);
            mSelectedEvaluateView.removeEvaluate(id);
            mSelectedEvaluateView.update();
            mSelectedIdTable.remove(data.getId());
            mConfigEvaluateDataTable.put(data.getId(), data);
            addCanSelectEvaluate(data);
        }
    }

    /**
     * Registers the tag as offered and adds a new clickable EvaluateText for it. Any type other
     * than TYPE_GOOD_TAG goes to the bad layout, both here and when the view is removed, so the
     * two checks must stay in step.
     */
    private void addCanSelectEvaluate(ConfigEvaluateManager.ConfigEvaluateData data) {
        mConfigEvaluateDataTable.put(data.getId(), data);
        final EvaluateText evaluateText = new EvaluateText(this, data);
        evaluateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigEvaluateManager.ConfigEvaluateData evaluateData = evaluateText.getEvaluateData();
                // Ignores a click on a tag that is already picked or no longer offered.
                if (!mSelectedIdTable.containsKey(evaluateData.getId()) && mConfigEvaluateDataTable.containsKey(evaluateData.getId())) {
                    // At most three tags: with three already picked, a fourth click only shows a
                    // toast and the tag stays offered.
                    if (mSelectedIdTable.size() < 3) {
                        mSelectedIdTable.put(evaluateData.getId(), evaluateData);
                        mSelectedEvaluateView.addEvaluate(evaluateData.getId());
                        mConfigEvaluateDataTable.remove(evaluateData.getId());
                        if (evaluateData.getType() == ConfigEvaluateManager.ConfigEvaluateData.TYPE_GOOD_TAG) {
                            mCanSelectGoodLayout.removeView(evaluateText);
                        } else {
                            mCanSelectBadLayout.removeView(evaluateText);
                        }
                        // The removed view drops its listener. If the tag is deselected later,
                        // onEvaluateSelect builds a new EvaluateText instead of reusing this one.
                        evaluateText.setOnClickListener(null);
                        mSelectedEvaluateView.update();
                    } else {
                        showToast("最多选择3个自评标签");
                    }
                }
            }
        });

        // Each tag wraps its content, and left and top margins of Utils.dp2px(5) keep neighbouring
        // tags apart inside the flex layout.
        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.dp2px(5);
        layoutParams.topMargin = Utils.dp2px(5);

        if (data.getType() == ConfigEvaluateManager.ConfigEvaluateData.TYPE_GOOD_TAG) {
            mCanSelectGoodLayout.addView(evaluateText, layoutParams);
        } else {
            mCanSelectBadLayout.addView(evaluateText, layoutParams);
        }
    }
}
