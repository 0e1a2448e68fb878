package com.mivorio.dev315366.app310943;

/**
 * Used when metadata cannot be read. It still shows dialog 2, with only the item title and
 * description filled and every other field blank.
 */
final class ShowTrackInfoErrorRunnable implements Runnable {

    final Radio48495 radio;
    final AudioItem item;

    ShowTrackInfoErrorRunnable(Radio48495 ctx, AudioItem ai) {
        radio = ctx;
        item = ai;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Radio48495.clearInfoTask(radio);
        Radio48495.clearInfoItem(radio);
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtistText = "";
        radio.trackInfoAlbumText = "";
        radio.trackInfoYearText = "";
        radio.trackInfoShoutcastText = "";
        radio.trackInfoDescriptionText = item.getDescription();
        Radio48495.resetTrackInfoScroll(radio);
        radio.showingTrackInfo = true;
        radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
