/*
 * Connects Radio48495 to the playback service. On connect it keeps the service, updates the
 * now-playing display and starts blinking if this playlist is paused. It then reconciles
 * playlists: an empty service playlist receives the activity's, and an equal one is adopted by the
 * activity and its list adapter. Pending initial sync then plays the first track once and clears
 * the flag. Disconnect only drops the bound flag.
 */
package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio48495_PlaybackServiceConnection implements ServiceConnection {

    final Radio48495 radio;

    Radio48495_PlaybackServiceConnection(Radio48495 v) {
        radio = v;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any binder that is not a LocalBinder makes this cast throw ClassCastException.
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.serviceBound = true;
        Radio48495.showsElapsedTime();
        radio.updateNowPlaying();
        // If this playlist is active and the player is paused, the elapsed time starts blinking.
        if (radio.audioService != null && radio.isPlayingPlaylist() &&
                radio.audioService.getState() == PlayerState.Paused) {
            Radio48495.startBlinking(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist playlist = radio.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48495.defaultRepeatMode());
            } else if (radio.playlist.isSamePlaylist(playlist)) {
                // After this assignment, the activity and the service refer to the same Playlist
                // instance, and the adapter is switched to it too.
                radio.playlist = playlist;
                radio.audioService.refreshPlaylist();
                radio.audioService.setRepeatMode(Radio48495.defaultRepeatMode());
                Radio48495.defaultRepeatMode();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Radio48495.defaultRepeatMode();
            // A pending initial sync starts track 0 only after the playlist is settled.
            if (radio.needsInitialSync) {
                Radio48495.playFirstTrack(radio);
                Radio48495.clearInitialSync(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // audioService is not cleared here, so code should check serviceBound rather than
        // audioService for a live connection.
        radio.serviceBound = false;
    }
}
