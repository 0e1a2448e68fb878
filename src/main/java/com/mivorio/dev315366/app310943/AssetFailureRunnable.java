/*
 * Runnable bound to a Radio48498 and an AudioItem that swaps dialog 3 for the track info dialog 2,
 * fills that dialog only from the item's title and description, and logs an analytics event.
 */
package com.mivorio.dev315366.app310943;

/**
 * Shows dialog 2 with only the item's title and description. Every other field is cleared.
 */
final class AssetFailureRunnable
  implements Runnable
{
  final Radio48498 radio;
  final AudioItem item;
  
  AssetFailureRunnable(Radio48498 radio, AudioItem audioItem)
  {
    this.radio = radio;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    // Any earlier track info task and item are cleared before the new fields are written.
    Radio48498.clearTrackInfoTask(this.radio);
    Radio48498.clearTrackInfoItem(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio48498.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
