/*
 * Plays a flip-book of views. A ValueAnimator counts an index over the list, and on each update
 * the last shown view is hidden and the view at the new index is shown, so one frame is visible at
 * a time. play() first shows the begin frame and records it as the last shown. end() stops the
 * count and leaves only the end frame visible.
 */
package com.quametec.xinhuar.animator;

import android.animation.ValueAnimator;
import android.view.View;

import java.util.List;

public class AniFrameList {
	private List<View> mViewList;
	private int mBeginIndex;
	private int mEndIndex;
	private int prevFrameId;
	private ValueAnimator mAnimation;
	
	public AniFrameList(List<View> viewList, int duration, int beginIndex, int endIndex) {
		mViewList = viewList;
		mBeginIndex = beginIndex;
		mEndIndex = endIndex;
		prevFrameId = 0;
		// Every cycle counts the full range 0 to size-1; beginIndex only picks the frame shown
		// before the first update.
		mAnimation = ValueAnimator.ofInt(0, viewList.size() - 1);
		mAnimation.setRepeatCount(ValueAnimator.INFINITE);
		mAnimation.setRepeatMode(ValueAnimator.RESTART);
		// duration is per frame: 100 ms with 10 views gives a 1000 ms cycle.
		mAnimation.setDuration(duration * viewList.size());
		
		mAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// prevFrameId is the frame shown last: mBeginIndex on the first update after play().
				mViewList.get(prevFrameId).setVisibility(View.INVISIBLE);
				prevFrameId = (Integer) animation.getAnimatedValue();
				mViewList.get(prevFrameId).setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void play() {
		showBeginEffect();
		mAnimation.start();
	}

	public void end() {
		// end() moves the index to its final value and updates the frames; showEndEffect() then
		// overrides whichever frame that left visible.
		mAnimation.end();
		showEndEffect();
	}
	
	public void hideAll() {
		for (int i = 0; i < mViewList.size(); i++) {
			mViewList.get(i).setVisibility(View.INVISIBLE);
		}
	}
	
	public void showBeginEffect() {
		hideAll();
		mViewList.get(mBeginIndex).setVisibility(View.VISIBLE);
		prevFrameId = mBeginIndex;
	}

	public void showEndEffect() {
		hideAll();
		mViewList.get(mEndIndex).setVisibility(View.VISIBLE);
	}
}
