/*
 * Shows another user's profile page. onCreate fills the header from the UserPreviewData in the
 * Intent, wires every button, and then fetches the full VisitUserPageData through toRefresh. When
 * that fetch succeeds, the data is stored in mVisitUserPageData and refreshed fills the photo,
 * video, tag, review, WeChat and voice sections. Until then mVisitUserPageData is null, and every
 * handler that reads it returns early. The follow, WeChat purchase, voice playback and video call
 * actions each run their own request or player callback, then update the shared page data or
 * views. Visits are metered through AccountManager's visit count, which is checked before the
 * first fetch and decremented after it succeeds.
 */
package com.quametec.xinhuar.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.videocall.VideoCallOutV2Activity;
import com.quametec.xinhuar.animator.AniFrameList;
import com.quametec.xinhuar.apapter.EvaluateListAdapter;
import com.quametec.xinhuar.component.EvaluateView;
import com.quametec.xinhuar.component.FollowButton;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.data.VisitUserPageData;
import com.quametec.xinhuar.layoutmanager.NoScrollLinearLayoutManager;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.manager.ConstellationManager;
import com.quametec.xinhuar.manager.StatureManager;
import com.quametec.xinhuar.manager.WeightManager;
import com.quametec.xinhuar.manager.im.IMUserProfile;
import com.quametec.xinhuar.manager.im.IMUserProfileManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONBaseResponse;
import com.quametec.xinhuar.network.json.JSONRequestOnlineStatusResponse;
import com.quametec.xinhuar.network.json.JSONVisitUserPageDataResponse;
import com.quametec.xinhuar.network.json.JSONWechatBuyResponse;
import com.quametec.xinhuar.popup.PopupMoneyView;
import com.quametec.xinhuar.popup.PopupVipView;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.IMUtils;
import com.quametec.xinhuar.utils.MediaUtil;
import com.quametec.xinhuar.utils.RobotCallUtils;
import com.quametec.xinhuar.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Activity for one visited user's page; it implements MediaUtil.MediaListener so the end of voice
 * playback can stop the play animation and unregister itself.
 */
public class VisitUserPageView extends AppBaseCompatActivity implements MediaUtil.MediaListener {

    private final static String TAG = "VisitUserPageView";

    private View mTitleBackButtonView;
    /**
     * Full page data from the server; null until toRefresh succeeds, then replaced on each
     * successful pull-to-refresh, and toggled in place by the follow and WeChat handlers.
     */
    private VisitUserPageData mVisitUserPageData;
    /**
     * Preview read from the Intent; it supplies the user id for the page, online-status and WeChat
     * requests, and the header shown before the fetch returns.
     */
    private UserPreviewData mUserPreviewData;

    private ImageView mCoverImageView;
    private View mOnlineStatusOff;
    private View mOnlineStatusOn;
    private TextView mCoinTxt;
    private TextView mNickNameTxt;
    private TextView mSlogenTxt;
    private TextView mProfileTxt;
    private TextView mWeightTxt;
    private TextView mstatureTxt;
    private TextView mCityTxt;
    private TextView mConstellationTxt;
    private TextView mHobbyTxt;
    private TextView mFansCountTxt;
    private TextView mPhotoCountTxt;
    private TextView mVideoCountTxt;

    private ArrayList<CircleImageView> mFansImageViewList; // 3个
    private ArrayList<ImageView> mPhotobookImageViewList; // 3个
    private ArrayList<View> mPhotobookCardList; // 3个
    private ArrayList<View> mPhotobookLockList; // 3个
    private ArrayList<ImageView> mVideobookImageViewList; // 3个
    private ArrayList<View> mVideobookCardList; // 3个

    private RecyclerView mEvaluateListView;
    private EvaluateListAdapter mEvaluateListAdapter;

    private FollowButton mFollowButton;
    private EvaluateView mSelfTagEvaluateView;
    private EvaluateView mCustomerTagEvaluateView;
    private AniFrameList mVoiceAnimation;
    private SwipeRefreshLayout mSwipRefreshLayout;

    /**************************** voice sign ***************************/
    private boolean mVoicePlaying;
    /**
     * Placeholder shown instead of the play button when the user has no voice greeting; see
     * refreshVoiceSayHi.
     */
    private View mVoiceSginNullView;
    private View mVoiceSginPlayButton;
    /**
     * The three views cycled by mVoiceAnimation while the greeting plays.
     */
    private List<View> mVoiceSginEffectList;
    private TextView mVoiceSginTimeTxt;
    private View mTitleNicknameLayout;
    private TextView mTitleNicknameTxt;
    /**
     * The mask and the view button are shown together while the WeChat id is hidden, and both are
     * hidden once an id is known or none exists.
     */
    private View mWechatMaskView;
    private View mWechatViewButton;
    private TextView mWechatText;
    /**
     * Read from the Intent and sent to the server only on the first fetch; pull-to-refresh always
     * sends false.
     */
    private boolean mNeedCount;


