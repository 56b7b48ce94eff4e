/*
 * Card that shows an image loaded by Glide, with a selected marker and an unselected marker on top
 * of it. init inflates the layout and looks up the three views. setImage loads a URL into the
 * image view. setSelectStatus records one of three states and toggles the markers to match,
 * redrawing them only when the status actually changes.
 */
package com.quametec.xinhuar.component;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.quametec.xinhuar.R;

public class CompPictureView extends CardView {

    /**
     * NONE hides both markers, SELECT shows only the selected marker, and UNSELECT shows only the
     * unselected one.
     */
    public enum SelectStatus {
        NONE, SELECT, UNSELECT,
    }

    private View mView;
    private ImageView mImageView;
    private View mSelectedView;
    private View mUnselectedView;
    private SelectStatus mSelectStatus;

    public CompPictureView(Context context) {
        super(context);
        init(context);
    }

    public CompPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompPictureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setImage(String imageUrl) {
        Glide.with(this).load(imageUrl).into(mImageView);
    }

    public void setImage(String imageUrl, int width, int height) {
        // Writes into the existing layout params, so the card must already have them, for example
        // by having been added to a parent, before this is called.
        getLayoutParams().width = width;
        getLayoutParams().height = height;
        Glide.with(this).load(imageUrl).into(mImageView);
    }

    public void setSelectStatus(SelectStatus status) {
        // Unchanged statuses are skipped, and init sets NONE without calling updateSelectStatus,
        // so the markers keep the visibility from the layout until a different status is set.
        if (mSelectStatus != status) {
            mSelectStatus = status;
            updateSelectStatus();
        }
    }

    private void init(Context context) {
        mView = LayoutInflater.from(context).inflate(R.layout.comp_picture_view_layout, this);
        mSelectedView = mView.findViewById(R.id.comp_picture_flag_select);
        mUnselectedView = mView.findViewById(R.id.comp_picture_flag_unselect);
        mImageView = (ImageView) findViewById(R.id.comp_picture_image_view);
        mSelectStatus = SelectStatus.NONE;
    }

    private void updateSelectStatus() {
        if (mSelectStatus == SelectStatus.NONE) {
            mSelectedView.setVisibility(INVISIBLE);
            mUnselectedView.setVisibility(INVISIBLE);
        }
        else if (mSelectStatus == SelectStatus.SELECT) {
            mSelectedView.setVisibility(VISIBLE);
            mUnselectedView.setVisibility(INVISIBLE);
        }
        else if (mSelectStatus == SelectStatus.UNSELECT) {
            mSelectedView.setVisibility(INVISIBLE);
            mUnselectedView.setVisibility(VISIBLE);
        }
    }
}
