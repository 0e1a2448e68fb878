/*
 * Shows the service's playback position as elapsed text and on the seek bar, then reposts
 * radio.elapsedUpdater every 1000 ms while playing.
 */
package com.mivorio.dev315366.app310943;

final class ElapsedTimeRunnable implements Runnable {

    final Radio48495 radio;

    ElapsedTimeRunnable(Radio48495 v) {
        radio = v;
    }

    @Override
    public void run() {
        // Without a bound service nothing is drawn and no repost happens, so the loop stops.
        if (radio.audioService != null) {
            final int time = radio.audioService.getPosition();
            // A position of -1 shows "0:00", but the seek bar below still gets the raw -1.
            Radio48495.showElapsedText(radio, time != -1 ? Radio48495.formatPosition(time) : "0:00");
            if (radio.seekBar != null) {
                radio.seekBar.setProgress(time);
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.elapsedUpdater, 1000);
                }
            } else if (radio.audioService.isPlaying()) {
                // Without a seek bar, rescheduling goes through the elapsed-time view.
                radio.currentTimeView.postDelayed(radio.elapsedUpdater, 1000);
            }
        }
    }
}
