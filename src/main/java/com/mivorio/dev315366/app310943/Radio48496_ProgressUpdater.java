/*
 * Copies the player's position into the seek bar and the current-time text. Without a player
 * service it does nothing and does not repost.
 */
package com.mivorio.dev315366.app310943;

/**
 * Updates the time display once, then reposts itself every 1000 ms only while playing.
 */
final class Radio48496_ProgressUpdater
  implements Runnable
{
  final Radio48496 radio;
  
  Radio48496_ProgressUpdater(Radio48496 radio)
  {
    this.radio = radio;
  }
  
  @Override
  public final void run()
  {
    if (this.radio.audioService != null)
    {
      int position = this.radio.audioService.getPosition();
      if (this.radio.seekBar != null) {
        this.radio.seekBar.setProgress(position);
      }
      // A position of -1 shows as "0:00", and any other value goes through formatPosition.
      Radio48496.showCurrentTime(this.radio, (position != -1) ? Radio48496.formatPosition(position) : "0:00");
      if ((this.radio.audioService.isPlaying()) && (this.radio.currentTimeView != null)) {
        this.radio.currentTimeView.postDelayed(this.radio.progressUpdater, 1000L);
      }
    }
  }
}
