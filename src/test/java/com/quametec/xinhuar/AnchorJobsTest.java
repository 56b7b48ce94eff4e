/*
 * Drives the anchor's screens end to end under Robolectric against the test AppServer, signing in
 * through the real login screen and then tapping views, while checking both what the screens show
 * and what the server stored for account 10001. The helpers chain together: signInOnLoginScreen
 * loads the config and completes a WeChat-code login, openFromMineTab moves the main pager to its
 * last page and taps a button there, and open turns each intent a screen starts into a set-up
 * activity. Because the server outlives each test, a before/after pair snapshots account 10001 by
 * reflection and writes it back. Error paths use answerAlways, and each test stops the HttpServer
 * it returns in a finally block.
 */
package com.quametec.xinhuar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.activity.Chat2UserActivity;
import com.quametec.xinhuar.activity.LoginActivity;
import com.quametec.xinhuar.activity.MinePageAvatarEditActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMainPageActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditCoinSettingActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditPhotobookActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditSelectorActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditVideobookActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditVoiceSayHiActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditWechatActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMoneyActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMoneyAlipayActivity;
import com.quametec.xinhuar.activity.comp.CompSelectVideoActivity;
import com.quametec.xinhuar.apapter.anchor.AnchorHomePageRecommendAdapter;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONConfigResponse;
import com.quametec.xinhuar.wxapi.WechatAPIDelegate;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

import okhttp3.Call;
import okhttp3.Response;

import server.AppServer;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: the anchor's side (J33-J35, J38-J47), signed in as the seeded anchor 10001 ("anchor1"). */
public class AnchorJobsTest extends AppTestBase {

    /**
     * Holds the snapshot of account 10001; copy overwrites its fields, so this one instance serves
     * every test in turn.
     */
    private final AppServer.Acc kept = new AppServer.Acc();

    /** The server lives for the whole run: each test leaves the seeded anchor as it found it. */
    @Before
    public void keepSeededAnchor() throws Exception {
        // Snapshotting before each test means any field a test changes, such as price, coin,
        // photos, videos or openMatching, is put back afterwards.
        copy(account(10001), kept);
    }

    /**
     * Copies every public field of Acc by reflection.
     */
    private static void copy(AppServer.Acc from, AppServer.Acc to) throws Exception {
        for (java.lang.reflect.Field f : AppServer.Acc.class.getFields()) {
            Object v = f.get(from);
            // List fields get a fresh ArrayList, so photos and videos added or removed on the live
            // account later do not reach the snapshot. Every other value, JSONObject fields such
            // as voice included, is shared by reference, so a change made inside such an object
            // instead of by reassigning the field would reach the snapshot as well.
            f.set(to, v instanceof List ? new ArrayList<>((List<?>) v) : v);
        }
    }

    /**
     * Runs even when the test fails, writing the snapshot back into the live account object that
     * the server keeps.
     */
    @After
    public void restoreSeededAnchorAndLogOutOfIm() throws Exception {
        copy(kept, account(10001));
    }

