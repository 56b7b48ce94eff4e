package com.quametec.xinhuar.activity.anchor;

import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.quametec.xinhuar.R;
import com.quametec.xinhuar.activity.AppBaseCompatActivity;
import com.quametec.xinhuar.apapter.anchor.AnchorMainPagePaperViewAdapter;
import com.quametec.xinhuar.manager.UpgradeManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.popup.PopupPermissionView;
import com.quametec.xinhuar.popup.PopupUpgradeView;

import java.util.List;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Anchor home screen: a pager with bottom navigation, an unread badge on tab 2, and a permission
 * popup that must be resolved before the upgrade check runs.
 */
public class AnchorMainPageActivity extends AppBaseCompatActivity implements IMConversationManager.OnUnreadMessageCountListener, PopupPermissionView.PopupPermissionCallback {
    private ViewPager mainPagePaperView;
    private AnchorMainPagePaperViewAdapter mainPagePVAdapter;
    private BottomNavigationViewEx bottomNavigationView;


    private Badge mBadge;
    private PopupPermissionView mPermissionView;
    private PopupUpgradeView mUpgradeView;
    private static final int REQUEST_PERMISSION = 3;
    private boolean fragmentResume;
    private boolean waitResumeToCheckPermission;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScreenOn();
        setStatusBarTranslucent();
        setContentView(R.layout.activity_anchor_main_page);
        mainPagePaperView = findViewById(R.id.anchor_home_page_view_paper);
        mainPagePVAdapter = new AnchorMainPagePaperViewAdapter(getSupportFragmentManager());
        mainPagePaperView.setAdapter(mainPagePVAdapter);
        bottomNavigationView = findViewById(R.id.anchor_home_page_bottom_navigation);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);
        bottomNavigationView.setupWithViewPager(mainPagePaperView,true);
        // Opens on the second tab rather than the first.
        mainPagePaperView.setCurrentItem(1);

        // The badge starts with the current count. Later changes arrive through
        // onUnreadMessageCountChange until onDestroy unregisters.
        mBadge = addBadge(2,IMConversationManager.getInstance().getUnreadMessageCount());
        IMConversationManager.getInstance().addOnUnreadMessageCountChangeListener(this);
        // While checkPermission() returns true, the permission popup is shown and the upgrade
        // check is put off until updatePermission.
        if(PopupPermissionView.checkPermission()){
            mPermissionView = new PopupPermissionView();
            mPermissionView.setCallback(this);
            mPermissionView.show(getSupportFragmentManager(),"permissionView");
        }else{
            checkUpgrade();
        }
    }

    @Override
    protected void onDestroy() {
        IMConversationManager.getInstance().removeOnUnreadMessageCountChangeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // After state is saved, showing or dismissing dialog fragments would throw. Permission
        // results are therefore held until onResumeFragments.
        fragmentResume = false;
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        fragmentResume = true;
        // The flag is cleared first so a deferred result is handled only once.
        if(waitResumeToCheckPermission){
            waitResumeToCheckPermission = false;
            updatePermission();
        }
    }

    @Override
    public void onRequestPermission(List<String> permissions) {
        String []tempPermission = new String[permissions.size()];
        for(int i=0;i<permissions.size();i++){
            tempPermission[i] = permissions.get(i);
        }
        ActivityCompat.requestPermissions(this,tempPermission,REQUEST_PERMISSION);
    }

    @Override
    public void onPermissionSuccess() {
        if(mPermissionView!=null){
            mPermissionView.dismiss();
            mPermissionView = null;
        }
    }

    private boolean checkUpgrade(){
        // The upgrade popup appears only for a non-null, non-empty download URL.
        if(UpgradeManager.getInstance()!=null&& UpgradeManager.getInstance().getDownloadURL()!=null&&!UpgradeManager.getInstance().getDownloadURL().equals("")){
            mUpgradeView = new PopupUpgradeView();
            mUpgradeView.show(getSupportFragmentManager(),"upgradeView");
            return true;
        }
        return false;
    }

    private Badge addBadge(int position,int unRead){
        Badge badge = new QBadgeView(this);
        badge.setBadgeNumber(unRead);
        badge.setGravityOffset(20,0,true);
        return badge.bindTarget(bottomNavigationView.getBottomNavigationItemView(position));
    }


    @Override
    public void onUnreadMessageCountChange(int count) {
        mBadge.setBadgeNumber(count);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results can arrive before fragments resume, and handling them then would touch the
        // dialogs too early.
        if(!fragmentResume){
            waitResumeToCheckPermission = true;
        }else{
            updatePermission();
        }
    }
    /**
     * If checkPermission() is still true, the popup stays and refreshes. Otherwise the popup is
     * detached from this activity and closed, and the upgrade check runs even when no popup was
     * open.
     */
    private void updatePermission(){
        if(PopupPermissionView.checkPermission()){
            if(mPermissionView==null) return;
            mPermissionView.refresh();

        }else{
            if(mPermissionView!=null) {
                mPermissionView.setCallback(null);
                mPermissionView.dismiss();
                mPermissionView = null;
            }
            checkUpgrade();
        }
    }

}
