package com.mivorio.dev315366.app310943;

/**
 * Shows only the title and description in dialog 2 after closing dialog 3.
 */
final class TrackInfoErrorTask implements Runnable {
    final Radio48488 radio;
    final AudioItem item;

    TrackInfoErrorTask(Radio48488 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Radio48488.clearTrackInfoTask(radio);
        // Unlike the metadata callbacks, the state is reset before the fields are filled and
        // before showingTrackInfo is set.
        Radio48488.clearPendingTrackItem(radio);

        // Always show the basic item details
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();

        // Now show stuff
        Radio48488.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);

        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
