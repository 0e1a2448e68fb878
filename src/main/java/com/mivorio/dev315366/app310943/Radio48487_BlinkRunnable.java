package com.mivorio.dev315366.app310943;

import android.view.View;

/**
 * Each run shows or hides currentTimeView according to showTimeOnNextBlink and then flips it, so
 * repeated runs blink the time. It does nothing while the view is null.
 */
final class Radio48487_BlinkRunnable implements Runnable {
	final Radio48487 radio;

	Radio48487_BlinkRunnable(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			radio.currentTimeView.setVisibility(radio.showTimeOnNextBlink ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeOnNextBlink = !radio.showTimeOnNextBlink;
		}
	}
}
