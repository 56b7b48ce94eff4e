/*
 * Feeds the user's main pager from a fixed array of four tab fragments. Positions map straight
 * onto array indices.
 */
package com.quametec.xinhuar.apapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quametec.xinhuar.fragment.ChancedToMeetFragment;
import com.quametec.xinhuar.fragment.HomePageFragment;
import com.quametec.xinhuar.fragment.MainPageMessageFragment;
import com.quametec.xinhuar.fragment.MainPageMineFragment;

/**
 * The user's bottom tabs, in menu order: home, chanced-to-meet, messages, mine.
 */
public class MainPagePaperViewAdapter extends FragmentPagerAdapter {

    /**
     * The fragments are created once with the adapter and returned again on every request, so
     * their order must match the menu.
     */
    private Fragment[] mFragments = {
            new HomePageFragment(),
            new ChancedToMeetFragment(),
            new MainPageMessageFragment(),
            new MainPageMineFragment(),
    };

    public MainPagePaperViewAdapter(FragmentManager fm) {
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
