/*
 * Each run shows or hides the elapsed-time view according to radio.blinkVisible, then flips that
 * flag, so repeated runs make it blink.
 */
package com.mivorio.dev315366.app310943;

import android.view.View;

final class Radio48495_BlinkRunnable implements Runnable {

    final Radio48495 radio;

    Radio48495_BlinkRunnable(Radio48495 v) {
        radio = v;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView
                    .setVisibility(radio.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            radio.blinkVisible = !radio.blinkVisible;
        }
    }

}