    /**
     * Convenience overload that always passes needCount as true.
     */
    public static void startActivity(Context context, UserPreviewData userPreviewData) {
        startActivity(context, userPreviewData, true);
    }

    public static void startActivity(Context context, UserPreviewData userPreviewData, boolean needCount) {
        // The extra keys "userData" and "needCount" must match the ones onCreate reads back.
        Intent intent = new Intent(context, VisitUserPageView.class);
        intent.putExtra("userData", userPreviewData);
        intent.putExtra("needCount", needCount);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarTranslucent();
        swipeToDismiss();
        setScreenOn();

        // Marks the current client page as the visit-user page through the base activity.
        setClientPageID(ClientStatusUtils.ClientStatus.HOME_PAGE_VISIT_USER_PAGE);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_user_page_view);

        mTitleBackButtonView = findViewById(R.id.visit_user_page_title_back);
        mCoverImageView = (ImageView) findViewById(R.id.user_avatar_img);
        mOnlineStatusOff = findViewById(R.id.online_status_off);
        mOnlineStatusOn = findViewById(R.id.online_status_on);
        mCoinTxt = (TextView)findViewById(R.id.coin_txt);
        mNickNameTxt = (TextView) findViewById(R.id.visit_user_page_nickname_txt);
        mProfileTxt = (TextView) findViewById(R.id.visit_user_page_profile_txt);
        mSlogenTxt = (TextView) findViewById(R.id.visit_user_page_slogen_txt);
        mFansCountTxt = (TextView) findViewById(R.id.visit_user_page_fans_count_txt);
        mTitleNicknameLayout = findViewById(R.id.visit_user_page_toolbar_frame_layout);
        mTitleNicknameTxt = (TextView)mTitleNicknameLayout.findViewById(R.id.visit_user_page_title_nickname_txt);
        mSelfTagEvaluateView = (EvaluateView) findViewById(R.id.visit_user_page_self_tag);
        mCustomerTagEvaluateView = (EvaluateView) findViewById(R.id.visit_user_page_customer_tag);

