/*
 * Applies playlist manager broadcasts to the radio activity. On a load or an expansion it takes
 * the manager's static current playlist, resets repeat to OFF, keeps the activity's shuffle mode,
 * and lines up the current index with the item the audio service is playing when both refer to the
 * same playlist. It then pushes the playlist to the service and rebinds the list. A load also
 * saves and may start the blink, a failed load falls back to expansion, and an ERROR broadcast
 * with ERROR_EXPANDING hides the refresh spinner.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48492_PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * The activity whose package-private fields this receiver reads and replaces. The activity
     * registers the receiver in onStart and unregisters it in onStop.
     */
    final Radio48492 radio;
    public Radio48492_PlaylistManagerReceiver(Radio48492 radio) {
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before radio.playlist is replaced, so it compares the service's playlist
            // with the old one. It is true when the service has no playlist at all.
            boolean sync = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            // Read before the replacement, so the loaded playlist inherits the shuffle mode in
            // effect on screen.
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist loaded = Radio48492_PlaylistManager.getCurrentPlaylist();

            if (loaded != null) {
                radio.playlist = loaded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                if (radio.audioService != null && radio.playlist != null) {
                    Playlist servicePlaylist = radio.audioService.getPlaylist();
                    boolean matchesService = true;

                    if (servicePlaylist != null) {
                        Playlist.validate();
                        // A full match leaves the index alone. If the playlists differ in content
                        // but are the same playlist, the current index is recomputed. If they are
                        // different playlists, matchesService becomes false and the service is
                        // left alone.
                        if (!servicePlaylist.matches(radio.playlist)) {
                            matchesService = servicePlaylist.isSamePlaylist(radio.playlist);
                            if (matchesService) {
                                int index = servicePlaylist.getCurrentIndex();

                                // The service's index is trusted only if it still points at the
                                // item being played. Otherwise the playing item is searched for in
                                // the new playlist, first by item and then by URI. For example, a
                                // track that moved from position 2 to 5 gives index 5.
                                if (index == -1 || !AudioItem.isSame(
                                        servicePlaylist.getItem(index),
                                        radio.audioService.getCurrentItem())) {

                                    AudioItem currentItem = radio.audioService.getCurrentItem();

                                    if (currentItem != null) {
                                        index = radio.playlist.indexOf(currentItem);
                                        if (index == -1) {
                                            index = radio.playlist.indexOf(currentItem.getUri());
                                        }
                                    } else {
                                        index = -1;
                                    }
                                }
                                // An index of -1 or out of range leaves the new playlist's own
                                // current index unchanged.
                                if (radio.playlist.isValidIndex(index)) {
                                    radio.playlist.setCurrentIndex(index);
                                }
                            }
                        }
                        if (matchesService) {
                            // Copies the service's playing, paused or stopped state, so the list
                            // can show it for the current row.
                            radio.playlist.setPlayerState(radio.audioService.getState());
                        }
                    }
                    // The service keeps a different playlist untouched.
                    if (matchesService) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                }
                radio.updateListAdapter(radio.getListView());
                // Writes the loaded playlist back to JSON right away, including the repeat and
                // shuffle values just applied.
                radio.savePlaylist();
                if (sync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
                radio.updatePlaybackUi();

                // A paused service on this playlist starts the elapsed time blink.
                if (radio.audioService != null && radio.isPlayingThisPlaylist()
                        && radio.audioService.getState() == PlayerState.Paused) {
                    if (radio.timeBlinker != null) {
                        radio.timeBlinker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved copy exists, so the playlist is rebuilt from resources, and the
            // spinner appears until PLAYLIST_EXPANDED.
            radio.expandPlaylist();
        } else if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean sync = radio.audioService != null
                    && (radio.audioService.getPlaylist() == null
                    || radio.audioService.getPlaylist().isSamePlaylist(radio.playlist));

            RepeatMode repeatMode = RepeatMode.OFF;
            PlaylistMode playlistMode = radio.getPlaylistMode();
            Playlist expanded = Radio48492_PlaylistManager.getCurrentPlaylist();

            if (expanded != null) {
                radio.playlist = expanded;
                radio.playlist.setRepeatMode(repeatMode);
                radio.playlist.setPlaylistMode(playlistMode);

                if (radio.audioService != null && radio.playlist != null) {
                    Playlist servicePlaylist = radio.audioService.getPlaylist();
                    boolean matchesService = true;

                    if (servicePlaylist != null) {
                        Playlist.validate();
                        if (!servicePlaylist.matches(radio.playlist)) {
                            matchesService = servicePlaylist.isSamePlaylist(radio.playlist);
                            if (matchesService) {
                                int index = servicePlaylist.getCurrentIndex();

                                if (index == -1 || !AudioItem.isSame(
                                        servicePlaylist.getItem(index),
                                        radio.audioService.getCurrentItem())) {

                                    AudioItem currentItem = radio.audioService.getCurrentItem();

                                    if (currentItem != null) {
                                        index = radio.playlist.indexOf(currentItem);
                                        if (index == -1) {
                                            index = radio.playlist.indexOf(currentItem.getUri());
                                        }
                                    } else {
                                        index = -1;
                                    }
                                }
                                if (radio.playlist.isValidIndex(index)) {
                                    radio.playlist.setCurrentIndex(index);
                                }
                            }
                        }
                        if (matchesService) {
                            radio.playlist.setPlayerState(radio.audioService.getState());
                        }
                    }
                    // The service keeps a different playlist untouched.
                    if (matchesService) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.refreshPlaylist();
                    }
                }
                radio.updateListAdapter(radio.getListView());
                if (sync) {
                    radio.audioService.setPlaylist(radio.playlist);
                    radio.audioService.refreshPlaylist();
                }
            }
            // Runs even when the manager returned no playlist, so the spinner never stays up after
            // an expansion ends.
            radio.hideRefreshProgress();
        } else if (!"com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.ERROR".equals(action)) {
            String stringStatus = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");

            if (stringStatus != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(stringStatus);

                switch (status) {
                    case ERROR_EXPANDING: {
                        radio.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