    /** Loads the config as the launch screen does, then signs in on the login screen with the code WeChat hands back. */
    private static AnchorMainPageActivity signInOnLoginScreen(String code) throws Exception {
        // The parsed config object is discarded. The wait below only needs ConfigManager to have
        // an instance once the answer has been handled, because the login screen reads the config.
        Api.getConfig(new StringCallback() {
            public void onSuccess(String s, Call call, Response response) {
                JSON.parseObject(s, JSONConfigResponse.class);
            }
        });
        waitFor("config", () -> ConfigManager.getInstance() != null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // The code is set only after the login screen is up. The pause/resume cycle then lets the
        // screen take it up, as it would on coming back from WeChat.
        WechatAPIDelegate.getInstance().setWechatCode(code);
        login.pause().resume();
        // waitForStarted returns the intent that the login screen started. Building the main page
        // from that intent keeps its extras, and setup runs create, start and resume.
        return Robolectric.buildActivity(AnchorMainPageActivity.class, waitForStarted(login.get(), AnchorMainPageActivity.class)).setup().get();
    }

    /** Taps a view of one screen and sets up the screen it starts, as Android would. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> cls) throws Exception {
        // performClick runs the click handler at once, but Robolectric never creates the activity
        // the handler starts, so its intent is fetched and set up by hand.
        from.findViewById(viewId).performClick();
        return Robolectric.buildActivity(cls, waitForStarted(from, cls)).setup().get();
    }

    /** Signed in with this code, the anchor's mine tab, then one of its buttons (0 income, 1 profile page). */
    private static <T extends Activity> T openFromMineTab(String code, int buttonId, Class<T> cls) throws Exception {
        AnchorMainPageActivity main = signInOnLoginScreen(code);
        ((ViewPager) main.findViewById(R.id.anchor_home_page_view_paper)).setCurrentItem(3);
        // Page 3 is the last of the pager's four pages (j33 checks the count). Idling lets that
        // page attach before its button is looked up by id.
        idle();
        return open(main, buttonId, cls);
    }

    private static AnchorMinePageEditActivity editPage() throws Exception {
        // Button 1 of the mine tab opens the profile edit page; the photobook, videobook, voice,
        // WeChat, price and selector screens are all reached from there.
        return openFromMineTab("anchor1", R.id.main_page_mine_button_1, AnchorMinePageEditActivity.class);
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text contains the
     * substring, or null. A view is checked before its children. Only views currently in the tree
     * are searched, which is why row scrolls the list before each search.
     */
    private static TextView findText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI updates and network callbacks
        // have landed before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j33MainPageOpensOnMatchingTabWithUnreadBadge() throws Exception {
        // A second account, created by a WeChat login with a fresh code; its userID and user_sign
        // let the test send IM messages to the anchor as that user.
        JSONObject user = post("api/wechatLogin", "code", "j33-user").getJSONObject("data");
        AnchorMainPageActivity main = signInOnLoginScreen("anchor1");
        ViewPager pager = main.findViewById(R.id.anchor_home_page_view_paper);
        assertEquals(4, pager.getAdapter().getCount());
        // The pager has four pages and opens on index 1, not 0.
        assertEquals(1, pager.getCurrentItem());
        ViewGroup tab = ((BottomNavigationViewEx) main.findViewById(R.id.anchor_home_page_bottom_navigation)).getBottomNavigationItemView(2);
        // The badge is taken to be the last child of the third bottom tab's item view, and it
        // starts hidden.
        View badge = tab.getChildAt(tab.getChildCount() - 1);
        assertEquals(View.GONE, badge.getVisibility());

        String uid = user.getString("userID"), sig = user.getString("user_sign");
        post("im/login", "identifier", uid, "usersig", sig);
        // Messages are sent one at a time and the badge is polled after each, so it must show the
        // running count and not just a flag.
        for (String text : new String[]{"在吗", "看到请回复"}) {
            post("im/send", "identifier", uid, "usersig", sig, "to", "10001",
                    "msg", "{\"elems\":[{\"type\":\"text\",\"text\":\"" + text + "\"}],\"time\":" + System.currentTimeMillis() / 1000 + "}");
            // The count follows from which message was sent: after the first text the badge must
            // read 1, after the second 2.
            String count = text.equals("在吗") ? "1" : "2";
            waitFor("unread badge " + count, () -> count.equals(String.valueOf(badge.getContentDescription())));
        }
        assertEquals(View.VISIBLE, badge.getVisibility());

        // the permission popup holds the upgrade check; granting closes it, and without an upgrade URL no popup follows
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("permissionView"));
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        // The shadow grant makes later permission checks pass; the callback below then reports the
        // same result as the system dialog would.
        shadowOf(main.getApplication()).grantPermissions(perms);
        // Request code 3 with seven zeros, one per permission, where 0 is
        // PackageManager.PERMISSION_GRANTED, so every permission in the list reads as granted.
        main.onRequestPermissionsResult(3, perms, new int[]{0, 0, 0, 0, 0, 0, 0});
        idle();
        // Granting must remove the permission fragment, and no upgrade fragment may follow it.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("permissionView"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("upgradeView"));
    }

    /** The anchor's users tab (the pager's first page), its list as shown. */
    private static RecyclerView usersList(AnchorMainPageActivity main) {
        ViewPager pager = main.findViewById(R.id.anchor_home_page_view_paper);
        pager.setCurrentItem(0);
        idle();
        // Moves the pager to page 0 and idles, then reaches that page's fragment through the
        // adapter's instantiateItem and finds the recycler in its view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, 0)).getView().findViewById(R.id.user_list_recycler);
    }

    /** Scrolls the list to the row that shows this text and returns the row. */
    private static View row(RecyclerView list, String text) {
        TextView found = null;
        // Scrolls one position at a time, because only rows that are bound are in the view tree;
        // the loop stops at the first match.
        for (int i = 0; found == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle();
            found = findText(list, text);
        }
        // Fails with the wanted text as the message when no row shows it; otherwise returns the
        // item view that holds the found TextView.
        assertNotNull(text, found);
        return list.findContainingItemView(found);
    }

    /** Pulls the list down: the refresh layout calls its listener, as on a drag. */
    private static void pull(RecyclerView list) throws Exception {
        // The refresh listener sits in SwipeRefreshLayout's private field mListener. Reading it by
        // reflection and calling onRefresh runs the same reload a drag would, without simulating
        // touches. The list's parent must be that layout, or the cast fails.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(list.getParent())).onRefresh();
    }

