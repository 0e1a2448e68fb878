package com.mivorio.dev315366.app310943;

import android.view.View;

/**
 * Each run shows or hides currentTimeView according to showTimeOnNextBlink and then flips it, so
 * repeated runs alternate. It does nothing while the view is null.
 */
final class VisibilityToggleTask implements Runnable {
    final Radio48488 radio;

    VisibilityToggleTask(Radio48488 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.currentTimeView != null) {
            if (radio.showTimeOnNextBlink) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
        }
    }
}
