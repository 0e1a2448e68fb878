package com.mivorio.dev315366.app310943;

final class TrackInfoErrorRunnable
    implements Runnable
{

    TrackInfoErrorRunnable( Radio48491 radio48491, AudioItem audioItem )
    {
        radio = radio48491;
        item = audioItem;
    }

    @Override
    public final void run()
    {
        // The error path still shows the info dialog, falling back to the item's own title and
        // description with every other field blank.
        radio.removeDialog( 3 );
        Radio48491.clearTrackInfoLoadTask( radio );
        Radio48491.clearPendingTrackInfoItem( radio );
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio48491.resetTrackInfoScroll( radio );
        radio.showingTrackInfo = true;
        radio.showDialog( 2 );
        Analytics.trackEvent( "Radio", "Show Track Info", "Error (AssetFileDescriptor)" );
    }

    final Radio48491 radio;
    final AudioItem item;
}
