package com.mivorio.dev315366.app310943;

import android.view.View;

final class BlinkRunnable3 implements Runnable {

    final Radio48494 radio;

    BlinkRunnable3(Radio48494 v) {
        radio = v;
    }

    @Override
    public void run() {
        if (radio.timeCurrentView != null) {
            radio.timeCurrentView
                    .setVisibility(radio.finishing ? View.VISIBLE : View.INVISIBLE);
            radio.finishing = !radio.finishing;
        }
    }
}
