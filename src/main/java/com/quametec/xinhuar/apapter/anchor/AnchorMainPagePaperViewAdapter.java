/*
 * Feeds the anchor's main pager from a fixed array of four tab fragments. The messages tab reuses
 * the user side's MainPageMessageFragment class as its own instance.
 */
package com.quametec.xinhuar.apapter.anchor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quametec.xinhuar.fragment.MainPageMessageFragment;
import com.quametec.xinhuar.fragment.anchor.AnchorMainPageMatchingFragment;
import com.quametec.xinhuar.fragment.anchor.AnchorMainPageMineFragment;
import com.quametec.xinhuar.fragment.anchor.AnchorMainPageUsersFragment;

/**
 * The anchor's bottom tabs, in menu order: users, matching, messages, mine.
 */
public class AnchorMainPagePaperViewAdapter extends FragmentPagerAdapter {

    /**
     * The array order is the tab order, and getItem returns these same instances every time.
     */
    private Fragment[] mFragments = {
            new AnchorMainPageUsersFragment(),
            new AnchorMainPageMatchingFragment(),
            new MainPageMessageFragment(),
            new AnchorMainPageMineFragment(),
    };

    public AnchorMainPagePaperViewAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // There is no bounds check; a position outside 0..3 throws ArrayIndexOutOfBoundsException.
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }
}
