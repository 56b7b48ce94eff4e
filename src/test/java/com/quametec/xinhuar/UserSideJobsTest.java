/*
 * Robolectric tests that sign in as an ordinary user and drive the main page, the home lists,
 * anchor profiles and the photo and video books, checking what the screens show and what the
 * server has recorded. Each test begins with signedIn or signIn, then reaches its screens through
 * mainPage, visit or Robolectric's activity builders. The fragment helper finds child fragments
 * and the texts helper reads every visible label under a view, so assertions can check wording
 * without knowing the layout. After each test the robot timers stop, the choreographer is unpaused
 * and the IM session logs out, so the next test starts without leftover callbacks.
 */
package com.quametec.xinhuar;

import android.Manifest;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quametec.xinhuar.activity.MainPageActivity;
import com.quametec.xinhuar.activity.VisitUserPageView;
import com.quametec.xinhuar.activity.VisitUserPhotobookActivity;
import com.quametec.xinhuar.activity.VisitUserPhotobookItemActivity;
import com.quametec.xinhuar.activity.VisitUserVideobookActivity;
import com.quametec.xinhuar.activity.VisitUserVideobookItemActivity;
import com.quametec.xinhuar.component.FollowButton;
import com.quametec.xinhuar.fragment.HomePageFragment;
import com.quametec.xinhuar.fragment.HomePageRecyclerFollowFragment;
import com.quametec.xinhuar.fragment.HomePageRecyclerHeartFragment;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ChancedToMeetManager;
import com.quametec.xinhuar.network.json.JSONConfigResponse;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static com.quametec.xinhuar.PayJobsTest.account;
import static com.quametec.xinhuar.PayJobsTest.idle;
import static com.quametec.xinhuar.PayJobsTest.post;
import static com.quametec.xinhuar.PayJobsTest.signedIn;
import static com.quametec.xinhuar.PayJobsTest.until;
import static com.quametec.xinhuar.PayJobsTest.visit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J11-J21: the user's main page, lists, profiles and books, signed in as an ordinary user. */
public class UserSideJobsTest extends AppTestBase {
    /**
     * Runtime permissions that mainPage grants before building the activity, so neither the
     * permission popup nor a permission request gets in the way; the permission test grants all
     * but the camera to keep its popup open.
     */
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};

    /**
     * Runs after every test in this order: timers stop first so none fires during logout, and the
     * choreographer is unpaused so a paused one does not carry into the next test. Both IM logout
     * callbacks are empty, so a failed logout is ignored.
     */
    @After
    public void logOutOfIm() throws Exception {
        stopRobotTimers();
        ShadowChoreographer.setPaused(false);
        TIMManager.getInstance().logout(new TIMCallBack() {
            public void onError(int code, String msg) { }
            public void onSuccess() { }
        });
    }

    /**
     * Returns the first fragment, in getFragments order, that is an instance of type (subclasses
     * included), or null when none matches. For example, fragment(fm, HomePageFragment.class)
     * stays null until the tab pages are attached, and mainPage waits on exactly that.
     */
    static <T> T fragment(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * Walks the view tree depth first, parent before children, and appends the text of each
     * TextView whose own visibility is VISIBLE. Children of a GONE group are still walked, so only
     * each view's own flag decides. Returns out so a call can start from a new list inline.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Fails early if sign-in does not lead to the main page. Permissions are granted before
     * setup() runs create, start and resume, so no popup or request appears, and the method
     * returns only once the home tab fragment exists.
     */
    private MainPageActivity mainPage(String code) throws Exception {
        Intent intent = signedIn(code);
        assertEquals(MainPageActivity.class.getName(), intent.getComponent().getClassName());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        until("tab pages", () -> fragment(main.getSupportFragmentManager(), HomePageFragment.class) != null);
        return main;
    }

    @Test
    public void mainPageOpensOnTheRadarTabAndLocksTabsForNewbies() throws Exception {
        MainPageActivity main = mainPage("main-user");
        ViewPager pager = main.findViewById(R.id.main_page_view_paper);
        // Four tab pages, and the page opens on index 1.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, main.findViewById(R.id.home_page_newbie_mask).getVisibility());
        com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx nav = main.findViewById(R.id.home_page_bottom_navigation);
        // For a new user the tab lock keeps the pager on index 1 even after the first bottom item
        // is tapped.
        nav.getBottomNavigationItemView(0).performClick();
        idle(0);
        assertEquals(1, pager.getCurrentItem());
        // With every permission granted before creation, neither popup is present.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("permissionView"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("upgradeView"));
    }

    @Test
    public void permissionPopupStaysUntilEveryPermissionIsGranted() throws Exception {
        Intent intent = signedIn("perm-user");
        // Only created, not started, so the permission result below arrives before the fragments
        // resume.
        ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class, intent).create();
        MainPageActivity main = c.get();
        List<String> allButCamera = new ArrayList<>(java.util.Arrays.asList(PERMISSIONS));
        allButCamera.remove(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(allButCamera.toArray(new String[0]));
        // The results array is all zeros (PERMISSION_GRANTED), yet the popup's rows below follow
        // the permissions actually granted: the camera row still offers to enable, while the audio
        // and location rows read as enabled.
        main.onRequestPermissionsResult(3, PERMISSIONS, new int[PERMISSIONS.length]); // before the fragments resume: deferred
        c.start().resume().visible();
        idle(0);
        DialogFragment popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("permissionView");
        // Not cancelable, so back or an outside tap cannot dismiss it while a permission is
        // missing.
        assertFalse(popup.isCancelable());
        List<String> rows = texts(popup.getView(), new ArrayList<>());
        assertTrue(rows.toString(), rows.contains("启用视频通话权限") && rows.contains("语音通话权限已启用") && rows.contains("位置服务已启用"));

        // Tapping the camera row must request the camera permission; once it is granted and the
        // result is replayed, the popup is gone.
        popup.getView().findViewById(R.id.popup_permission_view_permission_camera_layout).performClick();
        assertTrue(java.util.Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        main.onRequestPermissionsResult(3, PERMISSIONS, new int[PERMISSIONS.length]);
        idle(0);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("permissionView"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("upgradeView"));
    }

    @Test
    public void upgradePopupWhenTheConfigNamesANewerVersion() throws Exception {
        Intent intent = signedIn("upgrade-user");
        // the stand-in's answer to an older client, parsed as LaunchActivity parses getConfig
        JSON.parseObject(post("api/getConfig", "version", "1000005").toJSONString(), JSONConfigResponse.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        MainPageActivity main = open(MainPageActivity.class, intent);
        idle(0);
        // The config answer parsed above names a newer version, so the main page opens with a
        // non-cancelable upgrade popup showing it.
        DialogFragment popup = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("upgradeView");
        assertFalse(popup.isCancelable());
        assertEquals("V1.0.6", ((TextView) popup.getView().findViewById(R.id.popup_upgrade_view_upgrade_version)).getText().toString());
        View button = popup.getView().findViewById(R.id.popup_upgrade_view_upgrade_button);
        TextView txt = popup.getView().findViewById(R.id.popup_upgrade_view_upgrade_txt);
        button.performClick(); // no external storage: nothing to download into
        assertEquals("下载失败", txt.getText().toString());
        // With storage mounted, the click enqueues a download and the label switches to the
        // zero-percent progress text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        button.performClick();
        assertEquals("下载中(0%)", txt.getText().toString());
        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marks the latest request in the shadow DownloadManager as failed, then broadcasts
        // completion so the popup reads that status and shows the failure text again.
        shadowOf(shadowOf(dm).getRequest(shadowOf(dm).getRequestCount() - 1)).setStatus(DownloadManager.STATUS_FAILED);
        main.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(0);
        assertEquals("下载失败", txt.getText().toString());
        // A retry after a failure is accepted and restarts progress from zero.
        button.performClick();
        assertEquals("下载中(0%)", txt.getText().toString());
        closeScreens(); // the popup goes with its page, and so do its polls
        // Closing the screens first means the looper keeps running for 1500 more with no popup
        // left, so any poll still queued would run here.
        idle(1500);
    }

    @Test
    public void homeListsShowTheServersAnchorsAndFollowingChangesTheServersFans() throws Exception {
        MainPageActivity main = mainPage("list-user");
        FragmentManager home = fragment(main.getSupportFragmentManager(), HomePageFragment.class).getChildFragmentManager();
        // The home lists live in the home fragment's child manager, not in the activity's, so they
        // are looked up there.
        until("home lists", () -> fragment(home, HomePageRecyclerFollowFragment.class) != null);
        HomePageRecyclerHeartFragment recommend = fragment(home, HomePageRecyclerHeartFragment.class);
        HomePageRecyclerFollowFragment follow = fragment(home, HomePageRecyclerFollowFragment.class);
        // The follow list starts with its empty-state message because this user follows no one
        // yet.
        String empty = main.getString(R.string.home_page_recycler_list_follow_null_msg);
        until("lists", () -> texts(recommend.getView(), new ArrayList<>()).containsAll(java.util.Arrays.asList("小雨", "阿紫"))
                && texts(follow.getView(), new ArrayList<>()).contains(empty));

        VisitUserPageView page = visit(10001);
        FollowButton button = page.findViewById(R.id.visit_user_page_follow_button);
        assertEquals(FollowButton.UNSELECTED, button.getStatus());
        button.performClick();
        until("followed", () -> button.getStatus() == FollowButton.SELECTED);
        // The server's fans map goes from anchor id to follower ids. The test keeps this Set and
        // reads it again after unfollowing, so it relies on the map handing back the set the
        // server keeps changing.
        Set<Integer> fans = ((Map<Integer, Set<Integer>>) serverState("fans")).get(10001);
        assertTrue(fans.contains(AccountManager.getInstance().getUserID()));

        // A refresh after following must bring the anchor into the follow list.
        follow.onRefresh(); // pull to refresh
        until("follow list", () -> texts(follow.getView(), new ArrayList<>()).contains("小雨"));
        button.performClick();
        until("unfollowed", () -> button.getStatus() == FollowButton.UNSELECTED);
        assertFalse(fans.contains(AccountManager.getInstance().getUserID()));

        // Until it is stopped in finally, every request gets this error answer (code 5). The later
        // follow refresh then finds no server at all.
        com.sun.net.httpserver.HttpServer down = answerAlways("{\"code\":5,\"msg\":\"服务繁忙\"}");
        try {
            ((SwipeRefreshLayout) recommend.getView()).setRefreshing(true); // pulled down
            recommend.onRefresh(); // an error answer: its message, the rows stay, the spinner stops
            until("toast", () -> "服务繁忙".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(texts(recommend.getView(), new ArrayList<>()).contains("小雨"));
            assertFalse(((SwipeRefreshLayout) recommend.getView()).isRefreshing());
        } finally {
            down.stop(0);
        }
        ((SwipeRefreshLayout) follow.getView()).setRefreshing(true);
        follow.onRefresh(); // no server: the request fails, the spinner stops
        until("the spinner stopped", () -> !((SwipeRefreshLayout) follow.getView()).isRefreshing());

        Bundle saved = new Bundle(); // the screen is recreated, as after a rotation: the restored tabs' rows still open pages
        new Instrumentation().callActivityOnSaveInstanceState(main, saved);
        // setup(saved) passes the saved state to onCreate, so the fragment manager restores the
        // tabs instead of adding new ones. The heart fragment is looked up afresh because the
        // earlier instances belong to the old activity.
        MainPageActivity again = Robolectric.buildActivity(MainPageActivity.class, main.getIntent()).setup(saved).get();
        HomePageRecyclerHeartFragment restored = fragment(fragment(again.getSupportFragmentManager(), HomePageFragment.class)
                .getChildFragmentManager(), HomePageRecyclerHeartFragment.class);
        until("restored rows", () -> texts(restored.getView(), new ArrayList<>()).contains("小雨"));
        ((RecyclerView) restored.getView().findViewById(R.id.user_list_recycler)).getChildAt(0).performClick();
        // Tapping the first restored row must start the profile page, showing that row click
        // handling survives recreation.
        waitForStarted(again, VisitUserPageView.class);
    }

    @Test
    public void visitingAnAnchorShowsTheProfileLocksBooksAndSpendsTheDailyQuota() throws Exception {
        signedIn("visit-user");
        VisitUserPageView page = visit(10001);
        // Reads every visible label in the window, so name, counts and fans text are found
        // wherever the layout puts them.
        List<String> shown = texts(page.getWindow().getDecorView(), new ArrayList<>());
        // The fans label is the server's current follower count for 10001 followed by the fans
        // suffix, so it tracks follows made earlier on that server.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("小雨", "3", "1",
                ((Map<Integer, Set<Integer>>) serverState("fans")).get(10001).size() + "粉丝")));
        assertFalse(shown.contains("xiaoyu_wx01")); // J20: the WeChat id stays masked until unlocked
        assertEquals(View.VISIBLE, page.findViewById(R.id.visit_user_page_wechat_mask).getVisibility());
        page.findViewById(R.id.visit_user_page_wechat_view_button).performClick(); // no super VIP: the popup, no request
        idle(300);
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("mPopupVipView"));
        assertEquals(0, ShadowToast.shownToastCount());
        // Only the second photo preview carries a lock, matching the book below, where item 0
        // opens its page and item 1 brings up the VIP popup.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.visit_user_page_photobook_prev_image_01_lock).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.visit_user_page_photobook_prev_image_02_lock).getVisibility());

        page.findViewById(R.id.visit_user_page_photobook_layout).performClick(); // J19
        Intent bookIntent = waitForStarted(page, VisitUserPhotobookActivity.class);
        VisitUserPhotobookActivity book = Robolectric.buildActivity(VisitUserPhotobookActivity.class, bookIntent).setup().get();
        book.onItemSelect(0);
        waitForStarted(book, VisitUserPhotobookItemActivity.class);
        book.onItemSelect(1);
        idle(0);
        assertNotNull(book.getSupportFragmentManager().findFragmentByTag("mPopupVipView"));
        page.findViewById(R.id.visit_user_page_videobook_layout).performClick();
        VisitUserVideobookActivity videos = Robolectric.buildActivity(VisitUserVideobookActivity.class, waitForStarted(page, VisitUserVideobookActivity.class)).setup().get();
        videos.onItemSelect(0);
        Intent video = waitForStarted(videos, VisitUserVideobookItemActivity.class);
        // The video item page takes its list from a static field. Clearing it by reflection
        // imitates the static state lost when the process dies, and the recreated page must then
        // finish.
        java.lang.reflect.Field handedOver = VisitUserVideobookItemActivity.class.getDeclaredField("visitVideoStructList");
        handedOver.setAccessible(true);
        handedOver.set(null, null); // the process was killed in the background; the system recreates the screen
        assertTrue(Robolectric.buildActivity(VisitUserVideobookItemActivity.class, video).setup(new Bundle()).get().isFinishing());

        page.findViewById(R.id.visit_user_page_bottom_video_call_icon).performClick(); // J21: 0 coins
        idle(0);
        // With no coins, the call button brings up the money popup instead of a call.
        assertNotNull(page.getSupportFragmentManager().findFragmentByTag("popupMoneyView"));

        // After these two further visits the account's visitLeft reads 0.
        visit(10002);
        visit(10001);
        assertEquals(0, PayJobsTest.account().visitLeft);
        // Reopening the profile with no visits left shows the VIP popup. Closing it finishes the
        // page and visitLeft stays 0, so a refused visit spends nothing.
        page = Robolectric.buildActivity(VisitUserPageView.class, page.getIntent()).setup().get();
        idle(500);
        DialogFragment vip = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("mPopupVipView");
        vip.getView().findViewById(R.id.popup_vip_view_close).performClick();
        assertTrue(page.isFinishing());
        assertEquals(0, PayJobsTest.account().visitLeft);
    }

    @Test
    public void radarDrawsEachUserOnce() throws Exception { // J15
        signIn("radar-user");
        Set<Object> users = new java.util.HashSet<>(), drawn = new java.util.HashSet<>();
        for (Object u : post("api/getChancedToMeet").getJSONArray("dataList")) users.add(((com.alibaba.fastjson.JSONObject) u).getString("icon"));
        // Draws once per distinct icon. The sets can be equal only if no icon repeats before every
        // one has been drawn, so a repeated draw would leave another icon missing and fail the
        // test.
        for (int i = 0; i < users.size(); i++) drawn.add(ChancedToMeetManager.getInstance().randomUserData().getIcon());
        assertEquals(users, drawn);
    }

    @Test
    public void superVipSeesTheAnchorsWechatFromTheProfile() throws Exception { // J20
        // The purchase is made before signing in, so the signed-in account already holds it when
        // the profile opens.
        new Party("wechat-svip").buy(100012);
        signedIn("wechat-svip");
        VisitUserPageView page = visit(10001);
        page.findViewById(R.id.visit_user_page_wechat_view_button).performClick();
        until("WeChat id", () -> texts(page.getWindow().getDecorView(), new ArrayList<>()).contains("xiaoyu_wx01"));
        // Once the id is shown, the mask is hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.visit_user_page_wechat_mask).getVisibility());
        // The count of id views left must match on the server's account and in the local
        // AccountManager after the reveal.
        assertEquals(2, PayJobsTest.account().wechatViews);
        assertEquals(2, AccountManager.getInstance().getWechatCanViewCount());
    }
}
