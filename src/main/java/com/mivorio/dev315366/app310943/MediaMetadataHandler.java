package com.mivorio.dev315366.app310943;

/**
 * Fills the track-info fields from track metadata and shows dialog 2. The title always comes from
 * the item.
 */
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
  public final void onMetadataReceived(TrackMetadata metadata)
  {
    this.radio.removeDialog(3);
    Radio48497.clearLoadingState(this.radio);
    this.radio.infoTitle = this.item.getTitle();
    // Null metadata clears artist, album and year so a previous track's values do not show.
    if (metadata != null)
    {
      this.radio.infoArtist = metadata.getArtist();
      this.radio.infoAlbum = metadata.getAlbum();
      this.radio.infoYear = metadata.getYear();
    }
    else
    {
      this.radio.infoArtist = "";
      this.radio.infoAlbum = "";
      this.radio.infoYear = "";
    }
    // Shoutcast text only comes from stream metadata, so it is always empty here.
    this.radio.infoShoutcast = "";
    this.radio.infoImageUrl = this.item.getImageUrl();
    Radio48497.refreshTrackInfoViews(this.radio);
    this.radio.showingTrackInfo = true;
    Radio48497.dismissLoadingIndicator(this.radio);
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
  }
}
