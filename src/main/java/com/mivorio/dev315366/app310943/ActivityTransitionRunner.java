package com.mivorio.dev315366.app310943;

import android.app.Activity;

/**
 * Runs an activity start. Each run needs its own prepare(), so a second run of the same start
 * (a double tap) does nothing.
 */
public final class ActivityTransitionRunner {

    private ActivityTransitionRunner() {
    }

    private static boolean prepared;

    public static void prepare() {
        prepared = true;
    }

    public static void run(Activity activity, StartActivityAction action) {
        if (prepared && !activity.isFinishing()) {
            prepared = false;
            action.run();
        }
    }
}
