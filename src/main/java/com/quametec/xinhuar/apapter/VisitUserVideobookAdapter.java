/*
 * Feeds a ViewPager one fragment per video of a visited user, creating each fragment on first
 * request and caching it by position.
 */
package com.quametec.xinhuar.apapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quametec.xinhuar.fragment.VisitUserVideobookItemFragment;
import com.quametec.xinhuar.manager.AnchorEditManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitUserVideobookAdapter extends FragmentPagerAdapter {

    /**
     * Must be set before getCount or getItem is called, because both read it.
     */
    private List<AnchorEditManager.VideoStruct> mVideoStructList;

    /**
     * Cache of built fragments keyed by page position.
     */
    private Map<Integer, VisitUserVideobookItemFragment> mFragmentTable = new HashMap<>();

    public VisitUserVideobookAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setVideoStructList(List<AnchorEditManager.VideoStruct> videoStructList){
        mVideoStructList = videoStructList;
    }

    @Override
    public Fragment getItem(int position) {
        Integer pos = new Integer(position);
        // Reuses the fragment built earlier for this position.
        if(mFragmentTable.containsKey(pos)){
            return mFragmentTable.get(pos);
        }
        AnchorEditManager.VideoStruct video = mVideoStructList.get(position);
        VisitUserVideobookItemFragment fragment = new VisitUserVideobookItemFragment();
        // The fragment is given the video URL and its width and height before it is cached and
        // returned.
        fragment.loadVideo(video.getUrl(), video.getW(), video.getH());
        mFragmentTable.put(pos, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // The page count follows the current video list's size.
        return mVideoStructList.size();
    }
}