    @Test
    public void j34UsersListRefreshesOnPull() throws Exception {
        RecyclerView list = usersList(signInOnLoginScreen("anchor1"));
        int users = 0;
        // Counts the accounts whose type has bit 8 clear; for example type 1 is counted, while
        // type 9 has that bit set and is skipped.
        for (AppServer.Acc a : ((Map<Integer, AppServer.Acc>) serverState("accounts")).values()) {
            users += (a.type & 8) == 0 ? 1 : 0;
        }
        assertEquals(Math.max(users, 1), list.getAdapter().getItemCount()); // with no users, one row says so
        JSONObject user = post("api/wechatLogin", "code", "j34-user").getJSONObject("data");
        pull(list);
        // Taken into a separate local because the lambda below may only capture effectively final
        // values: the earlier count plus the one user just created.
        int listed = users + 1;
        waitFor("new user listed", () -> ((AnchorHomePageRecommendAdapter) list.getAdapter()).getListLength() == listed);
        // The new user's nickname must be on some row, found by scrolling.
        row(list, user.getString("nickname"));

        // an error answer shows its message, the rows its error state, and the spinner stops
        HttpServer http = answerAlways("{\"code\":5,\"msg\":\"服务繁忙\"}");
        try {
            pull(list);
            // waitForToast returns the latest toast text, which must be the msg field of the error
            // answer.
            assertEquals("服务繁忙", waitForToast());
            idle();
            // Idling first lets the adapter bind its error row before the search.
            assertNotNull(findText(list, "加载失败，下拉重试"));
            assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
        } finally {
            // Stopped in finally, so that even a failed assertion does not leave the stub
            // answering later requests.
            http.stop(0);
        }
        HttpServer none = answerAlways("{\"code\":0,\"msg\":\"\",\"data\":{\"list\":[]}}"); // no users: one row says so
        try {
            pull(list);
            // An empty list answer must show a single row with the no-users text, as the count
            // check above also expects.
            waitFor("the no-users row", () -> findText(list, "暂无用户") != null);
        } finally {
            none.stop(0);
        }
    }

    @Test
    public void j35JoinAndLeaveMatchingQueue() throws Exception {
        AnchorMainPageActivity main = signInOnLoginScreen("anchor1");
        TextView status = main.findViewById(R.id.anchor_main_page_matching_status_txt);
        View button = main.findViewById(R.id.anchor_main_page_matching_button);
        // The anchor starts out of the queue, matching the seeded openMatching value.
        assertEquals("未开启匹配", status.getText().toString());

        button.performClick();
        // Joining is asynchronous, so the status text is polled before the server flag is checked.
        waitFor("queued", () -> status.getText().toString().startsWith("正在排队"));
        assertTrue(account(10001).openMatching);
        // The place is read from the server with the anchor's own token. It must be positive and
        // appear in the status text; for example, index 3 requires the text to contain 第3位.
        int place = post("api/anchorMathingInfo", "token", AccountManager.getInstance().getToken()).getJSONObject("data").getIntValue("index");
        assertTrue(status.getText().toString(), place > 0 && status.getText().toString().contains("第" + place + "位"));

        button.performClick();
        // A second tap on the same button leaves the queue and clears the server flag.
        waitFor("left the queue", () -> status.getText().toString().equals("未开启匹配"));
        assertFalse(account(10001).openMatching);

        // a refused join keeps the state and says why
        HttpServer http = answerAlways("{\"code\":5,\"msg\":\"暂时无法排队\"}");
        try {
            button.performClick();
            assertEquals("暂时无法排队", waitForToast());
            // After a refused join the button must stay enabled and the status unchanged, so the
            // anchor can simply try again.
            assertTrue(button.isEnabled());
            assertEquals("未开启匹配", status.getText().toString());
        } finally {
            http.stop(0);
        }
    }

    /** A real picture file, as the photo picker hands back. */
    private static File picture(int w, int h) throws Exception {
        // Writes an all-black w by h PNG, since TYPE_INT_RGB starts at zero, so that a decoder
        // sees real dimensions; j38 later checks the stored width 300.
        File f = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    private static File file(String name, long size) throws Exception {
        // Makes a file of the given size in the app cache through setLength, without writing any
        // bytes. An existing file of the same name is reopened and resized.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (RandomAccessFile r = new RandomAccessFile(f, "rw")) {
            r.setLength(size);
        }
        return f;
    }

