/*
 * Turns audio-service broadcasts into updates of the activity's status line, clock, seek bar, play
 * and pause buttons and list rows. Every broadcast is ignored unless the service is playing the
 * activity's own playlist, so activity in other playlists leaves this screen untouched. It holds
 * the activity passed in and reaches it through package-level fields and methods.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48491_AudioServiceReceiver extends BroadcastReceiver
{
    final Radio48491 activity;

    public Radio48491_AudioServiceReceiver(final Radio48491 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        final String action = intent.getAction();

        // Checked first, so none of the branches below runs for another playlist.
        if (activity.isPlayingThisPlaylist())
        {
            if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action))
            {
                final String stateString = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
                intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);

                // valueOf throws if the STATE extra is missing or names no PlayerState constant.
                switch (PlayerState.valueOf(stateString))
                {
                    // Preparing shows the service's text, shows pause instead of play, stops any
                    // blinking and resets seek bar and clock to zero.
                    case Preparing:
                    {
                        if (activity.audioService != null)
                        {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayButtons(true);
                        activity.stopTimeBlinking();

                        if (activity.seekBar != null)
                        {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");

                        break;
                    }
                    case Stopped:
                    {
                        activity.resetTimeViews();
                        activity.updatePlayButtons(false);
                        activity.stopTimeBlinking();

                        // A stopped player clears a real title, but leaves the no_track
                        // placeholder in place.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            activity.setTrackTitle("");
                        }

                        break;
                    }
                    case Playing:
                    {
                        activity.updateNowPlaying();
                        activity.updatePlayButtons(true);
                        activity.stopTimeBlinking();
                        break;
                    }
                    // Paused shows the play button and blinks the clock until a later state stops
                    // the blinking.
                    case Paused:
                    {
                        activity.updatePlayButtons(false);
                        activity.startTimeBlinking();
                        break;
                    }
                    default:
                        break;
                }

                // Every state change redraws the rows so their playing markers follow the new
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing position extra gives 0, shown as DurationFormat's value for 0; the
                    // clock is updated whether or not a seek bar exists.
                    final int posAsInt = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(posAsInt);
                    activity.setCurrentTimeText(DurationFormat.formatDuration(posAsInt));
                }
                else
                {
                    final int posAsInt = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
                    activity.setCurrentTimeText(DurationFormat.formatDuration(posAsInt));
                }
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String newText = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");

                // Empty text becomes the no_track placeholder; a non-empty text arriving while the
                // player is stopped blanks the line, unless it already shows the placeholder.
                if (newText == null || newText.length() == 0)
                {
                    newText = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
                    activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    newText = "";
                }

                activity.setTrackTitle(newText);
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to update when the track changes.
            }
            else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");

                // A message-less error leaves the status line unchanged.
                if (message != null)
                {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
