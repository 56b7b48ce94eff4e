/*
 * Pulses a view by growing it from scale 1 to 1.3 while fading it from alpha 1 to 0.1, both over
 * 1500 ms and restarting forever. The two animators share the same duration and start delay, so
 * each scale step lines up with its alpha step. The constructor builds both animators, start()
 * runs them together, and stop() ends whichever is running.
 */
package com.quametec.xinhuar.animator;

import android.animation.ValueAnimator;
import android.view.View;

public class AniBackgroundFeedOutEffect {
	private View mView;
	private ValueAnimator mAnimatorScale;
	private ValueAnimator mAnimatorAlpha;

	public AniBackgroundFeedOutEffect(View view) {
		mView = view;
		initAnimatorAlpha();
		initAnimatorScale();
	}

	/**
	 * delayTime is in milliseconds and holds off only the first cycle; repeats follow back to
	 * back.
	 */
	public void start(int delayTime) {
		mAnimatorScale.setStartDelay(delayTime);
		mAnimatorAlpha.setStartDelay(delayTime);
		
		mAnimatorScale.start();
		mAnimatorAlpha.start();
	}
	
	public void stop() {
		// end() jumps to the final values, so a running pulse is left at scale 1.3 and alpha 0.1
		// rather than restored to 1.
		if (mAnimatorScale.isRunning()) mAnimatorScale.end();
		if (mAnimatorAlpha.isRunning()) mAnimatorAlpha.end();
	}

	private void initAnimatorScale() {
		mAnimatorScale = ValueAnimator.ofFloat(1f, 1.3f);
		mAnimatorScale.setRepeatMode(ValueAnimator.RESTART);
		mAnimatorScale.setRepeatCount(ValueAnimator.INFINITE);
		mAnimatorScale.setDuration(1500);

		mAnimatorScale.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mView.setScaleX((Float) animation.getAnimatedValue());
				mView.setScaleY((Float) animation.getAnimatedValue());
			}
		});
	}

	private void initAnimatorAlpha() {
		mAnimatorAlpha = ValueAnimator.ofFloat(1f, 0.1f);
		mAnimatorAlpha.setRepeatMode(ValueAnimator.RESTART);
		mAnimatorAlpha.setRepeatCount(ValueAnimator.INFINITE);
		mAnimatorAlpha.setDuration(1500);

		mAnimatorAlpha.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mView.setAlpha((Float) animation.getAnimatedValue());
			}
		});
	}
}