    private static View tile(RecyclerView grid, int position) {
        // Idles first so pending adapter changes are laid out. findViewHolderForAdapterPosition
        // returns null for a position that is not laid out, and this method would then throw.
        idle();
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void j38PhotobookAddUnderReviewAndDelete() throws Exception {
        AnchorMinePageEditPhotobookActivity book = open(editPage(), R.id.anchor_mine_page_edit_photobook, AnchorMinePageEditPhotobookActivity.class);
        RecyclerView grid = book.findViewById(R.id.anchor_mine_page_edit_photobook_edit_recycler_view);
        TextView delete = book.findViewById(R.id.anchor_mine_page_edit_photobook_save);
        int photos = account(10001).photos.size();
        // One tile per photo plus a trailing add tile; with 5 photos the grid has 6 items and the
        // add tile sits at index 5, which is photos.
        assertEquals(photos + 1, grid.getAdapter().getItemCount());

        // an unusable pick is refused; a good one is uploaded and stored under review
        tile(grid, photos).findViewById(R.id.comp_picture_item_add_inner_layout).performClick();
        Intent pick = waitForStarted(book, MinePageAvatarEditActivity.class);
        // The first result, code 2 with no data, must be refused with a toast. The second, code 1
        // with a path extra, carries a 300 by 400 picture.
        shadowOf(book).receiveResult(pick, 2, null);
        assertEquals("选择的照片不可用!", ShadowToast.getTextOfLatestToast());
        shadowOf(book).receiveResult(pick, 1, new Intent().putExtra("path", picture(300, 400).getPath()));
        waitFor("upload", () -> "上传照片完成，将在审核后可见.".equals(ShadowToast.getTextOfLatestToast()));
        // The upload is appended at index photos on the server, with status 1 and width 300 taken
        // from the picture.
        JSONObject added = account(10001).photos.get(photos);
        assertEquals(1, added.getIntValue("status"));
        assertEquals(300, added.getIntValue("w"));
        // The grid grows by one: the new photo takes index photos and the add tile moves to photos
        // + 1.
        assertEquals(photos + 2, grid.getAdapter().getItemCount());
        assertEquals("审核中", ((TextView) tile(grid, photos).findViewById(R.id.comp_picture_status_txt)).getText().toString());

        // delete: a cycle without a choice only cancels; choosing the new photo and confirming removes it on the server
        delete.performClick();
        // The button cycles: the first tap enters choosing mode and shows the cancel text, and a
        // second tap with nothing chosen returns to the delete text.
        assertEquals("取消", delete.getText().toString());
        delete.performClick();
        assertEquals("删除", delete.getText().toString());
        delete.performClick();
        // After re-entering choosing mode, tapping the new photo's tile turns the button into the
        // confirm text.
        tile(grid, photos).performClick();
        assertEquals("确认删除", delete.getText().toString());
        // refused while her sign-in has expired: the photo and the choice stay
        Map<String, Long> expiry = (Map<String, Long>) serverState("tokenExpiry");
        // Map.put returns the previous expiry, which is kept to be put back. Setting the token's
        // expiry to 0 makes the next request fail as expired.
        Long valid = expiry.put(AccountManager.getInstance().getToken(), 0L);
        delete.performClick();
        waitFor("refused", () -> "登录已过期，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("确认删除", delete.getText().toString());
        assertEquals("审核中", ((TextView) tile(grid, photos).findViewById(R.id.comp_picture_status_txt)).getText().toString());
        // With the expiry restored, the same confirm tap now deletes the photo on the server and
        // returns the button to its delete text.
        expiry.put(AccountManager.getInstance().getToken(), valid);
        delete.performClick();
        waitFor("deleted", () -> delete.getText().toString().equals("删除"));
        assertEquals(photos, account(10001).photos.size());
        // Back to the original photos plus the add tile.
        assertEquals(photos + 1, grid.getAdapter().getItemCount());
    }

    @Test
    public void j39VideobookAddUnderReviewThroughJ40PickerAndDelete() throws Exception {
        AnchorMinePageEditActivity edit = editPage();
        AnchorMinePageEditVideobookActivity book = open(edit, R.id.anchor_mine_page_edit_videobook, AnchorMinePageEditVideobookActivity.class);
        RecyclerView grid = book.findViewById(R.id.anchor_mine_page_edit_videobook_edit_recycler_view);
        int videos = account(10001).videos.size();
        // 10 << 20 bytes is 10 MiB, well under the 50 MiB that j40 shows refused.
        File mp4 = file("clip.mp4", 10 << 20);
        // The shadow retriever answers for this path with 540 by 960, 8000 ms and one frame. The
        // upload later stores h 960 and a time of 8.
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "540");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "960");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "8000");
        ShadowMediaMetadataRetriever.addFrame(mp4.getPath(), 0, Bitmap.createBitmap(54, 96, Bitmap.Config.ARGB_8888));

