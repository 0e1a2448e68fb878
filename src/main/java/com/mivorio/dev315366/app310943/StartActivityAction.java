/*
 * Holds one activity and one intent, so that running it later starts that intent from that
 * activity.
 */
package com.mivorio.dev315366.app310943;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one intent from one activity when run.
 */
public final class StartActivityAction implements Runnable {

    public StartActivityAction(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        activity.startActivity(intent);
    }

    final Activity activity;

    final Intent intent;
}
