/*
 * Shows the track-info dialog for a stream. With real station metadata the title gains the current
 * song, and a status block lists online state, listener counts and bitrate. Otherwise only the
 * item's title shows. The tag fields stay blank either way.
 */
package com.mivorio.dev315366.app310943;

final class StreamInfoCallback implements StreamMetadataListener
{
    final Radio48490 radio;
    final AudioItem item;

    StreamInfoCallback(Radio48490 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataReceived(StreamMetadata metadata)
    {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();

        // Both null and the empty marker count as no metadata, so a failed read falls through to
        // the plain branch.
        if (metadata != null && metadata != StreamMetadata.empty())
        {
            final String newLine = System.getProperty("line.separator");
            //include title of the song in the station name
            if (metadata.getSongTitle().length() > 0)
            {
                // Example: station "Jazz" playing "Song" gives "Jazz", then a blank line, then
                // "Song".
                radio.trackInfoTitle = item.getTitle() + newLine + newLine + metadata.getSongTitle();
            }
            else
            {
                radio.trackInfoTitle = item.getTitle();
            }

            //build stream metadata
            String tempShoutcast = (metadata.getStatus() != 0 ? radio.getString(R.string.metadata_status_online) : radio.getString(R.string.metadata_status_offline));
            // A status of 0 reads as offline and any other value as online. Each following line is
            // appended after the platform line separator.
            tempShoutcast += newLine + radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners());
            tempShoutcast += newLine + radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners());
            tempShoutcast += newLine + radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners());
            tempShoutcast += newLine + radio.getString(R.string.metadata_bitrate, metadata.getBitrate());
            radio.trackInfoShoutcast = tempShoutcast;
        }
        else //no stream metadata
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        }

        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";

        radio.trackInfoDescription = item.getDescription();

        radio.resetTrackInfoScroll();

        radio.showingTrackInfo = true;

        radio.clearPendingTrackInfoItem();

        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }//onMetadataReceived
}//StreamInfoCallback
