/*
 * Touch paging depends on one flag: while it is false, both touch hooks return false without
 * consulting ViewPager.
 */
package com.quametec.xinhuar.component;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose touch paging can be switched off with setCanScroll.
 */
public class ScrollViewPaper extends ViewPager {

    private boolean isCanScroll = true;

    public ScrollViewPaper(Context context) {
        this(context,null);
    }

    public ScrollViewPaper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean isCanScroll) {
        this.isCanScroll = isCanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuit evaluation skips ViewPager's touch handling entirely while scrolling is
        // off, and setCurrentItem still changes pages.
        return isCanScroll && super.onInterceptTouchEvent(event);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isCanScroll && super.onTouchEvent(event);
    }
}
