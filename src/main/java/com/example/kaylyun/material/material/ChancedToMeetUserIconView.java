package com.example.kaylyun.material.material;

import android.content.Context;
import android.widget.FrameLayout;

import com.bumptech.glide.Glide;
import com.example.kaylyun.material.data.ChancedToMeetUserData;
import com.quametec.xinhuar.animator.AniChancedToMeetUserIcon;
import com.quametec.xinhuar.manager.ChancedToMeetManager;
import com.quametec.xinhuar.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * One floating avatar of the chanced-to-meet radar. Each round it asks for a spot, zooms in with a
 * random user's avatar, shows a tips bubble, zooms out and reports the round complete.
 */
public class ChancedToMeetUserIconView extends CircleImageView implements AniChancedToMeetUserIcon.OnPhaseListener {

    private AniChancedToMeetUserIcon mAnimator;
    private OnAnimatorCallback mAnimatorCallback;
    private TipsCallback mTipsCallback;
    private ChancedToMeetUserIconTipsMsgView mTipsView;
    private int mPosX;
    private int mPosY;
    private int mDirect;

    public interface OnAnimatorCallback {
        void onRequestPosition(ChancedToMeetUserIconView target);
        void onAnimatorComplete(ChancedToMeetUserIconView target);
    }

    public interface TipsCallback {
        ChancedToMeetUserIconTipsMsgView onTipsRequest(ChancedToMeetUserIconView target, int direct);
        void onTipsRelease(ChancedToMeetUserIconTipsMsgView target);
    }

    public ChancedToMeetUserIconView(Context context) {
        super(context);
        setLayoutParams(new FrameLayout.LayoutParams(Utils.dp2px(60), Utils.dp2px(60)));
        mAnimator = new AniChancedToMeetUserIcon(this);
        mAnimator.setOnPhaseListener(this);
    }

    public void setAnimatorCallback(OnAnimatorCallback callback) {
        mAnimatorCallback = callback;
    }

    public void setTipsCallback(TipsCallback callback) {
        mTipsCallback = callback;
    }

    public int getPosX() {
        return mPosX;
    }

    public int getPosY() {
        return mPosY;
    }

    /**
     * direct 2 puts the tips bubble on the right of the avatar, 1 on its left.
     */
    public void setPosition(int x, int y, int direct) {
        mPosX = x;
        mPosY = y;
        mDirect = direct;
        setTranslationX(x);
        setTranslationY(y);
    }

    /**
     * 0 while stopped, 1 while waiting or zooming in, 2 while shown or zooming out.
     */
    public int getAnimatorPhase() {
        return mAnimator.getAnimatorPhase();
    }

    public void play(int delayMs) {
        nextRound();
        mAnimator.start(delayMs, 2500);
    }

    public void stop() {
        mAnimator.stop();
        releaseTips();
    }

    @Override
    public void onShown() {
        if (mTipsCallback != null) {
            mTipsView = mTipsCallback.onTipsRequest(this, mDirect);
        }
    }

    @Override
    public void onHidden() {
        releaseTips();
        if (mAnimatorCallback != null) {
            mAnimatorCallback.onAnimatorComplete(this);
        }
        nextRound();
    }

    private void nextRound() {
        if (mAnimatorCallback != null) {
            mAnimatorCallback.onRequestPosition(this);
        }
        ChancedToMeetUserData userData = null;
        try {
            userData = ChancedToMeetManager.getInstance().randomUserData();
        } catch (IllegalArgumentException e) {
            // randomUserData removes the users it hands out; once none is left the avatar stays.
        }
        if (userData != null) {
            Glide.with(this).load(userData.getIcon()).into(this);
        }
    }

    private void releaseTips() {
        if (mTipsView != null && mTipsCallback != null) {
            mTipsCallback.onTipsRelease(mTipsView);
        }
        mTipsView = null;
    }
}
