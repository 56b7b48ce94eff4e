/*
 * Checks where a cold launch leads: the first launch reports an install and opens the guide, a
 * user who is not new and has no token goes to login, and a failed config call shows its message
 * and stays on the launch screen. The guide's two buttons both open login and differ only in the
 * newbie state they leave behind.
 */
package com.quametec.xinhuar;

import android.content.Intent;

import com.quametec.xinhuar.activity.GuideActivity;
import com.quametec.xinhuar.activity.LaunchActivity;
import com.quametec.xinhuar.activity.LoginActivity;
import com.quametec.xinhuar.manager.LocalStorageManager;
import com.quametec.xinhuar.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2 cold launch and J5 first-run guide. */
public class StartUpTest extends AppTestBase {

    @Test
    public void firstLaunchReportsInstallAndOpensGuide() throws Exception {
        // Read before the launch, so the later check sees exactly one more install.
        int installs = (Integer) serverState("installs");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitForStarted(launch, GuideActivity.class);
        assertTrue(LocalStorageManager.getInstance().isInstalled());
        waitFor("the install report", () -> serverState("installs").equals(installs + 1)); // it is not awaited before the guide opens
    }

    @Test
    public void notNewbieWithoutTokenOpensLogin() throws Exception {
        LocalStorageManager.getInstance().setNewbie(false);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitForStarted(launch, LoginActivity.class);
        assertTrue(launch.isFinishing());
    }

    @Test
    public void configErrorShowsMessageAndStays() throws Exception {
        // Each pair is a server answer and the toast it should give: an error code shows the
        // server's msg, and an empty body gives the parse-failure text.
        String[][] answers = {{"{\"code\":7,\"msg\":\"维护中\"}", "维护中"}, {"", "JSON解析失败"}};
        for (String[] answer : answers) {
            // Each round gets its own server, stopped in finally before the next round starts one.
            HttpServer http = answerAlways(answer[0]);
            try {
                LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
                assertEquals(answer[1], waitForToast());
                assertNull(shadowOf(launch).getNextStartedActivity());
                assertFalse(launch.isFinishing());
            } finally {
                http.stop(0);
            }
        }
    }

    @Test
    public void guideEnterClearsNewbieAndSkipDoesNot() throws Exception {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_activity_seek_button).performClick();
        Intent login = waitForStarted(guide, LoginActivity.class);
        // The seek button passes newbie=true to login and leaves the not-newbie flag false, while
        // the enter button on a fresh guide sets that flag true.
        assertTrue(login.getBooleanExtra("newbie", false));
        assertFalse(LocalStorageManager.getInstance().getNotNewbie());

        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.guide_activity_enter_button).performClick();
        waitForStarted(guide, LoginActivity.class);
        assertTrue(LocalStorageManager.getInstance().getNotNewbie());
    }
}
