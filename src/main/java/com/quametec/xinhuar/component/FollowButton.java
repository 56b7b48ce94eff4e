/*
 * Follow button with three statuses: followed, not followed, or waiting, in which the label is
 * cleared and an icon spins. setStatus stores the status and calls updateStatus. updateStatus also
 * runs on construction and on each attach, so the spinner restarts when the view returns to a
 * window. The spinning animator is built lazily and discarded on detach.
 */
package com.quametec.xinhuar.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quametec.xinhuar.R;

public class FollowButton extends RelativeLayout {

    /**
     * Status codes for setStatus. Any other value gets the normal background and an empty label
     * with no spinner, because the check after the else branch stops the animation again.
     */
    public static int SELECTED = 1;
    public static int UNSELECTED = 2;
    public static int WAITING = 3;
    
    private View mView;
    private TextView mLabelTxt;
    private View mWaitIcon;
    private ValueAnimator mWaitAnimator;
    private int mStatus;
    
    public FollowButton(Context context) {
        this(context, null);
    }

    public FollowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FollowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mView = LayoutInflater.from(context).inflate(R.layout.comp_follow_button_layout, this);
        mLabelTxt = (TextView) mView.findViewById(R.id.comp_follow_button_txt);
        mWaitIcon = findViewById(R.id.comp_follow_button_wait_icon);
        mStatus = UNSELECTED;
        updateStatus();
    }

    /**
     * Stores any int as given and redraws at once, with no check that it is one of the three
     * codes.
     */
    public void setStatus(int status) {
        mStatus = status;
        updateStatus();
    }

    public int getStatus() {
        return mStatus;
    }

    private void updateStatus() {
        if (mStatus == SELECTED) {
            mLabelTxt.setBackgroundResource(R.drawable.comp_buttons_follow_selected_bg);
            mLabelTxt.setText("已关注");
        }
        else if (mStatus == UNSELECTED) {
            mLabelTxt.setBackgroundResource(R.drawable.comp_buttons_follow_normal_bg);
            mLabelTxt.setText("+关注");
        }
        else {
            mLabelTxt.setBackgroundResource(R.drawable.comp_buttons_follow_normal_bg);
            mLabelTxt.setText("");
            
            // Created once and reused; onDetachedFromWindow drops it, so a later WAITING or the
            // next attach builds a new one.
            if (mWaitAnimator == null) {
                // One turn per second: values 1 to 360 over 1000 ms, repeating indefinitely.
                mWaitAnimator = ValueAnimator.ofInt(1, 360);
                mWaitAnimator.setInterpolator(new LinearInterpolator());
                mWaitAnimator.setRepeatMode(ValueAnimator.RESTART);
                mWaitAnimator.setRepeatCount(ValueAnimator.INFINITE);
                mWaitAnimator.setDuration(1000L);
                mWaitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                        // ofInt produces Integer values, so the cast unboxes straight to the
                        // rotation in degrees.
                        int angle = (int) valueAnimator.getAnimatedValue();
                        mWaitIcon.setRotation(angle);
                    }
                });
            }
            
            mWaitIcon.setVisibility(View.VISIBLE);
            if (!mWaitAnimator.isRunning()) {
                mWaitAnimator.start();
            }
        }

        // Covers SELECTED and UNSELECTED, hiding the icon and stopping any spin left over from an
        // earlier WAITING.
        if (mStatus != WAITING) {
            mWaitIcon.setVisibility(GONE);
            if (mWaitAnimator != null && mWaitAnimator.isRunning()) {
                mWaitAnimator.end();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the spinner if the status is still WAITING, since detaching discarded the
        // animator.
        updateStatus();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mWaitAnimator != null) {
            if (mWaitAnimator.isRunning()) {
                mWaitAnimator.end();
            }
            mWaitAnimator = null;
        }
    }
}
