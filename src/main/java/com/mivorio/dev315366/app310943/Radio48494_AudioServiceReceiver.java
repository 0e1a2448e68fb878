/*
 * Turns AudioService broadcasts into screen updates on the owning Radio48494, but only while that
 * activity's playlist is the one the service is playing; in every other case the broadcast is
 * ignored. State changes swap the play and pause buttons, start or stop the blinking elapsed time
 * and redraw the list. Position changes move the seek bar and elapsed text, and now-playing text
 * and error messages replace the track title.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48494_AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Holds the activity it updates; that activity registers this receiver in onStart and
     * unregisters it in onStop.
     */
    public Radio48494_AudioServiceReceiver(Radio48494 radio) {
        this.owner = radio;
    }

    final Radio48494 owner;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every action goes through this check, so broadcasts about a different playlist never
        // touch this screen.
        if (owner.isPlayingPlaylist()) {
            if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
                // valueOf requires the STATE extra to name a PlayerState constant; a missing or
                // unknown value throws.
                PlayerState newState = PlayerState.valueOf(state);
                switch (newState) {
                    // Preparing shows pause, stops the blinking and zeroes the seek bar and elapsed
                    // time.
                    case Preparing:
                        if (owner.audioService != null) {
                            owner.setTrackTitle(owner.audioService.getNowPlayingText());
                        }

                        owner.updatePlayButtons(true);

                        // Reset track:
                        owner.stopBlinking();
                        if (owner.seekBar != null) {
                            owner.seekBar.setProgress(0);
                        }
                        owner.setElapsedText("0:00");
                        break;
                    case Stopped:
                        owner.resetSeekBar();

                        owner.updatePlayButtons(false);

                        owner.stopBlinking();

                        // On stop the title is blanked unless it already shows the no_track
                        // placeholder, so a title or error from the stopped track does not stay on
                        // screen.
                        if (owner.statusText != null &&
                                !owner.statusText.equals(owner.getString(R.string.no_track))) {
                            owner.setTrackTitle("");
                        }

                        break;
                    case Playing:
                        owner.refreshPlaybackState();
                        owner.updatePlayButtons(true);

                        // Stop any previous blinking:
                        owner.stopBlinking();
                        break;
                    case Paused:
                        owner.updatePlayButtons(false);

                        // The time blinks only in the paused state.
                        owner.startBlinking();

                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so its rows can reflect the new
                // player state.
                BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar only the elapsed text moves; a missing position counts as 0.
                if (owner.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                    owner.seekBar.setProgress(position);
                    owner.setElapsedText(DurationFormat.formatDuration(position));
                }
                else {
                    int position = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                    owner.setElapsedText(DurationFormat.formatDuration(position));
                }
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String title = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
                // An empty title becomes the no_track placeholder. While the service is stopped
                // and the title line does not show the placeholder, a new title blanks it instead.
                if (title == null || title.length() == 0) {
                    title = owner.getString(R.string.no_track);
                }
                else if (owner.audioService != null && owner.audioService.getState() ==
                        PlayerState.Stopped &&
                        owner.statusText != null &&
                        !owner.statusText.equals(owner.getString(R.string.no_track))) {
                    title = "";
                }
                owner.setTrackTitle(title);
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)) {
                // Track changes need no handling here.
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the current title as it is.
                if (errorMessage != null) {
                    owner.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