        // the add tile opens the local video picker, which asks the gallery; its answer goes back to the book
        tile(grid, videos).findViewById(R.id.comp_picture_item_add_inner_layout).performClick();
        Intent pickerIntent = waitForStarted(book, CompSelectVideoActivity.class);
        CompSelectVideoActivity picker = Robolectric.buildActivity(CompSelectVideoActivity.class, pickerIntent).setup().get();
        // Setting up the picker starts a gallery pick straight away, which is read here as its
        // next started activity.
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        // A good pick finishes the picker with SELECT_VIDEO. The code and the result intent are
        // then handed to the book, as Android would do when the picker finishes.
        assertEquals(CompSelectVideoActivity.SELECT_VIDEO, shadowOf(picker).getResultCode());
        shadowOf(book).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitFor("upload", () -> "上传小视频完成，将在审核后可见.".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject added = account(10001).videos.get(videos);
        assertEquals(1, added.getIntValue("status"));
        assertEquals(960, added.getIntValue("h"));
        // 8000 ms from the metadata is stored as 8 seconds.
        assertEquals(8f, added.getFloatValue("time"), 0.01);
        assertEquals("审核中", ((TextView) tile(grid, videos).findViewById(R.id.comp_video_status_txt)).getText().toString());

        // the picker's refusal reaches the book as its message
        shadowOf(book).receiveResult(pickerIntent, CompSelectVideoActivity.SELECT_ERROR, new Intent().putExtra("result", "视频文件过大，请选择小于50M的视频文件"));
        // Any SELECT_ERROR result is shown by the book as a toast of its result extra.
        assertEquals("视频文件过大，请选择小于50M的视频文件", ShadowToast.getTextOfLatestToast());

        // signed in again, the new video carries the server's id and can be deleted there
        book.finish();
        // A fresh sign-in and a new videobook reload the grid from the server, so the tile at
        // index videos now holds the uploaded video as the server lists it.
        book = open(editPage(), R.id.anchor_mine_page_edit_videobook, AnchorMinePageEditVideobookActivity.class);
        grid = book.findViewById(R.id.anchor_mine_page_edit_videobook_edit_recycler_view);
        TextView delete = book.findViewById(R.id.anchor_mine_page_edit_videobook_save);
        // Enter choosing mode, pick the new tile, then confirm; the server list shrinks back to
        // its size before the test.
        delete.performClick();
        tile(grid, videos).performClick();
        delete.performClick();
        waitFor("deleted", () -> delete.getText().toString().equals("删除"));
        assertEquals(videos, account(10001).videos.size());
    }

