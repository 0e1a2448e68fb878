package com.mivorio.dev315366.app310943;

/**
 * Shows dialog 2 with only the item's title and description. Every other field is cleared.
 */
final class Radio48497_TrackInfoErrorRunnable
  implements Runnable
{
  final Radio48497 radio;
  final AudioItem item;
  
  Radio48497_TrackInfoErrorRunnable(Radio48497 radio, AudioItem audioItem)
  {
    this.radio = radio;
    this.item = audioItem;
  }
  
  @Override
  public final void run()
  {
    this.radio.removeDialog(3);
    Radio48497.clearTrackInfoTask(this.radio);
    // Unlike the metadata handlers, pendingTrackItem is cleared before the fields are set.
    Radio48497.clearPendingTrackItem(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio48497.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
  }
}
