/*
 * Turns player broadcasts into view updates on the activity it holds. Each call reads the action,
 * drops it unless the activity shows the service's playlist, and then matches it against five
 * action strings. State changes set the play/pause buttons, blinker, seek bar, time text and
 * title, then redraw the list; position changes move the seek bar and time text; now-playing text
 * and error messages set the title; track changes do nothing. seekBar, timeBlinker,
 * currentTimeView, statusText and audioService are null-checked before use.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Mirrors AudioService broadcasts onto the activity's views.
 */
public class Radio48488_AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Given once in the constructor; every branch reads and writes the activity's fields and
     * methods through it.
     */
    final Radio48488 activity;
    
    public Radio48488_AudioServiceReceiver(final Radio48488 activity) {
        this.activity = activity;
    }
    
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // A null action matches none of the strings below, so it changes nothing.
        final String action = intent.getAction();
        // Every broadcast is ignored unless the service holds this activity's playlist.
        if (!this.activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
            final String stringExtra = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
            // The player-type extra is read but its value is discarded; only the state string
            // picks a case.
            intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
            // valueOf throws when the state extra is missing or names no PlayerState.
            switch (PlayerState.valueOf(stringExtra)) {
                case Preparing: {
                    // audioService may be null; then the title keeps whatever it showed before.
                    if (this.activity.audioService != null) {
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    }
                    // Preparing and Playing pass true, Stopped and Paused pass false.
                    this.activity.updatePlayPauseButtons(true);
                    // Stopping the blinker is paired with forcing the time view visible, and the
                    // pair runs only when both objects exist.
                    if (this.activity.timeBlinker != null && this.activity.currentTimeView != null) {
                        this.activity.timeBlinker.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (this.activity.seekBar != null) {
                        // Bar and time text are both set back to zero for the track being
                        // prepared.
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setTimeText("0:00");
                    break;
                }
                case Stopped: {
                    // Only Stopped looks the seek bar up again when the field is null, so later
                    // position broadcasts can move it too.
                    if (this.activity.seekBar == null) {
                        this.activity.seekBar = (SeekBar)this.activity.findViewById(R.id.seekbar);
                    }
                    if (this.activity.seekBar != null) {
                        this.activity.seekBar.setProgress(0);
                    }
                    this.activity.setTimeText("0:00");
                    this.activity.updatePlayPauseButtons(false);
                    if (this.activity.timeBlinker != null && this.activity.currentTimeView != null) {
                        this.activity.timeBlinker.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // On stop the title is blanked, unless it already shows the "no track"
                    // placeholder.
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        this.activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing: {
                    // Playing refreshes the title through the activity, whereas Preparing copies
                    // the service's now-playing text itself.
                    this.activity.updateNowPlaying();
                    this.activity.updatePlayPauseButtons(true);
                    if (this.activity.timeBlinker != null && this.activity.currentTimeView != null) {
                        this.activity.timeBlinker.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case Paused: {
                    this.activity.updatePlayPauseButtons(false);
                    // Paused starts the blinker without checking currentTimeView and leaves the
                    // bar and time text at their last position.
                    if (this.activity.timeBlinker != null) {
                        this.activity.timeBlinker.start();
                    }
                    break;
                }
                // Other states change no views here but still reach the list redraw below.
                default: {
                    break;
                }
            }
            // After any state change the list is redrawn so the row indicators follow the player.
            final BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
            // The cast throws if the adapter is not a BaseAdapter; a null adapter skips the
            // redraw.
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
            // The seek bar is updated only if it was found earlier; the time text is always
            // updated.
            if (this.activity.seekBar != null) {
                // A missing position extra gives 0, which puts the bar at its start.
                final int intExtra2 = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                this.activity.seekBar.setProgress(intExtra2);
                this.activity.setTimeText(DurationFormat.formatDuration(intExtra2));
            }
            else {
                final int intExtra3 = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                this.activity.setTimeText(DurationFormat.formatDuration(intExtra3));
            }
        }
        else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String trackTitle = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
            // An empty now-playing text shows the placeholder. When the service is stopped and a
            // real title was showing, the title is blanked instead.
            if (trackTitle == null || trackTitle.length() == 0) {
                trackTitle = this.activity.getString(R.string.no_track);
            }
            else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                trackTitle = "";
            }
            this.activity.setTrackTitle(trackTitle);
        }
        else {
            // TRACK_CHANGED ends the call without touching any view.
            if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)) {
                return;
            }
            // An error message replaces the title; an error without a message changes nothing.
            if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
                final String stringExtra2 = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
                if (stringExtra2 != null) {
                    this.activity.setTrackTitle(stringExtra2);
                }
            }
        }
    }
}
