/*
 * Hosts the home tabs: a ViewPager fed by HomePageFragmentPaperViewAdapter and linked to a
 * TabLayout that sits in a Toolbar inside an AppBarLayout. The view is built once and opens on the
 * second tab. Swiping, selecting a page and opening a user page from any list all bring the app
 * bar fully back into view. The toolbar grows by the status bar height, and the tabs move down by
 * the same amount.
 */
package com.quametec.xinhuar.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.VisitUserPageView;
import com.quametec.xinhuar.apapter.HomePageFragmentPaperViewAdapter;
import com.quametec.xinhuar.data.UserPreviewData;

public class HomePageFragment extends Fragment {

    private static final String TAG = "HomePageFragment";

    private View mView;
    private AppBarLayout appbarLayout;
    private Toolbar mToolBar;
    private TabLayout tabLayout;
    private ViewPager viewPaper;
    private HomePageFragmentPaperViewAdapter homePagePVAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Later calls reuse the cached view, so the adapter and listeners are attached only once.
        if (mView == null) {
            mView = inflater.inflate(R.layout.home_page_fragment, container, false);

            appbarLayout = (AppBarLayout) mView.findViewById(R.id.home_page_fragment_appbar_layout);
            mToolBar = (Toolbar) mView.findViewById(R.id.home_page_fragment_toolbar);
            tabLayout = (TabLayout) mView.findViewById(R.id.tab_layout);
            viewPaper = (ViewPager) mView.findViewById(R.id.viewpaper);
            homePagePVAdapter = new HomePageFragmentPaperViewAdapter(getChildFragmentManager());
            homePagePVAdapter.setOnVisitUserPageListener(new HomePageRecyclerFragmentBase.VisitUserPageListener() {
                @Override
                public void onVisitUserPage(UserPreviewData userData) {
                    VisitUserPageView.startActivity(getActivity(), userData);
                    showTopBarAndBottomBar();
                }
            });
            viewPaper.setAdapter(homePagePVAdapter);
            tabLayout.setupWithViewPager(viewPaper);
            // This needs the adapter to supply at least two pages. Otherwise getTabAt returns
            // null.
            TabLayout.Tab tab = tabLayout.getTabAt(1);
            tab.select();

            viewPaper.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override //滑动不会把toolbar给隐藏了
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Called on every scroll frame, so the app bar's translation stays at 0 while
                    // swiping.
                    ViewCompat.setTranslationY(appbarLayout, 0);
                }
                @Override
                public void onPageSelected(int position) {
                    showTopBarAndBottomBar();
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            int height = 0;
            // Looks up the platform status bar height. The result is 0 when it is absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = getResources().getDimensionPixelSize(resourceId);
            }
            if (height == 0) {
                // Fallback is 20 dp rounded up. For example, density 2.75 gives 55 pixels.
                height = (int) Math.ceil((getResources().getDisplayMetrics().density * 20f));
            }
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) mToolBar.getLayoutParams();
            // Grows the toolbar by the status bar height so the tabs, shifted by topMargin below,
            // keep their own space.
            layoutParams.height += height;
            Toolbar.LayoutParams tabLayoutParams = (Toolbar.LayoutParams) tabLayout.getLayoutParams();
            tabLayoutParams.topMargin = height;
        }
        return mView;
    }

    public AppBarLayout getAppbarLayout() {
        return appbarLayout;
    }

    private void showTopBarAndBottomBar()
    {
        float y = appbarLayout.getScrollY();

        float scrollY = mToolBar.getScrollY();
        CoordinatorLayout.LayoutParams param = (CoordinatorLayout.LayoutParams) appbarLayout.getLayoutParams();
        // Setting the behavior's offset to 0 fully expands the app bar. y and scrollY are only
        // logged.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) param.getBehavior();
        if (behavior != null) {
            behavior.setTopAndBottomOffset(0);
            Log.d(TAG, "onPageSelected: " + y + "  " + scrollY);
        }
    }

}
