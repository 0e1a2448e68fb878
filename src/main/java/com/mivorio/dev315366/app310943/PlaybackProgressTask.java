/*
 * Reads the audio service's position and writes it to the seek bar, when there is one, and to the
 * elapsed-time text. With no audio service it does nothing and does not reschedule.
 */
package com.mivorio.dev315366.app310943;

/**
 * Refreshes the seek bar and elapsed-time text once. It reposts radio.timeUpdater after 1000
 * ms only while playing, so the updates stop by themselves on pause or stop.
 */
final class PlaybackProgressTask implements Runnable
{
    final Radio48489 radio;

    PlaybackProgressTask(Radio48489 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void run()
    {
        if (radio.audioService != null)
        {
            if (radio.seekBar != null)
            {
                // The position goes to setProgress as is, so the bar's maximum must use the same
                // units as the service position.
                final int currentPosition = radio.audioService.getPosition();

                //-1 means there is no position to show
                if (currentPosition != -1)
                {
                    radio.seekBar.setProgress(currentPosition);
                    radio.setCurrentTime(DurationFormat.formatDuration(currentPosition));
                }
                else
                {
                    // A -1 position still reaches setProgress; the text shows 0:00 instead of a
                    // formatted -1.
                    radio.seekBar.setProgress(currentPosition);
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    // The repost goes through the seek bar here and through currentTimeView when
                    // there is no seek bar.
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
                }
            }
            else
            {
                Radio48489.getTag();
                // Without a seek bar, only the text is updated.
                final int currentPosition = radio.audioService.getPosition();

                if (currentPosition != -1)
                {
                    radio.setCurrentTime(DurationFormat.formatDuration(currentPosition));
                }
                else
                {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    // This branch needs currentTimeView to be non-null whenever the seek bar is
                    // null.
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
                }
            }
        }
    }
}//PlaybackProgressTask
