/*
 * Drives the chat screens, the messages tab and the profile editor under Robolectric, against a
 * local app server and IM relay. Each test signs in, opens screens through the base class, then
 * waits on the shared IMConversationManager and account state until the expected messages, counts
 * or server records appear. Peers are Party objects that post to and read from the relay, so a
 * reply or a burst is set up before or after the signed-in user acts. Before each test the
 * ActivityLifecycleManager is rebuilt; after it, the screens close and the robot timer stops, so
 * state does not carry into the next test.
 */
package com.quametec.xinhuar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quametec.xinhuar.activity.Chat2UserActivity;
import com.quametec.xinhuar.activity.LaunchActivity;
import com.quametec.xinhuar.activity.MainPageActivity;
import com.quametec.xinhuar.activity.MinePageAvatarEditActivity;
import com.quametec.xinhuar.activity.MinePageEditDataActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMinePageEditTextDataActivity;
import com.quametec.xinhuar.fragment.MainPageMessageFragment;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ActivityLifecycleManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.manager.LocalStorageManager;
import com.quametec.xinhuar.manager.im.IMConversationManager;
import com.quametec.xinhuar.manager.im.IMMessage;
import com.quametec.xinhuar.manager.im.IMMessageTextData;
import com.quametec.xinhuar.manager.im.IMPeerConversation;
import com.quametec.xinhuar.manager.im.IMRecentManager;
import com.quametec.xinhuar.utils.RobotCallUtils;
import com.quametec.xinhuar.utils.SoundEffectManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J22, J23, J32, J49, J52: chat over the IM relay; the peer plays its part by posting to the relay. */
public class ChatJobsTest extends AppTestBase {

