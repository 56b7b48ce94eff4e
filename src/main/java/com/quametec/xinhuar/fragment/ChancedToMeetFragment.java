/*
 * Shows ten user icon views that can ask this fragment for a random position and for a tip bubble,
 * together with a paid match button and a first-use mask. Icons reach randomPosition,
 * onTipsRequest and onTipsRelease through their callbacks. Tip views move between mTipsContainer
 * and the reuse list mChancedUserTipsList. The match button checks the coin balance, calls
 * Api.matchRandomAnchor and opens VideoCallOutV2Activity when the code is 0. AccountManager's
 * newbie flag drives the mask through refreshNewbie, both at creation and on each change report
 * while the listener is registered.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.example.kaylyun.material.material.ChancedToMeetUserIconTipsMsgView;
import com.example.kaylyun.material.material.ChancedToMeetUserIconView;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.videocall.VideoCallOutV2Activity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;
import com.quametec.xinhuar.manager.ChancedToMeetManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONMatchingRandomResponse;
import com.quametec.xinhuar.popup.PopupLeidaView;
import com.quametec.xinhuar.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 遇见主页
 * */
public class ChancedToMeetFragment extends ChancedToMeetBaseFragment
        implements ChancedToMeetUserIconView.TipsCallback,
        AccountManager.AccountNewbieChangeListener {

    private static final String TAG = "ChancedToMeetFragment";

    /**
     * Holds the ten icon views for as long as the fragment lives; they are added once and never
     * removed.
     */
    private FrameLayout mIconContainer;
    /**
     * Tip views are attached here only between onTipsRequest and onTipsRelease.
     */
    private FrameLayout mTipsContainer;

    /**
     * Bounds for randomPosition, fixed once at creation: x falls in [0, mWidth) and y in [0,
     * mHeight).
     */
    private int mWidth;
    private int mHeight;

    private List<ChancedToMeetUserIconView> mChancedUserIconViewList;
    private Random mRandom;

    /**
     * Detached tip views kept for reuse; it grows only through onTipsRelease.
     */
    private ArrayList<ChancedToMeetUserIconTipsMsgView> mChancedUserTipsList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        // The whole setup runs only on the first creation. Later calls return the cached mView, so
        // the icons, buttons and listener are set up once.
        if (mView == null) {

            super.onCreateView(inflater, container, savedInstanceState);

            mIconContainer = (FrameLayout) mView.findViewById(R.id.chanced_to_meet_user_container);
            mTipsContainer = (FrameLayout) mView.findViewById(R.id.chanced_to_meet_user_tips_container);

            // For example, on a 1080-pixel-wide screen where Utils.dp2px(100) and Utils.dp2px(60)
            // give 300 and 180, mWidth is 600. Random.nextInt needs it to be positive.
            mWidth = Utils.getRootContext().getResources().getDisplayMetrics().widthPixels - Utils.dp2px(100) - Utils.dp2px(60);
            // On a 1920-pixel-high screen this is 768.
            mHeight = (int) (Utils.getRootContext().getResources().getDisplayMetrics().heightPixels * 0.4f);

            mRandom = new Random();
            mChancedUserIconViewList = new ArrayList<>();
            mChancedUserTipsList = new ArrayList<>();

            // Each of the ten icons gets the same callbacks, and its list order sets its start
            // delay in onAnimationStart.
            for (int i = 0; i < 10; i ++) {

                ChancedToMeetUserIconView view = new ChancedToMeetUserIconView(mIconContainer.getContext());

                view.setAnimatorCallback(new ChancedToMeetUserIconView.OnAnimatorCallback() {
                    @Override
                    public void onRequestPosition(ChancedToMeetUserIconView target) {
                        randomPosition(target);
                    }

                    @Override
                    public void onAnimatorComplete(ChancedToMeetUserIconView target) {

                    }
                });
                view.setTipsCallback(this);
                mChancedUserIconViewList.add(view);
                mIconContainer.addView(view);
            }

            initMatchingButton();
            initNewbieChancedSeekButton();

            // The listener is added only while the account is a newbie, so a non-newbie account
            // never gets change reports here.
            if (AccountManager.getInstance().getIsNewbie() == 1) {
                AccountManager.getInstance().addAccountNewbieChangeListener(this);
            }

            // Sets the mask for the current flag, because the listener only reports later changes.
            refreshNewbie();
        }
        return mView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops every icon's animation when the view is torn down.
        onAnimationStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs even when the listener was never added, as happens for non-newbie accounts.
        AccountManager.getInstance().removeAccountNewbieChangeListener(this);
    }

    @Override
    public ChancedToMeetUserIconTipsMsgView onTipsRequest(ChancedToMeetUserIconView target, int direct) {

        ChancedToMeetUserIconTipsMsgView view = null;

        // Takes the most recently released tip from the pool and creates a new one only when the
        // pool is empty.
        if (mChancedUserTipsList.size() == 0) {
            view = new ChancedToMeetUserIconTipsMsgView(mTipsContainer.getContext());
        }
        else {
            view = mChancedUserTipsList.get(mChancedUserTipsList.size() - 1);
            mChancedUserTipsList.remove(view);
        }
        view.setDirect(direct);

        view.setLabel(ChancedToMeetManager.getInstance().getRandomTips());
        // Places the tip at the icon's current coordinates, using the side passed in as direct.
        view.setPosition(target.getPosX(), target.getPosY());
        mTipsContainer.addView(view);

        return view;
    }

    @Override
    public void onTipsRelease(ChancedToMeetUserIconTipsMsgView target) {
        target.clear();
        // The tip is cleared before it goes back to the pool, so the next onTipsRequest starts
        // from an empty view.
        mChancedUserTipsList.add(target);
        mTipsContainer.removeView(target);
    }

    /**
     * 随机计算一个合适的位置
     * */
    private void randomPosition(ChancedToMeetUserIconView target) {

        // Tries at most 20 spots. If every spot is too close to another icon, the target keeps the
        // last spot it tried, set just below.
        int tryCount = 20;

        while (tryCount-- > 0) {

            int x = mRandom.nextInt(mWidth);
            int y = mRandom.nextInt(mHeight);
            // Example: with mWidth 600, x 250 is left of 300 and gives 2, while x 450 gives 1.
            int direct = x < mWidth / 2 ? 2 : 1;

            target.setPosition(x, y, direct);

            boolean canSet = true;

            for (ChancedToMeetUserIconView view : mChancedUserIconViewList) {
                if (view == target) {
                    continue;
                }

                // Icons in phase 0 or 3 are ignored, so only icons in the other phases block a
                // spot.
                if (view.getAnimatorPhase() == 0 || view.getAnimatorPhase() == 3) {
                    continue;
                }

                int posX = view.getPosX();
                int posY = view.getPosY();

                // Euclidean distance between spots. For example, (100,100) against (250,300) gives
                // sqrt(22500+40000) = 250, which passes if Utils.dp2px(80) is 240.
                double distance = Math.sqrt((x - posX) * (x - posX) + (y - posY) * (y - posY));

                if (distance < Utils.dp2px(80)) {
                    canSet = false;
                    break;
                }
            }

            if (canSet) {

                direct = x < mWidth / 2 ? 2 : 1;
                target.setPosition(x, y, direct);
                break;
            }
        }
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        if (mChancedUserIconViewList != null) {
            // Staggers the starts, giving the ten icons delays of 500, 1000 and so on up to 5000.
            int timeDelay = 500;
            for (ChancedToMeetUserIconView view : mChancedUserIconViewList) {
                view.play(timeDelay);
                timeDelay += 500;
            }
        }
    }

    @Override
    protected void onAnimationStop() {
        super.onAnimationStop();
        if (mChancedUserIconViewList != null) {
            for (ChancedToMeetUserIconView view : mChancedUserIconViewList) {
                view.stop();
            }
        }
    }

    private void initMatchingButton() {

        View offerButton = mView.findViewById(R.id.chanced_to_meet_find_button);

        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Price is 100 for normal or super VIP accounts and 150 otherwise. A balance below
                // it opens the charge popup and sends no request.
                int money = AccountManager.getInstance().isNormalVIP() || AccountManager.getInstance().isSuperVIP() ?
                        100 : 150;

                if (AccountManager.getInstance().getCoin() < money) {
                    chargeMoneyPopupShow();
                }
                else {

                    loadingDialogShow("正在为您匹配主播，请稍后...");

                    Api.matchRandomAnchor(AccountManager.getInstance().getToken(), new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {

                            JSONMatchingRandomResponse result = JSONMatchingRandomResponse.parseJSON(s);

                            // The dialog is hidden before the code is checked, so it closes on
                            // both success and failure codes.
                            loadingDialogHide();

                            if (result.getCode() == 0) {

                                // Recomputed when the reply arrives, so the price passed on
                                // follows the VIP state at that moment.
                                int money = AccountManager.getInstance().isSuperVIP() || AccountManager.getInstance().isNormalVIP() ?
                                        100 : 150;
                                String videoUrl = null;

                                // Only the first video's URL is used, and only if it is not empty.
                                // Otherwise videoUrl stays null.
                                if (result.getData().getVideo() != null && result.getData().getVideo().size() > 0) {
                                    AnchorEditManager.VideoStruct vs = result.getData().getVideo().get(0);

                                    if (vs.getUrl() != null && !vs.getUrl().equals("")) {
                                        videoUrl = vs.getUrl();
                                    }
                                }

                                // For newbies, the popup is shown over this fragment just before
                                // the call screen starts.
                                if (AccountManager.getInstance().getIsNewbie() == 1) {
                                    new PopupLeidaView().show(getChildFragmentManager(), "leidaView");
                                }
                                VideoCallOutV2Activity.startActivity(getContext(),
                                        VideoRoomManager.RoomMode.RANDOM,
                                        result.getData().getPeerId(),
                                        result.getData().getNickName(),
                                        result.getData().getAvatar(),
                                        result.getData().getCover(),
                                        money,
                                        videoUrl,
                                        result.getData().getWechat());
                            }
                            else {
                                // A nonzero code shows the server message and opens nothing.
                                toastShow(result.getMsg());
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);

                            loadingDialogHide();

                            // Network failures close the dialog and show the exception text.
                            toastShow(e.getMessage());
                        }
                    });
                }

            }
        });
    }

    private void initNewbieChancedSeekButton() {
        View button = mView.findViewById(R.id.chanced_to_meet_newbie_seek_button);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag here lets AccountManager's change report reach onNewbieChange,
                // which hides the mask.
                AccountManager.getInstance().setIsNewbie(0);
                new PopupLeidaView().show(getChildFragmentManager() , "leidaView");
            }
        });
    }

    private void refreshNewbie() {

        if (AccountManager.getInstance().getIsNewbie() == 1) {

            if (mView != null) {
                View mask = mView.findViewById(R.id.chanced_to_meet_newbie_background_mask);
                View moneyLayout = mView.findViewById(R.id.chanced_to_meet_user_price_layout);
                // Passing 0, 0 measures with UNSPECIFIED specs, which yields the layout's natural
                // height before any layout pass.
                moneyLayout.measure(0, 0);

                int height = moneyLayout.getMeasuredHeight();

                View startLayout = mView.findViewById(R.id.newbie_chanced_to_meet_button);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) startLayout.getLayoutParams();
                // Lifts the start button by the price layout's height. The margin is added to, not
                // set, each time this branch runs.
                layoutParams.bottomMargin += height;

                mask.setVisibility(View.VISIBLE);
            }
        }
        else {

            if (mView != null) {
                View mask = mView.findViewById(R.id.chanced_to_meet_newbie_background_mask);
                // Non-newbies never see the mask. No margin is changed in this branch.
                mask.setVisibility(View.GONE);
            }

        }
    }

    @Override
    public void onNewbieChange() {
        refreshNewbie();
    }
}
