/*
 * Fills the track info fields from loaded file metadata, then removes dialog 3, shows dialog 2 and
 * logs the event. Unlike the stream callbacks, it sets artist, album and year, and it always
 * blanks the status text.
 */
package com.mivorio.dev315366.app310943;

final class TrackInfoMediaCallback implements MetadataCallback 
{    
    final Radio48491 radio;
    final AudioItem item;
    
    TrackInfoMediaCallback( Radio48491 radio48491, AudioItem audioItem )
    {
        radio = radio48491;
        item = audioItem;
    }

    @Override
    public final void onMetadataLoaded( TrackMetadata trackmetadata )
    {
        radio.removeDialog( 3 );
        // The load task is cleared first, but the pending item is cleared only after the fields
        // are filled.
        Radio48491.clearTrackInfoLoadTask( radio );
        radio.trackInfoTitle = item.getTitle();
        // Null metadata still opens the dialog, with only the item title and description filled in.
        if( trackmetadata != null )
        {
            radio.trackInfoArtist = trackmetadata.getArtist();
            radio.trackInfoAlbum = trackmetadata.getAlbum();
            radio.trackInfoYear = trackmetadata.getYear();
        } else
        {
            radio.trackInfoArtist = "";
            radio.trackInfoAlbum = "";
            radio.trackInfoYear = "";
        }
        // Blanked so that a status block left by a stream callback does not carry over into this
        // dialog.
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        Radio48491.resetTrackInfoScroll( radio );
        radio.showingTrackInfo = true;
        Radio48491.clearPendingTrackInfoItem( radio );
        radio.showDialog( 2 );
        Analytics.trackEvent( "Radio", "Show Track Info", "MediaMetadata" );
    }
}
