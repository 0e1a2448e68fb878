/*
 * Each run shows currentTimeView if pendingRestore is set and hides it otherwise, then flips the
 * flag, so repeated runs blink the time.
 */
package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48489_BlinkRunnable implements Runnable {
    final Radio48489 radio;

    Radio48489_BlinkRunnable(Radio48489 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // While the view is null, the flag is left unchanged.
        if (radio.currentTimeView != null) {
            if (radio.pendingRestore) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.pendingRestore = !radio.pendingRestore;
        }
    }
}
