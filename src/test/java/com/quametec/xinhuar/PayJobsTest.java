/*
 * Drives VIP and coin purchases through the app's pay popups against the test server, then checks
 * the credit on both the client (AccountManager) and the server's account record. followPayPage
 * replays what the popup's WebView does with the pay page, and server.markOrderPaid is the only
 * thing that turns an order paid, so each test can first prove that nothing is credited while the
 * popup keeps checking. until and idle move the main looper on in 16 ms frames while polling, and
 * signedIn pauses the Choreographer so frames come only through them. Each test calls signedIn
 * before visit, which looks the anchor up in RecommendManager's list.
 */
package com.quametec.xinhuar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.quametec.xinhuar.fragment.ChancedToMeetFragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quametec.xinhuar.activity.MainPageActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallOutV2Activity;

import com.quametec.xinhuar.activity.VisitUserPageView;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.RecommendManager;
import com.quametec.xinhuar.popup.ChargeMoneryTIpsPopup;
import com.quametec.xinhuar.popup.ChargeVIPTipsPopup;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Request;
import okhttp3.Response;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J29 buying VIP and J30 buying coins: orders stay unpaid until the test marks them paid. */
public class PayJobsTest extends AppTestBase {

    @After
    public void logOutOfIm() throws Exception {
        stopRobotTimers();
        // ShadowChoreographer's pause is static, so without this reset a later test in the same
        // process would draw frames only when it advanced the clock itself.
        ShadowChoreographer.setPaused(false);
        // Both callbacks are empty, so a failed IM logout does not fail the test.
        TIMManager.getInstance().logout(new TIMCallBack() {
            public void onError(int code, String msg) { }
            public void onSuccess() { }
        });
    }

    /** Opens the seeded anchor's page as a home-list row does, and waits for its data. */
    static VisitUserPageView visit(int anchorId) throws Exception {
        // Keeps the last row whose ID matches; if none matches, row stays null and is passed on as
        // it is.
        UserPreviewData row = null;
        for (UserPreviewData d : RecommendManager.getInstance().getmUserPreviewData()) {
            if (d.getUserID() == anchorId) row = d;
        }
        // Robolectric does not launch started activities, so the intent is taken from the shadow
        // application and built into a real activity by hand.
        VisitUserPageView.startActivity(RuntimeEnvironment.getApplication(), row);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final VisitUserPageView page = Robolectric.buildActivity(VisitUserPageView.class, intent).setup().get();
        // The follow button turning VISIBLE is taken as the sign that the page's data has arrived.
        until("page data", () -> page.findViewById(R.id.visit_user_page_follow_button).getVisibility() == View.VISIBLE);
        return page;
    }

