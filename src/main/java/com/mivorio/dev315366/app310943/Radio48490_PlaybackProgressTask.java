/*
 * Refreshes the seek bar and elapsed-time text once from the audio service's position, then
 * reposts positionUpdater after 1000 ms only while the service reports playing, so updates stop by
 * themselves on pause or stop. With no audio service it does nothing.
 */
package com.mivorio.dev315366.app310943;

final class Radio48490_PlaybackProgressTask implements Runnable
{
    final Radio48490 radio;

    Radio48490_PlaybackProgressTask(Radio48490 radio)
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
                // Passed to setProgress unchanged, so the bar's maximum must match the service's
                // position units.
                final int currentPosition = radio.audioService.getPosition();

                //-1 means there is no position to show
                if (currentPosition != -1)
                {
                    radio.seekBar.setProgress(currentPosition);
                    radio.setCurrentTimeText(DurationFormat.formatDuration(currentPosition));
                }
                else
                {
                    // A -1 position still reaches setProgress, while the text falls back to 0:00
                    // rather than formatting -1.
                    radio.seekBar.setProgress(currentPosition);
                    radio.setCurrentTimeText("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    // The next tick is queued on the seek bar here, and on timeCurrentView when
                    // there is no seek bar.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            }
            else
            {
                Radio48490.getTag();
                // Without a seek bar, only the text changes.
                final int currentPosition = radio.audioService.getPosition();

                if (currentPosition != -1)
                {
                    radio.setCurrentTimeText(DurationFormat.formatDuration(currentPosition));
                }
                else
                {
                    radio.setCurrentTimeText("0:00");
                }

                if (radio.audioService.isPlaying())
                {
                    // Needs timeCurrentView non-null whenever the seek bar is null.
                    radio.timeCurrentView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}//Radio48490_PlaybackProgressTask
