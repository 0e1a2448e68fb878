/*
 * Fills the Radio48497 track-info fields from loaded metadata and the item this handler was built
 * with, then shows dialog 2.
 */
package com.mivorio.dev315366.app310943;

final class MediaMetadataHandler implements MetadataCallback
{
  final Radio48497 radio;
  final AudioItem item;
  
  MediaMetadataHandler(Radio48497 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataLoaded(TrackMetadata metadata)
  {
    this.radio.removeDialog(3);
    Radio48497.clearTrackInfoTask(this.radio);
    this.radio.trackInfoTitle = this.item.getTitle();
    // Null metadata gives empty strings for artist, album and year, not nulls. The shoutcast field
    // is emptied on both paths.
    if (metadata != null)
    {
      this.radio.trackInfoArtist = metadata.getArtist();
      this.radio.trackInfoAlbum = metadata.getAlbum();
      this.radio.trackInfoYear = metadata.getYear();
    }
    else
    {
      this.radio.trackInfoArtist = "";
      this.radio.trackInfoAlbum = "";
      this.radio.trackInfoYear = "";
    }
    this.radio.trackInfoShoutcast = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio48497.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    // pendingTrackItem is cleared only after every field is set, just before dialog 2 opens.
    Radio48497.clearPendingTrackItem(this.radio);
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
