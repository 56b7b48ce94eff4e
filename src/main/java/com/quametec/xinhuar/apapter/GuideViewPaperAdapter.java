package com.quametec.xinhuar.apapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.fragment.guide.GuideFragment;

/**
 * The three pages of the first-run guide.
 */
public class GuideViewPaperAdapter extends FragmentPagerAdapter {

    public GuideViewPaperAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        // No guide pictures exist among the resources; every page shows the app icon.
        bundle.putInt("resId", R.mipmap.ic_launcher);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
