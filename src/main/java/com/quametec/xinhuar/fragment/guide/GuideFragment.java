/*
 * Shows one guide image whose drawable resource id arrives in the arguments Bundle under "resId".
 * The id can come before or after the view exists: setArguments stores it and updates an image
 * already inflated, and onCreateView applies any stored id.
 */
package com.quametec.xinhuar.fragment.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quametec.xinhuar.R;

public class GuideFragment extends Fragment {

    private ImageView mImageView;

    private int resId = 0;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        resId = args.getInt("resId");
        if (mImageView != null) {
            mImageView.setImageResource(resId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_fragment_item, container, false);
        mImageView = view.findViewById(R.id.guide_fragment_image);
        // Zero, the default, means no id was given, so the layout's own image stays.
        if (resId != 0) {
            mImageView.setImageResource(resId);
        }
        return view;
    }

}
