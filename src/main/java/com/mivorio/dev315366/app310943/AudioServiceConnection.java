package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
    final Radio48490 radio;

    AudioServiceConnection(Radio48490 radio)
    {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service)
    {
        // We've bound to the AudioService, cast the IBinder and get the AudioService instance
        LocalBinder binder = (LocalBinder) service;
        // The LocalBinder cast only succeeds for a binder returned from within the same process.
        radio.audioService = (AudioService) binder.getService();
        radio.serviceBound = true;

        Radio48490.getTag();

        //now that the service is connected, we can update whatever method we have to update it
        //if the activity has restarted and the service is already playing stuff, this is how we find out
        radio.refreshNowPlaying();

        //if playback is active but paused, blink the current time
        if (radio.audioService != null && radio.isPlaybackActive())
        {
            if (radio.audioService.getState() == PlayerState.Paused)
            {
                radio.startBlinking();
            }
        }

        //now that we are bound, sync our playlist with the audio service's playlist
        if (radio.playlist != null && radio.audioService != null)
        {
            Playlist serviceList = radio.audioService.getPlaylist();

            //if the service isn't playing anything now, give it ours
            if (serviceList == null || serviceList.size() == 0)
            {
                // A missing or empty service playlist is replaced by ours.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
            }
            else //if the service *is* playing something from the same list, use the service's list
            {
                // When the service already holds this list, its copy is kept and the adapter is
                // repointed to it, rather than ours replacing it. Another station's list stays
                // with the service.
                if (radio.playlist.isSamePlaylist(serviceList))
                {
                    radio.playlist = serviceList;
                    radio.audioService.refreshPlaylist();

                        Radio48490.getMetadataCallback();

                    PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (adapter != null)
                    {
                        adapter.setPlaylist(radio.playlist);
                    }
                }
            }

            Radio48490.getMetadataCallback();

            // A pending resume plays the first track now that the service state is known.
            if (radio.resumePending)
            {
                radio.playFirstTrack();
                radio.clearResumePending();
            }
        }//if both are non-null
    }//onServiceConnected

    @Override
    public final void onServiceDisconnected(ComponentName className)
    {
        // Only the bound flag is cleared here.
        radio.serviceBound = false;
    }
}//AudioServiceConnection
