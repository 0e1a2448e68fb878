package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Records what the user opens.
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    /** The name of the last screen opened through ActivityLauncher. */
    static String lastLaunched;

    public static void trackLaunch(String activityName) {
        lastLaunched = activityName;
        Log.i("ActivityTracker", "launch " + activityName);
    }

    /** The screen in front (from onResume to its onPause), held weakly; the last lifecycle event. */
    static WeakReference<Activity> current = new WeakReference<>(null);
    static String lastEvent;

    /** Create, start and resume also pass through the ad chain. */
    public static void onCreate(Activity activity) {
        record(activity, "create");
        AdFallbackChain.onActivityCreate(activity);
    }

    public static void onStart(Activity activity) {
        record(activity, "start");
        AdFallbackChain.onActivityStart(activity);
    }
    public static void onRestart() { lastEvent = "restart"; }
    public static void onBackPressed(Activity activity) { record(activity, "back"); }
    public static void onStop(Activity activity) { record(activity, "stop"); }
    public static void onDestroy(Activity activity) { record(activity, "destroy"); }

    public static void onResume(Activity activity) {
        current = new WeakReference<>(activity);
        record(activity, "resume");
        AdFallbackChain.onActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        if (current.get() == activity) current.clear();
        record(activity, "pause");
    }

    private static void record(Activity activity, String event) {
        lastEvent = event;
        Log.d("ActivityTracker", event + " " + activity.getClass().getSimpleName());
    }
}
