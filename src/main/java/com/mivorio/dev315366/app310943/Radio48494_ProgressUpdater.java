/*
 * Shows the audio service's playback position in the seek bar and the elapsed-time text. It
 * reposts itself one second later while the service is playing. Scheduling goes through the seek
 * bar when one exists, otherwise through timeCurrentView. Nothing happens while audioService is
 * null.
 */
package com.mivorio.dev315366.app310943;

final class Radio48494_ProgressUpdater implements Runnable {

    final Radio48494 radio;

    Radio48494_ProgressUpdater(Radio48494 v) {
        radio = v;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                final int time = radio.audioService.getPosition();
                // A position of -1 shows the text 0:00 instead of a formatted duration.
                if (time != -1) {
                    radio.seekBar.setProgress(time);
                    radio.setElapsedText(DurationFormat.formatDuration(time));
                } else {
                    radio.seekBar.setProgress(time);
                    radio.setElapsedText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    // It reposts radio.progressRunnable, not this object. Once playback stops, the
                    // chain ends until something posts it again.
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
                }
            } else {
                Radio48494.updateServiceState();
                final int time = radio.audioService.getPosition();
                if (time != -1) {
                    radio.setElapsedText(DurationFormat.formatDuration(time));
                } else {
                    radio.setElapsedText("0:00");
                }
                if (radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
                }
            }
        }
    }
}