    /** Does what the popup's WebView does with the pay page: loads it, and hands the redirect to the app's client. */
    static String followPayPage(WebView web) throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        // followRedirects(false) makes the 302 itself the response, so its Location header can be
        // handed to the WebViewClient instead of being fetched; try-with-resources closes the
        // response.
        try (Response r = new OkHttpClient.Builder().followRedirects(false).build().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(302, r.code());
            String target = r.header("Location");
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, target));
            // Joins both ends as "page -> target", so a caller can check the pay endpoint, product
            // and redirect scheme with one string.
            return url + " -> " + target;
        }
    }

    /** Runs the main looper for a while (the popup's order checks are 3 s apart). */
    static void idle(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        // Each check first idles the looper 16 ms and only then compares the time, so a check made
        // after the deadline still advances one frame.
        until("time", () -> System.currentTimeMillis() > end);
    }

    /** waitFor, drawing frames (16 ms of the looper's clock per round). */
    static void until(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, () -> {
            // idleFor moves the looper's clock 16 ms on and runs whatever fell due, about one
            // frame at 60 fps, before the condition is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            return condition.call();
        });
    }

    /** Signs in; then frames come only as until() advances the clock, as the radar page's icons animate forever. */
    static Intent signedIn(String code) throws Exception {
        Intent main = signInToMainPage(code);
        ShadowChoreographer.setPaused(true);
        // Returns the main-page intent so a test can build MainPageActivity itself, as the coin
        // test does.
        return main;
    }

    static AppServer.Acc account() throws Exception {
        // Reads the server's own record for the signed-in user from the "accounts" map; it is null
        // if the server has no entry for that ID.
        return ((Map<Integer, AppServer.Acc>) serverState("accounts")).get(AccountManager.getInstance().getUserID());
    }

    @Test
    public void vipBoughtThroughAlipayIsCreditedOnceAfterTheTestMarksItPaid() throws Exception {
        signedIn("pay-vip");
        VisitUserPageView page = visit(10001);
        // For this user the button opens the VIP popup, which the test finds by its tag once
        // idle(0) has let the fragment transaction run.
        page.findViewById(R.id.visit_user_page_wechat_view_button).performClick();
        idle(0);
        DialogFragment popup = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("mPopupVipView");
        View v = popup.getView();
        v.findViewById(R.id.popup_vip_view_price_1).performClick();
        v.findViewById(R.id.popup_vip_view_charge_alipay).performClick();
        String hop = followPayPage((WebView) v.findViewById(R.id.popup_vip_view_webView));
        assertTrue(hop, hop.startsWith(AppConfig.SERVER_URL + "mapi/public/index.php/api/Pay_Api/pay_aili?token=") && hop.contains("productid=100012&scene=10 -> alipays://platformapi/startapp?order="));
        assertTrue(shadowOf(page).getNextStartedActivity().getData().toString().startsWith("alipays://"));
        // After the redirect the popup shows its check layout, asking whether payment is done.
        assertEquals(View.VISIBLE, v.findViewById(R.id.popup_vip_view_check_layout).getVisibility());

        // Confirming while the order is still unpaid: one second later the popup is still loading,
        // the client is not VIP and the server type is still 1.
        v.findViewById(R.id.popup_vip_view_check_ok).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, v.findViewById(R.id.popup_vip_view_loading_layout).getVisibility());
        assertFalse(AccountManager.getInstance().isNormalVIP());
        assertEquals(1, account().type);

        // Only now can a check succeed; the popup removing itself is the sign that the credit went
        // through.
        server.markOrderPaid(AccountManager.getInstance().getUserID());
        until("VIP credited", () -> page.getSupportFragmentManager().findFragmentByTag("mPopupVipView") == null);
        // One tier sets both VIP flags on the client and type 7 on the server, and the expiry
        // matches on both sides; unlike a failed order, the page stays open.
        assertTrue(AccountManager.getInstance().isNormalVIP() && AccountManager.getInstance().isSuperVIP());
        long expiry = account().vipExpire;
        assertEquals(expiry, AccountManager.getInstance().getVipexpiretime());
        assertEquals(7, account().type);
        assertFalse(page.isFinishing());
    }
    @Test
    public void coinsBoughtOnTheRadarPageThenRandomMatchCallsAnOnlineAnchor() throws Exception {
        post("api/wechatLogin", "code=anchor1"); // the anchor's own client comes online
        Intent intent = signedIn("pay-coin");
        // Grants the permissions the main page asks for, so it can go on to the radar page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UserSideJobsTest.PERMISSIONS);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class, intent).setup().get();
        until("radar page", () -> UserSideJobsTest.fragment(main.getSupportFragmentManager(), ChancedToMeetFragment.class) != null);
        Fragment radar = UserSideJobsTest.fragment(main.getSupportFragmentManager(), ChancedToMeetFragment.class);
        List<Object> tips = ((JSONObject) serverState("seed")).getJSONArray("tips");
        // Waits until at least one of the server's seeded tip texts appears among the texts
        // collected from the tips container.
        until("radar tips", () -> !java.util.Collections.disjoint(tips,
                UserSideJobsTest.texts(radar.getView().findViewById(R.id.chanced_to_meet_user_tips_container), new java.util.ArrayList<>())));
        radar.getView().findViewById(R.id.chanced_to_meet_newbie_seek_button).performClick(); // J16
        idle(0);
        DialogFragment leida = (DialogFragment) radar.getChildFragmentManager().findFragmentByTag("leidaView");
        // The radar gift popup cannot be dismissed, so only its get button leads on: it gives 10
        // radar uses, closes the popup and hides the newbie mask.
        assertFalse(leida.isCancelable());
        leida.getView().findViewById(R.id.popup_leida_view_get_button).performClick();
        idle(0);
        assertEquals(10, AccountManager.getInstance().getLeidaCount());
        assertNull(radar.getChildFragmentManager().findFragmentByTag("leidaView"));
        assertEquals(View.GONE, main.findViewById(R.id.home_page_newbie_mask).getVisibility());

        radar.getView().findViewById(R.id.chanced_to_meet_find_button).performClick(); // 0 coins: the coin popup, no match
        idle(0);
        View v = ((DialogFragment) radar.getChildFragmentManager().findFragmentByTag("popupMoneyView")).getView();
        // No tier is picked here, so the asserted productid is the one sent with the popup's
        // default choice.
        v.findViewById(R.id.popup_money_view_charge_wechat).performClick();
        String hop = followPayPage((WebView) v.findViewById(R.id.popup_money_view_webView));
        assertTrue(hop, hop.startsWith(AppConfig.SERVER_URL + "mapi/public/index.php/api/Pay_Api/pay_wechat?token=") && hop.contains("productid=100032&") && hop.contains(" -> weixin://wap/pay?order="));
        assertEquals(View.VISIBLE, v.findViewById(R.id.popup_money_view_check_layout).getVisibility());
        v.findViewById(R.id.popup_money_view_check_ok).performClick();
        // While unpaid, both the client and the server still show 0 coins after the check starts.
        idle(1000);
        assertEquals(0, AccountManager.getInstance().getCoin());
        assertEquals(0, account().coin);

        server.markOrderPaid(AccountManager.getInstance().getUserID());
        until("coins credited", () -> radar.getChildFragmentManager().findFragmentByTag("popupMoneyView") == null);
        assertEquals(9800, AccountManager.getInstance().getCoin());
        assertEquals(9800, account().coin);
        // A second check of the same order answers code 0 but leaves 9800, so the server does not
        // credit a paid order twice.
        assertEquals(0, post("api/payCheckOrder", "token=" + AccountManager.getInstance().getToken()).getIntValue("code"));
        assertEquals(9800, account().coin); // credited once

        radar.getView().findViewById(R.id.chanced_to_meet_find_button).performClick(); // J15
        // Waits for either outcome, then asserts there was no toast, so a match failure shows up
        // as its toast text and not as a timeout.
        until("call or toast", () -> shadowOf(main).peekNextStartedActivity() != null || ShadowToast.getTextOfLatestToast() != null);
        assertNull(ShadowToast.getTextOfLatestToast());
        Intent call = waitForStarted(main, VideoCallOutV2Activity.class);
        // The call screen receives the anchor's per-call price as the "price" extra.
        assertEquals(150, call.getIntExtra("price", 0));

        VisitUserPageView page = visit(10002); // J21: enough coins, but the anchor is offline
        page.findViewById(R.id.visit_user_page_bottom_video_call_icon).performClick();
        until("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The toast text shown when the anchor of the page is offline.
        assertEquals("当前主播正忙，试试随机匹配,有惊喜呦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unpaidOrderFailsAfterThreeChecksAndCancelReturnsToTheTiers() throws Exception {
        signedIn("pay-unpaid");
        VisitUserPageView page = visit(10001);
        page.findViewById(R.id.visit_user_page_wechat_view_button).performClick();
        idle(0);
        DialogFragment popup = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("mPopupVipView");
        // The VIP popup cannot be cancelled, so leaving it takes the check layout's buttons.
        assertFalse(popup.isCancelable());
        View v = popup.getView();
        v.findViewById(R.id.popup_vip_view_charge_wechat).performClick();
        // Without a tier click, the pay URL carries the productid of the default tier.
        assertTrue(followPayPage((WebView) v.findViewById(R.id.popup_vip_view_webView)).contains("productid=100011&"));
        // Cancel on the check layout goes back to the tier list, not out of the popup.
        v.findViewById(R.id.popup_vip_view_check_cancel).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.popup_vip_view_price_layout).getVisibility());

        v.findViewById(R.id.popup_vip_view_charge_wechat).performClick();
        followPayPage((WebView) v.findViewById(R.id.popup_vip_view_webView));
        v.findViewById(R.id.popup_vip_view_check_ok).performClick();
        idle(7000); // three checks, 3 s apart
        // After the third unpaid check the popup toasts the failure with code 2 and finishes the
        // page, while client and server both stay at type 1.
        assertEquals("支付失败(2)", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertFalse(AccountManager.getInstance().isNormalVIP());
        assertEquals(1, account().type);
    }

    @Test
    public void failedChecksWaitForTheNextOfThreeTriesAndStopWhenThePopupCloses() throws Exception {
        signedIn("pay-offline");
        VisitUserPageView page = visit(10001);
        // This user has 0 coins, so the call icon opens the coin popup.
        page.findViewById(R.id.visit_user_page_bottom_video_call_icon).performClick(); // 0 coins: the coin popup
        idle(0);
        View money = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("popupMoneyView")).getView();
        // Counts requests by the last path segment; a ConcurrentHashMap is used because the
        // handler runs on the HttpServer's threads while the test thread reads it.
        Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<>();
        // A one-element array so the handler lambda sees the test's later change to null.
        String[] check = {"{\"code\":0}"}; // the order is paid, but the account status fails
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            String name = ex.getRequestURI().getPath().replaceAll(".*/", "");
            hits.merge(name, 1, Integer::sum);
            // Only payCheckOrder gets a body, and only while check[0] is set; every other path
            // answers 500 with no body (-1 length).
            byte[] b = name.equals("payCheckOrder") && check[0] != null ? check[0].getBytes() : null;
            ex.sendResponseHeaders(b == null ? 500 : 200, b == null ? -1 : b.length);
            if (b != null) ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        String failing = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        // SERVER_URL is static, so every request the app makes from here goes to the counting
        // server.
        AppConfig.SERVER_URL = failing;
        try {
            money.findViewById(R.id.popup_money_view_check_ok).performClick();
            // Waits for the account-status call that follows a successful order check; it fails
            // with 500.
            until("account status", () -> hits.containsKey("updageAccountStatus"));
            idle(500); // its failure sets the next check 3 s off
            money.findViewById(R.id.popup_money_view_close).performClick();
            idle(0);
            // Snapshot after the popup is closed; 3.5 s later the counts must be the same, so
            // closing stops the pending 3 s retry.
            int checks = hits.get("payCheckOrder"), status = hits.get("updageAccountStatus");
            idle(3500);
            assertEquals(checks, (int) hits.get("payCheckOrder")); // none after the popup closed
            assertEquals(status, (int) hits.get("updageAccountStatus"));

            // The real server is needed only while the VIP popup opens, then requests go back to
            // the counting server.
            AppConfig.SERVER_URL = server.url();
            page.findViewById(R.id.visit_user_page_wechat_view_button).performClick();
            idle(0);
            View vip = ((DialogFragment) page.getSupportFragmentManager().findFragmentByTag("mPopupVipView")).getView();
            AppConfig.SERVER_URL = failing;
            hits.clear();
            vip.findViewById(R.id.popup_vip_view_check_ok).performClick();
            until("account status", () -> hits.containsKey("updageAccountStatus"));
            check[0] = null; // offline from here
            // Once offline, checks keep coming 3 s apart until the third.
            until("a second check", () -> hits.get("payCheckOrder") >= 2);
            until("a third check", () -> hits.get("payCheckOrder") >= 3);
            idle(3500);
            // Three order checks in all and a single status call: the failures use up the tries
            // and then the checks stop.
            assertEquals(3, (int) hits.get("payCheckOrder")); // three tries in all
            assertEquals(1, (int) hits.get("updageAccountStatus"));
        } finally {
            // Stops the server, but SERVER_URL still points at its address afterwards.
            http.stop(0);
        }
    }

    @Test
    public void chargeTipsLoopStopsWhenClosedAndStartsAgainWhenShown() throws Exception {
        signedIn("pay-tips");
        VisitUserPageView page = visit(10001);
        // Both tip dialogs are built on the visited page, and rows holds the first user row of
        // each one.
        Dialog[] tips = {new ChargeMoneryTIpsPopup(page), new ChargeVIPTipsPopup(page)};
        int[] rows = {R.id.popup_charge_monery_tips_charge_user_0_layout, R.id.popup_charge_vip_tips_charge_user_0_layout};
        for (int k = 0; k < tips.length; k++) {
            View row = tips[k].findViewById(rows[k]);
            tips[k].show();
            tips[k].dismiss();
            // 125 frames of 16 ms is 2000 ms; alpha must stay exactly 1 (delta 0) on every frame,
            // so a loop left running by the first show would fail this within 1 s.
            for (int frame = 0; frame < 125; frame++) { // 2 s: a running loop fades the rows out after 1 s
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                assertEquals(1f, row.getAlpha(), 0f);
            }
            tips[k].show();
            // Showing again must restart the loop, so a row soon fades below 1.
            until("the rows fade", () -> row.getAlpha() < 1);
            tips[k].dismiss();
        }
    }

    static JSONObject post(String path, String form) throws Exception {
        // The URL is built from AppConfig.SERVER_URL at call time, so it follows any change a test
        // makes to that static field.
        Request req = new Request.Builder().url(AppConfig.SERVER_URL + path)
                .post(RequestBody.create(MediaType.get("application/x-www-form-urlencoded"), form)).build();
        try (Response r = new OkHttpClient().newCall(req).execute()) {
            return JSON.parseObject(r.body().string());
        }
    }
}
