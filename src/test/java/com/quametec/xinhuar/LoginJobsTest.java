/*
 * Exercises start-up and sign-in: the application's process check, the splash screen's routing for
 * extra launches, calls in progress and stored tokens, the WeChat, QQ and guest login buttons, and
 * what LoginNetworkTask reports. Tests drive LaunchActivity or LoginActivity with Robolectric,
 * read the next started intent from the shadow, and compare AccountManager and LocalStorageManager
 * with the app server's state. Several tests put a local HttpServer in front that answers every
 * path with a fixed reply, or with a mix of failures and forwarded calls, and each of them stops
 * it in a finally block.
 */
package com.quametec.xinhuar;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Process;

import com.example.kaylyun.material.TestActivity;
import com.quametec.xinhuar.activity.LaunchActivity;
import com.quametec.xinhuar.activity.LoginActivity;
import com.quametec.xinhuar.activity.MainPageActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMainPageActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallInActivity;
import com.quametec.xinhuar.activity.videocall.VideoCallOutV2Activity;
import com.quametec.xinhuar.config.AppConfig;
import com.quametec.xinhuar.data.UserPreviewData;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ActivityLifecycleManager;
import com.quametec.xinhuar.manager.ChatRobotManager;
import com.quametec.xinhuar.manager.LocalStorageManager;
import com.quametec.xinhuar.manager.RecommendManager;
import com.quametec.xinhuar.network.task.LoginNetworkTask;
import com.quametec.xinhuar.utils.ClientStatusUtils;
import com.quametec.xinhuar.utils.Utils;
import com.quametec.xinhuar.wxapi.WXEntryActivity;
import com.quametec.xinhuar.wxapi.WechatAPIDelegate;
import com.sun.net.httpserver.HttpServer;
import server.AppServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Okio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: J1, J3, J4, J6-J10 (start-up and sign-in). */
public class LoginJobsTest extends AppTestBase {

