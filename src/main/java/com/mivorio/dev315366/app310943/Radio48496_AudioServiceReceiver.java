/*
 * Turns audio service broadcasts into UI updates on Radio48496. Nothing happens while the service
 * is not playing the activity's own playlist. State changes switch the buttons, blinking time and
 * title and then redraw the list; position broadcasts update the time; text and error broadcasts
 * rewrite the title.
 */
package com.mivorio.dev315366.app310943;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio48496_AudioServiceReceiver extends BroadcastReceiver
{
	final Radio48496 activity;

	public Radio48496_AudioServiceReceiver(Radio48496 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Are we playing playlist?
		String action = intent.getAction();
		// All five actions are dropped while the service holds another playlist or none.
		if (activity.isServiceOnPlaylist())
		{
			if ("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED".equals(action))
			{
				// Let the activity know about the change
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.STATE");
				intent.getIntExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 0);
				// The state extra is parsed with PlayerState.valueOf, which throws on a missing or
				// unknown name.
				switch (PlayerState.valueOf(stateString))
				{
					// Preparing shows the pause button, stops blinking, zeroes the progress and
					// takes the title from the service.
					case Preparing:
						if (activity.audioService != null)
						{
							Radio48496.showTrackTitle(activity, activity.audioService.getNowPlayingText());
						}
						
						// Show pause
						Radio48496.showPlayingButtons(activity, true);
						Radio48496.stopBlinking(activity);
	
						// Show zero progress
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
						}
						Radio48496.showCurrentTime(activity, "0:00");
						break;

					// Stopped resets the seek bar and shows play again. The title is cleared
					// unless it is null or already the no_track text.
					case Stopped:
						Radio48496.resetSeekBar(activity);
						Radio48496.showPlayingButtons(activity, false);
						Radio48496.stopBlinking(activity);
						
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
							// Clear track title
							Radio48496.showTrackTitle(activity, "");
						}
						break;
						
					case Playing:
						Radio48496.hasSeekBar();
						Radio48496.isRadio();

						// Update UI
						activity.updateNowPlaying();
						Radio48496.showPlayingButtons(activity, true);
						Radio48496.stopBlinking(activity);
						break;

					// Paused shows play again and blinks the time. Blinking ends on the next
					// Preparing, Playing or Stopped state.
					case Paused:
						Radio48496.showPlayingButtons(activity, false);
					
						// Blink the time while paused
						Radio48496.startBlinking(activity);
						break;

					default:
						break;
				}
				
				// Update list if needed
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				// Every state change redraws the list, even for states without a case above.
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED".equals(action))
			{
				// Update the UI seek bar and time
				if (activity.seekBar != null)
				{
					// A missing seek extra counts as 0. Both branches update the time text.
					int seek = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seek);
					Radio48496.showCurrentTime(activity, Radio48496.formatPosition(seek));
				}
				else
				{
					// Just set time
					Radio48496.isRadio();
					int seek = intent.getIntExtra("com.mivorio.dev315366.app310943.extra.SEEK_POSITION", 0);
					Radio48496.showCurrentTime(activity, Radio48496.formatPosition(seek));
				}
			}
			else if ("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Radio48496.showsNowPlayingText();

				// Set the track and album information
				String trackDetails = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.NOW_PLAYING_TEXT");
				// Empty text is replaced by no_track. Non-empty text is blanked when the service
				// is stopped and the title already shows something other than no_track.
				if ((trackDetails == null) || (trackDetails.length() == 0))
				{
					trackDetails = activity.getString(R.string.no_track);
				}
				else
				{
					if ((activity.audioService != null)
						&& (activity.audioService.getState() == PlayerState.Stopped)
						&& (activity.statusText != null)
						&& !activity.statusText.equals(activity.getString(R.string.no_track)))
					{
						// Already set to stopped elsewhere
						trackDetails = "";
					}
				}
				Radio48496.showTrackTitle(activity, trackDetails);
			}
			else if ("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do
			}
			else if ("com.mivorio.dev315366.app310943.broadcast.ERROR".equals(action))
			{
				// Only a non-null error message replaces the title.
				String msg = intent.getStringExtra("com.mivorio.dev315366.app310943.extra.ERROR_MESSAGE");
				if (msg != null)
				{
					Radio48496.showTrackTitle(activity, msg);
				}
			}
		}
	}
}
