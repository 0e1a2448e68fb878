package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Holds the player service for Radio48489 and reconciles the playlists once connected.
 */
final class RadioServiceConnection implements ServiceConnection {
    final Radio48489 radio;

    RadioServiceConnection(Radio48489 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The cast holds only when the binder is a LocalBinder.
        radio.audioService = (AudioService)((LocalBinder)service).getService();
        radio.serviceConnected = true;
        Radio48489.refreshServiceState();
        radio.refreshPlaybackUi();
        if (radio.audioService != null && radio.isCurrentPlaylistPlaying() && radio.audioService.getState() == PlayerState.Paused) {
            radio.startBlinking();
        }

        // Check if we need to update the playlist; ensure we got one successfully
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist newPlaylist = radio.audioService.getPlaylist();
            if (newPlaylist != null && newPlaylist.size() != 0) {
                // A non-empty service copy of the same list wins. It replaces the local one, the
                // adapter is switched to it and the service re-syncs.
                if (radio.playlist.isSamePlaylist(newPlaylist)) {

                    radio.playlist = newPlaylist;
                    radio.audioService.refreshPlaylist();

                    radio.audioService.setRepeatMode(Radio48489.defaultRepeatMode());
                    Radio48489.defaultRepeatMode();

                    PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(newPlaylist);
                    }

                }

            } else {
                // A null or empty service playlist gets the local one pushed and re-synced.
                // Another station's list is left untouched.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48489.defaultRepeatMode());
            }

            Radio48489.defaultRepeatMode();

            // Runs after the playlist sync, so the first track is played from the final playlist.
            if (radio.needsPlaylistSync) {
                Radio48489.playFirstTrack(radio);
                Radio48489.clearNeedsPlaylistSync(radio);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // audioService stays assigned. Only serviceConnected reflects the binding.
        radio.serviceConnected = false;
    }

}
