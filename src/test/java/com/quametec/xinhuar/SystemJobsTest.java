/*
 * Exercises the app's background machinery against the test server: IM login, forced offline,
 * relogin and logout; offline push through the IM SDK and two vendor push receivers; the
 * foreground service; the heartbeat; activity life-cycle statistics; and the sandbox screens.
 * Robot peers send messages through the server, and lastLine reads the result from
 * IMRecentManager's recent list. stays checks that something does not happen over about 1.5 s of
 * idling, and imPushToken reads by reflection the token the IM SDK was given.
 */
package com.quametec.xinhuar;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.kaylyun.material.FruitActivity;
import com.example.kaylyun.material.HomePageActivity;
import com.example.kaylyun.material.TestActivity;
import com.example.kaylyun.material.adapter.FruitAdapter;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.quametec.xinhuar.activity.GuideActivity;
import com.quametec.xinhuar.activity.LaunchActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.im.IMManager;
import com.quametec.xinhuar.manager.im.IMRecent;
import com.quametec.xinhuar.manager.im.IMRecentManager;
import com.quametec.xinhuar.network.task.LoginNetworkTask;
import com.quametec.xinhuar.services.ForegroundServices;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMOfflinePushToken;
import com.tencent.imsdk.TIMTextElem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 17: J48, J51, J53-J58 (IM life-cycle, push, service, heartbeat, statistics, the sandbox). */
public class SystemJobsTest extends AppTestBase {
    private static void robotSays(int robot, String text) throws Exception {
        // Asks the server to have robot peer robot send text to the signed-in user; code 0 means
        // the server accepted it.
        assertEquals(0, post("api/requestRobotSendTxt", "token", AccountManager.getInstance().getToken(),
                "peerid", String.valueOf(robot), "content", text).getIntValue("code"));
    }

    /** The text of the last message from this peer in the app's recent list, or null. */
    private static String lastLine(int peer) {
        IMRecent recent = IMRecentManager.getInstance().getRecentWithUserID(peer);
        // Takes the first element of the peer's last message as text, so it assumes that message
        // is a text message.
        return recent == null ? null : ((TIMTextElem) recent.getImMessage().getTimMessage().getElement(0)).getText();
    }

    /** Idles for 1.5 s (three inbox polls) and checks that the condition still holds. */
    private static void stays(String what, Callable<Boolean> condition) throws Exception {
        // Fifteen rounds of idle plus 100 ms sleep give about 1.5 s of wall time; the condition is
        // checked only once, at the end.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(what, condition.call());
    }

    @Test
    public void imLoginForcedOfflineReloginAndLogout() throws Exception {
        signIn("im-user-48");
        final AppServer.Acc me = account(AccountManager.getInstance().getUserID());
        final String sig = AccountManager.getInstance().getTimUserSign();
        // The IM signature the client holds must be the one the server issued for this account.
        assertEquals(sig, me.imSig);
        robotSays(20001, "在吗");
        waitFor("message while online", () -> "在吗".equals(lastLine(20001)));

        // the same account signs in on another device: the relay reports this client offline
        String other = post("api/quickLogin", "token", AccountManager.getInstance().getToken()).getJSONObject("data").getString("user_sign");
        // Logs into the server's IM endpoint as the same user with a newly issued signature, as
        // another device would, so this client is treated as offline.
        post("im/login", "identifier", String.valueOf(me.id), "usersig", other);
        robotSays(20002, "你好");
        stays("no message while forced offline", () -> lastLine(20002) == null);

        // logging in again as the relogin check does gets the missed message
        IMManager.getInstance().login(me.id, sig, new IMManager.OnLoginCallback() {
            @Override
            public void onLoginSuccess() {
            }

            @Override
            public void onLoginFail(int code, String desc) {
            }
        });
        waitFor("missed message after relogin", () -> "你好".equals(lastLine(20002)));
        // The relogin leaves the server's signature unchanged.
        assertEquals(sig, me.imSig);

        IMManager.getInstance().loginout();
        robotSays(20001, "还在吗");
        // After logout a new message must not arrive, so the last line from that peer stays the
        // earlier one.
        stays("no message after logout", () -> "在吗".equals(lastLine(20001)));
    }

