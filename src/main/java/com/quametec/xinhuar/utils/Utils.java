/*
 * Static helpers built on an application-wide context stored by setRootContext. They cover
 * resource strings, dp/sp/pixel conversion, screen size, the current process name and a shared
 * Random. Every method that reads rootContext throws NullPointerException if setRootContext has
 * not been called.
 */
package com.quametec.xinhuar.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;
import java.util.Random;

public class Utils {

    private static Context rootContext;

    private static Random staticRandom = new Random();

    public static Context getRootContext() {
        return rootContext;
    }

    public static void setRootContext(Context context) {
        rootContext = context;
    }

    public static String getString(int resId) {
        return rootContext.getString(resId);
    }

    public static int dp2px(float dp) {
        final float scale = rootContext.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel. Example: 10 dp at density 2.75
        // gives 27.5 + 0.5, which truncates to 28.
        return (int) (dp * scale + 0.5f);
    }

    public static int px2dp(float px) {
        final float scale = rootContext.getResources().getDisplayMetrics().density;
        // Example: 28 px at density 2.75 gives 10.18 + 0.5, which truncates to 10.
        return (int) (px / scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        // scaledDensity includes the user's font size setting, so sp values follow it.
        final float fontScale = rootContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * True only when the current process name equals the package name. A null process name gives
     * false.
     */
    public static boolean isMainProcess(Context context) {
        String packageName = context.getPackageName();
        String processName = getProcessName(context);
        if (packageName.equals(processName)) {
            return true;
        }
        return false;
    }

    public static String getProcessName(Context context) {
        // Finds this process by pid among running processes. Returns null when the list is
        // unavailable or has no match.
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        if (processInfos == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == android.os.Process.myPid() && info.processName != null) {
                return info.processName;
            }
        }
        return null;
    }

    public static int getScreenWidth() {
        return rootContext.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return rootContext.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Returns 0..max-1 from the shared Random. max must be positive, or nextInt throws.
     */
    public static int random(int max) {
        return staticRandom.nextInt(max);
    }

    /**
     * Returns 0..Integer.MAX_VALUE-1, so the result is never negative.
     */
    public static int random() {
        return staticRandom.nextInt(Integer.MAX_VALUE);
    }

}
