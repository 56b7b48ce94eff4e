/*
 * Runs the home screen: a pager of fragments tied to a bottom navigation bar, with an
 * unread-message badge on the item at position 2. While AccountManager reports newbie value 1, tab
 * taps are rejected, paging is locked and a mask is shown; newbie-change callbacks re-run
 * refreshNewbie. At startup, if PopupPermissionView.checkPermission() returns true, a permission
 * popup is shown and its callbacks request permissions. Permission results go to updatePermission,
 * which waits until fragments have resumed. Once permissions no longer need asking, checkUpgrade
 * runs, and location and the robot greeting start only when no upgrade popup was shown.
 */
package com.quametec.xinhuar.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewCompat;
import android.view.MenuItem;
import android.view.View;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.apapter.MainPagePaperViewAdapter;
import com.quametec.xinhuar.component.ScrollViewPaper;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.LocationManager;
import com.quametec.xinhuar.manager.UpgradeManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.popup.PopupPermissionView;
import com.quametec.xinhuar.popup.PopupUpgradeView;
import com.quametec.xinhuar.utils.RobotCallUtils;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/*活动页面*/
public class MainPageActivity extends AppBaseCompatActivity implements IMConversationManager.OnUnreadMessageCountListener,
        AccountManager.AccountNewbieChangeListener, PopupPermissionView.PopupPermissionCallback {

    private static final String TAG = "MainPageActivity";

    /**
     * Request code for ActivityCompat.requestPermissions; onRequestPermissionsResult handles every
     * result the same way whatever its code.
     */
    private static final int REQUEST_PERMISSION = 3;

    private MainPagePaperViewAdapter mainPagePVAdapter;
    private ScrollViewPaper mainPagePaperView;
    private BottomNavigationViewEx bottomNavigationView;

    /**
     * True from onResumeFragments until onSaveInstanceState; while false, permission results are
     * held back so the popup is not refreshed or dismissed after state is saved.
     */
    private boolean fragmentResume;

    private PopupPermissionView mPermissionView;

    private PopupUpgradeView mUpgradeView;

    /**
     * Set when a permission result arrives while fragments are not resumed; onResumeFragments
     * clears it and runs updatePermission once.
     */
    private boolean waitResumeToCheckPermission;

    /**
     * Kept so unread-count callbacks can update the number without rebuilding the badge.
     */
    private Badge mBadge;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOn();//设置屏幕常亮
        setStatusBarTranslucent(); //设置状态栏透明
        setContentView(R.layout.activity_main_page);
        mainPagePaperView = (ScrollViewPaper) findViewById(R.id.main_page_view_paper);
        mainPagePVAdapter = new MainPagePaperViewAdapter(getSupportFragmentManager());
        mainPagePaperView.setAdapter(mainPagePVAdapter);
        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.home_page_bottom_navigation);
        //默认去掉该动画
        bottomNavigationView.enableAnimation(false);
        //去掉大于3个tab时的移动效果，固定搬到对应位置，默认是 true
        bottomNavigationView.enableShiftingMode(false);
        //此方法会自动修改Tab文字标题的大小和颜色 默认为false;
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.setupWithViewPager(mainPagePaperView, true);
        // Returning false rejects the tab selection, so newbie accounts cannot switch pages from
        // the bar; otherwise the bar's vertical offset is reset to 0 so it sits fully in view.
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if(AccountManager.getInstance().getIsNewbie() == 1) {
                    return false;
                }
                ViewCompat.setTranslationY(bottomNavigationView, 0);
                return true;
            }
        });
        // Opens on the second page (index 1), not the first.
        mainPagePaperView.setCurrentItem(1);

        AccountManager.getInstance().addAccountNewbieChangeListener(this);

        // Seeds the badge with the current count before listening, so it is correct even if no
        // change event ever fires.
        mBadge = addBadge(2, IMConversationManager.getInstance().getUnreadMessageCount());
        IMConversationManager.getInstance().addOnUnreadMessageCountChangeListener(this);

        if(AccountManager.getInstance().getIsNewbie() == 1) {
            AccountManager.getInstance().addAccountNewbieChangeListener(this);
        }
        refreshNewbie();

        // A true result means permissions still need asking, so the upgrade check and location
        // wait until updatePermission runs after the user answers.
        if(PopupPermissionView.checkPermission()) {
            mPermissionView = new PopupPermissionView();
            mPermissionView.setCallback(this);
            mPermissionView.show(getSupportFragmentManager(), "permissionView");
        } else {
            if(!checkUpgrade()) {
                LocationManager.getInstance().location();//获取位置信息
                if(AccountManager.getInstance().getIsNewbie() == 0) {
                    RobotCallUtils.startRobotVideoSayHi(20, 8);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed so the shared managers no longer call back into this finished
        // activity.
        IMConversationManager.getInstance().removeOnUnreadMessageCountChangeListener(this);
        super.onDestroy();
        AccountManager.getInstance().removeAccountNewbieChangeListener(this);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        fragmentResume = true;
        if(waitResumeToCheckPermission) {
            waitResumeToCheckPermission = false;
            updatePermission();
        }
    }

    /**
     * Binds a new QBadgeView to the navigation item at position and shows count, offset 20
     * horizontally from its gravity corner.
     */
    private Badge addBadge(int position, int count) {
        QBadgeView qBadgeView = new QBadgeView(this);
        qBadgeView.setBadgeNumber(count);
        qBadgeView.setGravityOffset(20, 0, true);
        qBadgeView.bindTarget(bottomNavigationView.getBottomNavigationItemView(position));
        return qBadgeView;
    }

    private void refreshNewbie() {
        // Only value 1 counts as newbie; any other value, such as 0, hides the mask and unlocks
        // paging.
        if(AccountManager.getInstance().getIsNewbie() == 1) {
            findViewById(R.id.home_page_newbie_mask).setVisibility(View.VISIBLE);
            mainPagePaperView.setCanScroll(false);
        } else {
            findViewById(R.id.home_page_newbie_mask).setVisibility(View.GONE);
            mainPagePaperView.setCanScroll(true);
        }
    }

    @Override
    public void onUnreadMessageCountChange(int count) {
        // mBadge is set in onCreate before this listener is registered, so it is never null here.
        mBadge.setBadgeNumber(count);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result can arrive before onResumeFragments; updating then would touch the popup
        // fragment too early, so it is deferred.
        if(!fragmentResume) {
            waitResumeToCheckPermission = true;
        } else {
            updatePermission();
        }
    }

    private void updatePermission() {
        // Still true means some permissions remain, so the popup only redraws; false means all are
        // settled and the popup is closed.
        if(PopupPermissionView.checkPermission()) {
            if(mPermissionView != null) {
                mPermissionView.refresh();
            }
        } else {
            if(mPermissionView != null) {
                // Callback is cleared first so the closing popup has no link back to this
                // activity.
                mPermissionView.setCallback(null);
                mPermissionView.dismiss();
                mPermissionView = null;
            }
            // Same startup steps as the no-popup branch of onCreate, passing 5 instead of 8 as the
            // second greeting argument.
            if(!checkUpgrade()) {
                LocationManager.getInstance().location();//获取位置信息
                if(AccountManager.getInstance().getIsNewbie() == 0) {
                    RobotCallUtils.startRobotVideoSayHi(20, 5);
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // From here until the next onResumeFragments, permission results are deferred.
        fragmentResume = false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onNewbieChange() {
        refreshNewbie();
    }

    @Override
    public void onRequestPermission(List<String> permission) {
        // Copies the list into the String[] that requestPermissions takes; an empty list gives an
        // empty array.
        String[] permissions = new String[permission.size()];
        for(int i = 0; i < permission.size(); i++) {
            permissions[i] = permission.get(i);
        }
        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
    }

    @Override
    public void onPermissionSuccess() {
        //获取权限操作完成后回调
        if(mPermissionView != null) {
            mPermissionView.dismiss();
            mPermissionView = null;
        }
    }

    private boolean checkUpgrade() {
        // Offers an upgrade only when the manager exists and its download URL is non-null and not
        // ""; returning true tells callers to skip location and the greeting.
        if(UpgradeManager.getInstance() != null && UpgradeManager.getInstance().getDownloadURL() != null && !UpgradeManager.getInstance().getDownloadURL().equals("")) {
            mUpgradeView = new PopupUpgradeView();
            mUpgradeView.show(getSupportFragmentManager(), "upgradeView");
            return true;
        } else {
            return false;
        }
    }
}