    @Test
    public void offlinePushInTheBackgroundPostsANotificationThatOpensTheApp() throws Exception {
        signIn("im-user-51");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        robotSays(20002, "你好");
        waitFor("message in the foreground", () -> "你好".equals(lastLine(20002)));
        assertEquals(null, shadowOf(nm).getNotification(1));

        // A process list with this app cached makes the app see itself in the background, so the
        // next message becomes a notification with ID 1.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        robotSays(20001, "晚上好");
        waitFor("offline push notification", () -> shadowOf(nm).getNotification(1) != null);
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("甜甜", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("晚上好", n.extras.getString(Notification.EXTRA_TEXT));
        // Auto-cancel clears the notification when tapped, and its content intent opens
        // LaunchActivity.
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(LaunchActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /** The push token the IM SDK was given (what it registers for offline push), or null. */
    private static String imPushToken() throws Exception {
        // Reads private fields of TIMManager and TIMOfflinePushToken by reflection; null means no
        // token has been set yet.
        Field f = TIMManager.class.getDeclaredField("pushToken");
        f.setAccessible(true);
        TIMOfflinePushToken token = (TIMOfflinePushToken) f.get(TIMManager.getInstance());
        if (token == null) return null;
        Field t = TIMOfflinePushToken.class.getDeclaredField("token");
        t.setAccessible(true);
        return (String) t.get(token);
    }

    @Test
    public void xiaomiRegistrationReachesImAfterLoginAndAnArrivedPushOpensTheApp() throws Exception {
        // setManufacturer changes the Build manufacturer value for this test only.
        ShadowBuild.setManufacturer("Xiaomi");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // a failed registration later does not replace the token
        app.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(app.getPackageName())
                .putExtra("command", "register").putStringArrayListExtra("command_arguments",
                        new java.util.ArrayList<>(Collections.singletonList("bad"))).putExtra("result_code", 70000002L));
        stays("token kept until IM login", () -> imPushToken() == null);
        signIn("im-user-53");
        // The registration ID is read from SharedPreferences, and the wait ends when the IM SDK's
        // token equals it.
        String regId = app.getSharedPreferences("mipush", Context.MODE_PRIVATE).getString("regid_" + com.quametec.xinhuar.config.AppConfig.MIPushAppID, null);
        waitFor("token applied", () -> regId != null && regId.equals(imPushToken()));

        // Drains the activities already started, so the next one taken is the one the push message
        // opens.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        app.sendBroadcast(new Intent("com.xiaomi.mipush.MESSAGE_ARRIVED").setPackage(app.getPackageName()).putExtra("content", "新消息"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        // NEW_TASK is needed because the activity is started from a receiver, outside any
        // activity.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void huaweiTokenReachesImAndAPushMessageIsNotified() throws Exception {
        ShadowBuild.setManufacturer("HUAWEI");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(LaunchActivity.class).setup();
        signIn("im-user-54");
        String token = app.getSharedPreferences("hmspush", Context.MODE_PRIVATE).getString("token", null);
        waitFor("token applied", () -> token != null && token.equals(imPushToken()));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Counts notifications before the broadcast, so exactly one more must appear.
        int before = shadowOf(nm).size();
        app.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("msg_data", "x".getBytes("UTF-8")));
        waitFor("push message notification", () -> shadowOf(nm).size() == before + 1);
    }

    @Test
    public void foregroundServiceKeepsItsNotificationAndRestartsItself() throws Exception {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(ForegroundServices.class.getName(), shadowOf(launch).getNextStartedService().getComponent().getClassName());

        ServiceController<ForegroundServices> service = Robolectric.buildService(ForegroundServices.class).create();
        // A null intent with start ID 1 still returns START_STICKY and puts the service in the
        // foreground with notification 100.
        assertEquals(Service.START_STICKY, service.get().onStartCommand(null, 0, 1));
        assertEquals(100, shadowOf(service.get()).getLastForegroundNotificationId());
        Notification n = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("心花儿", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("心花儿安全上网保护中...", n.extras.getString(Notification.EXTRA_TEXT));
        service.destroy();
        // Destroying the service starts it again, as the next started service shows.
        assertEquals(ForegroundServices.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void heartbeatStartsAtSignInOncePerProcess() throws Exception {
        signIn("im-user-56");
        // A second quick login in the same process must not start a second heartbeat.
        LoginOutcome again = new LoginOutcome(); // a second sign-in in this process, as a relaunch makes
        new LoginNetworkTask().quickLogin(AccountManager.getInstance().getToken(), again);
        waitFor("quick login", () -> again.events.contains("ok"));
        long second = System.currentTimeMillis();
        // After IM logout only the heartbeat updates lastSeen, once the last inbox poll has been
        // answered; the 1.5 s sleep lets that happen.
        imLogout();  // only the heartbeat talks to the server from now on (once the last inbox poll is answered)
        Thread.sleep(1500);
        AppServer.Acc me = account(AccountManager.getInstance().getUserID());
        long seen = me.lastSeen, start = System.currentTimeMillis();
        // me is the server's live record, so lastSeen changes as heartbeats arrive; the loop fails
        // if none comes within 40 s.
        while (me.lastSeen == seen) {
            assertTrue("no heartbeat within 40 s", System.currentTimeMillis() - start < 40000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        seen = me.lastSeen;
        // Waits until 31.5 s after the second sign-in; if that sign-in had started its own 30 s
        // heartbeat, lastSeen would have moved by then.
        while (System.currentTimeMillis() < second + 31500) { // past the second sign-in's 30 s
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("one heartbeat per process", seen, me.lastSeen);
    }

    @Test
    public void statisticsOnEveryScreenDoNotStopTheApp() throws Exception {
        ActivityController<GuideActivity> guide = Robolectric.buildActivity(GuideActivity.class).setup();
        // Repeated pause and resume, which send statistics on each screen, must not finish the
        // activity.
        guide.pause().resume().pause().resume();
        assertFalse(guide.get().isFinishing());
        guide.pause().stop().destroy();
    }

    @Test
    public void sandboxScreens() throws Exception {
        ActivityController<TestActivity> host = Robolectric.buildActivity(TestActivity.class).setup();
        RecyclerView list = new RecyclerView(host.get());
        list.setLayoutManager(new LinearLayoutManager(host.get()));
        FruitAdapter adapter = new FruitAdapter();
        list.setAdapter(adapter);
        host.get().setContentView(list);
        adapter.addFruit("Apple", R.mipmap.ic_launcher);
        adapter.addFruit("Banana", R.mipmap.ic_launcher);
        // measure(0, 0) uses UNSPECIFIED specs, and the layout gives a 480x800 area so both rows
        // are bound and the second can be clicked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        // Clicking the second row opens FruitActivity with that fruit's name as the "name" extra.
        assertEquals("Banana", open.getStringExtra("name"));

        FruitActivity fruit = Robolectric.buildActivity(FruitActivity.class, open).setup().get();
        assertEquals("Banana", ((Toolbar) fruit.findViewById(R.id.toolbar)).getTitle());
        assertEquals("Banana", ((CollapsingToolbarLayout) fruit.findViewById(R.id.collapsing_toolbar_layout)).getTitle());
        // The content text begins with the name twice, and the home menu item finishes the
        // activity.
        assertTrue(((TextView) fruit.findViewById(R.id.fruit_content_text)).getText().toString().startsWith("BananaBanana"));
        shadowOf(fruit).clickMenuItem(android.R.id.home);
        assertTrue(fruit.isFinishing());

        signIn("im-user-58");
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpaper);
        // One tab for each page of the pager.
        assertEquals(pager.getAdapter().getCount(), ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount());
        ViewGroup third = ((BottomNavigationViewEx) home.findViewById(R.id.home_page_bottom_navigation)).getBottomNavigationItemView(2);
        // The third bottom item's last child carries the content description "3".
        assertEquals("3", third.getChildAt(third.getChildCount() - 1).getContentDescription());
    }
}
