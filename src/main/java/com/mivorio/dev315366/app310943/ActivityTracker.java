/*
 * Logs launches and lifecycle events of activities under the ActivityTracker tag; create, start
 * and resume are also forwarded to AdFallbackChain after they are logged, while restart does
 * nothing at all.
 */
package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.util.Log;

/**
 * Logs what the user opens.
 */
public final class ActivityTracker {

    private ActivityTracker() {
    }

    public static void trackLaunch(String activityName) {
        Log.i("ActivityTracker", "launch " + activityName);
    }

    /** Create, start and resume also pass through the ad chain. */
    public static void onCreate(Activity activity) {
        record(activity, "create");
        AdFallbackChain.onActivityCreate(activity);
    }

    public static void onStart(Activity activity) {
        record(activity, "start");
        AdFallbackChain.onActivityStart(activity);
    }
    /**
     * Restart takes no activity and is neither logged nor forwarded.
     */
    public static void onRestart() { }
    public static void onBackPressed(Activity activity) { record(activity, "back"); }
    public static void onStop(Activity activity) { record(activity, "stop"); }
    public static void onDestroy(Activity activity) { record(activity, "destroy"); }

    public static void onResume(Activity activity) {
        record(activity, "resume");
        AdFallbackChain.onActivityResume(activity);
    }

    public static void onPause(Activity activity) { record(activity, "pause"); }

    /**
     * Each event is logged at debug level as the event word and the activity's simple class name,
     * for example "resume Activity000".
     */
    private static void record(Activity activity, String event) {
        Log.d("ActivityTracker", event + " " + activity.getClass().getSimpleName());
    }
}
