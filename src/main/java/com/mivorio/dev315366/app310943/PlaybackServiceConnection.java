/*
 * Connects Radio48494 to the playback service. On connect it stores the service, refreshes the
 * playback display and reconciles the service's playlist with the activity's. An empty service
 * playlist is replaced by the activity's. An equal one is adopted by the activity and its list
 * adapter. A different one stays in the service. After that, a pending sync plays track 0 and is
 * cleared. On disconnect only the bound flag drops, and audioService keeps its last value.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {

    final Radio48494 radio;

    PlaybackServiceConnection(Radio48494 v) {
        radio = v;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to LocalBinder, so any other binder type throws ClassCastException
        // here.
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.serviceBound = true;
        Radio48494.updateServiceState();
        radio.refreshPlaybackState();
        // A paused player with this playlist active makes the elapsed time blink, as on Paused.
        if (radio.audioService != null && radio.isPlayingPlaylist() &&
                radio.audioService.getState() == PlayerState.Paused) {
            radio.startBlinking();
        }
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48494.defaultRepeatMode());
            } else if (radio.playlist.isSamePlaylist(playlist)) {
                // The service's instance replaces the local one, so the activity, adapter and
                // service all hold the same Playlist object.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48494.defaultRepeatMode());
                Radio48494.defaultRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Radio48494.defaultRepeatMode();
            // A pending sync starts track 0 only after the playlist has been settled.
            if (radio.pendingSync) {
                radio.playTrackAt(0);
                Radio48494.clearPendingSync(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
