/*
 * Turns stream metadata received for an item into the Radio48497 track-info fields, then shows
 * dialog 2. The shoutcast text lists status, listener counts and bitrate on separate lines. Null
 * or empty metadata leaves only the item's title and description.
 */
package com.mivorio.dev315366.app310943;

final class StreamInfoHandler implements StreamMetadataListener
{
  final Radio48497 radio;
  final AudioItem item;
  
  StreamInfoHandler(Radio48497 radio, AudioItem item)
  {
    this.radio = radio;
    this.item = item;
  }
  
  @Override
  public final void onMetadataReceived(StreamMetadata streamMetadata)
  {
    this.radio.removeDialog(3);
    Radio48497.clearTrackInfoTask(this.radio);
    // Both null and the StreamMetadata.empty() instance count as missing. The comparison is by
    // reference, not by content.
    if ((streamMetadata != null) && (streamMetadata != StreamMetadata.empty()))
    {
      String lineSep = System.getProperty("line.separator");
      // A non-empty song title follows the title after a blank line, e.g. "Title" + sep + sep +
      // "Song".
      if (streamMetadata.getSongTitle().length() > 0) {
        this.radio.trackInfoTitle = (this.item.getTitle() + lineSep + lineSep + streamMetadata.getSongTitle());
      } else {
        this.radio.trackInfoTitle = this.item.getTitle();
      }
      // Any nonzero status reads as online. Only 0 reads as offline.
      String status = streamMetadata.getStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline);
      // Status 1, current 12, unique 10, peak 30, max 100 and bitrate 128 give five lines: online,
      // the current-listeners string with 12 and 10, peak 30, max 100, and bitrate 128.
      this.radio.trackInfoShoutcast = (status + lineSep + this.radio.getString(R.string.metadata_current_listeners, Integer.valueOf(streamMetadata.getCurrentListeners()), Integer.valueOf(streamMetadata.getUniqueListeners())) + lineSep + this.radio.getString(R.string.metadata_peak_listeners, Integer.valueOf(streamMetadata.getPeakListeners())) + lineSep + this.radio.getString(R.string.metadata_max_listeners, Integer.valueOf(streamMetadata.getMaxListeners())) + lineSep + this.radio.getString(R.string.metadata_bitrate, Integer.valueOf(streamMetadata.getBitrate())));
    }
    else
    {
      this.radio.trackInfoTitle = this.item.getTitle();
      this.radio.trackInfoShoutcast = "";
    }
    // Artist, album and year are emptied whichever path ran.
    this.radio.trackInfoArtist = "";
    this.radio.trackInfoAlbum = "";
    this.radio.trackInfoYear = "";
    this.radio.trackInfoDescription = this.item.getDescription();
    Radio48497.resetTrackInfoScroll(this.radio);
    this.radio.showingTrackInfo = true;
    // pendingTrackItem is cleared after the fields are set, just before dialog 2 opens.
    Radio48497.clearPendingTrackItem(this.radio);
    this.radio.showDialog(2);
    Analytics.trackEvent("Radio", "Show Track Info", "7.html");
  }
}
