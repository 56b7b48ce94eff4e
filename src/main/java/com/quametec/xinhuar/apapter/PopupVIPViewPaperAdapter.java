/*
 * Feeds a ViewPager four fixed pages, each a PopupVIPViewFragment told which layout to show
 * through its arguments.
 */
package com.quametec.xinhuar.apapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.fragment.PopupVIPViewFragment;

import java.util.ArrayList;
import java.util.List;

public class PopupVIPViewPaperAdapter extends FragmentPagerAdapter {

    /**
     * The four fragments are created in the constructor, so the page count is always four.
     */
    private List<PopupVIPViewFragment> mList = new ArrayList<>();

    public PopupVIPViewPaperAdapter(FragmentManager fm) {
        super(fm);

        addFragment(R.layout.popup_vip_view_paperview_item_01);
        addFragment(R.layout.popup_vip_view_paperview_item_02);
        addFragment(R.layout.popup_vip_view_paperview_item_03);
        addFragment(R.layout.popup_vip_view_paperview_item_04);
    }

    private void addFragment(int layoutId){
        PopupVIPViewFragment fragment = new PopupVIPViewFragment();
        Bundle bundle = new Bundle();
        // The fragment receives its layout id under the argument key "layoutID". The key must
        // match the one the fragment reads.
        bundle.putInt("layoutID", layoutId);
        fragment.setArguments(bundle);
        mList.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instances built in the constructor. FragmentPagerAdapter calls getItem only
        // for pages its FragmentManager doesn't already hold.
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList.size();
    }
}