    @Test
    public void j40PickerRefusesLargeCloudAndOtherFiles() throws Exception {
        // Each case holds the picked file (null for a cancelled pick), the expected result code
        // and the expected result extra. 60 << 20 and 50 << 20 bytes are 60 and 50 MiB, so exactly
        // 50 MiB is refused too. A path that does not exist gets the format-or-cloud message, and
        // an uppercase .MP4 gets SELECT_ERROR with no message.
        Object[][] cases = {
                {file("big.mp4", 60L << 20), CompSelectVideoActivity.SELECT_ERROR, "视频文件过大，请选择小于50M的视频文件"},
                {file("edge.mp4", 50L << 20), CompSelectVideoActivity.SELECT_ERROR, "视频文件过大，请选择小于50M的视频文件"},
                {new File("/cloud/none.mp4"), CompSelectVideoActivity.SELECT_ERROR, "视频文件格式错误或文件处于云端，请选择本地视频"},
                {file("upper.MP4", 1024), CompSelectVideoActivity.SELECT_ERROR, null},
                {null, CompSelectVideoActivity.SELECT_CANCEL, null}};
        for (Object[] c : cases) {
            // A new picker is set up for each case, because every case finishes the one it uses.
            CompSelectVideoActivity picker = Robolectric.buildActivity(CompSelectVideoActivity.class).setup().get();
            Intent gallery = shadowOf(picker).getNextStartedActivity();
            if (c[0] == null) {
                shadowOf(picker).receiveResult(gallery, Activity.RESULT_CANCELED, null);
            } else {
                shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile((File) c[0])));
            }
            assertTrue(picker.isFinishing());
            assertEquals(c[1], shadowOf(picker).getResultCode());
            Intent result = shadowOf(picker).getResultIntent();
            // A missing result intent counts as a null message, so the cancel case and the
            // uppercase case compare against null.
            assertEquals(c[2], result == null ? null : result.getStringExtra("result"));
        }
    }

    @Test
    public void j41VoiceGreetingRecordedUploadedUnderReview() throws Exception {
        AnchorMinePageEditVoiceSayHiActivity voice = open(editPage(), R.id.anchor_mine_page_edit_voice_say_hi, AnchorMinePageEditVoiceSayHiActivity.class);
        TextView status = voice.findViewById(R.id.anchor_mine_page_edit_voiceSayHi_status);
        View stop = voice.findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_record_stop);
        View upload = voice.findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_upload);
        // No greeting is on record yet, so the status label starts empty.
        assertEquals("", status.getText().toString());

        // The recorder's file name depends on its start time in ms, which the test cannot read, so
        // the click is bracketed by two clock readings.
        long started = System.currentTimeMillis();
        voice.findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_record).performClick();
        long clicked = System.currentTimeMillis();
        TextView hint = voice.findViewById(R.id.anchor_mine_page_edit_voiceSayHi_record_new_voice_status_txt);
        assertEquals("录制3秒以上", hint.getText().toString());
        // under 3 s the clip cannot be stopped (so not kept) and nothing can be uploaded
        idle();
        // Idling here would already run any immediate timer, yet stop and upload must still be
        // hidden.
        assertEquals(View.INVISIBLE, stop.getVisibility());
        assertEquals(View.INVISIBLE, upload.getVisibility());
        // Each poll advances the main looper's clock by 100 ms and runs whatever falls due, so the
        // task that shows stop is reached after enough simulated steps.
        waitFor("3 s recorded", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return stop.getVisibility() == View.VISIBLE;
        });
        stop.performClick();
        assertEquals("重新录制", hint.getText().toString());
        assertEquals(View.VISIBLE, upload.getVisibility());

        // the recorder's file (named by its start time), as the device would have written it
        for (long t = started; t <= clicked; t++) {
            String path = new File(voice.getCacheDir(), "voice_" + t + ".m4a").getPath();
            try (RandomAccessFile r = new RandomAccessFile(path, "rw")) {
                r.setLength(4096);
            }
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        upload.performClick();
        assertEquals("上传成功，审核后可见", waitForToast());
        assertEquals("审核中", status.getText().toString());
        // The 5000 ms clip is stored on the server as status 1 with a time of 5.
        assertEquals(1, account(10001).voice.getIntValue("status"));
        assertEquals(5f, account(10001).voice.getFloatValue("time"), 0.01);
    }

    @Test
    public void j42WechatIdGoesToReview() throws Exception {
        AnchorMinePageEditWechatActivity wechat = open(editPage(), R.id.anchor_mine_page_edit_wechat, AnchorMinePageEditWechatActivity.class);
        EditText input = wechat.findViewById(R.id.anchor_mine_page_edit_wechat_input_txt);
        Button commit = wechat.findViewById(R.id.anchor_mine_page_edit_wechat_commit_button);
        // The input is prefilled with the stored id.
        assertEquals(account(10001).wechat, input.getText().toString());
        input.setText("");
        commit.performClick();
        // An empty id must leave the server's wechatStatus at 0 after the looper idles.
        idle();
        assertEquals(0, account(10001).wechatStatus);

        input.setText("xiaoyu_new");
        commit.performClick();
        // Once the new id is under review, both the input and the button are disabled, and the
        // server holds the new id apart from the current one.
        waitFor("under review", () -> commit.getText().toString().equals("审核中"));
        assertFalse(input.isEnabled());
        assertFalse(commit.isEnabled());
        assertEquals(1, account(10001).wechatStatus);
        assertEquals("xiaoyu_new", account(10001).wechatNew);
    }

    @Test
    public void j43PricePickedSavedAndShown() throws Exception {
        AnchorMinePageEditActivity edit = editPage();
        AnchorMinePageEditCoinSettingActivity coin = open(edit, R.id.anchor_mine_page_edit_price, AnchorMinePageEditCoinSettingActivity.class);
        TextView price = coin.findViewById(R.id.anchor_mine_page_edit_coin_price_txt);
        View save = coin.findViewById(R.id.anchor_mine_page_edit_coin_save);
        NumberPicker picker = coin.findViewById(R.id.anchor_mine_page_edit_coin_price_picker);
        // The seeded price is 150.
        assertEquals("150", price.getText().toString());
        price.performClick();
        assertEquals(View.VISIBLE, picker.getVisibility());
        // The picker opens on the index whose displayed label equals the current price.
        assertEquals("150", picker.getDisplayedValues()[picker.getValue()]);
        for (String wanted : new String[]{"300", "200"}) {
            // from is the picker's current index and to the index of the wanted label. setValue
            // does not call the change listener, so the test calls it with from and to, as a
            // user's scroll would.
            int from = picker.getValue(), to = Arrays.asList(picker.getDisplayedValues()).indexOf(wanted);
            picker.setValue(to);
            shadowOf(picker).getOnValueChangeListener().onValueChange(picker, from, to);
            assertEquals(wanted, price.getText().toString());
            assertEquals(View.VISIBLE, save.getVisibility());
            // Each save goes out at once, and the server stores the label as an int: 300, then
            // 200.
            save.performClick();
            assertEquals("报价已更新", waitForToast());
            assertEquals(Integer.parseInt(wanted), account(10001).price);
        }
        // back to the saved value: nothing to save
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 2, 1);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, 2);
        assertEquals(View.INVISIBLE, save.getVisibility());

        // the edit page and the price screen opened again show the saved price
        coin.finish();
        // Nothing is delivered to the edit page when the price screen finishes, so its pause and
        // resume are driven by hand before its price label is read.
        getInstrumentation().callActivityOnPause(edit);
        getInstrumentation().callActivityOnResume(edit);
        assertEquals("视频价格：200花瓣儿/分钟", ((TextView) edit.findViewById(R.id.anchor_mine_page_edit_price)).getText().toString());
        coin = open(edit, R.id.anchor_mine_page_edit_price, AnchorMinePageEditCoinSettingActivity.class);
        assertEquals("200", ((TextView) coin.findViewById(R.id.anchor_mine_page_edit_coin_price_txt)).getText().toString());
    }

    @Test
    public void j44PickerOpensOnHerValueSavesChangesOnly() throws Exception {
        AnchorMinePageEditActivity edit = editPage();
        TextView weight = edit.findViewById(R.id.anchor_mine_page_edit_weight);
        // The edit page fills its labels asynchronously, so the seeded weight band is polled for.
        waitFor("her values", () -> weight.getText().toString().equals("体重：50-55kg"));
        assertEquals("视频价格：150花瓣儿/分钟", ((TextView) edit.findViewById(R.id.anchor_mine_page_edit_price)).getText().toString());

        // opened on her value and saved untouched: closes at once, without a request or a result
        AnchorMinePageEditSelectorActivity selector = open(edit, R.id.anchor_mine_page_edit_weight, AnchorMinePageEditSelectorActivity.class);
        NumberPicker picker = selector.findViewById(R.id.anchor_mine_page_edit_selector_picker);
        assertEquals("50-55kg", picker.getDisplayedValues()[picker.getValue()]);
        selector.findViewById(R.id.anchor_mine_page_edit_selector_save).performClick();
        assertTrue(selector.isFinishing());
        // RESULT_CANCELED is the default when an activity finishes without setting a result, so an
        // untouched save reports nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(selector).getResultCode());

        selector = open(edit, R.id.anchor_mine_page_edit_weight, AnchorMinePageEditSelectorActivity.class);
        picker = selector.findViewById(R.id.anchor_mine_page_edit_selector_picker);
        // Index 3 is stored as weight 4 and shown as the next band up, so the stored value is one
        // more than the picker index.
        picker.setValue(3);
        selector.findViewById(R.id.anchor_mine_page_edit_selector_save).performClick();
        waitFor("saved", selector::isFinishing);
        assertEquals(4, account(10001).weight);
        // The selector's result is handed to the edit page by hand, as Android would when the
        // selector finishes.
        shadowOf(edit).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        getInstrumentation().callActivityOnPause(edit);
        getInstrumentation().callActivityOnResume(edit);
        assertEquals("体重：55-60kg", weight.getText().toString());
    }

    @Test
    public void j45IncomeAndWithdrawalWithJ46AlipayAccount() throws Exception {
        // a user pays for coins and buys the anchor's WeChat id: the anchor's share is income
        JSONObject user = post("api/wechatLogin", "code", "j45-user").getJSONObject("data");
        String token = user.getString("token");
        HttpURLConnection pay = (HttpURLConnection) new URL(server.url() + "mapi/public/index.php/api/Pay_Api/pay_wechat?token=" + token + "&productid=100032&scene=1").openConnection();
        // Redirects are turned off so that the 302 itself can be checked instead of being
        // followed.
        pay.setInstanceFollowRedirects(false);
        assertEquals(302, pay.getResponseCode());
        // Marks the user's order paid on the server, after which payCheckOrder answers code 0 and
        // the purchase below succeeds.
        server.markOrderPaid(user.getIntValue("userID"));
        assertEquals(0, post("api/payCheckOrder", "token", token).getIntValue("code"));
        assertEquals(0, post("api/requestBuyWechat", "token", token, "userid", "10001", "bylady", "1", "snid", "0").getIntValue("code"));

        AnchorMoneyActivity money = openFromMineTab("anchor1", R.id.main_page_mine_button_0, AnchorMoneyActivity.class);
        // Read after the purchase, so it includes the anchor's share.
        int coin = account(10001).coin;
        TextView balance = money.findViewById(R.id.activity_anchor_money_money_txt);
        RecyclerView list = money.findViewById(R.id.activity_anchor_money_recycler_view);
        // The balance is shown as the coin count over 100.0f as text; for example 12345 coins
        // shows 123.45, and 0 shows 0.0.
        assertEquals(String.valueOf(coin / 100.0f), balance.getText().toString());
        waitFor("income rows", () -> findText(list, "购买微信") != null);
        assertNotNull(findText(list, user.getString("nickname")));

        // without an account the server refuses the withdrawal
        assertEquals("暂无", ((TextView) money.findViewById(R.id.activity_anchor_money_alipay_txt)).getText().toString());
        money.findViewById(R.id.activity_anchor_money_to_saveing_button).performClick();
        // With no account stored, the withdrawal is refused with the server's message.
        assertEquals("请先设置支付宝账户", waitForToast());

        // J46: the account editor saves it on the server and hands it back
        AnchorMoneyAlipayActivity alipay = open(money, R.id.activity_anchor_money_alipay_button, AnchorMoneyAlipayActivity.class);
        assertEquals("修改支付宝账户信息", ((TextView) alipay.findViewById(R.id.anchor_mine_page_edit_text_data_title)).getText().toString());
        ((EditText) alipay.findViewById(R.id.anchor_mine_page_edit_text_data_input)).setText("xiaoyu@pay.test");
        alipay.findViewById(R.id.anchor_mine_page_edit_text_data_save).performClick();
        waitFor("account saved", alipay::isFinishing);
        assertEquals("xiaoyu@pay.test", account(10001).alipay);
        // The editor's result is handed back to the money screen by hand; that screen then shows
        // the success toast and the new account.
        shadowOf(money).receiveResult(alipay.getIntent(), shadowOf(alipay).getResultCode(), shadowOf(alipay).getResultIntent());
        assertEquals("支付宝账户修改成功", waitForToast());
        assertEquals("xiaoyu@pay.test", ((TextView) money.findViewById(R.id.activity_anchor_money_alipay_txt)).getText().toString());

        money.findViewById(R.id.activity_anchor_money_to_saveing_button).performClick();
        assertEquals("提现申请已提交", waitForToast());
        // A withdrawal takes the whole balance: coin becomes 0 and the label reads 0.0.
        assertEquals("0.0", balance.getText().toString());
        assertEquals(0, account(10001).coin);
        waitFor("withdrawal row", () -> findText(list, "提现中") != null);

        // below the minimum nothing is sent
        int withdrawals = account(10001).withdrawals.size();
        money.findViewById(R.id.activity_anchor_money_to_saveing_button).performClick();
        assertEquals("每次提现额度必须大于￥10.00元", ShadowToast.getTextOfLatestToast());
        assertEquals(withdrawals, account(10001).withdrawals.size());

        // J46: the account typed unchanged closes the editor without a request
        alipay = open(money, R.id.activity_anchor_money_alipay_button, AnchorMoneyAlipayActivity.class);
        ((EditText) alipay.findViewById(R.id.anchor_mine_page_edit_text_data_input)).setText("xiaoyu@pay.test");
        alipay.findViewById(R.id.anchor_mine_page_edit_text_data_save).performClick();
        assertTrue(alipay.isFinishing());
        // An unchanged account finishes the editor with CHANGE_DATA_CANCEL and sends nothing.
        assertEquals(AnchorMoneyAlipayActivity.CHANGE_DATA_CANCEL, shadowOf(alipay).getResultCode());

        // a union anchor may not withdraw by herself
        money = openFromMineTab("anchor2", R.id.main_page_mine_button_0, AnchorMoneyActivity.class);
        money.findViewById(R.id.activity_anchor_money_to_saveing_button).performClick();
        assertEquals("工会主播不可自助提现", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void j47TapOnUserOffersPhrasesAndSendsTheChosenOne() throws Exception {
        // Party is created with a login code; its id and its receive method are used below.
        Party user = new Party("j47-user");
        AnchorMainPageActivity main = signInOnLoginScreen("anchor1");
        View row = row(usersList(main), account(user.id).nickname);
        // The expected phrases come from the server's seed data, so the popup must list exactly as
        // many.
        List<Object> phrases = ((JSONObject) serverState("seed")).getJSONObject("sayHi").getJSONArray("data");

        // close only closes
        row.performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.anchor_say_hi_popup_close_btn).performClick();
        assertFalse(popup.isShowing());
        // Closing starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());

        row.performClick();
        popup = ShadowDialog.getLatestDialog();
        // Idling lets the popup's list bind its rows before they are counted.
        idle();
        RecyclerView list = popup.findViewById(R.id.anchor_say_hi_popup_recycler_view);
        assertEquals(phrases.size(), list.getAdapter().getItemCount());
        // Tapping the second phrase must close the popup and open the chat screen with this user's
        // id in the userId extra.
        list.findContainingItemView(findText(list, (String) phrases.get(1))).performClick();
        assertFalse(popup.isShowing());
        assertEquals(user.id, waitForStarted(main, Chat2UserActivity.class).getIntExtra("userId", 0));
        // The user's receive call must give back an object whose text is the chosen phrase.
        assertEquals(phrases.get(1), user.receive((String) phrases.get(1)).getString("text"));
    }
}
