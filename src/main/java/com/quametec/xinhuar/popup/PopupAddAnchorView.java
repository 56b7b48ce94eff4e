/*
 * Shows a dialog fragment with a transparent window background and a single button. Taps on the
 * button are passed to the callback set with setAddAnchorCallback. The fragment does not dismiss
 * itself when the button is tapped.
 */
package com.quametec.xinhuar.popup;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quametec.xinhuar.R;

public class PopupAddAnchorView extends DialogFragment {

    public interface PopupAddAnchorCallback {
        void onAddAnchorClickHandler();
    }

    PopupAddAnchorCallback mAddAnchorCallback;
    PopupVipView.GuideType mGuideType;

    View mView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, so a later onCreateView on the same instance returns
        // the same view with its click listener already set.
        if (mView == null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mView = inflater.inflate(R.layout.popup_add_anchor_view, container);
            mView.findViewById(R.id.popup_add_anchor_view_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap made before a callback is set is ignored.
                    if (mAddAnchorCallback != null) {
                        mAddAnchorCallback.onAddAnchorClickHandler();
                    }
                }
            });
        }
        return mView;
    }

    public void setAddAnchorCallback(PopupAddAnchorCallback addAnchorCallback) {
        mAddAnchorCallback = addAnchorCallback;
    }
}
