/*
 * Supplies the first-run guide pager with one GuideFragment per drawable in PAGES. Each fragment
 * receives its image id through its arguments.
 */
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

    /**
     * The order here is the page order, and the array length sets getCount.
     */
    private static final int[] PAGES = {R.drawable.guide_page_01, R.drawable.guide_page_02, R.drawable.guide_page_03};

    public GuideViewPaperAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        GuideFragment fragment = new GuideFragment();
        Bundle bundle = new Bundle();
        // A fresh fragment is created on each call, and the drawable id travels in the arguments
        // bundle under "resId".
        bundle.putInt("resId", PAGES[position]);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }
}
