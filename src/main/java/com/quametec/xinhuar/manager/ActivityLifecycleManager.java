/*
 * Keeps one app-wide count that rises in onActivityStarted and falls in onActivityStopped; every
 * other lifecycle callback is ignored. It counts only after it has been registered with the
 * Application, and getInstance creates the shared instance on first use.
 */
package com.quametec.xinhuar.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the app, so 0 means the app is in the background.
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private static ActivityLifecycleManager instance;

    private int mActivitysCount;

    public static ActivityLifecycleManager getInstance() {
        if (instance == null) {
            instance = new ActivityLifecycleManager();
        }
        return instance;
    }

    public int getActivitysCount() {
        return mActivitysCount;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Moving between two activities goes 1 to 2 to 1, because the next activity starts before
        // the previous one stops.
        mActivitysCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mActivitysCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
