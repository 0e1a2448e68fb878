/*
 * Dispatches each broadcast by its action string to one of four updates on the activity.
 * STATE_CHANGED parses a PlayerState and adjusts the play/pause buttons, the elapsed-time blinker,
 * the seek bar, the elapsed text and the title, then redraws the list. POSITION_CHANGED moves the
 * seek bar and the elapsed text, NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its
 * message as the title. All work goes straight to the activity's fields, so seekBar, timeBlinker,
 * timeCurrentView, statusText and audioService are each null-checked where they are used.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Applies audio service broadcasts to the activity. Every action is ignored unless the service
 * holds the activity's playlist.
 */
public class Radio48492_AudioServiceReceiver extends BroadcastReceiver {

    /**
     * The activity whose fields and views every branch reads and writes; set once in the
     * constructor.
     */
    final Radio48492 radio;

    public Radio48492_AudioServiceReceiver(
            Radio48492 radio) {
        super();
        this.radio = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Because this check comes before any extra is read, a broadcast for another playlist
        // never reaches PlayerState.valueOf and cannot throw there.
        if (radio.isPlayingThisPlaylist()) {
            if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action)) {
                String playerStateName = intent
                        .getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");

                intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);

                // Enum.valueOf throws for an unknown name and NullPointerException when the STATE
                // extra is missing.
                PlayerState playerState = PlayerState
                        .valueOf(playerStateName);

                // Only Preparing, Playing, Paused and Stopped have cases; any other state skips
                // straight to the list redraw below.
                switch (playerState) {
                    case Preparing:
                        if (radio.audioService != null) {
                            radio.setTrackTitle(radio.audioService
                                    .getNowPlayingText());
                        }
                        // Preparing already counts as playing, so the pause button shows before
                        // audio starts.
                        radio.updatePlayPauseButtons(true);

                        // Stopping the blinker alone could leave the elapsed time hidden at
                        // whichever phase the last blink set, so the view is made visible again;
                        // both the blinker and the view must be non-null for this.
                        if (radio.timeBlinker != null && radio.timeCurrentView != null) {
                            radio.timeBlinker.stop();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }

                        // Reset the seekbar.
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }
                        // Reset elapsed time view.
                        radio.setElapsedText("0:00");

                        break;
                    case Playing:
                        // The playback UI is refreshed before the buttons are switched to the
                        // playing look.
                        radio.updatePlaybackUi();
                        radio.updatePlayPauseButtons(true);

                        if (radio.timeBlinker != null && radio.timeCurrentView != null) {
                            radio.timeBlinker.stop();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        radio.updatePlayPauseButtons(false);

                        // Paused leaves the seek bar and elapsed text as they are, so the blinking
                        // time shows the last position.
                        if (radio.timeBlinker != null) {
                            radio.timeBlinker.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar may not have been looked up yet; it is fetched here so the
                        // reset still applies, and it stays null if the layout has no R.id.seekbar
                        // view.
                        if (radio.seekBar == null) {
                            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
                        }
                        if (radio.seekBar != null) {
                            radio.seekBar.setProgress(0);
                        }

                        // The elapsed text is reset to 0:00 even when no seek bar exists.
                        radio.setElapsedText("0:00");
                        radio.updatePlayPauseButtons(false);

                        if (radio.timeBlinker != null && radio.timeCurrentView != null) {
                            radio.timeBlinker.stop();
                            radio.timeCurrentView
                                    .setVisibility(View.VISIBLE);
                        }

                        // On stop, the title is cleared unless it already shows the no_track
                        // placeholder.
                        if (radio.statusText != null
                                && !radio.statusText
                                .equals(radio.getString(R.string.no_track))) {
                            radio.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }

                // The list is redrawn after every state change so row indicators follow the
                // player.
                BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
                // getListAdapter returns null until an adapter is set on the activity, so the
                // redraw is skipped then.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action)) {
                // Reflect position...
                if (radio.seekBar != null) {
                    // A missing SEEK_POSITION extra is read as 0, and the same value drives both
                    // the bar and the formatted text.
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                    radio.seekBar.setProgress(position);
                    radio.setElapsedText(DurationFormat
                            .formatDuration(position));
                } else {
                    // Without a seek bar the elapsed text still follows the position.
                    int position = intent.getIntExtra(
                            "com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);

                    radio.setElapsedText(DurationFormat
                            .formatDuration(position));
                }
            } else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");

                // Null and empty text both show the no_track placeholder instead of a blank title.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    radio.setTrackTitle(radio.getString(R.string.no_track));
                } else {
                    // With no bound service the player state can't be checked, so the text is
                    // shown as received.
                    if (radio.audioService != null) {
                        // While stopped, incoming text is blanked unless the title already shows
                        // the placeholder.
                        if (radio.audioService.getState() == PlayerState.Stopped &&
                                (radio.statusText != null &&
                                        !radio.statusText.equals(radio.getString(R.string.no_track)))) {
                            nowPlayingText = "";
                        }
                    }
                    radio.setTrackTitle(nowPlayingText);
                }
            } else if (!"com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action)
                    && "com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this block; TRACK_CHANGED and unrecognised actions change
                // nothing.
                String message = intent
                        .getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");

                // A missing message leaves the current title as it is.
                if (message != null) {
                    radio.setTrackTitle(message);
                }
            }
        }
    }
}
