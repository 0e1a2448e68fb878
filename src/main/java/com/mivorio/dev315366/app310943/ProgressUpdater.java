/*
 * Updates the playback position display and, while the service plays, schedules the next run 1000
 * ms later. It prefers the seek bar and otherwise updates only the time text.
 */
package com.mivorio.dev315366.app310943;

final class ProgressUpdater implements Runnable {
    final Radio48488 radio;

    ProgressUpdater(Radio48488 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int current = radio.audioService.getPosition();
                // A position of -1 shows as 0:00, but the seek bar still receives -1.
                if (current != -1) {
                    radio.seekBar.setProgress(current);
                    radio.setTimeText(DurationFormat.formatDuration(current));
                } else {
                    radio.seekBar.setProgress(current);
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // The next run is posted only while the service is playing, so a pause or stop
                    // ends the loop after one last update.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            } else {
                // Without a seek bar, service state is refreshed first and the next run is posted
                // on currentTimeView.
                Radio48488.refreshServiceState();
                int current = radio.audioService.getPosition();
                if (current != -1) {
                    radio.setTimeText(DurationFormat.formatDuration(current));
                } else {
                    radio.setTimeText("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
