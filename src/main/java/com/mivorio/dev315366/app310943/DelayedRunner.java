/*
 * Wraps the runnable in a tick that runs it and then reposts itself 500 ms later on the main
 * looper. The first run comes 500 ms after start, not at once.
 */
package com.mivorio.dev315366.app310943;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a runnable on the main thread every 500 ms, from start() until stop().
 */
public class DelayedRunner {

    private static final long PERIOD_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;

    public DelayedRunner(final Runnable runnable) {
        tick = new Runnable() {
            @Override
            public void run() {
                runnable.run();
                // The 500 ms period is measured from the end of each run, so a slow runnable
                // stretches the interval.
                handler.postDelayed(this, PERIOD_MS);
            }
        };
    }

    public void start() {
        // Removing first means calling start twice restarts the schedule instead of running two
        // chains.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, PERIOD_MS);
    }

    public void stop() {
        handler.removeCallbacks(tick);
    }
}
