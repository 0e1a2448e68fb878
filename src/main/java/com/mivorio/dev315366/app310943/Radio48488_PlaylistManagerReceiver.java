/*
 * Applies Radio48488_PlaylistManager's result broadcasts to the Radio48488 activity it was built
 * with; the activity registers it in onStart and unregisters it in onStop. When a playlist is
 * loaded or expanded, the receiver takes it from the manager's static slot, forces repeat off,
 * keeps the activity's shuffle mode, syncs it into the audio service and redraws the list. A
 * failed load falls back to expanding from resources.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio48488_PlaylistManagerReceiver extends BroadcastReceiver
{
    final Radio48488 activity;
    
    public Radio48488_PlaylistManagerReceiver(final Radio48488 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // updateService drops to 0 when there is no service, or when the service holds a non-null
        // playlist that differs from the activity's previous one, checked before that playlist is
        // replaced. So the service receives the new list directly only if it has none or already
        // shares this one.
        int updateService = 1;
        final String action = intent.getAction();
        if ("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                updateService = 0;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            // The mode is read before the playlist is replaced, so the new list inherits the old
            // one's shuffle mode.
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist loaded = Radio48488_PlaylistManager.getPlaylist();
            if (loaded != null) {
                this.activity.playlist = loaded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                // A loaded playlist is written back at once; the expanded branch does not save
                // here, because its request already asks for saving after expansion.
                this.activity.savePlaylist();
                if (updateService != 0) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
                this.activity.updateNowPlaying();
                // The time display blinks when the service is paused on this playlist.
                if (this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlayerState.Paused) {
                    if (this.activity.timeBlinker != null) {
                        this.activity.timeBlinker.start();
                    }
                }
            }
        }
        else if ("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            this.activity.expandPlaylist();
        }
        else if ("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            if (this.activity.audioService == null || (this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist))) {
                updateService = 0;
            }
            final RepeatMode repeatMode = RepeatMode.OFF;
            final PlaylistMode playlistMode = this.activity.getPlaylistMode();
            final Playlist expanded = Radio48488_PlaylistManager.getPlaylist();
            if (expanded != null) {
                this.activity.playlist = expanded;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.refreshList(this.activity.getListView());
                if (updateService != 0) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refreshPlaylist();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.mivorio.dev315366.app310943.Radio48488.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS");
                if (stringExtra != null) {
                    // PlaylistStatus.valueOf throws IllegalArgumentException for an unknown name.
                    // Only ERROR_EXPANDING hides the spinner; other statuses and PLAYLIST_SAVED
                    // change nothing.
                    switch (PlaylistStatus.valueOf(stringExtra)) {
                        case ERROR_EXPANDING: {
                            this.activity.hideRefreshProgress();
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        }
    }
}
