package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48491_AudioServiceConnection
    implements ServiceConnection
{

    Radio48491_AudioServiceConnection( Radio48491 radio48491 )
    {
        radio = radio48491;
    }

    @Override
    public final void onServiceConnected( ComponentName componentname, IBinder ibinder )
    {
        // The cast to LocalBinder only works when the service runs in the same process.
        radio.audioService = (AudioService)((LocalBinder)ibinder).getService();
        radio.serviceConnected = true;
        Radio48491.syncPlaybackStatus();
        radio.updateNowPlaying();
        // If the service is paused on this activity's playlist, the current time starts blinking
        // as soon as the binding is made.
        if( radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getState() == PlayerState.Paused )
            radio.startTimeBlinking();
        if( radio.playlist != null && radio.audioService != null )
        {
            Playlist playlist = radio.audioService.getPlaylist();
            // If the service holds a non-empty copy of our list, the service's copy wins and the
            // adapter is pointed at it. Another station's list stays with the service.
            if( playlist != null && playlist.size() != 0 )
            {
                if( radio.playlist.isSamePlaylist( playlist ) )
                {
                    radio.playlist = playlist;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.setPlaylistMode( Radio48491.defaultPlaylistMode() );
                    Radio48491.defaultPlaylistMode();
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)radio.getListAdapter();
                    if( playlistadapter != null )
                        playlistadapter.setPlaylist( playlist );
                }
            } else
            {
                // If the service has no playlist or an empty one, this activity's playlist is
                // pushed to it. In both branches the playlist mode is set after refreshPlaylist.
                radio.audioService.setPlaylist( radio.playlist );
                radio.audioService.refreshPlaylist();
                radio.audioService.setPlaylistMode( Radio48491.defaultPlaylistMode() );
            }
            Radio48491.defaultPlaylistMode();
            // The pending restore runs only once both a playlist and the service are available.
            if( radio.pendingSelectionRestore )
            {
                Radio48491.playFirstTrack( radio );
                Radio48491.clearPendingSelectionRestore( radio );
            }
        }
    }

    @Override
    public final void onServiceDisconnected( ComponentName componentname )
    {
        // Android calls this only when the connection is lost, not on unbindService.
        radio.serviceConnected = false;
    }

    final Radio48491 radio;
}
