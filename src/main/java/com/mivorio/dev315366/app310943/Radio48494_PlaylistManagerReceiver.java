/*
 * Applies Radio48494_PlaylistManager results to the owning Radio48494. A loaded or expanded
 * playlist is taken from the manager's static current playlist, given repeat OFF and the
 * activity's playlist mode, synced into the audio service and shown in the list. A load also saves
 * the playlist and refreshes the playback controls, while an expansion hides the refresh spinner.
 * A failed load starts an expansion, and an expansion error hides the spinner.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48494_PlaylistManagerReceiver extends BroadcastReceiver {
    public Radio48494_PlaylistManagerReceiver(Radio48494 radio) {
        this.owner = radio;
    }

    final Radio48494 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Compared against the old playlist before it is replaced. No service gives false; a
            // service with no playlist leaves it true.
            boolean isSamePlaylist = true;
            if (owner.audioService == null || (owner.audioService.getPlaylist() != null
                    && !owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))) {
                isSamePlaylist = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;

            // Read before the replacement, so the new playlist takes the mode of the one it
            // replaces.
            PlaylistMode playlistMode =
                    owner.getPlaylistMode();

            Playlist newPlaylist = Radio48494_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaylistMode(playlistMode);

                // Syncing first lets the service keep its current track before the list is rebuilt
                // with the new playlist.
                owner.syncServicePlaylist(owner.playlist);

                // Fix items to reflect new playlist:
                owner.refreshListAdapter(owner.getListView());

                owner.savePlaylist();

                // True here also means the service is non-null, since a null service forces false
                // above.
                if (isSamePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refreshPlaylist();
                }

                owner.refreshPlaybackState();

                // A paused service keeps the elapsed time blinking after the reload.
                if (owner.audioService != null &&
                        owner.isPlayingPlaylist() &&
                        owner.audioService.getState() == PlayerState.Paused) {
                    owner.startBlinking();
                }
            }
        }
        else if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // When no saved playlist could be loaded, the activity builds one by expanding.
            owner.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean isSamePlaylist = true;
            if (owner.audioService == null || (owner.audioService.getPlaylist() != null
                    && !owner.audioService.getPlaylist().isSamePlaylist(owner.playlist))) {
                isSamePlaylist = false;
            }

            RepeatMode repeatMode = RepeatMode.OFF;

            PlaylistMode playlistMode =
                    owner.getPlaylistMode();

            Playlist newPlaylist = Radio48494_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null) {
                owner.playlist = newPlaylist;
                owner.playlist.setRepeatMode(repeatMode);
                owner.playlist.setPlaylistMode(playlistMode);

                owner.syncServicePlaylist(owner.playlist);

                // Fix items to reflect new playlist:
                owner.refreshListAdapter(owner.getListView());

                if (isSamePlaylist) {
                    owner.audioService.setPlaylist(owner.playlist);
                    owner.audioService.refreshPlaylist();
                }
            }

            // The spinner is hidden even when the manager had no playlist to return.
            owner.hideRefreshProgress();
        }
        else if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusText = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
            if (statusText != null) {
                // The STATUS extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                // changes the screen.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status) {
                    case ERROR_EXPANDING:
                        owner.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
