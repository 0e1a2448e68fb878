package com.mivorio.dev315366.app310943;

import android.view.View;

final class BlinkRunnable22 implements Runnable {

    final Radio48495 radio;

    BlinkRunnable22(Radio48495 v) {
        radio = v;
    }

    @Override
    public void run() {
        if (radio.currentTimeView != null) {
            radio.currentTimeView
                    .setVisibility(radio.paused ? View.VISIBLE : View.INVISIBLE);
            radio.paused = !radio.paused;
        }
    }

}