        // Review list; its adapter is filled with the evaluate list in refreshed.
        mEvaluateListView = (RecyclerView) findViewById(R.id.visit_user_page_evealuate_list_view);
        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mEvaluateListView.setLayoutManager(layoutManager);
        mEvaluateListAdapter = new EvaluateListAdapter();
        mEvaluateListView.setAdapter(mEvaluateListAdapter);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.list_view_item_decoration_color_line));
        mEvaluateListView.addItemDecoration(itemDecoration);

        // The fan icons, photo cards, lock overlays and video cards are looked up by index 0 to 2
        // in refreshed, so the add order here fixes which view shows which item.
        mFansImageViewList = new ArrayList<>();
        mFansImageViewList.add((CircleImageView)findViewById(R.id.visit_user_page_fans_icon_0));
        mFansImageViewList.add((CircleImageView)findViewById(R.id.visit_user_page_fans_icon_1));
        mFansImageViewList.add((CircleImageView)findViewById(R.id.visit_user_page_fans_icon_2));

        mPhotoCountTxt = (TextView) findViewById(R.id.visit_user_page_photobook_count_txt);
        mPhotobookImageViewList = new ArrayList<>();
        mPhotobookImageViewList.add((ImageView)findViewById(R.id.visit_user_page_photobook_prev_image_01));
        mPhotobookImageViewList.add((ImageView)findViewById(R.id.visit_user_page_photobook_prev_image_02));
        mPhotobookImageViewList.add((ImageView)findViewById(R.id.visit_user_page_photobook_prev_image_03));
        mPhotobookCardList = new ArrayList<>();
        mPhotobookCardList.add(findViewById(R.id.visit_user_page_photobook_prev_01));
        mPhotobookCardList.add(findViewById(R.id.visit_user_page_photobook_prev_02));
        mPhotobookCardList.add(findViewById(R.id.visit_user_page_photobook_prev_03));

        mPhotobookLockList = new ArrayList<>();
        mPhotobookLockList.add(findViewById(R.id.visit_user_page_photobook_prev_image_01_lock));
        mPhotobookLockList.add(findViewById(R.id.visit_user_page_photobook_prev_image_02_lock));
        mPhotobookLockList.add(findViewById(R.id.visit_user_page_photobook_prev_image_03_lock));

        mVideoCountTxt = (TextView) findViewById(R.id.visit_user_page_videobook_count_txt);
        mVideobookImageViewList = new ArrayList<>();
        mVideobookImageViewList.add((ImageView)findViewById(R.id.visit_user_page_videobook_prev_image_01));
        mVideobookImageViewList.add((ImageView)findViewById(R.id.visit_user_page_videobook_prev_image_02));
        mVideobookImageViewList.add((ImageView)findViewById(R.id.visit_user_page_videobook_prev_image_03));
        mVideobookCardList = new ArrayList<>();
        mVideobookCardList.add(findViewById(R.id.visit_user_page_videobook_prev_01));
        mVideobookCardList.add(findViewById(R.id.visit_user_page_videobook_prev_02));
        mVideobookCardList.add(findViewById(R.id.visit_user_page_videobook_prev_03));

        // Hidden here and then made INVISIBLE by initFollowButton; only refreshFollowButton makes
        // it visible, after the page data has arrived.
        mFollowButton = (FollowButton) findViewById(R.id.visit_user_page_follow_button);
        mFollowButton.setVisibility(View.GONE);

        mWeightTxt = (TextView) findViewById(R.id.visit_user_page_self_weight_txt);
        mstatureTxt = (TextView) findViewById(R.id.visit_user_page_self_stature_txt);
        mCityTxt = (TextView) findViewById(R.id.visit_user_page_self_city_txt);
        mConstellationTxt = (TextView) findViewById(R.id.visit_user_page_self_constellation_txt);
        mHobbyTxt = (TextView) findViewById(R.id.visit_user_page_self_hobby_txt);

        WindowManager windowManager = (WindowManager) Utils.getRootContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);

        Intent intent = getIntent();
        // A missing needCount extra defaults to true, the same as the one-argument startActivity.
        mNeedCount = intent.getBooleanExtra("needCount", true);
        // The userData extra must be present, because the lines below read it without a null
        // check; both startActivity overloads always put it.
        mUserPreviewData = (UserPreviewData) intent.getSerializableExtra("userData");

        // Preview fields are shown at once so the header isn't empty while the fetch runs;
        // refreshed later overwrites them with server values.
        if (mUserPreviewData.getCover() != null) {
            Glide.with(this).load(mUserPreviewData.getCover()).into(mCoverImageView);
        }

        // A status of exactly 1 shows the online badge, and any other value shows the offline
        // badge.
        if (mUserPreviewData.getStatus() == 1) {
            mOnlineStatusOff.setVisibility(View.GONE);
            mOnlineStatusOn.setVisibility(View.VISIBLE);
        }
        else {
            mOnlineStatusOn.setVisibility(View.GONE);
            mOnlineStatusOff.setVisibility(View.VISIBLE);
        }

        // A price of 0 leaves the coin text as the layout defines it; refreshed sets the text for
        // every price, 0 included.
        if (mUserPreviewData.getPrice() != 0) {
            mCoinTxt.setText(String.valueOf(mUserPreviewData.getPrice()));
        }

        if (mUserPreviewData.getNickName() != null) {
            mNickNameTxt.setText(mUserPreviewData.getNickName());
            mTitleNicknameTxt.setText(mUserPreviewData.getNickName());
        } else {
            mNickNameTxt.setText("");
            mTitleNicknameTxt.setText("");
        }

        if (mUserPreviewData.getSlogen() != null) {
            mSlogenTxt.setText(mUserPreviewData.getSlogen());
        } else {
            mSlogenTxt.setText("");
        }

        View toolbar = findViewById(R.id.visit_user_page_toolbar_inner_layout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
        // Pushes the toolbar down by the status bar height, because the status bar is translucent
        // and the content is drawn beneath it.
        params.topMargin = getStatusBarHeight();
        // The title nickname starts fully transparent and is faded in by the scroll listener in
        // initScroll.
        mTitleNicknameLayout.setAlpha(0);
        // With Z values of 12 and 11, the title nickname layer is drawn above the back button.
        ViewCompat.setTranslationZ(mTitleNicknameLayout, 12);
        ViewCompat.setTranslationZ(mTitleBackButtonView, 11);

        // Seeds the IM profile cache with the preview's avatar and nickname only when no profile
        // exists for this user id, so an existing entry is kept.
        if (IMUserProfileManager.getInstance().getUserProfile(mUserPreviewData.getUserID()) == null) {
            IMUserProfile imUserProfile = new IMUserProfile(mUserPreviewData.getUserID());
            imUserProfile.setAvatar(mUserPreviewData.getAvatar());
            imUserProfile.setNickname(mUserPreviewData.getNickName());
            IMUserProfileManager.getInstance().addUserProfile(imUserProfile);
        }

        // These must run before the refresh below: initSwipeRefreshLayout assigns
        // mSwipRefreshLayout, which the next lines use, and the WeChat and voice init methods
        // assign views that refreshed writes to.
        initBackButton();
        initSwipeRefreshLayout();
        initScroll();
        initChatButton();
        initVideoCallButton();
        initFollowButton();
        initPhotobookButton();
        initVideobookButton();
        initWechatViewButton();
        initVoiceSignButton();

        // The spinner is cleared by toRefresh's callbacks; the VIP-popup branch below starts no
        // request.
        mSwipRefreshLayout.setRefreshing(true);
        // A count of -1 always allows the fetch, because toRefresh only decrements counts above 0.
        // For example, a count of 2 fetches and becomes 1, while a count of 0 shows the VIP popup
        // instead of fetching.
        if (AccountManager.getInstance().getVisitUserPageCount() == -1 || AccountManager.getInstance().getVisitUserPageCount() > 0) {
            toRefresh(true);
        }
        else {
            vipPopupShow(PopupVipView.GuideType.VISIT, PopupVipView.FromType.VISIT_ANCHOR_PAGE_NEED_VIP);
        }
    }

    @Override
    public void onChargeVIPClose() {
        // Closing any VIP charge popup shown from this page also closes the page. This covers the
        // popups from onCreate, from toRefresh's VIP code and from the WeChat button.
        super.onChargeVIPClose();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The player is stopped only when this page started it; onMediaPlayerStop also removes
        // this activity as a player listener before the stop.
        if (mVoicePlaying) {
            onMediaPlayerStop();
            MediaUtil.getInstance().stop();
        }
    }

    private void initBackButton() {
        mTitleBackButtonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initSwipeRefreshLayout() {
        mSwipRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.visit_user_page_swipe_refresh_layout);
        // Pull-to-refresh passes first as false, so it skips the visit-count decrement, the robot
        // call and the visit hint that only the first load performs.
        mSwipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                toRefresh(false);
            }
        });
    }

    private void initScroll() {
        final NestedScrollView scrollingView = (NestedScrollView) findViewById(R.id.visit_user_page_scroll_view);
        scrollingView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Fades the title in over the first 50 dp of scrolling. For example, a scroll of
                // 25 dp gives an alpha of 0.5, and a scroll of 80 dp gives 1.6, which is clamped
                // to 1.
                float alpha = Utils.px2dp(scrollingView.getScrollY()) / 50.f;
                alpha = alpha > 1.f? 1.f : alpha;
                mTitleNicknameLayout.setAlpha(alpha);
            }
        });
    }

    private void initFollowButton() {
        mFollowButton.setVisibility(View.INVISIBLE);
        mFollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No follow request can be built before the page data has loaded.
                if (mVisitUserPageData == null) {
                    return;
                }

                // The WAITING status doubles as an in-flight lock, so repeated taps during a
                // request send nothing.
                if (mFollowButton.getStatus() == FollowButton.WAITING) {
                    return;
                }
                mFollowButton.setStatus(FollowButton.WAITING);
                // Requests the opposite of the current follow value: 1 sends 0, and any other
                // value sends 1.
                Api.setFollowStatus(AccountManager.getInstance().getToken(), mVisitUserPageData.getUserId(),
                        mVisitUserPageData.getFollow() == 1 ? 0 : 1, new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        JSONBaseResponse followResponse = JSONBaseResponse.parseJSON(s);
                        if (followResponse.getCode() != 0) {
                            showToast(followResponse.getMsg());
                        } else {
                            // The local flag flips only when the server returns code 0. On any
                            // other code it stays unchanged, so refreshFollowButton brings back
                            // the previous look and clears WAITING.
                            mVisitUserPageData.setFollow(mVisitUserPageData.getFollow() == 1 ? 0 : 1);
                        }
                        refreshFollowButton();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        showToast(e.getMessage());
                        // On a network error the data is unchanged, so refreshing restores the
                        // previous button status.
                        refreshFollowButton();
                    }
                });
            }
        });
    }

    private void initPhotobookButton() {
        View photobookLayout = findViewById(R.id.visit_user_page_photobook_layout);
        photobookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVisitUserPageData == null) {
                    return;
                }

                // Passes the full photo list, while this page shows at most the first three
                // previews.
                VisitUserPhotobookActivity.startActivity(VisitUserPageView.this,
                        mVisitUserPageData.getNickname(),
                        mVisitUserPageData.getPhotoBookList());
            }
        });
    }

    private void initVideobookButton() {
        View videobookLayout = findViewById(R.id.visit_user_page_videobook_layout);
        videobookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVisitUserPageData == null) {
                    return;
                }

                // Passes the full video list, while this page shows at most the first three
                // previews.
                VisitUserVideobookActivity.startActivity(VisitUserPageView.this,
                        mVisitUserPageData.getNickname(),
                        mVisitUserPageData.getVideoBookList());
            }
        });
    }

    private void initWechatViewButton() {
        mWechatText = (TextView) findViewById(R.id.visit_user_page_wechat_txt);
        mWechatMaskView = findViewById(R.id.visit_user_page_wechat_mask);
        mWechatViewButton = findViewById(R.id.visit_user_page_wechat_view_button);
        mWechatViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null WeChat value means none was provided. Only an empty string, meaning a
                // hidden id, leads to a purchase; a non-empty id is already shown and
                // refreshWechat hides this button for it.
                if (mVisitUserPageData == null || mVisitUserPageData.getWechat() == null) {
                    return;
                }

                if (mVisitUserPageData.getWechat().equals("")) {
                    // Free views remaining are checked locally before asking the server to reveal
                    // the id.
                    if (AccountManager.getInstance().canWechatView()) {
                        // A free view (not paid with coins) outside a call, so there is no call id.
                        Api.requestBuyWechat(AccountManager.getInstance().getToken(), mUserPreviewData.getUserID(), false, 0, new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                JSONWechatBuyResponse jsonResponse = JSONWechatBuyResponse.parseJSON(s);
                                if (jsonResponse.getCode() == 0) {
                                    // On success, stores the revealed id, updates the remaining
                                    // free-view count from the response and redraws the section,
                                    // which hides the mask and button.
                                    mVisitUserPageData.setWechat(jsonResponse.getData().getWechat());
                                    AccountManager.getInstance().setWechatCanViewCount(jsonResponse.getData().getWechatCanViewCount());
                                    refreshWechat();
                                } else {
                                    showToast(jsonResponse.getMsg());
                                }
                            }
                        });
                    } else {
                        // A super VIP with no free views left gets a toast saying the daily free
                        // limit is reached. Anyone else gets the super-VIP popup, and closing that
                        // popup closes the page through onChargeVIPClose.
                        if (AccountManager.getInstance().isSuperVIP()) {
                            showToast("每天只可免费查看3个微信哦~");
                        } else {
                            vipPopupShow(PopupVipView.GuideType.WECHAT, PopupVipView.FromType.VIEW_ANCHOR_WECHAT_NEED_SUPER_VIP);
                        }
                    }
                }
            }
        });
    }

    private void initVoiceSignButton() {
        mVoiceSginNullView = findViewById(R.id.visit_user_page_signature_voice_null);
        mVoiceSginPlayButton = findViewById(R.id.visit_user_page_signature_voice_play_button);
        mVoiceSginEffectList = new ArrayList<>();
        mVoiceSginEffectList.add(findViewById(R.id.visit_user_page_signature_voice_play_effect_1));
        mVoiceSginEffectList.add(findViewById(R.id.visit_user_page_signature_voice_play_effect_2));
        mVoiceSginEffectList.add(findViewById(R.id.visit_user_page_signature_voice_play_effect_3));
        mVoiceSginTimeTxt = (TextView) findViewById(R.id.visit_user_page_signature_voice_time_txt);

        mVoiceSginPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same test as refreshVoiceSayHi, so taps do nothing when there is no
                // playable URL.
                if (mVisitUserPageData == null || mVisitUserPageData.getVoiceSayHi() == null
                        || mVisitUserPageData.getVoiceSayHi().getUrl() == null
                        || mVisitUserPageData.getVoiceSayHi().getUrl().equals("")) {
                    return;
                }

                // The animation is created on the first tap and reused afterwards; it cycles the
                // three effect views.
                if (mVoiceAnimation == null) {
                    mVoiceAnimation = new AniFrameList(mVoiceSginEffectList, 333, 0, mVoiceSginEffectList.size() - 1);
                }
                // The flag lets onDestroy know it must stop playback; onMediaPlayerStop clears it.
                mVoicePlaying = true;
                mVoiceAnimation.play();
                MediaUtil.getInstance().play(mVisitUserPageData.getVoiceSayHi().getUrl());
                // Registering the listener is what lets onMediaPlayerStop run when playback ends,
                // and that method removes the listener again.
                MediaUtil.getInstance().addEventListener(VisitUserPageView.this);
            }
        });
    }

    private void initChatButton() {
        View chatButton = findViewById(R.id.visit_user_page_bottom_chat_icon);
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVisitUserPageData == null) {
                    return;
                }
                Chat2UserActivity.startActivity(VisitUserPageView.this, mVisitUserPageData.getUserId(),
                        mVisitUserPageData.getNickname(), mVisitUserPageData.getAvatar());
            }
        });
    }

    private void initVideoCallButton() {
        View videoCallButton = findViewById(R.id.visit_user_page_bottom_video_call_icon);
        videoCallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVisitUserPageData == null) {
                    return;
                }
                // Picks one random video URL from the user's video list to pass to the call
                // screen; it stays null when the list is null or empty.
                String videoUrl = null;
                if (mVisitUserPageData.getVideoBookList() != null) {
                    List<AnchorEditManager.VideoStruct> videoList = mVisitUserPageData.getVideoBookList();
                    if (videoList.size() > 0) {
                        Random random = new Random();
                        int index = random.nextInt(videoList.size());
                        videoUrl = videoList.get(index).getUrl();
                    }
                }

                // Only the coin balance is checked against the price. For example, 100 coins
                // against a price of 60 goes on to the online check, while 50 coins opens the
                // coin-charge popup.
                if (AccountManager.getInstance().getCoin() >= mVisitUserPageData.getPrice()) {
                    loadingDialogShow("正在为您呼叫...");
                    // Effectively final copy of videoUrl so the anonymous callback can read it.
                    String showVideoPath = videoUrl;
                    Api.getAnchorOnlineStatus(AccountManager.getInstance().getToken(), mUserPreviewData.getUserID(), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            JSONRequestOnlineStatusResponse jsonOnlineRes = JSONRequestOnlineStatusResponse.parseJSON(s);
                            // The loading dialog is hidden before branching, so every success path
                            // closes it.
                            loadingDialogHide();
                            if (jsonOnlineRes.getCode() == 0) {
                                // The call screen opens in INVITE mode only when the server
                                // reports the user online; otherwise a toast says the user is
                                // busy.
                                if (jsonOnlineRes.getData().isStatus()) {
                                    VideoCallOutV2Activity.startActivity(VisitUserPageView.this,
                                            VideoRoomManager.RoomMode.INVITE, mUserPreviewData.getUserID(),
                                            mVisitUserPageData.getNickname(), mVisitUserPageData.getAvatar(),
                                            mVisitUserPageData.getCover(), mVisitUserPageData.getPrice(), showVideoPath,
                                            mVisitUserPageData.getWechat());
                                } else {
                                    showToast("当前主播正忙，试试随机匹配,有惊喜呦");
                                }
                            } else {
                                showToast(jsonOnlineRes.getMsg());
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            // The dialog must also be closed on error, or it would stay on screen.
                            loadingDialogHide();
                            showToast(e.getMessage());
                        }
                    });
                } else {
                    moneyChargePopupShow(PopupMoneyView.MoneyFromType.ANCHOR_PAGE_CALL_OUT_NEED_COIN);
                }
            }
        });
    }

    private void refreshFollowButton() {
        // INVISIBLE keeps the button's layout space while no data exists; once data exists, the
        // follow value 1 shows SELECTED and any other value shows UNSELECTED.
        if (mVisitUserPageData == null) {
            mFollowButton.setVisibility(View.INVISIBLE);
        } else {
            mFollowButton.setVisibility(View.VISIBLE);
            if (mVisitUserPageData.getFollow() == 1) {
                mFollowButton.setStatus(FollowButton.SELECTED);
            } else {
                mFollowButton.setStatus(FollowButton.UNSELECTED);
            }
        }

    }

    private void toRefresh(boolean first) {
        // mNeedCount is sent only on the first load; every pull-to-refresh sends false.
        Api.getVisitUserPageData(AccountManager.getInstance().getToken(), mUserPreviewData.getUserID(), first ? mNeedCount : false, new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                // On API 17 and above, a response that arrives after the activity is destroyed is
                // dropped before it touches any views; on older versions no such check exists.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                JSONVisitUserPageDataResponse json = JSONVisitUserPageDataResponse.parseJSON(s);
                if (json.getCode() == 0) {
                    // The whole page object is replaced, so any local follow or WeChat changes are
                    // overwritten by the server's values.
                    mVisitUserPageData = json.getData();
                    List<AnchorEditManager.VideoStruct> videoList = mVisitUserPageData.getVideoBookList();
                    String url = null;
                    if (videoList != null && videoList.size() > 0) {
                        // Picks one video URL through Utils.random for the robot visit call; it
                        // stays null when there are no videos.
                        url =videoList.get(Utils.random(videoList.size())).getUrl();
                    }

                    // Side effects that happen once per open of the page: the visit count is
                    // decremented when above 0 (a count of -1 is never touched), a robot visit
                    // call is made, and an IM visit hint is sent to the user.
                    if (first) {
                        if (AccountManager.getInstance().getVisitUserPageCount() > 0) {
                            AccountManager.getInstance().setVisitUserPageCount(AccountManager.getInstance().getVisitUserPageCount() - 1);
                        }
                        RobotCallUtils.visitAnchorPage(mVisitUserPageData.getUserId(), mVisitUserPageData.getPrice(), mVisitUserPageData.getNickname()
                                , mVisitUserPageData.getAvatar()
                                , mVisitUserPageData.getCover()
                                , mVisitUserPageData.getSlogen()
                                , url);
                        IMUtils.sendVisitUserHint(mVisitUserPageData.getUserId());
                    }
                    refreshed();
                } else if (json.getCode() == 10061){
                    vipPopupShow(PopupVipView.GuideType.VISIT, PopupVipView.FromType.VISIT_ANCHOR_PAGE_NEED_VIP);
                } else {
                    Toast.makeText(VisitUserPageView.this, json.getMsg(), Toast.LENGTH_SHORT).show();
                }

                // Runs on every success path, so the spinner stops whether the data loaded, the
                // VIP popup opened or an error toast was shown.
                mSwipRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                Toast.makeText(VisitUserPageView.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                mSwipRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void refreshWechat() {
        // There are three states. A null value means none was provided: a fixed text is shown with
        // no mask. An empty string means the id is hidden: the mask and view button are shown. Any
        // other value is the visible id.
        if (mVisitUserPageData == null || mVisitUserPageData.getWechat() == null) {
            mWechatMaskView.setVisibility(View.INVISIBLE);
            mWechatViewButton.setVisibility(View.INVISIBLE);
            mWechatText.setText("暂未提供");
            mWechatText.setVisibility(View.VISIBLE);
            return;
        }
        if (mVisitUserPageData.getWechat().equals("")) {
            mWechatText.setVisibility(View.INVISIBLE);
            mWechatMaskView.setVisibility(View.VISIBLE);
            mWechatViewButton.setVisibility(View.VISIBLE);
        } else {
            mWechatMaskView.setVisibility(View.INVISIBLE);
            mWechatViewButton.setVisibility(View.INVISIBLE);
            mWechatText.setText(mVisitUserPageData.getWechat());
            mWechatText.setVisibility(View.VISIBLE);
        }
    }

    private void refreshVoiceSayHi() {
        // The play button is shown only for a non-null, non-empty URL; otherwise the null
        // placeholder is shown.
        if (mVisitUserPageData == null || mVisitUserPageData.getVoiceSayHi() == null
                || mVisitUserPageData.getVoiceSayHi().getUrl() == null
                || mVisitUserPageData.getVoiceSayHi().getUrl().equals("")) {
            mVoiceSginPlayButton.setVisibility(View.INVISIBLE);
            mVoiceSginNullView.setVisibility(View.VISIBLE);
        } else {
            mVoiceSginPlayButton.setVisibility(View.VISIBLE);
            mVoiceSginNullView.setVisibility(View.INVISIBLE);
            // Shows the duration cast to int followed by a double-quote mark, so a duration of 5
            // shows as 5".
            mVoiceSginTimeTxt.setText(String.valueOf((int)mVisitUserPageData.getVoiceSayHi().getTime()) + "\"");
        }
    }

    private void refreshed() {
        // One buffer builds each image URL and the fan-count text; setLength(0) after each use
        // empties it so the next value doesn't append to the previous one.
        StringBuffer stringBuffer = new StringBuffer();
        // Same destroyed-activity guard as in toRefresh, since Glide.with needs a live activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }

        Glide.with(this).load(mVisitUserPageData.getCover()).into(mCoverImageView);
        if (mVisitUserPageData.getStatus() == 1) {
            mOnlineStatusOff.setVisibility(View.GONE);
            mOnlineStatusOn.setVisibility(View.VISIBLE);
        }
        else {
            mOnlineStatusOn.setVisibility(View.GONE);
            mOnlineStatusOff.setVisibility(View.VISIBLE);
        }

        // Unlike onCreate, the price is written even when it is 0.
        mCoinTxt.setText(String.valueOf(mVisitUserPageData.getPrice()));

        mTitleNicknameTxt.setText(mVisitUserPageData.getNickname());
        mNickNameTxt.setText(mVisitUserPageData.getNickname());
        if (mVisitUserPageData.getSlogen() != null) {
            mSlogenTxt.setText(mVisitUserPageData.getSlogen());
        }

        if (mVisitUserPageData.getProfile() != null) {
            mProfileTxt.setText(mVisitUserPageData.getProfile());
        }

        // The counts show the full list sizes, while at most three previews are drawn below.
        mPhotoCountTxt.setText(String.valueOf(mVisitUserPageData.getPhotoBookList().size()));
        mVideoCountTxt.setText(String.valueOf(mVisitUserPageData.getVideoBookList().size()));

        List<String> iconUrlList = mVisitUserPageData.getCloseFansIconList();
        // Loads at most three fan icons, each URL followed by "?" and the small-icon parameters
        // from ConfigManager. For example, 5 icons draw 3, while 1 icon draws index 0 and the next
        // loop hides indexes 1 and 2.
        for (int i=0; i<iconUrlList.size() && i<3; ++i) {
            CircleImageView circleImageView = mFansImageViewList.get(i);
            circleImageView.setVisibility(View.VISIBLE);
            stringBuffer.append(iconUrlList.get(i));
            stringBuffer.append("?");
            stringBuffer.append(ConfigManager.getInstance().getSmallIconImageParams());
            Glide.with(this).load(stringBuffer.toString()).into(circleImageView);
            stringBuffer.setLength(0);
        }

        // Hides the unused icon slots; when the list has 3 or more entries, this loop doesn't run.
        for (int i= iconUrlList.size(); i<3; ++i) {
            mFansImageViewList.get(i).setVisibility(View.GONE);
        }

        // 相册
        List<AnchorEditManager.PhotoStruct> photoList = mVisitUserPageData.getPhotoBookList();
        for (int i=0; i<photoList.size() && i<3; ++i) {
            ImageView imageView = mPhotobookImageViewList.get(i);
            View layout = mPhotobookCardList.get(i);
            layout.setVisibility(View.VISIBLE);
            stringBuffer.append(photoList.get(i).getUrl());
            stringBuffer.append("?");
            // The first photo is always unlocked. The others get the lock image parameters unless
            // the account can see all photos, in which case their lock overlay is hidden and
            // normal parameters are used.
            if (AccountManager.getInstance().canVisitAllPhoto() || i == 0) {
                mPhotobookLockList.get(i).setVisibility(View.INVISIBLE);
                stringBuffer.append(ConfigManager.getInstance().getSmallIconImageParams());
            } else {
                stringBuffer.append(ConfigManager.getInstance().getSmallIconImageParamsLock());
            }
            String url = stringBuffer.toString();
            Glide.with(this).load(url).into(imageView);
            stringBuffer.setLength(0);

            if (AccountManager.getInstance().canVisitAllPhoto() || i == 0) {
                mPhotobookLockList.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // Hides the unused photo cards; when there are 3 or more photos, nothing is hidden.
        for (int i=photoList.size(); i<3; ++i) {
            mPhotobookCardList.get(i).setVisibility(View.GONE);
        }

        // 视频
        List<AnchorEditManager.VideoStruct> videoList = mVisitUserPageData.getVideoBookList();
        for (int i=0; i<videoList.size() && i<3; ++i) {
            ImageView imageView = mVideobookImageViewList.get(i);

            View layout = mVideobookCardList.get(i);
            layout.setVisibility(View.VISIBLE);
            stringBuffer.append(videoList.get(i).getCover());
            stringBuffer.append("?");
            // Video covers follow the same rule as photos: the first is always normal, and the
            // others use the lock parameters unless the account can see all videos. Videos have no
            // lock overlay view.
            if (AccountManager.getInstance().canVisitAllVideo() || i == 0) {
                stringBuffer.append(ConfigManager.getInstance().getSmallIconImageParams());
            } else {
                stringBuffer.append(ConfigManager.getInstance().getSmallIconImageParamsLock());
            }
            String url = stringBuffer.toString();
            Glide.with(this).load(url).into(imageView);
            stringBuffer.setLength(0);
        }

        // Hides the unused video cards; when there are 3 or more videos, nothing is hidden.
        for (int i=videoList.size(); i<3; ++i) {
            mVideobookCardList.get(i).setVisibility(View.GONE);
        }

        // Weight, stature and constellation are stored values that the matching managers map to
        // display tags; when no item is found, a fixed fallback text is shown instead.
        WeightManager.WeightItem weightItem = WeightManager.getInstance().getWeightItem(mVisitUserPageData.getWeight());
        if (weightItem != null) {
            mWeightTxt.setText(weightItem.getTag());
        } else {
            mWeightTxt.setText("暂无");
        }

        StatureManager.StatureItem statureItem = StatureManager.getInstance().getStatureItem(mVisitUserPageData.getStature());
        if (statureItem != null) {
            mstatureTxt.setText(statureItem.getTag());
        } else {
            mstatureTxt.setText("暂无");
        }

        mHobbyTxt.setText(mVisitUserPageData.getHobby());
        ConstellationManager.Constellation constellation= ConstellationManager.getInstance().getConstellationItem(mVisitUserPageData.getConstellation());
        if (constellation != null) {
            mConstellationTxt.setText(constellation.getTag());
        } else {
            mConstellationTxt.setText("暂无");
        }
        mCityTxt.setText(mVisitUserPageData.getCity());
        // Builds the fan count followed by a fixed suffix in the shared buffer, then clears the
        // buffer.
        stringBuffer.append(mVisitUserPageData.getFansCount());
        stringBuffer.append("粉丝");
        mFansCountTxt.setText(stringBuffer.toString());
        stringBuffer.setLength(0);

        // Self tags, customer tags and the review list are handed to their views unchanged.
        mSelfTagEvaluateView.setTagList(mVisitUserPageData.getSelfTagList());
        mCustomerTagEvaluateView.setTagList(mVisitUserPageData.getCustomerTagList());
        mEvaluateListAdapter.setEvaluateDataList(mVisitUserPageData.getEvaluateList());

        // These sections read mVisitUserPageData themselves, so they must run after it has been
        // assigned, as they are here.
        refreshFollowButton();
        refreshWechat();
        refreshVoiceSayHi();
    }

    @Override
    public void onMediaPlayerStop() {
        mVoicePlaying = false;
        MediaUtil.getInstance().removeEventListener(this);
        if (mVoiceAnimation != null) {
            mVoiceAnimation.end();
        }
    }
}
