/*
 * Runnable for the Radio48496 screen that replaces dialog 3 with dialog 2 and logs one analytics
 * event.
 */
package com.mivorio.dev315366.app310943;

/**
 * Shows dialog 2 with only the item's title and description. Every other field is cleared.
 */
final class TrackInfoErrorPoster
  implements Runnable
{
  final Radio48496 radio;
  final AudioItem item;
  
  TrackInfoErrorPoster(Radio48496 radio, AudioItem audioItem)
  {
    this.radio = radio;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Radio48496.clearTrackInfoTask(this.radio);
    Radio48496.clearTrackInfoItem(this.radio);
    this.radio.infoTitle = this.item.getTitle();
    this.radio.infoArtist = "";
    this.radio.infoAlbum = "";
    this.radio.infoYear = "";
    this.radio.infoShoutcast = "";
    this.radio.infoDescription = this.item.getDescription();
    // The saved scroll offset is reset so dialog 2 opens at the top of its text, not where an
    // earlier one was left.
    Radio48496.resetTrackInfoScroll(this.radio);
    // The flag is set before showDialog(2), so it is already true while the dialog is built.
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
