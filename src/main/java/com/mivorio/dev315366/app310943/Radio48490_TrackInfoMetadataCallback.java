/*
 * Runs when metadata loading finishes. It closes dialog 3 and clears the task, fills the track
 * info fields from the item and metadata, and clears the pending item just before opening dialog
 * 2.
 */
package com.mivorio.dev315366.app310943;

final class Radio48490_TrackInfoMetadataCallback implements MetadataCallback
{
    final Radio48490 radio;
    final AudioItem item;

    Radio48490_TrackInfoMetadataCallback(Radio48490 radio, AudioItem item)
    {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata)
    {
        radio.removeDialog(3);
        radio.clearTrackInfoTask();
        radio.trackInfoTitle = item.getTitle();

        // A null result gives empty artist, album and year, so the dialog still opens with title
        // and description.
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

        radio.resetTrackInfoScroll();

        radio.showingTrackInfo = true;

        // Cleared after the fields are filled and before the dialog opens.
        radio.clearPendingTrackInfoItem();

        radio.showDialog(2);

        // Labels the event as coming from loaded metadata, unlike the fallback.
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }//onMetadataLoaded
}//Radio48490_TrackInfoMetadataCallback
