package com.quametec.xinhuar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quametec.xinhuar.config.AppConfig;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.manager.ChatRobotManager;
import com.quametec.xinhuar.manager.LocationManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONConfigResponse;
import com.quametec.xinhuar.network.task.LoginNetworkTask;
import com.quametec.xinhuar.utils.RobotCallUtils;
import com.quametec.xinhuar.wxapi.WechatAPIDelegate;
import com.tencent.imsdk.TIMManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.AppServer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the in-process stand-in server. Each test starts with
 * the app's singletons cleared, as a fresh process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static AppServer server;

    @Before
    public void startServerAndResetApp() throws Exception {
        if (server == null) {
            server = AppServer.start(0);
        }
        System.setProperty("xinhuar.server", server.url());
        AppConfig.SERVER_URL = server.url();
        toastsSeen = 0;
        if (ChatRobotManager.getInstance() != null) { // a fresh process has no robot still writing to the last account
            Field table = ChatRobotManager.class.getDeclaredField("mRobotTable");
            Field timer = ChatRobotManager.Robot.class.getDeclaredField("msgTimer");
            table.setAccessible(true);
            timer.setAccessible(true);
            for (Object robot : ((java.util.Map<?, ?>) table.get(ChatRobotManager.getInstance())).values()) {
                if (timer.get(robot) != null) ((java.util.Timer) timer.get(robot)).cancel();
            }
        }
        stopRobotTimers(); // nor a robot call timer firing into this test
        for (Class<?> c : SINGLETONS) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && (f.getType() == c || f.getType() == java.util.Timer.class)) {
                    f.setAccessible(true);
                    if (f.get(null) instanceof java.util.Timer) ((java.util.Timer) f.get(null)).cancel(); // the heartbeat
                    f.set(null, null);
                }
            }
        }
    }

    /** The robot-call timers are static and outlive a test; they would fire into the next one. */
    static void stopRobotTimers() throws Exception {
        RobotCallUtils.stopRandomCall();
        RobotCallUtils.stopRobotVideoSayHi();
        Field f = RobotCallUtils.class.getDeclaredField("callTimer");
        f.setAccessible(true);
        if (f.get(null) != null) ((java.util.Timer) f.get(null)).cancel();
        f.set(null, null);
    }

    private static final Class<?>[] SINGLETONS = singletons(
            "manager.LocalStorageManager", "manager.AccountManager", "manager.ConfigManager",
            "manager.UpgradeManager", "manager.FollowManager", "manager.RecommendManager",
            "manager.NewcomersManager", "manager.ChancedToMeetManager", "network.task.LoginNetworkTask",
            "manager.im.IMManager", "manager.im.IMRecentManager", "manager.im.IMUserProfileManager",
            "manager.im.IMConversationManager", "manager.video.VideoRoomManager",
            "manager.video.VideoCallOutManager", "utils.SoundEffectManager", "manager.StatusManager",
            "manager.LocationManager");

    private static Class<?>[] singletons(String... names) {
        Class<?>[] r = new Class<?>[names.length];
        for (int i = 0; i < names.length; i++) {
            try {
                r[i] = Class.forName("com.quametec.xinhuar." + names[i]);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return r;
    }

    /** Runs the main looper, and waits for background work, until the condition holds (10 s at most). */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // also draws a frame where frames are paused
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Gives the device a network fix (as its location service would), then asks for it as the main page does. */
    protected static void locate(double latitude, double longitude) throws Exception {
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(fix.getProvider(), fix);
        LocationManager.getInstance().location();
        waitFor("the fix", () -> LocationManager.getInstance().getUserLonPoint() != null);
    }

    /** Waits until the activity starts another one of the given class, and returns that intent. */
    protected static Intent waitForStarted(final Activity from, final Class<?> target) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(target.getSimpleName() + " started", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent i;
                while ((i = shadowOf(from).getNextStartedActivity()) != null) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private static int toastsSeen;

    /** Waits for a toast shown after the last one this test waited for, and returns its text. */
    protected static String waitForToast() throws Exception {
        waitFor("a toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toastsSeen;
            }
        });
        toastsSeen = ShadowToast.shownToastCount();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Points the app at a server that answers every request with this body (for answers the stand-in never gives). */
    protected static HttpServer answerAlways(final String body) throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                byte[] b = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, b.length);
                try (OutputStream o = ex.getResponseBody()) {
                    o.write(b);
                }
            }
        });
        http.start();
        AppConfig.SERVER_URL = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        return http;
    }

    /** Reads a field of the stand-in server's state. */
    protected static Object serverState(String field) throws Exception {
        Field f = AppServer.class.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(server);
    }

    /** Records what a LoginNetworkTask reports to its caller. */
    protected static class LoginOutcome implements LoginNetworkTask.LoginCallback {
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override
        public void onWechatRelogin() {
            events.add("wechat");
        }

        @Override
        public void onTencentRelogin() {
            events.add("qq");
        }

        @Override
        public void onSuccess() {
            events.add("ok");
        }

        @Override
        public void onFail(String error) {
            events.add("fail:" + error);
        }
    }

    /** POSTs a form to the stand-in server (as another client or device would) and returns its JSON answer. */
    protected static com.alibaba.fastjson.JSONObject post(String path, String... form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i < form.length; i += 2) body.add(form[i], form[i + 1]);
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url() + path).post(body.build()).build()).execute()) {
            return com.alibaba.fastjson.JSON.parseObject(r.body().string());
        }
    }

    /** The stand-in server's account with this id. */
    protected static AppServer.Acc account(int id) throws Exception {
        return (AppServer.Acc) ((java.util.Map<?, ?>) serverState("accounts")).get(id);
    }

    /** A fresh process has no IM message listener, push token, history or last inbox seq: drop what the IM stand-in kept from earlier tests. */
    @Before
    public void forgetImListeners() throws Exception {
        Field f = com.tencent.imsdk.TIMManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        ((List<?>) f.get(com.tencent.imsdk.TIMManager.getInstance())).clear();
        f = com.tencent.imsdk.TIMManager.class.getDeclaredField("pushToken");
        f.setAccessible(true);
        f.set(com.tencent.imsdk.TIMManager.getInstance(), null);
        for (String name : new String[]{"stores", "lastSeq"}) {
            f = com.tencent.imsdk.TIMManager.class.getDeclaredField(name);
            f.setAccessible(true);
            ((java.util.Map<?, ?>) f.get(com.tencent.imsdk.TIMManager.getInstance())).clear();
        }
    }

    private static final List<org.robolectric.android.controller.ActivityController<?>> opened = new java.util.ArrayList<>();

    /** Sets up a screen as Android would; it is closed after the test, so no frame of it is left for the next one. */
    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> c = org.robolectric.Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    protected static void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> c : opened) c.pause().stop().destroy();
        opened.clear();
    }

    /** Closes the screens the test opened and logs out of IM, so a signed-in test leaves no poller behind. */
    @org.junit.After
    public void imLogout() {
        closeScreens();
        com.tencent.imsdk.TIMManager.getInstance().logout(new com.tencent.imsdk.TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess() {
            }
        });
    }

    /**
     * Signs in as the app does: launch (config), login screen, the WeChat code handed over as WXEntryActivity
     * does ("anchor1"/"anchor2" = seeded anchors, other codes = new users). Returns the main page's intent.
     */
    protected static Intent signInToMainPage(String wechatCode) throws Exception {
        com.quametec.xinhuar.manager.LocalStorageManager.getInstance().setNewbie(false);
        Activity launch = org.robolectric.Robolectric.buildActivity(com.quametec.xinhuar.activity.LaunchActivity.class).setup().get();
        Intent intent = waitForStarted(launch, com.quametec.xinhuar.activity.LoginActivity.class);
        org.robolectric.android.controller.ActivityController<com.quametec.xinhuar.activity.LoginActivity> login =
                org.robolectric.Robolectric.buildActivity(com.quametec.xinhuar.activity.LoginActivity.class, intent).create();
        com.quametec.xinhuar.wxapi.WechatAPIDelegate.getInstance().setWechatCode(wechatCode);
        final Activity page = login.start().resume().get();
        final Intent[] main = new Intent[1];
        waitFor("sign-in", () -> (main[0] = shadowOf(page).getNextStartedActivity()) != null);
        return main[0];
    }

    /** Signs in the way the app does (LoginNetworkTask, WeChat code), IM login included. */
    protected static void signIn(String wechatCode) throws Exception {
        final String[] result = new String[1];
        Api.getConfig(new StringCallback() { // as the launch screen does first
            public void onSuccess(String s, Call call, Response response) {
                JSON.parseObject(s, JSONConfigResponse.class);
                result[0] = "";
            }
        });
        waitFor("config", () -> result[0] != null);
        result[0] = null;
        WechatAPIDelegate.initWithAppKey("wx-local-app"); // as the login screen does before a WeChat sign-in
        new LoginNetworkTask().wechatLogin(wechatCode, new LoginNetworkTask.LoginCallback() {
            public void onWechatRelogin() { result[0] = "relogin"; }
            public void onTencentRelogin() { result[0] = "relogin"; }
            public void onSuccess() { result[0] = ""; }
            public void onFail(String error) { result[0] = "failed: " + error; }
        });
        waitFor("sign-in", () -> result[0] != null);
        assertEquals("", result[0]);
    }

    /** The other side of a chat or call: an account signed in at the server, playing its part through the relay. */
    protected static class Party {
        public final int id;
        public final String token, sig;
        private long seen;

        public Party(String wechatCode) throws Exception {
            JSONObject d = post("api/wechatLogin", "code", wechatCode).getJSONObject("data");
            id = d.getIntValue("userID");
            token = d.getString("token");
            sig = d.getString("user_sign");
            for (Object o : post("im/inbox", "identifier", String.valueOf(id), "usersig", sig, "after", "0").getJSONArray("messages")) {
                seen = ((JSONObject) o).getLongValue("seq"); // only messages from now on
            }
        }

        /** Buys a product through the pay flow; the test marks the order paid and the server credits it. */
        public void buy(int productId) throws Exception {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "mapi/public/index.php/api/Pay_Api/pay_wechat?token=" + token + "&productid=" + productId + "&scene=1").openConnection();
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            server.markOrderPaid(id);
            assertEquals(0, post("api/payCheckOrder", "token", token).getIntValue("code"));
        }

        /** Sends one message element, e.g. {"type":"text","text":"hi"} or {"type":"custom","data":"..."}. */
        public void send(int to, String elemJson) throws Exception {
            post("im/send", "identifier", String.valueOf(id), "usersig", sig, "to", String.valueOf(to),
                    "msg", "{\"elems\":[" + elemJson + "],\"time\":0}");
        }

        /** Waits for the next message to this party whose first element's text or data contains the given part; answers that element. */
        public JSONObject receive(final String part) throws Exception {
            final JSONObject[] found = new JSONObject[1];
            waitFor("a message with " + part, () -> {
                for (Object o : post("im/inbox", "identifier", String.valueOf(id), "usersig", sig, "after", String.valueOf(seen)).getJSONArray("messages")) {
                    JSONObject m = (JSONObject) o, e = m.getJSONArray("elems").getJSONObject(0);
                    seen = m.getLongValue("seq");
                    if (String.valueOf(e.containsKey("text") ? e.get("text") : e.get("data")).contains(part)) {
                        found[0] = e;
                        return true;
                    }
                }
                return false;
            });
            return found[0];
        }
    }
}
