/*
 * Drives video calls end to end under Robolectric. The app is signed in as one side, while a Party
 * on the test server plays the other side: it posts call signals to the IM relay, reads its inbox,
 * and moves the room registry with rtc/join and rtc/leave posts. The helpers build signals in the
 * app's own format and parse answers back to their inner data object. They also catch the latest
 * started activity app-wide and open it through open, so it is closed after the test. Assertions
 * compare coins on the server account with AccountManager, and check hint texts and which screen
 * follows.
 */
package com.quametec.xinhuar;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quametec.xinhuar.activity.videocall.AnchorVideoCallEndActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallEndActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallInActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallInRobotActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallOutV2Activity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.video.VideoRoomManager;
import com.quametec.xinhuar.utils.CalendarUtils;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.RobotCallUtils;
import com.quametec.xinhuar.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Random;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26, J27, J28, J31, J36, J37, J50: video calls; the other side plays its part through the IM relay and the room registry. */
public class CallJobsTest extends AppTestBase {

    /** The app's endless animations (popups, loading rings) would keep an idling looper drawing frames forever. */
    @Before
    public void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** A call signal as the app's own senders write it (custom element, msgType 3). */
    private static String signal(int type, int snid, String more) {
        // The element's data is itself a JSON string, so toJSONString escapes the inner object.
        // For example, signal(2, 17, "") gives
        // {"type":"custom","data":"{\"msgType\":3,\"data\":{\"requestId\":0,\"type\":2,\"snid\":17}}"}.
        // Because more is spliced in right after snid, it must start with a comma.
        return "{\"type\":\"custom\",\"data\":" + JSON.toJSONString("{\"msgType\":3,\"data\":{\"requestId\":0,\"type\":" + type
                + ",\"snid\":" + snid + more + "}}") + "}";
    }

    /**
     * Reverses signal: it parses the element's data string and returns the inner data object,
     * which carries type, snid and, by signal type, accountMoney or channelName.
     */
    private static JSONObject callData(JSONObject elem) {
        return JSON.parseObject(elem.getString("data")).getJSONObject("data");
    }


