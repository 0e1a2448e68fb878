/*
 * Completes a track-info request for a Radio48488 screen from tag metadata. It closes dialog 3,
 * drops the task reference and fills title, artist, album, year and description. It then blanks
 * the stream info, opens dialog 2 and logs an analytics event.
 */
package com.mivorio.dev315366.app310943;

final class Radio48488_TrackTagsCallback implements MetadataCallback {
    final Radio48488 radio;
    final AudioItem item;

    Radio48488_TrackTagsCallback(Radio48488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata metadata) {
        radio.removeDialog(3);
        Radio48488.clearTrackInfoTask(radio);

        // Always show the item title
        radio.trackInfoTitle = item.getTitle();

        // Set the metadata if available
        if (metadata != null) {
            radio.trackInfoArtist = metadata.getArtist();
            radio.trackInfoAlbum = metadata.getAlbum();
            radio.trackInfoYear = metadata.getYear();
        } else {
            // A null result still opens the dialog, with empty tag fields.
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }

        // Clear any stream metadata
        radio.trackInfoShoutcast = "";

        // Set the description
        radio.trackInfoDescription = item.getDescription();

        // Now show stuff
        Radio48488.resetTrackInfoScroll(radio);
        // Set before showDialog(2); the cancel and click reset listeners set it back to false.
        radio.showingTrackInfo = true;
        Radio48488.clearPendingTrackItem(radio);
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }
}
