/*
 * Grows a view from scale 1 to 20 while fading it from alpha 1 to 0, both over 5000 ms and
 * restarting forever. The result is an expanding ring that vanishes as it grows. Both animators
 * take the same start delay and duration, so the view reaches its largest size just as it becomes
 * fully transparent. stop() ends both.
 */
package com.quametec.xinhuar.animator;

import android.animation.ValueAnimator;
import android.view.View;

public class AniChancedToMeetEffect {
	private View mView;
	private ValueAnimator mAnimatorScale;
	private ValueAnimator mAnimatorAlpha;

	public AniChancedToMeetEffect(View view) {
		mView = view;
		initAnimatorAlpha();
		initAnimatorScale();
	}

	/**
	 * delayTime in milliseconds holds off only the first cycle; later cycles follow with no gap.
	 */
	public void start(int delayTime) {
		mAnimatorScale.setStartDelay(delayTime);
		mAnimatorAlpha.setStartDelay(delayTime);
		
		mAnimatorScale.start();
		mAnimatorAlpha.start();
	}
	
	/**
	 * end() leaves the view at scale 20 and alpha 0. isStarted() also covers the start delay.
	 */
	public void stop() {
		if (mAnimatorScale.isStarted()) mAnimatorScale.end();
		if (mAnimatorAlpha.isStarted()) mAnimatorAlpha.end();
	}

	private void initAnimatorScale() {
		// The end value of 20 times the original size is where each cycle finishes before snapping
		// back to 1.
		mAnimatorScale = ValueAnimator.ofFloat(1f, 20f);
		mAnimatorScale.setRepeatMode(ValueAnimator.RESTART);
		mAnimatorScale.setRepeatCount(ValueAnimator.INFINITE);
		mAnimatorScale.setDuration(5000);

		mAnimatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mView.setScaleX((Float) animation.getAnimatedValue());
				mView.setScaleY((Float) animation.getAnimatedValue());
			}
		});
	}

	private void initAnimatorAlpha() {
		mAnimatorAlpha = ValueAnimator.ofFloat(1f, 0f);
		mAnimatorAlpha.setRepeatMode(ValueAnimator.RESTART);
		mAnimatorAlpha.setRepeatCount(ValueAnimator.INFINITE);
		mAnimatorAlpha.setDuration(5000);

		mAnimatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mView.setAlpha((Float) animation.getAnimatedValue());
			}
		});
	}
}
