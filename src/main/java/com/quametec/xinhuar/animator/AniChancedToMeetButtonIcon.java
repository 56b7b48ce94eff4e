/*
 * Runs a looping four-phase animation on an icon: it zooms in over 300 ms, wiggles its rotation,
 * zooms back out over 300 ms, then waits 1000 ms and begins again. No animator starts the next one
 * directly. Each phase's end listener advances the shared mCurrPhase and starts the following
 * animator, so the four form a ring. Setting mCurrPhase to PHASE_STOP breaks the ring, because
 * every end listener returns early on that value. start() only begins a new ring when none is
 * running.
 */
package com.quametec.xinhuar.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;

public class AniChancedToMeetButtonIcon {
	private final static int PHASE_STOP = 0;
	private final static int PHASE_ZOOM_IN = 1;
	private final static int PHASE_ZOOM_ROTATE = 2;
	private final static int PHASE_ZOOM_OUT = 3;
	private final static int PHASE_ZOOM_DELAY = 4;
	
	private View mIcon;
	private int mRotate = 0;
	private float mScaleBegin;
	private float mScaleEnd;
	
	/**
	 * Names the animator of the ring that is meant to be active; PHASE_STOP means none, and every
	 * end listener checks it before continuing.
	 */
	private int mCurrPhase = PHASE_STOP;
	private ValueAnimator mDelayAnimator;
	private ValueAnimator mRotAnimator;
	private ValueAnimator mZoomInAnimator;
	private ValueAnimator mZoomOutAnimator;

	public AniChancedToMeetButtonIcon(View view) {
		this(view, 20, 1.0f, 1.3f);
	}

	public AniChancedToMeetButtonIcon(View view, int rotate, float scaleBegin, float scaleEnd) {
		mIcon = view;
		mRotate = rotate;
		mScaleBegin = scaleBegin;
		mScaleEnd = scaleEnd;
		initAniZoomIn();
		initAniZoomRotate();
		initAniZoomOut();
		initAniDelay();
	}
	
	public void start() {
		// A second start() while the ring runs is ignored, so two phases never run at the same
		// time.
		if (mCurrPhase == PHASE_STOP) {
			mCurrPhase = PHASE_ZOOM_IN;
			mZoomInAnimator.start();
		}
	}
	
	/**
	 * Only the animator belonging to mCurrPhase is ended. The phase is reset first, so that its end
	 * listener starts no next phase and start() is accepted again.
	 */
	public void stop() {
		int phase = mCurrPhase;
		mCurrPhase = PHASE_STOP;
		switch (phase) {
		// Ending a phase leaves the icon at that animator's final value: after zoom-in it stays at
		// scale 1.3, and after rotation it stays at 20 degrees, because the listener returns
		// before resetting it.
		case PHASE_ZOOM_IN:
			if (mZoomInAnimator.isRunning()) mZoomInAnimator.end();
			break;
		case PHASE_ZOOM_ROTATE:
			if (mRotAnimator.isRunning()) mRotAnimator.end();
			break;
		case PHASE_ZOOM_OUT:
			if (mZoomOutAnimator.isRunning()) mZoomOutAnimator.end();
			break;
		case PHASE_ZOOM_DELAY:
			if (mDelayAnimator.isRunning()) mDelayAnimator.end();
			break;
		}
	}
	
	private void initAniZoomIn() {
		// No repeats, so its end listener fires once per cycle and hands over to rotation.
		mZoomInAnimator = ValueAnimator.ofFloat(1f, 1.3f);
		mZoomInAnimator.setRepeatCount(0);
		mZoomInAnimator.setDuration(300);
		mZoomInAnimator.setRepeatMode(ValueAnimator.RESTART);
		
		mZoomInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mIcon.setScaleX((Float) animation.getAnimatedValue());
				mIcon.setScaleY((Float) animation.getAnimatedValue());
			}
		});
		mZoomInAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				// stop() clears the phase before calling end(), and end() reports here; without
				// this check, stopping would immediately start the next phase.
				if (mCurrPhase == PHASE_STOP) return;
				mCurrPhase = PHASE_ZOOM_ROTATE;
				mRotAnimator.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	private void initAniZoomRotate() {
		// A single value is the value animated to. With REVERSE and 12 repeats there are 13 passes
		// of 200 ms, 2600 ms in all, and the 13th pass runs forward, so it finishes at 20.
		mRotAnimator = ValueAnimator.ofFloat(20f);
		mRotAnimator.setRepeatCount(12);
		mRotAnimator.setDuration(200);
		mRotAnimator.setRepeatMode(ValueAnimator.REVERSE);
		
		mRotAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mIcon.setRotation((Float) animation.getAnimatedValue());
			}
		});
		mRotAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCurrPhase == PHASE_STOP) return;
				mCurrPhase = PHASE_ZOOM_OUT;
				// Rotation finishes at 20 degrees, so it is reset before the zoom-out starts.
				mIcon.setRotation(0);
				mZoomOutAnimator.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
	
	private void initAniZoomOut() {
		// Mirrors the zoom-in, bringing the scale from 1.3 back to 1 in 300 ms.
		mZoomOutAnimator = ValueAnimator.ofFloat(1.3f, 1f);
		mZoomOutAnimator.setRepeatCount(0);
		mZoomOutAnimator.setDuration(300);
		mZoomOutAnimator.setRepeatMode(ValueAnimator.RESTART);
		
		mZoomOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				mIcon.setScaleX((Float) animation.getAnimatedValue());
				mIcon.setScaleY((Float) animation.getAnimatedValue());
			}
		});
		mZoomOutAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCurrPhase == PHASE_STOP) return;
				mCurrPhase = PHASE_ZOOM_DELAY;
				mDelayAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
	}
	
	// Pause between two cycles; values are not applied to the view
	private void initAniDelay() {
		mDelayAnimator = ValueAnimator.ofFloat(1.3f, 1f);
		mDelayAnimator.setRepeatCount(0);
		// Sets the 1000 ms gap between the end of the zoom-out and the next zoom-in.
		mDelayAnimator.setDuration(1000);
		mDelayAnimator.setRepeatMode(ValueAnimator.RESTART);
		
		mDelayAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}
			@Override
			public void onAnimationRepeat(Animator animation) {}
			@Override
			public void onAnimationEnd(Animator animation) {
				if (mCurrPhase == PHASE_STOP) return;
				// Loops back to the first phase, so the ring runs until stop() is called.
				mCurrPhase = PHASE_ZOOM_IN;
				mZoomInAnimator.start();
			}
			@Override
			public void onAnimationCancel(Animator animation) {}
		});
	}
}
