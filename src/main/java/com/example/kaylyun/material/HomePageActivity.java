/*
 * Builds the home screen. A toolbar serves as the action bar, a tab strip is tied to a ViewPager
 * whose pages come from HomePageFragmentPaperViewAdapter, and a bottom navigation bar has its
 * animation and shifting modes switched off. Once the setup is done, a badge showing 3 is attached
 * to the bottom-bar item at index 2.
 */
package com.example.kaylyun.material;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.HomePageFragmentPaperViewAdapter;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class HomePageActivity extends AppCompatActivity {
    private TabLayout tabLayout;
    private ViewPager viewPaper;
    private HomePageFragmentPaperViewAdapter homePagePVAdapter;
    private BottomNavigationViewEx bottomNavigationView;
    /**
     * 程序启动后的数据处理
     * 在该方法中设置该界面的toolbar所在的位置，找到tablayout，将其与ViewPaper的adapter关联。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);
        // 找到toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        //显示toolbar，设置此toolbar为程序的actionbar
        setSupportActionBar(toolbar);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPaper = (ViewPager) findViewById(R.id.viewpaper);
        homePagePVAdapter = new HomePageFragmentPaperViewAdapter(getSupportFragmentManager());
        viewPaper.setAdapter(homePagePVAdapter);
        // Links the tabs to the pager, so picking a tab switches the page and swiping the page
        // moves the tab selection.
        tabLayout.setupWithViewPager(viewPaper);
        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.home_page_bottom_navigation);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        addBadge(2,3);
    }


    /**
     * Creates a badge that shows badgeCount and binds it to the bottom-bar item at index. The
     * badge is shifted 20 along the horizontal axis, and the true flag makes the badge library
     * read these offsets as dp. The index must name an existing item of the bar.
     */
    private Badge addBadge(int index, int badgeCount){
        QBadgeView badge = new QBadgeView(this);
        badge.setBadgeNumber(badgeCount);
        badge.setGravityOffset(20,0,true);
        badge.bindTarget(bottomNavigationView.getBottomNavigationItemView(index));
        return badge;
    }
}