    @Test
    public void applicationSetsUpInMainProcessOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, Utils.getRootContext());
        // Setting up an activity raises the lifecycle manager's count by one and stopping it
        // lowers it back, so the count tracks started screens.
        int started = ActivityLifecycleManager.getInstance().getActivitysCount();
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        assertEquals(started + 1, ActivityLifecycleManager.getInstance().getActivitysCount());
        screen.stop();
        assertEquals(started, ActivityLifecycleManager.getInstance().getActivitysCount());

        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Two process lists are tried: one whose only entry is a push-service process with this
        // pid, then an empty list. In both, onCreate must leave the root context unset, so the app
        // sets itself up only in its main process.
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":pushservice", Process.myPid(), null);
        try {
            for (List<ActivityManager.RunningAppProcessInfo> processes : Arrays.asList(
                    Collections.singletonList(push), new ArrayList<ActivityManager.RunningAppProcessInfo>())) {
                shadowOf(am).setProcesses(processes);
                // The root context is cleared before each onCreate, so a null afterwards shows
                // that this call set nothing. The finally puts the real application back for later
                // tests.
                Utils.setRootContext(null);
                app.onCreate();
                assertNull(Utils.getRootContext());
            }
        } finally {
            Utils.setRootContext(app);
        }
    }

    @Test
    public void reopeningTheAppClosesTheExtraScreenAndRelogsImWhenTheServerSeesTheUserOffline() throws Exception {
        // A launch that is not the task root finishes itself and starts nothing.
        LaunchActivity again = launchNotRoot();
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());

        // signed in while the IM relay could not be reached: the server sees the user offline
        System.setProperty("xinhuar.server", "http://127.0.0.1:1/");
        LoginOutcome out = new LoginOutcome();
        new LoginNetworkTask().guestLogin(out);
        waitFor("sign-in", () -> !out.events.isEmpty());
        System.setProperty("xinhuar.server", server.url());
        // After that sign-in, the server's account holds no IM signature. The second reopen must
        // make the app log into IM again, so that its stored signature equals the one the server
        // then issues.
        AppServer.Acc me = account(AccountManager.getInstance().getUserID());
        assertNull(me.imSig);

        again = launchNotRoot();
        assertTrue(again.isFinishing());
        waitFor("IM relogin", () -> AccountManager.getInstance().getTimUserSign().equals(me.imSig));
    }

    private static LaunchActivity launchNotRoot() {
        // The task-root flag is set on the activity before setup, so it is already in place while
        // the activity is created.
        ActivityController<LaunchActivity> c = Robolectric.buildActivity(LaunchActivity.class);
        shadowOf(c.get()).setIsTaskRoot(false);
        return c.setup().get();
    }

    @Test
    public void launchDuringACallReopensTheCallScreenOverTheMainPage() throws Exception {
        // The server's install counter is read first; after both launches it must be exactly one
        // higher.
        int installs = (Integer) serverState("installs");
        try {
            // An incoming-call status makes the splash reopen the incoming-call screen over the
            // anchor main page. The outgoing status below does the same with the user's main page.
            // The installed flag is still unset after the first launch.
            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.VIDEO_CALL_RECEIVE);
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            // the latest start comes first: the call screen was started after (over) the main page
            assertEquals(VideoCallInActivity.class.getName(), nextStarted(launch));
            assertEquals(AnchorMainPageActivity.class.getName(), nextStarted(launch));
            assertFalse(LocalStorageManager.getInstance().isInstalled());

            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.VIDEO_CALL_SEND);
            launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            assertEquals(VideoCallOutV2Activity.class.getName(), nextStarted(launch));
            assertEquals(MainPageActivity.class.getName(), nextStarted(launch));
            waitFor("install report", () -> serverState("installs").equals(installs + 1));
        } finally {
            // Resetting the status in finally keeps later launches from being routed to a call
            // screen.
            ClientStatusUtils.setClientStatus(ClientStatusUtils.ClientStatus.NONE);
        }
    }

    private static String nextStarted(LaunchActivity launch) {
        // Pops the next intent the launch started, so it is called once for each start the test
        // expects.
        return shadowOf(launch).getNextStartedActivity().getComponent().getClassName();
    }

    /** The login screen as the splash opens it for a returning user without a token. */
    private static ActivityController<LoginActivity> openLogin() throws Exception {
        // The splash sends a returning user who has no token to the login screen, and the login
        // screen is built from that intent so it receives the same extras.
        LocalStorageManager.getInstance().setNewbie(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return Robolectric.buildActivity(LoginActivity.class, waitForStarted(launch, LoginActivity.class)).setup();
    }

    private static void wechatAnswers(int errCode, String code) {
        // Fakes the WeChat SDK's answer by handing a SendAuth response to the app's entry
        // activity, which must finish right after handling it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void wechatCodeSignsInTheAnchorAndACancelSendsNothing() throws Exception {
        ActivityController<LoginActivity> c = openLogin();
        c.get().findViewById(R.id.login_button_login_wechat).performClick();
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, null);
        // Pausing and resuming lets the login screen pick up the answer; after a cancel, no login
        // task may exist.
        c.pause().resume();
        assertNull(LoginNetworkTask.getInstance());

        // The code anchor1 goes to the server as the WeChat code. The asserts expect account 10001
        // and stored platform 1, and the stored token must be a key in the server's token map that
        // points at that account.
        wechatAnswers(BaseResp.ErrCode.ERR_OK, "anchor1");
        c.pause().resume();
        waitForStarted(c.get(), AnchorMainPageActivity.class);
        assertTrue(c.get().isFinishing());
        assertEquals(10001, AccountManager.getInstance().getUserID());
        assertEquals(1, LocalStorageManager.getInstance().getPlatform());
        assertEquals(account(10001), ((Map<?, ?>) serverState("tokens")).get(LocalStorageManager.getInstance().getToken()));
    }

    @Test
    public void qqSignsInAUserAndTheServersErrorShowsItsMessage() throws Exception {
        ActivityController<LoginActivity> c = openLogin();
        c.get().findViewById(R.id.login_button_login_qq).performClick();
        waitForStarted(c.get(), MainPageActivity.class);
        // A QQ sign-in stores platform 2.
        assertEquals(2, LocalStorageManager.getInstance().getPlatform());
        assertEquals(account(AccountManager.getInstance().getUserID()),
                ((Map<?, ?>) serverState("tokens")).get(LocalStorageManager.getInstance().getToken()));

        // From here every request gets code 5 with a message. The login screen must show that
        // message as a toast and stay open.
        HttpServer http = answerAlways("{\"code\":5,\"msg\":\"QQ授权已失效\"}");
        try {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(R.id.login_button_login_qq).performClick();
            assertEquals("QQ授权已失效", waitForToast());
            assertFalse(login.isFinishing());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void guestSignInInATestBuild() throws Exception {
        // In a test build, the WeChat button signs in as a guest, stored as platform 3, and the
        // server issues that guest an IM signature.
        AppConfig.isTesting = true;
        try {
            ActivityController<LoginActivity> c = openLogin();
            c.get().findViewById(R.id.login_button_login_wechat).performClick();
            waitForStarted(c.get(), MainPageActivity.class);
            assertEquals(3, LocalStorageManager.getInstance().getPlatform());
            assertTrue(account(AccountManager.getInstance().getUserID()).imSig != null);
        } finally {
            AppConfig.isTesting = false;
        }
    }

    @Test
    public void storedTokenQuickLoginsAndAnExpiredOneReloginsWithTheStoredPlatform() throws Exception {
        LoginOutcome out = new LoginOutcome();
        // A QQ sign-in done directly stores the token. imLogout and the server restart then leave
        // only local storage, as a new process would find it.
        new LoginNetworkTask().tencentLogin("qq-openid-9", "qq-access", out);
        waitFor("QQ sign-in", () -> !out.events.isEmpty());
        String token = LocalStorageManager.getInstance().getToken();
        LocalStorageManager.getInstance().setNewbie(false);
        imLogout();
        startServerAndResetApp();

        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitForStarted(launch, MainPageActivity.class);
        assertEquals(token, AccountManager.getInstance().getToken());
        assertEquals(2, LocalStorageManager.getInstance().getPlatform());

        ((Map<String, Long>) serverState("tokenExpiry")).put(token, 0L);
        launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertEquals(2, waitForStarted(launch, LoginActivity.class).getIntExtra("relogin", 0));
    }

    @Test
    public void verifyTimeoutIsRetriedThreeTimesThenShownOnTheLoginScreen() throws Exception {
        // Every path answers with the server's real getConfig reply, except /api/quickLogin.
        // HttpServer prefers that more specific context for its path, and it always answers code
        // 1012.
        HttpServer http = answerAlways(post("api/getConfig").toJSONString());
        final AtomicInteger calls = new AtomicInteger();
        http.createContext("/api/quickLogin", ex -> {
            calls.incrementAndGet();
            byte[] b = "{\"code\":1012,\"msg\":\"验证超时\"}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        try {
            LocalStorageManager.getInstance().setNewbie(false);
            LocalStorageManager.getInstance().setToken(2, "t");
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            assertEquals("验证超时", waitForStarted(launch, LoginActivity.class).getStringExtra("loginError"));
            // Four calls are expected: the first quick login plus three retries. After the last
            // failure, the splash opens the login screen with the server's message in loginError.
            assertEquals(4, calls.get());
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void signInLoadsListsAndConfigAndLogsIntoImWithTheServersSignature() throws Exception {
        LoginOutcome out = new LoginOutcome();
        new LoginNetworkTask().guestLogin(out);
        waitFor("sign-in", () -> !out.events.isEmpty());
        List<Integer> anchors = new ArrayList<>();
        // The recommendation list must include both anchor ids. The robot list must equal the
        // server's robot keys, in their order.
        for (UserPreviewData u : RecommendManager.getInstance().getmUserPreviewData()) anchors.add(u.getUserID());
        assertTrue(anchors.containsAll(Arrays.asList(10001, 10002)));
        assertEquals(new ArrayList<>(((Map<?, ?>) serverState("robots")).keySet()), ChatRobotManager.getInstance().getRobotList());
        assertEquals(AccountManager.getInstance().getTimUserSign(), account(AccountManager.getInstance().getUserID()).imSig);
        // A wait whose condition is already true still lets pending callbacks run, so a late
        // second report would show up in events.
        waitFor("late reports", () -> true);
        assertEquals(Collections.singletonList("ok"), out.events);

        // the newcomer list fails, everything else answers as the server does
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Port 0 lets the system pick a free port. Every path except the newcomer list is
        // forwarded to the real server with its content type and body, so only that one step
        // fails.
        http.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] b = path.equals("api/getNewcomersList") ? "{\"code\":5,\"msg\":\"新人列表失败\"}".getBytes(StandardCharsets.UTF_8)
                    : forward(path, ex.getRequestHeaders().getFirst("Content-Type"), Okio.buffer(Okio.source(ex.getRequestBody())).readByteArray());
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        http.start();
        // The app's server URL is switched to this proxy for the second sign-in.
        AppConfig.SERVER_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        try {
            LoginOutcome failing = new LoginOutcome();
            new LoginNetworkTask().guestLogin(failing);
            waitFor("sign-in", () -> !failing.events.isEmpty());
            // The one-second sleep lets any reply that could follow the failure arrive before
            // events are read. Exactly one failure report, carrying the server's message, must be
            // there.
            Thread.sleep(1000);
            waitFor("late reports", () -> true);
            assertEquals(Collections.singletonList("fail:新人列表失败"), failing.events);
        } finally {
            http.stop(0);
        }
    }

    @Test
    public void aSignInDestroyedBeforeItsRepliesReportsNothing() throws Exception {
        LoginOutcome out = new LoginOutcome();
        WechatAPIDelegate.initWithAppKey("wx-local-app");
        LoginNetworkTask task = new LoginNetworkTask();
        task.wechatLogin("anchor1", out);
        // destory is called before any reply comes back. After two seconds of idling, the task
        // must not have reported anything.
        task.destory(); // as the login screen does when a new WeChat code comes
        PayJobsTest.idle(2000); // the replies come
        assertEquals(Collections.emptyList(), out.events);
    }

    /**
     * Relays one proxied request to the app server as a POST with the same body and content type,
     * where a missing type gives a null MediaType, and returns the raw reply. try-with-resources
     * closes the response.
     */
    private static byte[] forward(String path, String type, byte[] body) throws java.io.IOException {
        Request request = new Request.Builder().url(server.url() + path)
                .post(RequestBody.create(type == null ? null : MediaType.parse(type), body)).build();
        try (Response r = new OkHttpClient().newCall(request).execute()) {
            return r.body().bytes();
        }
    }
}
