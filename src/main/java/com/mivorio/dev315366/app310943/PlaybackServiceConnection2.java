package com.mivorio.dev315366.app310943;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the activity to the audio service, then either hands over this playlist or takes the
 * service's matching one.
 */
final class AudioServiceConnection3 implements ServiceConnection {

    final Radio48495 radio;

    AudioServiceConnection3(Radio48495 v) {
        radio = v;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        radio.audioService = (AudioService) ((LocalBinder) service).getService();
        radio.serviceBound = true;
        Radio48495.updateServiceState();
        radio.updateNowPlaying();
        // If this playlist is active and the player is paused, playback resumes on connect.
        if (radio.audioService != null && radio.isPlayingPlaylist() &&
                radio.audioService.getState() == PlayerState.Paused) {
            Radio48495.resumePlayback(radio);
        }
        if (radio.playlist != null && radio.audioService != null) {
            final Playlist playlist = radio.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by the local one.
            if (playlist == null || playlist.size() == 0) {
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.update();
                radio.audioService.setServiceKey(Radio48495.getServiceKey());
            } else if (radio.playlist.matches(playlist)) {
                radio.playlist = playlist;
                radio.audioService.update();
                radio.audioService.setServiceKey(Radio48495.getServiceKey());
                Radio48495.getServiceKey();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            Radio48495.getServiceKey();
            // List state and position are restored only after the playlist is settled.
            if (radio.needsInitialSync) {
                Radio48495.restoreListState(radio);
                Radio48495.restorePlaybackPosition(radio);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.serviceBound = false;
    }
}
