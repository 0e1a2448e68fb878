/*
 * Runnable that updates the elapsed-time text from the audio service's position. While playback
 * continues it reposts radio.progressUpdater once a second. With a seek bar it also sets the bar's
 * progress; without one it first refreshes the playback state and posts through the elapsed-time
 * view instead.
 */
package com.mivorio.dev315366.app310943;

final class ProgressTicker implements Runnable
{
	final Radio48492 radio;

	ProgressTicker(Radio48492 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		if (radio.audioService != null) {
			if (radio.seekBar != null) {
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.seekBar.setProgress(position);
					radio.setElapsedText(DurationFormat.formatDuration(position));
				} else {
					// A position of -1 still goes to the seek bar unchanged; only the text falls
					// back to 0:00.
					radio.seekBar.setProgress(position);
					radio.setElapsedText("0:00");
				}
				// Rescheduling stops once the service is not playing, so nothing reposts the
				// ticker after that.
				if (radio.audioService.isPlaying()) {
					radio.seekBar.postDelayed(radio.progressUpdater, 1000);
				}
			} else {
				Radio48492.refreshPlaybackState();
				
				int position = radio.audioService.getPosition();
				if (position != -1) {
					radio.setElapsedText(DurationFormat.formatDuration(position));
				} else {
					radio.setElapsedText("0:00");
				}

				if (radio.audioService.isPlaying()) {
					radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
				}
			}
		}
	}
}

// ProgressTicker
