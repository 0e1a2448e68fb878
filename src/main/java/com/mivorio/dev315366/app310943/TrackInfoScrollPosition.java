package com.mivorio.dev315366.app310943;

import android.widget.ScrollView;

/**
 * Reads trackInfoScrollY when run, so the latest saved offset is applied.
 */
final class TrackInfoScrollPosition implements Runnable {
	final Radio48487 radio;
	final ScrollView scrollView;

	TrackInfoScrollPosition(Radio48487 radio, ScrollView scrollView) {
		this.radio = radio;
		this.scrollView = scrollView;
	}

	@Override
	public final void run() {
		scrollView.scrollTo(0, radio.trackInfoScrollY);
	}
}
