/*
 * Fills the track-info fields from loaded tag metadata and the playlist item. It then swaps
 * progress dialog 3 for info dialog 2 and records an analytics event.
 */
package com.mivorio.dev315366.app310943;

final class Radio48496_TrackInfoCallback implements MetadataCallback
{
  final Radio48496 radio;
  final AudioItem item;
  
  Radio48496_TrackInfoCallback(Radio48496 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(TrackMetadata metadata)
  {
    this.radio.removeDialog(3);
    Radio48496.clearTrackInfoTask(this.radio);
    this.radio.infoTitle = this.item.getTitle();
    // Null metadata leaves artist, album and year blank, while title and description always come
    // from the item.
    this.radio.infoArtist = (metadata != null) ? metadata.getArtist() : "";
    this.radio.infoAlbum = (metadata != null) ? metadata.getAlbum() : "";
    this.radio.infoYear = (metadata != null) ? metadata.getYear() : "";
    this.radio.infoShoutcast = "";
    this.radio.infoDescription = this.item.getDescription();
    Radio48496.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    Radio48496.clearTrackInfoItem(this.radio);
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
