/*
 * Makes the current-time view blink: each run applies showTimeOnNextBlink as visible or invisible,
 * then flips it. With no time view, nothing changes.
 */
package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48494_BlinkRunnable implements Runnable {

    final Radio48494 radio;

    Radio48494_BlinkRunnable(Radio48494 v) {
        radio = v;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView
                    .setVisibility(radio.showTimeOnNextBlink ? View.VISIBLE : View.INVISIBLE);
            // Flipping after applying makes runs alternate: true shows the view and leaves false,
            // so the next run hides it.
            radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
        }
    }
}
