/*
 * Scrolls the ScrollView back to the saved vertical offset radio.trackInfoScrollY, with x held at
 * 0.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class DescriptionScrollRunnable implements Runnable {

    final Radio48495 radio;
    final ScrollView scrollView;

    DescriptionScrollRunnable(Radio48495 v, ScrollView sc) {
        radio = v;
        scrollView = sc;
    }

    @Override
    public void run() {
        // The offset is read when the runnable runs, not when it is built.
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