    /**
     * Watches the application rather than one activity, so it catches screens started from static
     * startActivity helpers with the application context. Every started intent read here is
     * consumed; only the last match for target is kept.
     */
    private static Intent nextStarted(Class<?> target) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final Intent[] found = new Intent[1];
        waitFor(target.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent().getClassName().equals(target.getName())) found[0] = i; // the latest one
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Starts the call as the app does, in INVITE mode, then sets up the screen from the captured
     * intent. The price is passed as given: the tests use -1 for calls that go out and 5000 for
     * one that stops at the coin popup.
     */
    private static VideoCallOutV2Activity callOut(int peer, int price) throws Exception {
        VideoCallOutV2Activity.startActivity(RuntimeEnvironment.getApplication(), VideoRoomManager.RoomMode.INVITE, peer, "主播", "", null, price, null, null);
        return open(VideoCallOutV2Activity.class, nextStarted(VideoCallOutV2Activity.class));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void userCallsAnchorIsBilledBuysWechatAndGetsEndPage() throws Exception {
        // The nanoTime suffix makes the server create a new account on every run, since the server
        // and its accounts outlive each test.
        String code = "caller" + System.nanoTime();
        // The purchase happens before the app signs in with the same code, so the app's account
        // already holds the 9800 coins that the invite reports as accountMoney.
        new Party(code).buy(100032);
        signIn(code);
        final int me = AccountManager.getInstance().getUserID();
        Party anchor = new Party("anchor1");
        VideoCallOutV2Activity call = callOut(anchor.id, -1);
        // The trailing comma in the pattern keeps type 1 from also matching a type such as 10 or
        // 12 in the unescaped data text that receive searches.
        JSONObject invite = callData(anchor.receive("\"type\":1,"));
        assertEquals(9800, invite.getIntValue("accountMoney"));
        // The accept (type 2) must echo the invite's snid. The app then answers with a type 7
        // signal naming the channel ch:<caller>to<anchor>.
        anchor.send(me, signal(2, invite.getIntValue("snid"), ""));
        String channel = "ch:" + me + "to" + anchor.id;
        assertEquals(channel, callData(anchor.receive("\"type\":7,")).getString("channelName"));
        // The anchor joins the room registry here, and only then does billing start: 9800 - 150 =
        // 9650 on the server after the first minute.
        post("rtc/join", "channel", channel, "uid", String.valueOf(anchor.id));
        waitFor("the first minute charged", () -> account(me).coin == 9800 - 150);

        call.findViewById(R.id.video_call_connected_anchor_wechat).performClick();
        call.findViewById(R.id.video_call_connected_wechat_unlock_buy_button).performClick();
        // After the WeChat unlock the button reads 购买完成 and the WeChat id is shown. The local coin
        // count becomes 9800 - 150 - 8888 = 762.
        waitFor("WeChat bought", () -> text(call, R.id.video_call_connected_wechat_unlock_buy_button).equals("购买完成"));
        assertEquals("xiaoyu_wx01", text(call, R.id.video_call_connected_wechat_unlock_wechat_txt));
        assertEquals(9800 - 150 - 8888, AccountManager.getInstance().getCoin());

        call.findViewById(R.id.video_call_connected_hand_up_button).performClick();
        Intent end = waitForStarted(call, VideoCallEndActivity.class);
        assertTrue(call.isFinishing());
        assertEquals(account(me).coin, AccountManager.getInstance().getCoin());
        VideoCallEndActivity page = open(VideoCallEndActivity.class, end);
        // The end page gets the call length as the duration extra and shows it formatted by
        // CalendarUtils.duration.
        assertEquals(CalendarUtils.duration(end.getIntExtra("duration", -1)), text(page, R.id.user_video_call_time_duration));
    }

    @Test
    public void callOutStopsOnTooFewCoinsRejectAndBusy() throws Exception {
        String code = "caller" + System.nanoTime();
        new Party(code).buy(100031);
        signIn(code);
        final int me = AccountManager.getInstance().getUserID();
        Party anchor = new Party("anchor2");
        // With price 5000 above the 2320 balance, the screen shows the fragment tagged
        // popupMoneyView and no room is started.
        final VideoCallOutV2Activity poor = callOut(anchor.id, 5000);
        waitFor("the coin popup", () -> poor.getSupportFragmentManager().findFragmentByTag("popupMoneyView") != null);
        assertEquals(VideoRoomManager.RoomStatus.NONE, VideoRoomManager.getInstance().getRoomStatus());

        // Each pair holds a signal type (3 reject, 5 busy) and the hint the caller screen must
        // show before it closes.
        String[][] replies = {{"3", "对方已拒绝本次通话"}, {"5", "对方正忙，无法接听您的视频通话"}};
        for (String[] reply : replies) {
            final VideoCallOutV2Activity call = callOut(anchor.id, -1);
            int snid = callData(anchor.receive("\"type\":1,")).getIntValue("snid");
            anchor.send(me, signal(Integer.parseInt(reply[0]), snid, ""));
            waitFor("the call closed", call::isFinishing);
            assertEquals(reply[1], text(call, R.id.video_call_out_hint_txt));
        }
        // Neither the rejected call nor the busy call was billed, so the balance left by product
        // 100031 is still 2320.
        assertEquals(2320, account(me).coin);

        final VideoCallOutV2Activity unjoined = callOut(anchor.id, -1);
        anchor.send(me, signal(2, callData(anchor.receive("\"type\":1,")).getIntValue("snid"), ""));
        while (!((java.util.List<?>) ((java.util.Map<?, ?>) serverState("inboxes")).get(String.valueOf(me))).isEmpty()) Thread.sleep(20); // the app fetches the accept
        // Only the property the room join reads is redirected; AppConfig.SERVER_URL keeps pointing
        // at the server. The finally block restores the property for later tests.
        System.setProperty("xinhuar.server", server.url() + "gone/"); // the room registry doesn't answer: the join never succeeds
        try {
            waitFor("the room", () -> VideoRoomManager.getInstance().getRoomStatus() == VideoRoomManager.RoomStatus.ROOM_CREATING);
            // Six seconds of sleep plus waitFor's own 10 s limit cover the 8 s give-up time.
            Thread.sleep(6000); // after 8 s the caller gives up
            waitFor("the call closed", unjoined::isFinishing);
        } finally {
            System.setProperty("xinhuar.server", server.url());
        }
    }

    @Test
    public void ratingStoresTagsOnAnchorPage() throws Exception {
        signIn("rater" + System.nanoTime());
        // Opens the end page for anchor 10002 after a 65-second call, so the duration view must
        // show CalendarUtils.duration(65).
        VideoCallEndActivity.startActivity(RuntimeEnvironment.getApplication(), 10002, "主播", "", "", 65, VideoRoomManager.RoomMode.INVITE);
        VideoCallEndActivity page = open(VideoCallEndActivity.class, nextStarted(VideoCallEndActivity.class));
        assertEquals(CalendarUtils.duration(65), text(page, R.id.user_video_call_time_duration));
        page.findViewById(R.id.user_video_call_anchor_eavluate_can_commit_button).performClick();
        assertEquals("请为主播选择评价吧(*^__^*)……", ShadowToast.getTextOfLatestToast());
        ViewGroup good = page.findViewById(R.id.user_video_call_anchor_eavluate_can_select_good);
        // The fourth click on the same tag view must be refused with the three-tag limit toast.
        // The server then stores tags 1, 2 and 3 for the anchor, read back through the app's own
        // token.
        for (int i = 0; i < 4; i++) good.getChildAt(0).performClick();
        assertEquals("最多选择3个自评标签", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.user_video_call_anchor_eavluate_can_commit_button).performClick();
        waitFor("the page closed", page::isFinishing);
        JSONObject anchorPage = post("api/getVisitUserPageData", "token", AccountManager.getInstance().getToken(), "userid", "10002").getJSONObject("data");
        assertEquals(Arrays.asList(1, 2, 3), anchorPage.getJSONArray("evaluateList").getJSONObject(0).getJSONArray("list").toJavaList(Integer.class));
    }

    @Test
    public void anchorAnswersTwoCallsEachPaidUntilCallerLeavesAndSeesSummary() throws Exception {
        Party user = new Party("payer" + System.nanoTime());
        user.buy(100031);
        signIn("anchor1");
        // 10001 is the anchor that signIn("anchor1") makes the app, as the sends to it and the
        // summary's account show.
        String channel = "ch:" + user.id + "to10001";
        // The loop runs twice. The first invite reports 2320 and leaves 2170 after a minute. The
        // second reports 2170 and leaves 2020, then the loop variable drops to 1870 and the loop
        // stops.
        for (int left = 2170; left >= 2020; left -= 150) { // the second call in the same room runs on its own events
            // Each call gets its own snid, so a signal from the first call can't be taken for the
            // second.
            int snid = (int) (System.nanoTime() % 1000000);
            user.send(10001, signal(1, snid, ",\"accountMoney\":" + (left + 150) + ",\"accountType\":1,\"roomMode\":1"));
            VideoCallInActivity screen = open(VideoCallInActivity.class, nextStarted(VideoCallInActivity.class));
            screen.findViewById(R.id.video_call_in_hand_accept_layout).performClick();
            View icon = screen.findViewById(R.id.video_call_in_hand_accept_icon);
            // The values are read right after the answer, and are compared once the call is
            // connected to show the accept animation no longer moves the icon.
            float scale = icon.getScaleX(), turn = icon.getRotation(); // its animation stops on the answer
            assertEquals(snid, callData(user.receive("\"type\":2,")).getIntValue("snid"));
            post("rtc/join", "channel", channel, "uid", String.valueOf(user.id));
            // The unread count is taken before the join-room signal, so the later check proves the
            // signal was not stored as a message.
            int badge = IMConversationManager.getInstance().getUnreadMessageCount();
            post("im/send", "identifier", String.valueOf(user.id), "usersig", user.sig, "to", "10001", // as sendOnlineMessage
                    "msg", "{\"online\":true,\"elems\":[" + signal(7, snid, ",\"channelName\":\"" + channel + "\"") + "]}");
            String money = String.valueOf(left);
            // The anchor screen shows the caller's balance only after the first minute's charge,
            // and the server must agree with it.
            waitFor("the caller's balance after the first minute", () -> text(screen, R.id.video_call_connected_anchor_user_money_txt).equals(money));
            assertEquals(left, account(user.id).coin);
            assertEquals(scale + " " + turn, icon.getScaleX() + " " + icon.getRotation());
            assertEquals(VideoRoomManager.RoomStatus.ROOM_CREATED, VideoRoomManager.getInstance().getRoomStatus()); // not ended
            assertEquals(badge, IMConversationManager.getInstance().getUnreadMessageCount()); // the join-room signal is not kept

            post("rtc/leave", "channel", channel, "uid", String.valueOf(user.id));
            Intent summary = waitForStarted(screen, AnchorVideoCallEndActivity.class);
            AnchorVideoCallEndActivity end = open(AnchorVideoCallEndActivity.class, summary);
            // Each call earns the anchor 75, and the total shown equals the anchor's server
            // balance after the call.
            assertEquals("75花瓣儿", text(end, R.id.anchor_video_call_end_talk_money));
            assertEquals(account(10001).coin + "花瓣儿", text(end, R.id.anchor_video_call_end_total_money));
        }
    }

    @Test
    public void failedSettlementSummaryShowsFailureText() throws Exception {
        signIn("anchor1");
        AnchorVideoCallEndActivity.startActivity(RuntimeEnvironment.getApplication(), 7, "u", "", -2, "x");
        AnchorVideoCallEndActivity end = open(AnchorVideoCallEndActivity.class, nextStarted(AnchorVideoCallEndActivity.class));
        // With these arguments the duration view holds the failed-settlement text instead of a
        // time, and the user line reads ID:7.
        assertEquals("结算失败，请稍后前往个人中心查看本次收益", text(end, R.id.anchor_video_call_time_duration));
        assertEquals("ID:7", text(end, R.id.anchor_video_call_user_id));
    }

    @Test
    public void ringingAnchorIsBusyRejectsAndTimesOutWithoutRoom() throws Exception {
        Party first = new Party("first" + System.nanoTime()), second = new Party("second" + System.nanoTime());
        signIn("anchor1");
        int snid = (int) (System.nanoTime() % 1000000);
        // The invite suffix reports a zero balance; these calls are only rung, never billed.
        String calling = ",\"accountMoney\":0,\"accountType\":1,\"roomMode\":1";
        first.send(10001, signal(1, snid, calling));
        VideoCallInActivity screen = open(VideoCallInActivity.class, nextStarted(VideoCallInActivity.class));
        // A second invite while the first still rings is answered busy (type 5) with the second
        // invite's own snid.
        second.send(10001, signal(1, snid + 1, calling));
        assertEquals(snid + 1, callData(second.receive("\"type\":5,")).getIntValue("snid"));
        // An accept for an snid the anchor never rang is answered with type 4 for that snid, and
        // callUser refuses with -1 while the screen rings.
        second.send(10001, signal(2, snid + 2, ""));
        assertEquals(snid + 2, callData(second.receive("\"type\":4,")).getIntValue("snid"));
        assertEquals(-1, VideoRoomManager.getInstance().callUser(second.id, VideoRoomManager.RoomMode.INVITE));

        screen.findViewById(R.id.video_call_in_hand_up).performClick();
        // Hanging up the ringing screen sends the first caller a reject (type 3) for the original
        // snid.
        assertEquals(snid, callData(first.receive("\"type\":3,")).getIntValue("snid"));
        assertEquals("您拒绝了本次通话邀请", text(screen, R.id.video_call_in_hint_txt));
        waitFor("the screen closed", screen::isFinishing);

        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // the busy call's screen (opened before the busy test) is not the one to answer
        }
        first.send(10001, signal(1, snid + 3, calling));
        VideoCallInActivity again = open(VideoCallInActivity.class, nextStarted(VideoCallInActivity.class));
        again.findViewById(R.id.video_call_in_hand_accept_layout).performClick();
        first.receive("\"type\":2,");
        // The receive below waits up to 10 s more, which covers the rest of the anchor's 10 s
        // limit before it sends type 4.
        Thread.sleep(6000); // no room follows the accept: after 10 s the anchor gives up
        assertEquals(snid + 3, callData(first.receive("\"type\":4,")).getIntValue("snid"));
        waitFor("the screen closed", again::isFinishing);
        assertEquals("与对方建立链接超时", text(again, R.id.video_call_in_hint_txt));
    }

