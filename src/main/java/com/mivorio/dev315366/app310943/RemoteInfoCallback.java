/*
 * Turns the result of a status fetch into the track-info fields of Radio48496 and opens dialog 2.
 * The progress dialog and task are cleared first, stream fields are built only for real metadata,
 * and artist, album and year are always blanked because this path never fills them.
 */
package com.mivorio.dev315366.app310943;

/**
 * Fills the track-info fields from stream metadata and shows dialog 2.
 */
final class RemoteInfoCallback implements StreamMetadataListener
{
  final Radio48496 radio;
  final AudioItem item;
  
  RemoteInfoCallback(Radio48496 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataReceived(StreamMetadata streamMetadata)
  {
    this.radio.removeDialog(3);
    Radio48496.clearTrackInfoTask(this.radio);
    // != compares references, so only the exact instance from empty() takes the fallback branch.
    if ((streamMetadata != null) && (streamMetadata != StreamMetadata.empty()))
    {
      String lineSep = System.getProperty("line.separator");
      // A non-empty song title follows the item title after a blank line.
      if (streamMetadata.getSongTitle().length() > 0) {
        // Example: item title Station A and song title Song B give Station A, two line breaks,
        // then Song B.
        this.radio.infoTitle = (this.item.getTitle() + lineSep + lineSep + streamMetadata.getSongTitle());
      } else {
        this.radio.infoTitle = this.item.getTitle();
      }
      // Any non-zero status reads as online, and 0 reads as offline.
      String status = streamMetadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
      // The text has five lines: status, current and unique listeners, peak, maximum, then
      // bitrate.
      this.radio.infoShoutcast = (status + lineSep + this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())) + lineSep + this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners())) + lineSep + this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners())) + lineSep + this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate())));
    }
    else
    {
      this.radio.infoTitle = this.item.getTitle();
      this.radio.infoShoutcast = "";
    }
    this.radio.infoArtist = "";
    this.radio.infoAlbum = "";
    this.radio.infoYear = "";
    this.radio.infoDescription = this.item.getDescription();
    Radio48496.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    Radio48496.clearTrackInfoItem(this.radio);
    // All fields are set and the item cleared before showDialog(2) runs.
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
  }
}
