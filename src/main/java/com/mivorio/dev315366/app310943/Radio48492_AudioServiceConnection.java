package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48492_AudioServiceConnection
    implements ServiceConnection
{

    Radio48492_AudioServiceConnection( Radio48492 radio48492 )
    {
        radio = radio48492;
    }

    @Override
    public final void onServiceConnected( ComponentName componentname, IBinder ibinder )
    {
        PlaylistAdapter playlistadapter;
        Playlist playlist;
        // The cast to LocalBinder only works when the service runs in the same process.
        radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
        radio.serviceBound = true;
        Radio48492.syncPlaybackStatus();
        radio.updatePlaybackUi();
        // If the service is paused on this activity's playlist, the elapsed time starts blinking
        // as soon as the binding is made.
        if( radio.audioService != null  && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused )
            Radio48492.startBlinking( radio );
        if( radio.playlist != null && radio.audioService != null )
        {
            playlist = radio.audioService.getPlaylist();
            // If the service holds a non-empty copy of our list, the service's copy wins and the
            // adapter is pointed at it. Another station's list stays with the service.
            if( playlist != null && playlist.size() != 0 )
            {
                if( radio.playlist.isSamePlaylist( playlist ) )
                {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setPlaylistMode( Radio48492.defaultPlaylistMode() );
                    Radio48492.defaultPlaylistMode();
                    playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if( playlistadapter != null )
                        playlistadapter.setPlaylist( playlist );
                }
            } else
            {
                // If the service has no playlist or an empty one, ours is pushed to it. In both
                // branches the playlist mode is set after refreshPlaylist.
                radio.audioService.setPlaylist( radio.playlist );
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaylistMode( Radio48492.defaultPlaylistMode() );
            }
            Radio48492.defaultPlaylistMode();

            // The pending sync runs only once both a playlist and the service are available.
            if( radio.playlistNeedsSync )
            {
                Radio48492.playFirstTrack( radio );
                Radio48492.clearPlaylistNeedsSync( radio );
            }
        }
    }

    @Override
    public final void onServiceDisconnected( ComponentName componentname )
    {
        // Android calls this only when the connection is lost, not on unbindService.
        radio.serviceBound = false;
    }

    final Radio48492 radio;
}
