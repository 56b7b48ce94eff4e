/*
 * Feeds a ViewPager one fragment per photo of a visited user, creating each fragment once and
 * caching it by position. For accounts with neither VIP bit set, every photo after the first is
 * loaded with a "!mask" suffix on its URL.
 */
package com.quametec.xinhuar.apapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.quametec.xinhuar.fragment.VisitUserPhotobookItemFragment;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.AnchorEditManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VisitUserPhotobookAdapter extends FragmentPagerAdapter {

    /**
     * setPhotoStructList must be called before the pager asks for getCount or getItem, which both
     * read this list.
     */
    private List<AnchorEditManager.PhotoStruct> mPhotoStructList;

    /**
     * Fragments are cached by position only, so a position always returns the fragment built for
     * it first.
     */
    private Map<Integer, VisitUserPhotobookItemFragment> mFragmentTable = new HashMap<>();

    public VisitUserPhotobookAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setPhotoStructList(List<AnchorEditManager.PhotoStruct> photoStructList) {
        mPhotoStructList = photoStructList;
    }

    @Override
    public Fragment getItem(int position) {
        Integer pos = new Integer(position);
        // Returns the fragment already built for this position rather than creating a second one.
        if(mFragmentTable.containsKey(pos)){
            return mFragmentTable.get(pos);
        }
        AnchorEditManager.PhotoStruct photo = mPhotoStructList.get(position);
        // every photo after the first is masked for non-VIP accounts
        String maskParam = position > 0
                && (AccountManager.getInstance().getAccountType() & AccountManager.AccountType.VIP.getValue()) == 0
                && (AccountManager.getInstance().getAccountType() & AccountManager.AccountType.ACCOUNT_SUPER_VIP.getValue()) == 0
                ? "!mask" : "";
        VisitUserPhotobookItemFragment fragment = new VisitUserPhotobookItemFragment();
        // The account type is tested as a bitmask. For example, position 2 for an account with
        // neither VIP bit loads photo.getUrl() + "!mask", while position 0 always loads the plain
        // URL.
        fragment.loadImage(photo.getUrl() + maskParam, photo.getW(), photo.getH());
        mFragmentTable.put(pos, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return mPhotoStructList.size();
    }
}
