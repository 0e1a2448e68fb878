/*
 * Scrolls the given view to x 0 and radio.trackInfoScrollY, reading the offset when run() executes
 * rather than when the object is constructed.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Radio48488 radio;
    final ScrollView scrollView;

    ScrollRunnable(Radio48488 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
