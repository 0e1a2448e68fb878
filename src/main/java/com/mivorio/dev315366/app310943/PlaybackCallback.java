package com.mivorio.dev315366.app310943;

import android.view.View;

/**
 * Each run shows or hides currentTimeView according to handlePending and then flips it, so
 * repeated runs blink the time. It does nothing while the view is null.
 */
final class PlaybackCallback implements Runnable {
	final Radio48487 radio;

	PlaybackCallback(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.currentTimeView != null) {
			radio.currentTimeView.setVisibility(radio.handlePending ? View.VISIBLE : View.INVISIBLE);
			radio.handlePending = !radio.handlePending;
		}
	}
}