    /** Frames drawn only while waiting (the radar spins forever); the activity count starts at 0 as in a fresh process. */
    @Before
    public void freshProcess() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The lifecycle manager is kept in a private static field. Setting it to null by
        // reflection discards the one an earlier test counted with, so the getInstance call below
        // creates the manager that this test then registers.
        Field f = ActivityLifecycleManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Registering it on the application is what lets the new manager see each activity start
        // and stop; without this, its count would not move while screens open.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());
    }

    /** Closes the screens (the radar keeps asking for frames), then their leave-chat robot timer. */
    @After
    public void stopRobotTimer() {
        closeScreens();
        RobotCallUtils.stopRobotVideoSayHi();
    }

    /**
     * Opens the chat from an intent that is already built, such as one the messages tab started or
     * one the app made itself.
     */
    private Chat2UserActivity openChat(Intent intent) {
        return open(Chat2UserActivity.class, intent);
    }

    /**
     * Lets the app build its own chat intent from the peer id, a nickname and an empty last
     * argument. The intent is then taken from the application's started-activity queue, so the
     * screen opens with exactly the extras real callers pass.
     */
    private Chat2UserActivity openChat(int peer) {
        Chat2UserActivity.startActivity(RuntimeEnvironment.getApplication(), peer, "对方", "");
        return openChat(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The messages tab of the main page, on its own host screen. */
    private static MainPageMessageFragment messagesTab() {
        // A plain FragmentActivity hosts the tab, which keeps the rest of the main page out of the
        // test. commitNow attaches the fragment synchronously, so getView is usable as soon as
        // this returns.
        MainPageMessageFragment tab = new MainPageMessageFragment();
        open(FragmentActivity.class, null).getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /**
     * Returns the text of the newest message with the peer, or an empty string when there is no
     * conversation yet or it holds no messages, so waits can poll it before anything arrives. The
     * last message must carry text data; any other kind fails the cast.
     */
    private static String lastText(int peer) {
        IMPeerConversation c = IMConversationManager.getInstance().getConversation(peer);
        List<IMMessage> list = c == null ? null : c.getmMessagesList();
        return list == null || list.isEmpty() ? "" : ((IMMessageTextData) list.get(list.size() - 1).getBaseData()).getText();
    }

    /**
     * Sends text the way a user does: it fills the normal input box and clicks its send button,
     * leaving every check on content, coins or VIP status to the screen itself.
     */
    private static void type(Chat2UserActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_2_user_input_normal_input_txt)).setText(text);
        chat.findViewById(R.id.chat_2_user_input_normal_send_btn).performClick();
    }

    @Test
    public void anchorSendsTextAndSeesReply() throws Exception {
        Party user = new Party("chat" + System.nanoTime());
        signIn("anchor2");
        Chat2UserActivity chat = openChat(user.id);
        RecyclerView rows = chat.findViewById(R.id.chat_2_user_recycler_view);
        int before = rows.getAdapter().getItemCount();
        // An empty send comes first. The later asserts, that the peer receives only the greeting
        // and that the conversation holds exactly two messages, show that the empty send adds
        // nothing.
        type(chat, "");
        type(chat, "你好");
        assertEquals("", ((EditText) chat.findViewById(R.id.chat_2_user_input_normal_input_txt)).getText().toString());
        assertEquals("你好", user.receive("你好").getString("text"));
        // The peer answers to id 10002. The reply must land in this chat, so that id has to be the
        // signed-in anchor's.
        user.send(10002, "{\"type\":\"text\",\"text\":\"我在\"}");
        waitFor("the reply in the chat", () -> lastText(user.id).equals("我在"));
        // Two messages are expected: the greeting that was sent and the reply. The adapter is only
        // required to have grown by at least both, so it is checked with at least rather than an
        // exact count.
        assertEquals(2, IMConversationManager.getInstance().getConversation(user.id).getmMessagesList().size());
        assertTrue(rows.getAdapter().getItemCount() >= before + 2);
    }

    @Test
    public void userWithCoinsButNoVipCannotSend() throws Exception {
        String code = "plain" + System.nanoTime();
        Party peer = new Party("peer" + System.nanoTime());
        new Party(code).buy(100031);
        signIn(code);
        Chat2UserActivity chat = openChat(peer.id);
        // Before anything is sent, the input hint already states the per-message price of 20 for
        // this account.
        assertEquals("每条消息20花瓣儿，超级VIP畅享免费私信特权", ((EditText) chat.findViewById(R.id.chat_2_user_input_normal_input_txt)).getHint().toString());
        type(chat, "hi");
        // The refusal shows up as the fragment tagged mPopupNeedMoneyView. The typed text stays in
        // the box, and nothing reaches the conversation.
        waitFor("the coin popup", () -> chat.getSupportFragmentManager().findFragmentByTag("mPopupNeedMoneyView") != null);
        assertEquals("hi", ((EditText) chat.findViewById(R.id.chat_2_user_input_normal_input_txt)).getText().toString());
        assertEquals("", lastText(peer.id));
    }

    @Test
    public void vipUserPaysEachTextAtTheServerToo() throws Exception {
        String code = "vip" + System.nanoTime();
        Party me = new Party(code), peer = new Party("peer" + System.nanoTime());
        me.buy(100031);
        me.buy(100010);
        signIn(code);
        type(openChat(peer.id), "hi");
        // Waiting until the peer has received the text ensures the charge has been made at the
        // server before the balance is read.
        peer.receive("hi");
        // The expected balance is what the two purchases leave, 2320, less one message at 20,
        // giving 2300. The next assert requires the app's own coin count to match the server's.
        assertEquals(2320 - 20, account(me.id).coin);
        assertEquals(account(me.id).coin, AccountManager.getInstance().getCoin());
    }

    @Test
    public void burstFromAnchorShowsInSentOrder() throws Exception {
        String code = "fan" + System.nanoTime();
        Party me = new Party(code), anchor = new Party("anchor1");
        // All three are posted before the fan signs in, so they wait at the relay and arrive
        // together. The joined string then checks that they are stored in sent order, 一二三, and not
        // reordered inside the batch.
        for (String t : new String[]{"一", "二", "三"}) anchor.send(me.id, "{\"type\":\"text\",\"text\":\"" + t + "\"}");
        signIn(code); // the three come in one batch
        waitFor("the burst", () -> IMConversationManager.getInstance().getConversation(anchor.id) != null
                && IMConversationManager.getInstance().getConversation(anchor.id).getmMessagesList().size() == 3);
        StringBuilder shown = new StringBuilder();
        for (IMMessage m : IMConversationManager.getInstance().getConversation(anchor.id).getmMessagesList()) {
            shown.append(((IMMessageTextData) m.getBaseData()).getText());
        }
        assertEquals("一二三", shown.toString());
    }

    @Test
    public void newProcessFromLauncherListsEarlierChatsWithTheirUnreadCounts() throws Exception {
        String code = "keeper" + System.nanoTime();
        Party me = new Party(code), xiaoyu = new Party("anchor1"), azi = new Party("anchor2");
        me.buy(100031);
        me.buy(100010);
        signIn(code);
        type(openChat(xiaoyu.id), "你好");
        xiaoyu.receive("你好");
        Thread.sleep(1000); // her reply a second later (the chat orders by whole seconds)
        xiaoyu.send(me.id, "{\"type\":\"text\",\"text\":\"我在\"}");
        azi.send(me.id, "{\"type\":\"text\",\"text\":\"在吗\"}");
        azi.send(me.id, "{\"type\":\"text\",\"text\":\"人呢\"}");
        // The first anchor's chat is open, which keeps her unread count at zero, while the second
        // anchor's two messages stay unread. This gives the two different rows the listing must
        // show after the restart.
        waitFor("both chats", () -> lastText(xiaoyu.id).equals("我在") && lastText(azi.id).equals("人呢")
                && IMConversationManager.getInstance().getConversation(xiaoyu.id).getUnreadMsgCount() == 0);
        assertEquals(2, IMConversationManager.getInstance().getConversation(azi.id).getUnreadMsgCount());

        closeScreens();
        imLogout(); // the app's process ends; a new one starts from the launcher with the stored token
        startServerAndResetApp();
        forgetImListeners();
        // freshProcess is called again by hand because the new process needs a newly registered
        // lifecycle manager after the reset above.
        freshProcess();
        // Marking the user as not new sends the splash down the returning-user path, which, with
        // the stored token, reaches the main page.
        LocalStorageManager.getInstance().setNewbie(false);
        waitForStarted(open(LaunchActivity.class, null), MainPageActivity.class);
        RecyclerView rows = (RecyclerView) messagesTab().getView();
        Set<String> shown = new TreeSet<>(); // nickname:unread count, the nicknames as their profiles arrive
        // On each poll the rows are rebuilt into a sorted TreeSet, so the match does not depend on
        // row order. A row whose count badge is hidden adds an empty count.
        waitFor("both rows with their unread counts", () -> {
            shown.clear();
            for (int i = 0; i < rows.getChildCount(); i++) {
                View row = rows.getChildAt(i), count = row.findViewById(R.id.message_record_item_msg_count_layout);
                shown.add(((TextView) row.findViewById(R.id.message_record_item_user_nickname_txt)).getText() + ":"
                        + (count.getVisibility() == View.VISIBLE ? ((TextView) count.findViewById(R.id.message_record_item_msg_count_txt)).getText() : ""));
            }
            // The chat that was read while open shows no count; the other shows 2 unread.
            return shown.toString().equals("[小雨:, 阿紫:2]");
        });
        // The app-wide unread total counts only the second anchor's two messages.
        assertEquals(2, IMConversationManager.getInstance().getUnreadMessageCount());
        openChat(xiaoyu.id);
        List<IMMessage> list = IMConversationManager.getInstance().getConversation(xiaoyu.id).getmMessagesList();
        // The history is loaded when the chat opens; 2 is the sent greeting plus her reply.
        waitFor("her chat's history", () -> list.size() == 2);
        StringBuilder history = new StringBuilder();
        for (IMMessage m : list) {
            // Own messages are written with > and received ones with <. The expected string
            // therefore also checks that the greeting sorts before the reply, which the one-second
            // gap makes possible.
            history.append(m.getTimMessage().isSelf() ? ">" : "<").append(((IMMessageTextData) m.getBaseData()).getText());
        }
        assertEquals(">你好<我在", history.toString());
    }

    @Test
    public void robotScriptArrivesThroughRelayAndRobotGetsNoText() throws Exception {
        signIn("robotfan" + System.nanoTime());
        // 20001 is a robot peer. The screen is expected to show the typing title first, and then
        // the robot's opening line.
        Chat2UserActivity chat = openChat(20001);
        TextView title = chat.findViewById(R.id.chat_2_user_title_nickname_txt);
        waitFor("the typing title", () -> title.getText().toString().equals("对方正在输入..."));
        waitFor("the robot's first line", () -> !lastText(20001).isEmpty());
        // The robot uses one of two scripts, and its first line tells which. The asserts accept
        // either, but require the script that was used to be marked unusable in local storage.
        int script = lastText(20001).equals("在吗？") ? 1 : 2;
        assertEquals(script == 1 ? "在吗？" : "嗨，你好呀", lastText(20001));
        assertFalse(LocalStorageManager.getInstance().robotMsgCanUse(script));
        // A text sent to the robot is refused with the VIP popup, and the conversation still holds
        // only the robot's line.
        type(chat, "hi");
        waitFor("the VIP popup", () -> chat.getSupportFragmentManager().findFragmentByTag("mPopupNeedVipView") != null);
        assertEquals(1, IMConversationManager.getInstance().getConversation(20001).getmMessagesList().size());
    }

    @Test
    public void robotChatRadarShowsRobotsPlaceNearTheUser() throws Exception {
        signIn("radar" + System.nanoTime());
        // The user's position is fixed so the robot's place shown near the user is predictable.
        // One radar use is granted, and the asserts check that it is spent, both in the account
        // and in the count label.
        locate(31.2397, 121.4998);
        AccountManager.getInstance().setLeidaCount(1);
        Chat2UserActivity chat = openChat(20002);
        TextView radar = chat.findViewById(R.id.chat_2_user_leida_location_txt);
        waitFor("the robot's place", () -> radar.getText().toString().equals("上海市浦东新区"));
        assertEquals(0, AccountManager.getInstance().getLeidaCount());
        assertEquals("0", ((TextView) chat.findViewById(R.id.chat_2_user_leida_count_txt)).getText().toString());
    }

    @Test
    public void incomingMessageNotifiesListsAndClearsOnOpen() throws Exception {
        Party user = new Party("writer" + System.nanoTime());
        signIn("anchor2");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Baselines are read first because notifications and unread messages may already exist for
        // this account; the later asserts compare against them.
        int notes = shadowOf(nm).getAllNotifications().size(), badge = IMConversationManager.getInstance().getUnreadMessageCount();
        user.send(10002, "{\"type\":\"text\",\"text\":\"在吗\"}");
        // The recent-list entry for the writer shows that the app has processed the incoming
        // message.
        waitFor("the recent entry", () -> IMRecentManager.getInstance().getRecentWithUserID(user.id) != null);
        assertEquals(1, IMConversationManager.getInstance().getConversation(user.id).getUnreadMsgCount());
        assertEquals(badge + 1, IMConversationManager.getInstance().getUnreadMessageCount());
        // The sound pool is private in SoundEffectManager, so reflection reaches it in order to
        // ask its shadow whether the new-message sound played.
        Field pool = SoundEffectManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        assertTrue(shadowOf((SoundPool) pool.get(SoundEffectManager.getInstance())).wasResourcePlayed(R.raw.new_message));
        List<Notification> all = shadowOf(nm).getAllNotifications();
        assertEquals(notes + 1, all.size());
        // The notification title is 用户 followed by the sender id, and its text is the message
        // itself.
        assertEquals("用户" + user.id, shadowOf(all.get(all.size() - 1)).getContentTitle().toString());
        assertEquals("在吗", shadowOf(all.get(all.size() - 1)).getContentText().toString());

        MainPageMessageFragment tab = messagesTab();
        RecyclerView rows = (RecyclerView) tab.getView();
        // The writer's row is expected first, with the message text and an unread badge reading 1.
        waitFor("the row", () -> rows.getChildCount() > 0);
        assertEquals("用户" + user.id, ((TextView) rows.getChildAt(0).findViewById(R.id.message_record_item_user_nickname_txt)).getText().toString());
        assertEquals("在吗", ((TextView) rows.getChildAt(0).findViewById(R.id.message_record_item_msg_content_txt)).getText().toString());
        assertEquals("1", ((TextView) rows.getChildAt(0).findViewById(R.id.message_record_item_msg_count_txt)).getText().toString());
        // Tapping the row only starts the chat. The intent is therefore taken from the host's
        // started queue, checked for the userId extra, and then opened by hand.
        rows.getChildAt(0).performClick();
        Intent open = waitForStarted(tab.getActivity(), Chat2UserActivity.class);
        assertEquals(user.id, open.getIntExtra("userId", -1));
        openChat(open);
        // Opening the chat marks its message read, which brings the app-wide total back to the
        // baseline.
        waitFor("the unread count cleared", () -> IMConversationManager.getInstance().getConversation(user.id).getUnreadMsgCount() == 0);
        assertEquals(badge, IMConversationManager.getInstance().getUnreadMessageCount());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cropScreenReturnsAvatarScaledTo100px() throws Exception {
        signIn("cropper" + System.nanoTime());
        MinePageEditDataActivity edit = open(MinePageEditDataActivity.class, null);
        edit.findViewById(R.id.mine_page_edit_data_avatar_image_edit).performClick();
        MinePageAvatarEditActivity crop = open(MinePageAvatarEditActivity.class, shadowOf(edit).getNextStartedActivityForResult().intent);
        crop.findViewById(R.id.edit_image_save_btn).performClick();
        assertFalse(crop.isFinishing()); // nothing picked yet
        File picked = File.createTempFile("picked", ".jpg");
        // A 2000 by 1500 black JPEG is written to a temp file and returned as the result of the
        // picker the crop screen started.
        ImageIO.write(new BufferedImage(2000, 1500, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(crop).receiveResult(shadowOf(crop).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop.findViewById(R.id.edit_image_save_btn).performClick();
        crop.findViewById(R.id.edit_image_save_btn).performClick(); // a second quick tap before the screen closes
        // Even after the double tap, the result is SELECT_PHOTO, and the saved file is 100 pixels
        // wide although the picked one was 2000.
        assertEquals(MinePageAvatarEditActivity.SELECT_PHOTO, shadowOf(crop).getResultCode());
        assertEquals(100, ImageIO.read(new File(shadowOf(crop).getResultIntent().getStringExtra("path"))).getWidth());

        // An intent with no extras gives a crop screen that sets SELECT_PHOTO_ERROR as its result.
        Intent missing = new Intent(RuntimeEnvironment.getApplication(), MinePageAvatarEditActivity.class);
        MinePageAvatarEditActivity bad = open(MinePageAvatarEditActivity.class, missing);
        assertEquals(MinePageAvatarEditActivity.SELECT_PHOTO_ERROR, shadowOf(bad).getResultCode());
    }

    @Test
    public void profileEditSavesAvatarAndNicknameThroughServer() throws Exception {
        signIn("editor" + System.nanoTime());
        final int me = AccountManager.getInstance().getUserID();
        MinePageEditDataActivity edit = open(MinePageEditDataActivity.class, null);
        edit.findViewById(R.id.mine_page_edit_data_avatar_image_edit).performClick();
        Intent toCrop = shadowOf(edit).getNextStartedActivityForResult().intent;
        // The edit screen answers the crop error result with a toast.
        shadowOf(edit).receiveResult(toCrop, MinePageAvatarEditActivity.SELECT_PHOTO_ERROR, null);
        assertEquals("选择的图片不可用", ShadowToast.getTextOfLatestToast());
        File avatar = File.createTempFile("avatar", ".jpg");
        ImageIO.write(new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB), "jpg", avatar);
        // A SELECT_PHOTO result carries the file path. The waits require the server to store an
        // avatar path and the app to show it as the configured domain followed by that path.
        shadowOf(edit).receiveResult(toCrop, MinePageAvatarEditActivity.SELECT_PHOTO, new Intent().putExtra("path", avatar.getPath()));
        waitFor("the avatar saved", () -> account(me).avatar.length() > 0);
        waitFor("the avatar shown", () -> AccountManager.getInstance().getAvatar().equals(ConfigManager.getInstance().getDomain() + account(me).avatar));

        edit.findViewById(R.id.mine_page_edit_data_nickname_edit).performClick();
        Intent toText = shadowOf(edit).getNextStartedActivityForResult().intent;
        // Robolectric does not pass results between activities by itself. The text screen is
        // therefore opened from the edit screen's intent, and its result is forwarded by hand once
        // it finishes.
        AnchorMinePageEditTextDataActivity text = open(AnchorMinePageEditTextDataActivity.class, toText);
        ((EditText) text.findViewById(R.id.anchor_mine_page_edit_text_data_input)).setText("小明");
        text.findViewById(R.id.anchor_mine_page_edit_text_data_save).performClick();
        waitFor("the nickname saved", text::isFinishing);
        shadowOf(edit).receiveResult(toText, shadowOf(text).getResultCode(), shadowOf(text).getResultIntent());
        assertEquals("小明", ((TextView) edit.findViewById(R.id.mine_page_edit_data_nickname_txt)).getText().toString());
        // The new nickname is checked both on the edit screen and in the server's account record.
        assertEquals("小明", account(me).nickname);
    }

}
