/*
 * Shows and hides a view in a loop by zooming it in from nothing to full size and opacity, then
 * back out. After each phase it notifies an optional listener that the view is fully shown or
 * fully hidden. The two animators chain through their end listeners, and animatorPhase names the
 * one that should be running. ANIMATOR_PHASE_STOP makes both listeners return early, which is how
 * stop() breaks the loop. The view's alpha is forced to 0 at construction, in stop() and after
 * each zoom-out, so it stays hidden between cycles.
 */
package com.quametec.xinhuar.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class AniChancedToMeetUserIcon {
	private static final int ANIMATOR_PHASE_STOP = 0;
	private static final int ANIMATOR_PHASE_ZOOM_IN = 1;
	private static final int ANIMATOR_PHASE_ZOOM_OUT = 2;
	
	private View mView;
	/**
	 * Starts at 0, which is ANIMATOR_PHASE_STOP, as an int field defaults to 0; getAnimatorPhase()
	 * returns it unchanged.
	 */
	private int animatorPhase;
	private ValueAnimator mAnimatorZoomIn;
	private ValueAnimator mAnimatorZoomOut;
	private View mMsgLeftView;
	private View mMsgRightView;
	
	private OnPhaseListener mPhaseListener;
	
	public interface OnPhaseListener {
		void onShown();
		void onHidden();
	}
	
	public AniChancedToMeetUserIcon(View view) {
		mView = view;
		initAnimatorZoomIn();
		initAnimatorZoomOut();
	}
	
	public void setOnPhaseListener(OnPhaseListener listener) {
		mPhaseListener = listener;
	}
	
	/**
	 * Loops until stop(): waits delay ms, zooms in, holds hold ms, zooms out, then again.
	 */
	public void start(int delay, int hold) {
		// Cancelling any current run first lets start() be called again at any time with new
		// timings.
		stop();
		// The delays persist on the animators, so each cycle waits again. For example, delay 1000
		// and hold 2000 give 1000 ms wait, 500 ms in, 2000 ms hold and 500 ms out, which is 4000
		// ms per cycle.
		mAnimatorZoomIn.setStartDelay(delay);
		mAnimatorZoomOut.setStartDelay(hold);
		animatorPhase = ANIMATOR_PHASE_ZOOM_IN;
		mAnimatorZoomIn.start();
	}
	
	public void stop() {
		// The phase goes first, so the end listeners that cancel() calls start nothing.
		animatorPhase = ANIMATOR_PHASE_STOP;
		mAnimatorZoomIn.cancel();
		mAnimatorZoomOut.cancel();
		// cancel() leaves the view at a partial value, so alpha is cleared to hide it; the scale
		// is left where it stopped.
		mView.setAlpha(0f);
	}
	
	public int getAnimatorPhase() {
		return animatorPhase;
	}
	
	private void initAnimatorZoomIn() {
		mAnimatorZoomIn = ValueAnimator.ofFloat(0f, 1f);
		mAnimatorZoomIn.setDuration(500);
		mAnimatorZoomIn.setRepeatCount(0);
		mAnimatorZoomIn.setRepeatMode(ValueAnimator.RESTART);
		
		// Hides the view before the first run, so it does not appear at full opacity while the
		// zoom-in waits out its delay.
		mView.setAlpha(0f);
		mAnimatorZoomIn.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mView.setAlpha((Float) animation.getAnimatedValue());
				mView.setScaleX((Float) animation.getAnimatedValue());
				mView.setScaleY((Float) animation.getAnimatedValue());
			}
		});
		mAnimatorZoomIn.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animatorPhase == ANIMATOR_PHASE_STOP) return;
				animatorPhase = ANIMATOR_PHASE_ZOOM_OUT;
				// The phase is already ANIMATOR_PHASE_ZOOM_OUT when onShown() runs, so the
				// listener sees getAnimatorPhase() report the zoom-out.
				if (mPhaseListener != null) mPhaseListener.onShown();
				mAnimatorZoomOut.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	private void initAnimatorZoomOut() {
		mAnimatorZoomOut = ValueAnimator.ofFloat(1f, 0f);
		mAnimatorZoomOut.setDuration(500);
		mAnimatorZoomOut.setRepeatCount(0);
		mAnimatorZoomOut.setRepeatMode(ValueAnimator.RESTART);
		
		mAnimatorZoomOut.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mView.setAlpha((Float) animation.getAnimatedValue());
				mView.setScaleX((Float) animation.getAnimatedValue());
				mView.setScaleY((Float) animation.getAnimatedValue());
			}
		});
		mAnimatorZoomOut.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (animatorPhase == ANIMATOR_PHASE_STOP) return;
				animatorPhase = ANIMATOR_PHASE_ZOOM_IN;
				mView.setAlpha(0f);
				// onHidden() runs with the phase already set back to ANIMATOR_PHASE_ZOOM_IN and
				// the view at alpha 0.
				if (mPhaseListener != null) mPhaseListener.onHidden();
				mAnimatorZoomIn.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
}
