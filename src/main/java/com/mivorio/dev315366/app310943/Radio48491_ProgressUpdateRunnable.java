/*
 * Refreshes playback progress from the audio service each time it runs. If a seek bar exists, it
 * sets the seek bar's progress; otherwise it calls syncPlaybackStatus. In both cases it then
 * writes the current time text and reposts itself one second later, but only while the service is
 * playing.
 */
package com.mivorio.dev315366.app310943;

final class Radio48491_ProgressUpdateRunnable
    implements Runnable
{

    Radio48491_ProgressUpdateRunnable( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void run()
    {
        if( radio.audioService != null )
        {
            if( radio.seekBar != null )
            {
                int k = radio.audioService.getPosition();
                // A position of -1 shows 0:00, yet -1 is still passed to setProgress.
                if( k != -1 )
                {
                    radio.seekBar.setProgress( k );
                    radio.setCurrentTimeText( DurationFormat.formatDuration( k ) );
                } else
                {
                    radio.seekBar.setProgress( k );
                    radio.setCurrentTimeText( "0:00" );
                }
                // Pausing or stopping ends the loop, because no repost is made; the runnable must
                // be posted again to resume.
                if( radio.audioService.isPlaying() )
                    radio.seekBar.postDelayed( radio.timeUpdateRunnable, 1000L );
            } else
            {
                Radio48491.syncPlaybackStatus();
                int i = radio.audioService.getPosition();
                if( i != -1 )
                    radio.setCurrentTimeText( DurationFormat.formatDuration( i ) );
                else
                    radio.setCurrentTimeText( "0:00" );
                if( radio.audioService.isPlaying() )
                    radio.currentTimeView.postDelayed( radio.timeUpdateRunnable, 1000L );
            }
        }
    }

    final Radio48491 radio;
}
