/*
 * Runs when metadata loading finishes. It closes dialog 3 and clears the task, fills the track
 * info fields from the item and metadata, and clears the pending item just before opening dialog
 * 2, with every clear going through static helpers.
 */
package com.mivorio.dev315366.app310943;

final class TrackInfoMetadataCallback implements MetadataCallback
{
    final Radio48489 radio;
    final AudioItem item;

    TrackInfoMetadataCallback(Radio48489 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        radio.removeDialog(3);
        Radio48489.clearTrackInfoTask(radio);

        radio.trackInfoTitle = item.getTitle();

        // With null metadata, artist, album and year become empty strings, so the dialog still
        // shows title and description.
        if (metadata != null)
        {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        }
        else //metadata is null
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // The shoutcast field is blank on this path whatever the metadata holds.
        radio.trackInfoShoutcast = "";

        radio.trackInfoDescription = item.getDescription();

        Radio48489.resetTrackInfoScroll(radio);

        radio.showingTrackInfo = true;

        // Cleared after the fields are filled and before the dialog opens.
        Radio48489.clearPendingTrackItem(radio);

        radio.showDialog(2);

        // Labels the event as coming from loaded metadata, unlike the fallback.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }//onMetadataLoaded
}//TrackInfoMetadataCallback
