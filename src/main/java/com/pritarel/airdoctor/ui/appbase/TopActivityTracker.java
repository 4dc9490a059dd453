package com.pritarel.airdoctor.ui.appbase;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the activity the user currently sees. BaseApp registers it for the activity lifecycle
 * callbacks; the activity is held weakly so a closed screen is not kept alive.
 */
public class TopActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final TopActivityTracker INSTANCE = new TopActivityTracker();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    private TopActivityTracker() {
    }

    public static TopActivityTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The activity created or resumed last, or null once it is destroyed.
     */
    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity.get() == activity) {
            currentActivity = new WeakReference<>(null);
        }
    }
}