    @Test
    public void visitedAnchorCallsBackOnlyWhenCoinsAreBelowLowestPrice() throws Exception {
        // A new visitor has bought nothing, so its coins are below the 150 price and the say-hi
        // call should come.
        signIn("visitor" + System.nanoTime());
        ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.HOME_PAGE_VISIT_USER_PAGE);
        RobotCallUtils.visitAnchorPage(10001, 150, "主播", "", "", "", null);
        // With this sleep plus nextStarted's 10 s wait, the 10 s say-hi time is reached.
        Thread.sleep(8000); // the configured first say-hi time is 10 s
        Intent robotCall = nextStarted(VideoCallInRobotActivity.class);
        assertEquals(10001, robotCall.getIntExtra("peerId", 0));
        assertEquals(150, robotCall.getIntExtra("price", 0));

        // This visitor buys product 100031 first (2320 coins, above 150), so no robot call may
        // start this time.
        String code = "richvisitor" + System.nanoTime();
        new Party(code).buy(100031);
        signIn(code);
        RobotCallUtils.visitAnchorPage(10001, 150, "主播", "", "", "", null);
        Thread.sleep(10500);
        // This runs the main looper once, so work the timer posted after 10.5 s is handled before
        // the started intents are checked.
        waitFor("the timer's turn", () -> true);
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertFalse(i.getComponent().getClassName().equals(VideoCallInRobotActivity.class.getName()));
        }
    }

    @Test
    public void randomCallBringsVisitedAnchorsCallWithAddressNearTheUser() throws Exception {
        signIn("nearby" + System.nanoTime());
        locate(23.1190, 113.3240);
        ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.HOME_PAGE_VISIT_USER_PAGE);
        RobotCallUtils.visitAnchorPage(10001, 150, "主播", "", "", "", null);
        // Utils.staticRandom is swapped for a Random whose nextInt(bound) always returns bound -
        // 1, and the finally block puts the original back for other tests.
        Field dice = Utils.class.getDeclaredField("staticRandom");
        dice.setAccessible(true);
        Object random = dice.get(null);
        dice.set(null, new Random() {
            @Override
            public int nextInt(int bound) {
                return bound - 1; // the random call's other half: a server-picked call, then the visited anchor's
            }
        });
        final String[] slogan = new String[1];
        try {
            RobotCallUtils.startRobotVideoSayHi(2, 1);
            // Every started intent is drained; only the slogan of the call from 10001 is kept,
            // which must be the address near the fix given above.
            waitFor("the visited anchor's call", () -> {
                for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    if (i.getIntExtra("peerId", 0) == 10001) slogan[0] = i.getStringExtra("slogan");
                }
                return slogan[0] != null;
            });
        } finally {
            dice.set(null, random);
        }
        assertEquals("广州市天河区珠江新城花城大道花城广场", slogan[0]);
    }
}
