/*
 * Scrolls the given ScrollView to the saved trackInfoScrollY of Radio48494 when run, with the
 * horizontal offset set to 0.
 */
package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

final class Radio48494_ScrollToPositionRunnable  implements Runnable{

    final Radio48494 radio;
    final ScrollView scrollView;

    Radio48494_ScrollToPositionRunnable(Radio48494 v, ScrollView sc) {
        radio = v;
        scrollView = sc;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }

}
