package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for an outside analytics service: it sends nothing anywhere, it only logs the calls at
 * debug level.
 */
public final class Analytics {

    private static final String TAG = "Analytics";

    private Analytics() {
    }

    public static void init(Context context) {
        Log.d(TAG, "init");
    }

    public static void startSession(Context context, String name) {
        Log.d(TAG, "start " + name);
    }

    public static void endSession(Context context) {
        Log.d(TAG, "end");
    }

    public static void trackEvent(String category, String action, String label) {
        Log.d(TAG, category + "/" + action + "/" + label);
    }
}
