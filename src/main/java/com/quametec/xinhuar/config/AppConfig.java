package com.quametec.xinhuar.config;

import com.quametec.xinhuar.BuildConfig;

/**
 * App-wide settings and third-party ids.
 */
public class AppConfig {
    /** Base address of the app's server (api/, upload/, pay/, files/), always ending with "/". */
    public static String SERVER_URL = System.getProperty("xinhuar.server", "http://127.0.0.1:8765/");

    public static final String LOGIN_TRACK_TAG = "LoginTrack";
    public static final String packageName = BuildConfig.APPLICATION_ID;

    /** WeChat sign-in button signs in as a guest instead */
    public static boolean isTesting = false;

    public static final int timAppID = 0;
    public static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    public static final String MIPushAppID = "YOUR_MIPUSH_APP_ID";
    public static final String MIPushAppKey = "YOUR_MIPUSH_APP_KEY";
    public static final long MIPushBusID = 0;
    public static final long HWPushBusID = 0;

    /** seconds between two chat messages that puts a date header between them */
    public static final long CHAT_TIME_DATE_INTERVAL = 5 * 60;

    /** distribution channel, "c1" */
    public static int getChannelId() {
        return 1;
    }
}
