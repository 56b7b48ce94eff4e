package com.quametec.xinhuar;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.lzy.okgo.callback.StringCallback;
import com.quametec.xinhuar.activity.Chat2UserActivity;
import com.quametec.xinhuar.activity.LoginActivity;
import com.quametec.xinhuar.activity.anchor.AnchorMainPageActivity;
import com.quametec.xinhuar.manager.AccountManager;
import com.quametec.xinhuar.manager.ConfigManager;
import com.quametec.xinhuar.network.Api;
import com.quametec.xinhuar.network.json.JSONConfigResponse;
import com.quametec.xinhuar.wxapi.WechatAPIDelegate;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Scanner;

import okhttp3.Call;
import okhttp3.Response;
import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16: the anchor's side (J33-J35, J38-J47), signed in as the seeded anchor 10001 ("anchor1"). */
public class AnchorJobsTest extends AppTestBase {

    @After
    public void logOutOfIm() {
        TIMManager.getInstance().logout(new TIMCallBack() {
            public void onError(int code, String desc) {
            }

            public void onSuccess() {
            }
        });
    }

    /** Loads the config as the launch screen does, then signs in on the login screen with the code WeChat hands back. */
    private static AnchorMainPageActivity signIn(String code) throws Exception {
        Api.getConfig(new StringCallback() {
            public void onSuccess(String s, Call call, Response response) {
                JSON.parseObject(s, JSONConfigResponse.class);
            }
        });
        waitFor("config", () -> ConfigManager.getInstance() != null);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        WechatAPIDelegate.getInstance().setWechatCode(code);
        login.pause().resume();
        return Robolectric.buildActivity(AnchorMainPageActivity.class, waitForStarted(login.get(), AnchorMainPageActivity.class)).setup().get();
    }

    /** A request of another client (a paying user) straight to the stand-in server. */
    private static JSONObject post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < kv.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return JSON.parseObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    private static AppServer.Acc account(int id) throws Exception {
        return ((Map<Integer, AppServer.Acc>) serverState("accounts")).get(id);
    }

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
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void j33MainPageOpensOnMatchingTabWithUnreadBadge() throws Exception {
        JSONObject user = post("api/wechatLogin", "code", "j33-user").getJSONObject("data");
        AnchorMainPageActivity main = signIn("anchor1");
        ViewPager pager = main.findViewById(R.id.anchor_home_page_view_paper);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        ViewGroup tab = ((BottomNavigationViewEx) main.findViewById(R.id.anchor_home_page_bottom_navigation)).getBottomNavigationItemView(2);
        View badge = tab.getChildAt(tab.getChildCount() - 1);
        assertEquals(View.GONE, badge.getVisibility());

        String uid = user.getString("userID"), sig = user.getString("user_sign");
        post("im/login", "identifier", uid, "usersig", sig);
        // the first message from a new peer is read into its new conversation before it is counted (IMManager), so send two
        for (String text : new String[]{"在吗", "看到请回复"}) {
            post("im/send", "identifier", uid, "usersig", sig, "to", "10001",
                    "msg", "{\"elems\":[{\"type\":\"text\",\"text\":\"" + text + "\"}],\"time\":" + System.currentTimeMillis() / 1000 + "}");
        }
        waitFor("unread badge", () -> "2".equals(String.valueOf(badge.getContentDescription())));
        assertEquals(View.VISIBLE, badge.getVisibility());

        // the permission popup holds the upgrade check; granting closes it, and without an upgrade URL no popup follows
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("permissionView"));
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        shadowOf(main.getApplication()).grantPermissions(perms);
        main.onRequestPermissionsResult(3, perms, new int[]{0, 0, 0, 0, 0, 0, 0});
        idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("permissionView"));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("upgradeView"));
    }

    @Test
    public void j34UsersListFromServerOpensChat() throws Exception {
        JSONObject user = post("api/wechatLogin", "code", "j34-user").getJSONObject("data");
        AnchorMainPageActivity main = signIn("anchor1");
        ((ViewPager) main.findViewById(R.id.anchor_home_page_view_paper)).setCurrentItem(0);
        idle();
        RecyclerView list = (RecyclerView) ((android.support.v4.app.Fragment) ((ViewPager) main.findViewById(R.id.anchor_home_page_view_paper))
                .getAdapter().instantiateItem((ViewGroup) main.findViewById(R.id.anchor_home_page_view_paper), 0)).getView();
        int users = 0;
        for (AppServer.Acc a : ((Map<Integer, AppServer.Acc>) serverState("accounts")).values()) {
            users += (a.type & 8) == 0 ? 1 : 0;
        }
        assertEquals(users, list.getAdapter().getItemCount());
        TextView row = findText(list, user.getString("nickname"));
        assertNotNull(row);
        list.findContainingItemView(row).performClick();
        assertEquals(user.getIntValue("userID"), waitForStarted(main, Chat2UserActivity.class).getIntExtra("userId", 0));
    }

    @Test
    public void j35JoinAndLeaveMatchingQueue() throws Exception {
        AnchorMainPageActivity main = signIn("anchor1");
        TextView status = main.findViewById(R.id.anchor_main_page_matching_status_txt);
        View button = main.findViewById(R.id.anchor_main_page_matching_button);
        assertEquals("未开启匹配", status.getText().toString());

        button.performClick();
        waitFor("queued", () -> status.getText().toString().startsWith("正在排队"));
        assertTrue(account(10001).openMatching);
        int place = post("api/anchorMathingInfo", "token", AccountManager.getInstance().getToken()).getJSONObject("data").getIntValue("index");
        assertTrue(status.getText().toString(), place > 0 && status.getText().toString().contains("第" + place + "位"));

        button.performClick();
        waitFor("left the queue", () -> status.getText().toString().equals("未开启匹配"));
        assertFalse(account(10001).openMatching);

        // a refused join keeps the state and says why
        HttpServer http = answerAlways("{\"code\":5,\"msg\":\"暂时无法排队\"}");
        try {
            button.performClick();
            assertEquals("暂时无法排队", waitForToast());
            assertTrue(button.isEnabled());
            assertEquals("未开启匹配", status.getText().toString());
        } finally {
            http.stop(0);
        }
    }
}
