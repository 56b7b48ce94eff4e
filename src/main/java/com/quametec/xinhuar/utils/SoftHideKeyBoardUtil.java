/*
 * Shrinks an activity's content view while the on-screen keyboard covers part of the window, and
 * restores it afterwards. The constructor registers a global layout listener on the first child of
 * android.R.id.content. On each layout pass it compares the visible window height with the last
 * seen value, and on a change sets the child's LayoutParams height, requests layout and calls the
 * optional callback. Call destroy to unregister the listener.
 */
package com.quametec.xinhuar.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时调整内容布局高度
 */

public class SoftHideKeyBoardUtil implements ViewTreeObserver.OnGlobalLayoutListener {
    private View mChildOfContent;
    /**
     * Starts at 0, so the first layout pass always counts as a change.
     */
    private int usableHeightPrevious;
    private FrameLayout.LayoutParams frameLayoutParams;
    private int statusBarHeight;
    private int contentHeight;
    private boolean isfirst = true;
    private Activity activity;
    private OnKeyboardChangeCallback mKeyboardChangeCallback;

    public static SoftHideKeyBoardUtil assistActivity(Activity activity) {
        return new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        // Reads the system status bar height in pixels from the platform dimen resource.
        int resourceId = activity.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
        this.activity = activity;
        FrameLayout content = (FrameLayout) activity
                .findViewById(android.R.id.content);
        // The content view must be a FrameLayout with at least one child, and that child's
        // LayoutParams must be FrameLayout.LayoutParams, or the casts fail.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent
                .getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            // Example: root 1920, visible 1000, so 920 is hidden. 920 > 480, which counts as the
            // keyboard being shown.
            int rootViewHeight = mChildOfContent.getRootView().getHeight();
            // 被遮挡的高度
            int hiddenHeight = rootViewHeight - usableHeightNow;
            // 被遮挡部分超过根视图高度的1/4，说明键盘弹出
            if (hiddenHeight > rootViewHeight / 4) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // From KitKat on, the status bar height is added back. Continuing the example
                    // with a 72 px bar, the height becomes 1000 + 72 = 1072.
                    frameLayoutParams.height = rootViewHeight - hiddenHeight
                            + statusBarHeight;
                } else {
                    frameLayoutParams.height = rootViewHeight - hiddenHeight;
                }
            } else {
                // Keyboard hidden: restores the height recorded on the first layout pass.
                frameLayoutParams.height = contentHeight;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
            if (mKeyboardChangeCallback != null) {
                mKeyboardChangeCallback.onKeyboardChange();
            }
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        // Height of the visible display frame, which excludes the area covered by the keyboard.
        return r.bottom - r.top;
    }

    @Override
    public void onGlobalLayout() {
        // The first pass happens before any keyboard shows, so it captures the full content
        // height.
        if (isfirst) {
            contentHeight = mChildOfContent.getHeight();// 记录初始内容高度
            isfirst = false;
        }
        possiblyResizeChildOfContent();
    }

    public void setKeyboardChangeCallback(OnKeyboardChangeCallback listener) {
        this.mKeyboardChangeCallback = listener;
    }

    public void destroy() {
        mChildOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public interface OnKeyboardChangeCallback {
        void onKeyboardChange();
    }
}
