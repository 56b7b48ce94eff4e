/*
 * Backs a ViewPager with three fixed tabs, in the order follow, heart and newcomer, and each
 * fragment's getTitle becomes its tab title. The visit-user-page listener is kept in a field and
 * pushed into every fragment in the list when set. It is pushed again into whichever fragment
 * instantiateItem returns, so fragments the manager restores also get it. This works in either
 * call order.
 */
package com.quametec.xinhuar.apapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.quametec.xinhuar.fragment.HomePageRecyclerFollowFragment;
import com.quametec.xinhuar.fragment.HomePageRecyclerFragmentBase;
import com.quametec.xinhuar.fragment.HomePageRecyclerHeartFragment;
import com.quametec.xinhuar.fragment.HomePageRecyclerNewcomerFragment;

import java.util.ArrayList;

public class HomePageFragmentPaperViewAdapter extends FragmentPagerAdapter {


    private ArrayList<HomePageRecyclerFragmentBase> fragmentList = new ArrayList<>();
    private HomePageRecyclerFragmentBase.VisitUserPageListener mVisitUserPageListener;

    public HomePageFragmentPaperViewAdapter(FragmentManager manager) {
        super(manager);
        // Insertion order fixes the positions: 0 follow, 1 heart, 2 newcomer, so getCount is 3.
        fragmentList.add(new HomePageRecyclerFollowFragment());
        fragmentList.add(new HomePageRecyclerHeartFragment());
        fragmentList.add(new HomePageRecyclerNewcomerFragment());
    }

    public void setOnVisitUserPageListener(HomePageRecyclerFragmentBase.VisitUserPageListener listener){
        mVisitUserPageListener = listener;
        for(HomePageRecyclerFragmentBase fragment:fragmentList){
            fragment.setOnVisitUserPageListener(listener);
        }
    }

    /**
     * After the activity is recreated, the pager shows the tab its fragment manager restored
     * instead of the one made in the constructor, so that tab takes its place and gets the listener.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        HomePageRecyclerFragmentBase fragment = (HomePageRecyclerFragmentBase) super.instantiateItem(container, position);
        fragmentList.set(position, fragment);
        // Passes null if no listener has been set yet; a later setOnVisitUserPageListener still
        // reaches this fragment, because the list now holds it.
        fragment.setOnVisitUserPageListener(mVisitUserPageListener);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls this only when its manager has no fragment for the position,
        // so it hands out the instance built in the constructor.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentList.get(position).getTitle();
    }
}
