/*
 * Card view that inflates comp_picture_item_add_layout into itself from each of its three
 * constructors and adds no other behavior.
 */
package com.quametec.xinhuar.component;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.quametec.xinhuar.R;

public class CompPictureAddView extends CardView {

    private View mView;

    public CompPictureAddView(Context context) {
        super(context);
        init(context);
    }

    public CompPictureAddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompPictureAddView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Passing this as the root attaches the inflated layout to the card, so mView ends up
        // holding the card itself rather than the layout's root view.
        mView = LayoutInflater.from(context).inflate(R.layout.comp_picture_item_add_layout, this);
    }
}
