package com.mivorio.dev315366.app310943;

/**
 * Refreshes the seek bar and time text from the service position (-1 shows "0:00") and reposts
 * itself every 1000 ms while playing.
 */
final class PositionRunnable implements Runnable {
	final Radio48487 radio;

	PositionRunnable(Radio48487 radio) {
		this.radio = radio;
	}

	@Override
	public final void run() {
		if (radio.audioService != null) {
			int position = radio.audioService.getPosition();
			if (radio.seekBar != null) {
				radio.seekBar.setProgress(position);
			}
			radio.setCurrentTime(position != -1 ? DurationFormat.formatDuration(position) : "0:00");
			if (radio.audioService.isPlaying()) {
				if (radio.seekBar != null) {
					radio.seekBar.postDelayed(radio.positionUpdater, 1000);
				} else if (radio.currentTimeView != null) {
					radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
				}
			}
		}
	}
}
