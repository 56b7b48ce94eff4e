/*
 * A modal, non-cancelable progress dialog that spins an icon one full turn per second while it is
 * visible. It can show a message. A message set before the dialog's views exist is held back and
 * applied once they are created.
 */
package com.quametec.xinhuar.activity;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.utils.Utils;

import java.util.List;

public class LoadingDialog extends Dialog {
    private View mIcon;

    private TextView mText;

    private String mCacheMessage;

    private ValueAnimator mAnimator;

    /**
     * Built on the application context, with the same style and layout as the other constructors.
     */
    public LoadingDialog() {
        // The root context comes from Utils, so the dialog can be built without an activity at
        // hand.
        this(Utils.getRootContext());
    }

    public LoadingDialog(@NonNull Context context) {
        this(context, R.style.loading_dialog_style);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);

        setContentView(R.layout.activity_loading_dialog);
    }

    /**
     * mText is only looked up in onCreate, which runs when the dialog is first shown. A message
     * set earlier is stored in mCacheMessage and applied there.
     */
    public void setMessage(String message) {
        if (mText != null) {
            mText.setText(message);
        }
        else {
            mCacheMessage = message;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIcon = findViewById(R.id.loading_dialog_process_icon);
        mText = (TextView) findViewById(R.id.loading_dialog_msg_txt);

        // Values 1 to 360 over 1000 ms, linear, restarting: the icon turns about one degree per
        // step and makes one full turn each second, forever.
        mAnimator = ValueAnimator.ofInt(1, 360);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setRepeatMode(ValueAnimator.RESTART);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mIcon.setRotation((int)animation.getAnimatedValue());
            }
        });
        // A message cached before creation is applied now and then cleared, so later calls to
        // setMessage write straight to the view.
        if (mCacheMessage != null) {
            mText.setText(mCacheMessage);
            mCacheMessage = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The check stops a second start if onStart runs again while the animation is still going.
        if (!mAnimator.isRunning()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // end() stops the endless loop so the animator does not keep updating a hidden icon.
        mAnimator.end();
    }

    /**
     * Turning off cancel means the back key cannot close the dialog; only code can dismiss it.
     */
    public static LoadingDialog build(Context context) {
        LoadingDialog dialog = new LoadingDialog(context);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, @Nullable Menu menu, int deviceId) {
        // DO Nothing
    }
}
