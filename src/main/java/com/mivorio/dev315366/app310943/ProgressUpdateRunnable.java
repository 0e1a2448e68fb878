/*
 * Updates the Radio48497 playback time once per run and reposts itself after 1000 ms while the
 * audio service reports playing. With a seek bar it moves the bar and the time text. Without one
 * it syncs playback state and updates only the text. Once playback stops, the chain ends until
 * something posts it again.
 */
package com.mivorio.dev315366.app310943;

final class ProgressUpdateRunnable
  implements Runnable
{
  final Radio48497 radio;
  
  ProgressUpdateRunnable(Radio48497 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (this.radio.audioService != null)
    {
      if (this.radio.seekBar != null)
      {
        int position = this.radio.audioService.getPosition();
        // A position of -1 is still passed to the seek bar, but the text shows "0:00" instead of a
        // formatted duration.
        if (position != -1)
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText(DurationFormat.formatDuration(position));
        }
        else
        {
          this.radio.seekBar.setProgress(position);
          this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying()) {
          this.radio.seekBar.postDelayed(this.radio.progressRunnable, 1000L);
        }
      }
      else
      {
        Radio48497.syncPlaybackState();
        int position = this.radio.audioService.getPosition();
        if (position != -1) {
          this.radio.setTimeText(DurationFormat.formatDuration(position));
        } else {
          this.radio.setTimeText("0:00");
        }
        if (this.radio.audioService.isPlaying()) {
          this.radio.timeCurrentView.postDelayed(this.radio.progressRunnable, 1000L);
        }
      }
    }
  }
}
