/*
 * Builds the track info dialog's text from stream metadata. It removes dialog 3, clears the load
 * task, fills the activity's trackInfo fields, then shows dialog 2 and logs an analytics event.
 * Without metadata, only the item title and description are used. Otherwise the song title is
 * appended to the title, and a status block is built from listener counts and bitrate.
 */
package com.mivorio.dev315366.app310943;

final class Radio48491_TrackInfoMetadataCallback implements StreamMetadataListener 
{    
    final Radio48491 radio;
    final AudioItem item;
    
    Radio48491_TrackInfoMetadataCallback( Radio48491 radio48491, AudioItem audioItem )
    {
        radio = radio48491;
        item = audioItem;
    }

    @Override
    public final void onMetadataReceived( StreamMetadata streammetadata )
    {
        radio.removeDialog( 3 );
        Radio48491.clearTrackInfoLoadTask( radio );
        // Null and the shared empty instance, compared by identity, are both treated as no
        // metadata.
        if( streammetadata == null || streammetadata == StreamMetadata.empty() )
        {
            radio.trackInfoTitle = item.getTitle();
            radio.trackInfoShoutcast = "";
        } else
        {
            // Two separators leave a blank line between the item title and the song title, for
            // example Station, an empty line, then Song.
            String s = System.getProperty( "line.separator" );
            if( streammetadata.getSongTitle().length() > 0 )
            {
                radio.trackInfoTitle = item.getTitle() + s + s + streammetadata.getSongTitle();
            } else
            {
                radio.trackInfoTitle = item.getTitle();
            }
            // Five lines in order: online or offline (any nonzero status counts as online),
            // current with unique listeners, peak, max, and bitrate. No separator follows the last
            // line.
            radio.trackInfoShoutcast = new StringBuilder()
                .append( streammetadata.getStatus() != 0 ? radio.getString( R.string.metadata_status_online )
                        : radio.getString( R.string.metadata_status_offline ) ).append( s )
                .append( radio.getString( R.string.metadata_current_listeners,
                        Integer.valueOf( streammetadata.getCurrentListeners() ),
                        Integer.valueOf( streammetadata.getUniqueListeners() ) ) ).append( s )
                .append( radio.getString( R.string.metadata_peak_listeners,
                        Integer.valueOf( streammetadata.getPeakListeners() ) ) ).append( s )
                .append( radio.getString( R.string.metadata_max_listeners,
                        Integer.valueOf( streammetadata.getMaxListeners() ) ) ).append( s )
                .append( radio.getString( R.string.metadata_bitrate,
                        Integer.valueOf( streammetadata.getBitrate() ) ) ).toString();
        }
        // Stream metadata carries no artist, album or year, so these are blanked and values from
        // an earlier track do not remain.
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoDescription = item.getDescription();
        Radio48491.resetTrackInfoScroll( radio );
        // Every field and the showingTrackInfo flag are set before showDialog(2), so the dialog
        // reads this track's values.
        radio.showingTrackInfo = true;
        Radio48491.clearPendingTrackInfoItem( radio );
        radio.showDialog( 2 );
        Analytics.trackEvent( "Radio", "Show Track Info", "7.html" );
    }


}
