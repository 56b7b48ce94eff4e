/*
 * Two-state switch that shows either a selected child view or an unselected one from its layout.
 * The state comes from the app:selected attribute at construction, flips on each tap, and can be
 * set from code. Only taps notify the OnSelectListener; setSelected changes the views without
 * calling it.
 */
package com.quametec.xinhuar.component;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.quametec.xinhuar.R;

public class SwitchButton extends FrameLayout {

    public interface OnSelectListener {
        public void onSelectStatusChange(SwitchButton switchButton, boolean selected);
    }
    
    private View mView;
    private View mSelectedView;
    private View mUnselectedView;
    private boolean mSelected;
    private OnSelectListener mSelectListener;
    
    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mView = LayoutInflater.from(context).inflate(R.layout.component_switch_button_layout, this);
        mSelectedView = mView.findViewById(R.id.component_switch_button_status_selected);
        mUnselectedView = mView.findViewById(R.id.component_switch_button_status_unselected);
        // Without attrs, or without the app:selected attribute, the switch starts selected.
        mSelected = attrs == null || attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "selected", true);
        updateSelectedStatus();

        // The listener goes on mView, which is this switch itself because inflate attached the
        // layout to it.
        mView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is flipped and redrawn before the listener is notified, so the
                // listener sees the new state both in its argument and through isSelected.
                mSelected = !mSelected;
                updateSelectedStatus();
                if (mSelectListener != null) {
                    mSelectListener.onSelectStatusChange(SwitchButton.this, mSelected);
                }
            }
        });
    }

    @Override
    public boolean isSelected() {
        return mSelected;
    }

    @Override
    public void setSelected(boolean selected) {
        if (mSelected != selected) {
            mSelected = selected;
            updateSelectedStatus();
        }
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.mSelectListener = selectListener;
    }
    
    private void updateSelectedStatus() {
        if (mSelected) {
            mSelectedView.setVisibility(VISIBLE);
            mUnselectedView.setVisibility(GONE);
        }
        else {
            mSelectedView.setVisibility(GONE);
            mUnselectedView.setVisibility(VISIBLE);
        }
    }
}
