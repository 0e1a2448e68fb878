package com.mivorio.dev315366.app310943;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * A list activity for the radio playlist. It binds the audio service and registers its three
 * broadcast receivers between onStart and onStop. The receivers read package-private fields of
 * this class directly.
 */
public class Radio48498 extends SherlockListActivity implements OnClickListener {

	// Reusable themehelper
	private static ThemeHelper themeHelper = new ThemeHelper();

	private static boolean autoPlayEnabled = true;

	private Radio48498_AudioServiceReceiver audioServiceReceiver;

	private Radio48498_SetRingtoneReceiver ringtoneReceiver;

	private Radio48498_PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * -1 means unresolved. onCreate asks ActionBarHelper for the theme only while it is still -1.
	 */
	int themeId = -1;

	private MenuItem refreshMenuItem;

	/**
	 * Set when progress was requested before the refresh item existed. It is replayed in
	 * onCreateOptionsMenu and kept across recreation.
	 */
	private boolean progressPending;

	/**
	 * When false, the refresh item is removed from the options menu.
	 */
	private boolean refreshActionNeeded;

	/**
	 * True when the resource arrays hold local tracks. It gates loading, saving on stop and
	 * reloading on restart.
	 */
	private boolean playlistExpandable;

	// Saved list state
	private Parcelable listState;

	// Offset added to list positions to get playlist indexes
	private int listOffset;

	// Flag indicating orientation change is underway
	private boolean configurationRetained;

	// Player type
	private PlayerType playerType = PlayerType.STREAM;

	// Reusable toast
	private Toast toast = null;

	// Indicates if service is connected
	boolean serviceConnected = false;

	// Background task, cancelled when the activity stops
	TrackInfoLoader loadTask;

	// Flag indicating service is being bound
	private boolean serviceBinding = false;

	// Set ringtone support
	private boolean ringtoneEnabled = false;

	/**
	 * These flags gate both adding the context menu entry and acting on it when selected.
	 */
	private boolean notificationSoundEnabled = false;

	private boolean alarmSoundEnabled = false;

	private boolean shareEnabled = true;

	/**
	 * Controls the action-bar share item. It is separate from shareEnabled, which controls the
	 * per-row share entry.
	 */
	private boolean shareMenuEnabled = false;

	// TRACK INFO SUPPORT
	boolean blinkState = false;

	/**
	 * Saved in the instance state. Together with trackInfoItem, it makes onCreate load the saved
	 * playlist with a 0 age limit.
	 */
	boolean showingTrackInfo;

	// Item whose track info is being fetched or shown
	AudioItem trackInfoItem;

	// Track info title
	String trackInfoTitle;

	// Track info album
	String trackInfoAlbum;

	// Track info artist
	String trackInfoArtist;

	// Track info year
	String trackInfoYear;

	// Track info shoutcast text
	String trackInfoShoutcast;

	// Track info description
	String trackInfoDescription;

	// Scroll position in description
	int trackInfoScrollY;

	// Task for track fetch
	TrackInfoLoader trackInfoTask;

	CacheStore trackInfoCallback;

	// Dialog view with track info
	private View trackInfoView;

	// Handler for UI operations
	private final Handler handler = new Handler();

	// Current playlist
	Playlist playlist;

	// Flag indicating playback should be checked once the list is refreshed
	boolean pendingPlaylistRestore;

	// Screen rotation reported when activity created
	private int screenRotation = -1;

	// Time-scrubber bar
	SeekBar seekBar;

	// Current time
	TextView currentTimeView;

	// PLAYER SUPPORT

	// Player service (if active)
	AudioService audioService;

	// Cache service (if active)
	AudioCacheService audioCacheService;

	// Current text for title
	String statusText;

	// Text field for status and title
	private TextView trackTitleView;

	// Background image view
	private ImageView backgroundImage;

	// Buttons in controls
	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	// Cache service bound
	boolean cacheBound;

	/**
	 * The same connection object must be passed to unbindService in onStop.
	 */
	private ServiceConnection playerServiceConnection = new RadioAudioServiceConnection(this);

	private ServiceConnection cacheServiceConnection = new RadioCacheServiceConnection(this);

	// Blinks the elapsed time while paused
	DelayedRunner timeBlinker = new DelayedRunner(new Radio48498_BlinkRunnable(this));

	/**
	 * Posted from updatePlaybackUi with a 1000 ms delay while playing.
	 */
	Runnable timeUpdateRunnable = new TimeUpdateRunnable(this);

	/**
	 * Builds the sharing text for an item. With a title it is "Title (Artist, Album, Year) url",
	 * leaving out empty parts and their separators. For example, artist "A", year "1999" and no
	 * album give "T (A, 1999)". Without a title only the URL is used and the other metadata is
	 * ignored.
	 */
	private String describeItem(AudioItem item) {
		String textToShare = "";

		if (item != null) {
			String title = item.getTitle();
			if (title == null || title.length() <= 0) {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					textToShare = item.getUri();
				}
			} else {
				textToShare = title;
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = (artist != null && artist.length() > 0), haveAlbum = (album != null && album.length() > 0), haveYear = (year != null && year
						.length() > 0);
				if (haveArtist || haveAlbum || haveYear) {
					textToShare += " (";
					if (haveArtist) {
						textToShare += artist;
						if (haveAlbum) {
							textToShare += ", " + album;
						}
						if (haveYear) {
							textToShare += ", " + year;
						}
					} else if (haveAlbum) {
						textToShare += album;
						if (haveYear) {
							textToShare += ", " + year;
						}
					} else if (haveYear) {
						textToShare += year;
					}
					textToShare += ")";
				}
				if (item.hasShareableUri()) {
					if (textToShare.length() > 0) {
						textToShare += " ";
					}
					textToShare += item.getUri();
				}
			}
		}

		// A null item, or one with neither title nor URL, gives an empty message.
		String message = textToShare.length() > 0 ? getString(R.string.listening_to, textToShare) : "";

		return message;
	}

	/**
	 * 
	 * Set the item as a ringtone, notification sound, or alarm sound.
	 * 
	 * Offloads the actual work of setting the ringtone in a background service.
	 * 
	 * @param index
	 *            item's index in the list
	 * 
	 * @param type
	 *            one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or
	 *            TYPE_ALARM
	 */
	private void setAsRingtone(final int index, final int type) {
		// message is set only by the failure branches. On success the outcome comes back by
		// broadcast to SetRingtoneReceiver, so no toast is shown here.
		String message = null;

		// We can only set the ringtone if we have access to external storage.
		String sdState = Environment.getExternalStorageState();
		// Storage is checked first, so its message takes priority over stream, index and playlist
		// errors.
		if (!Environment.MEDIA_MOUNTED.equals(sdState)) {
			message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
		} else {
			if (playlist != null) {
				// Get the specified track
				AudioItem item = null;
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getType().isLiveStream()) {
						// Show a toast to tell the user we can't set a live stream
						// as a ringtone
						message = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
					} else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
						// Only TYPE_RINGTONE needs phone service. Notification and alarm sounds
						// proceed on devices without telephony.
						message = getString(R.string.unable_to_set_ringtone_on_wifi);
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						// These extra keys must match what SetRingtoneService reads.
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					message = getString(R.string.error_could_not_get_selected_item);
				}
			} else {
				message = getString(R.string.error_no_playlist);
			}
		}
		if (message != null) {
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Load top-level playlist asynchronously
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Asynchronous. The result arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, handled only
		// while PlaylistManagerReceiver is registered between onStart and onStop.
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.LOAD", null, this,
				Radio48498_PlaylistManager.class);
		// This file name must match expandPlaylist and savePlaylist, or a load will not find what
		// they saved.
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48498_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Refresh list after loading a playlist.
	 */
	void refreshList(ListView list) {

		Playlist playlistToUse = playlist;
		if (list != null) {
			// The adapter is created once and afterwards only given the new playlist, so the
			// ListView keeps its adapter.
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(Radio48498.this, playlistToUse, R.layout.audio_list_row_radio48498);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlistToUse);
				}
			}

			// Restore the last saved position of the list
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				// These keys are written by savePlaybackState. On first run the 0/0 defaults
				// scroll to the top.
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Check whether we have a pending track to play
			if (pendingPlaylistRestore && playlistToUse != null && audioService != null) {
				boolean isSamePlaylist = playlistToUse.isSamePlaylist(audioService.getPlaylist());
				// Start playing if the service is active, or has a pending
				// track from another playlist
				if (audioService.hasCurrentTrack() || (audioService.isPreparing() && !isSamePlaylist)) {
					playTrack(0);
				}
				pendingPlaylistRestore = false;
			}
		}
	}

	/**
	 * Attach the given playlist to the audio service, carrying over the
	 * service's current track and player state where the playlists match.
	 */
	void applyPlaylistToService(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist svcList = audioService.getPlaylist();
			if (svcList != null) {
				Playlist.validate();
				// If the service holds a different playlist, the new one is applied only when it
				// matches the service's. Otherwise this returns and the service keeps its
				// playlist, untouched and not reset.
				if (!svcList.matches(playlist)) {
					if (!svcList.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Keep the service's index if it still points at its current item
					int svcIndex = svcList.getCurrentIndex();
					// The service's index is kept only if it is set and still points at the item
					// the service is playing. Otherwise the current item is looked up in the new
					// playlist, first by item and then by URL.
					if (svcIndex == -1 || !AudioItem.isSame(svcList.getItem(svcIndex), audioService.getCurrentItem())) {
						// Otherwise find the current item in the new playlist
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							svcIndex = newPlaylist.indexOf(currentItem);
							if (svcIndex == -1) {
								svcIndex = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							svcIndex = -1;
						}
					}
					// An index of -1 leaves the new playlist's current index as it was.
					if (newPlaylist.isValidIndex(svcIndex)) {
						newPlaylist.setCurrentIndex(svcIndex);
					}
				}
				// The player state is copied even when the playlists are the same, so the list
				// shows the service's state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Return true if the cache service has a downloaded file for the given URI.
	 */
	boolean hasCachedFile(String uri) {
		// Short-circuits so getFilePath never sees a null or empty URI. The result is false
		// while the cache service is unbound.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Set the playlist mode for the current list and current playlists.
	 * 
	 * @param mode
	 *            the new mode
	 * @param message
	 *            an optional message to show briefly as a toast. If null or the
	 *            empty string, no toast is shown.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {

		// Set the playlist mode for the list
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}

		// Set the playlist mode for the service
		Playlist svcList = (audioService != null) ? audioService.getPlaylist() : null;
		if (svcList != null) {
			svcList.setPlaylistMode(mode);
		}

		// Save the playlist mode in preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Show a toast if requested
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Sets the repeat mode for the current list and current playlist.
	 * 
	 * @param mode
	 *            repeat mode
	 * @param message
	 *            optional title/message to display (e.g., "Repeat is off").
	 */
	private void setRepeatMode(RepeatMode mode, String message) {

		// Set the repeat mode for the player
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		// Set the repeat mode for the list
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		// Save the repeat mode in preferences
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Show a toast if requested
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Common code to show a toast message.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a new message replaces the one shown instead of queuing
			// another.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Set the play/pause buttons to reflect the current playing state of the
	 * service.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		// Even while playing, pause is shown only if the service holds this activity's playlist.
		// Playback of another list shows play. Exactly one of the two buttons is visible.
		boolean isPlaylistActive = (isPlaying ? isPlaylistActive() : false);

		// Update the play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaylistActive) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		// Update the pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaylistActive) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Begin playing the selected track in the list.
	 * 
	 * @param index
	 *            index of track to play
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		// This needs an adapter. Before refreshList sets one, getListAdapter() is null and this
		// line throws. The playlist index is set first, so the selection moves even when no
		// service is bound.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {

			if (audioService != null) {

				// Set the service's playlist to the local one
				audioService.setPlaylist(playlist);

				// Reset the player (abandon any current track queue)
				audioService.refreshPlaylist();

				// Turn off auto play
				audioService.setAutoPlay(false);

				// Send the playback service a message to start playing the
				// given index from the playlist.
				Context context = this;
				Intent intent = new Intent(audioService.getPlayAction(), null, context, audioService.getClass());
				intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", index);
				// The same intent is reused below for binding. Clearing trackTitleView makes the
				// next updatePlaybackUi call setTrackTitle with the service's title, because it
				// only does so while the reference is null.
				startService(intent);

				// Clear current display
				trackTitleView = null;

				// Bind to the service.
				if (!serviceConnected) {
					// serviceBinding stops onStart from starting a second bind while this one is
					// pending.
					serviceBinding = true;
					bindService(intent, playerServiceConnection, BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/**
	 * Set the current time text in the UI
	 */
	void setCurrentTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/**
	 * 
	 * Pretty-print the given ringtone type
	 * 
	 * @param type
	 *            one of RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION, or
	 *            TYPE_ALARM
	 */
	private String getRingtoneTypeName(int type) {
		String result = null;

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;

		default:
			// Any type other than the three RingtoneManager constants throws. Callers building
			// messages with this name fail instead of showing a toast.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return result;
	}

	/**
	 * Set the track title text in the UI. Remembers the title provided in case
	 * the track title view hasn't been created yet.
	 */
	void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Expand the playlist from resources in the playlist manager service
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Radio48498_PlaylistManager.class);

		// Set up an object that takes data from the resource, expands it, and
		// saves the results to a file.
		Playlist playlist = new PlaylistExpander(this)
				.setKey("Radio48498/radio_playlist_310943_315366_48498")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwner(getClass().getName()).build();

		if (playlist != null) {
			// Same static handoff as savePlaylist. The manager expands this object and saves it to
			// the JSON file that loadPlaylist reads.
			Radio48498_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48498_track_files);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48498_track_titles);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio48498_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio48498_track_types);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48498_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner is hidden when PLAYLIST_EXPANDED arrives, or when an ERROR broadcast
			// carries ERROR_EXPANDING.
			showRefreshProgress();
		} else {
			// If the build fails, the list is redrawn with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Get the playlist mode. A fixed mode of sequential is configured, so the
	 * playlist and service fallbacks are not reached.
	 * 
	 * @return playlist mode
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode result = null;
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlaylistMode();
			} else if (audioService != null) {
				result = audioService.getPlaylistMode();
			} else {
				result = PlaylistMode.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Save current list position and playlist state in preferences
	 */
	private void savePlaybackState() {

		// Stores the first visible row and its pixel offset. For example, row 12 scrolled 30 px
		// off the top stores 12 and -30, and refreshList restores them with setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : (v.getTop());

		// Let's save last position of list
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				// Save current position on the playlist
				if (playlist != null) {
					// The enum name is stored, so renaming PlayerState constants changes what
					// earlier saved values mean.
					editor.putString("playerState", playlist.getPlayerState().name());
					// This can be -1 when nothing is selected.
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Return true if the activity's playlist matches the one currently loaded
	 * by the audio service.
	 * 
	 * @return true if playlist is active
	 */
	final boolean isPlaylistActive() {
		// False whenever either side is missing. Receivers and controls use this to react only to
		// playback of this activity's list.
		boolean result = (audioService == null || playlist == null) ? false : playlist.isSamePlaylist(audioService.getPlaylist());
		return result;
	}

	/**
	 * Return whether the current device offers phone service.
	 */
	private boolean hasPhoneService() {
		// Defaults to true when no TelephonyManager is returned, so the ringtone option stays
		// offered.
		boolean result = true;
		
		TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telManager != null) {
			result = (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return result;
	}

	/**
	 * 
	 * Creates share intent describing the currently-playing track.
	 * 
	 */
	private Intent createShareIntent() {

		// Prepare the text to be shared
		String textToShare = "";

		// Determine text depending on whether we're playing a track
		boolean havePlayer = (audioService != null);
		// A track loaded in the service takes priority over the list selection.
		if (havePlayer && audioService.hasCurrentTrack()) {
			// We have a loaded track. If it has a title, show it otherwise
			// show link.
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				String noTrack = getString(R.string.no_track);
				// The no-track placeholder title is not shared.
				if (!title.equals(noTrack)) {
					textToShare = getString(R.string.listening_to, title);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (textToShare.length() > 0) {
					textToShare += " ";
				}
				textToShare += item.getUri();
			}
		} else {
			// No audio service or no loaded track.
			// Determine if there's a selected item
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					AudioItem item = playlist.getCurrentItem();
					textToShare = describeItem(item);
				}
			}
		}

		// If we failed to get audio item details above, show generic message
		// instead.
		if (textToShare.length() == 0) {
			// The last fallback is the theme label, so the shared text always has content.
			String radioTitle = ActionBarHelper.getAppTitle(this, themeId);
			textToShare = getString(R.string.listening_to, radioTitle);
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);

		return intent;
	}

	/**
	 * Show indeterminate progress view in the actionbar refresh button. If the
	 * refresh item doesn't exist, set a flag for a subsequent show when the
	 * item is available.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Hide indeterminate progress view in the actionbar refresh button.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// The pending flag is cleared even without a menu item, so a later onCreateOptionsMenu
		// does not restart the spinner.
		progressPending = false;
	}

	/**
	 * Refresh track title, time, and play/pause buttons from the service.
	 */
	final void updatePlaybackUi() {
		// This does nothing until the service is connected and holds this activity's playlist, so
		// calling it early from onStart is harmless.
		boolean isPlaylistActive = isPlaylistActive();
		if (audioService != null && isPlaylistActive) {
			// Show current track and time
			if (audioService.hasCurrentTrack()) {
				// The title is read from the service only while the view reference is null, so
				// titles set by broadcasts are not overwritten.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int position = audioService.getPosition();
				// A position of -1 means none is known, and it is shown as 0:00.
				if (position != -1) {
					setCurrentTimeText(DurationFormat.formatDuration(position));
				} else {
					setCurrentTimeText("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					// Posted once with a 1000 ms delay, and only while playing and when the time
					// view exists.
					currentTimeView.postDelayed(timeUpdateRunnable, 1000);
				}
			} else {
				setCurrentTimeText("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Save the playlist in the playlist manager service, passing it through
	 * the manager's static current playlist.
	 */
	final void savePlaylist() {
		Context context = this;
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.SAVE", null, context,
				Radio48498_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48498_playlist.json");
		// The playlist is handed over through the manager's static field, not the intent. It must
		// be set before startService. A second save issued before the manager handles the first
		// replaces what it will save.
		Radio48498_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {

		if (view != null) {
			int id = view.getId();

			// Take some minor action if certain views are pressed.
			if (id == R.id.play) {
				if (audioService != null) {
					Context context = this;

					// Set the service's playlist to the local one
					audioService.setPlaylist(playlist);

					// Reset the player (abandon any current track queue)
					audioService.refreshPlaylist();

					// Create intent to start playing the current playlist.
					Intent intent = new Intent(audioService.getPlayAction(), null, context, audioService.getClass());
					// Passes the playlist's current index as is, or 0 when there is no playlist.
					intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					// Same player type value as the bind in onStart.
					intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
					startService(intent);

					Analytics.trackEvent("Radio", "Play", "Radio48498");
				}

			} else if (id == R.id.pause) {
				if (audioService != null) {
					Context context = this;
					Intent intent = new Intent(audioService.getPauseAction(), null, context, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					Context context = this;
					Intent intent = new Intent(audioService.getStopAction(), null, context, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.prev) {
				// isPlaylistActive implies audioService is non-null. Otherwise only the local
				// selection moves and no playback starts.
				if (isPlaylistActive()) {
					// Pass command to the service to advance to previous track
					Context context = this;
					Intent intent = new Intent(audioService.getPreviousAction(), null, context, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Select the previous track locally
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					// Pass command to the service to advance to next track
					Context context = this;
					Intent intent = new Intent(audioService.getNextAction(), null, context, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// Use local playlist to advance manually
					playlist.advance(AdvanceMode.MANUAL);
					// Update the list adapter
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}

			} else if (id == R.id.indicator_shuffle_box) {
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}

			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;

		// The item ID holds the adapter position, because onCreateContextMenu adds each entry with
		// info.position as its ID. listOffset is re-added here to get the playlist index.
		int index = item.getItemId();
		if (index != -1) {
			index = listOffset + index;

			// Process context menuselection
			switch (item.getGroupId()) {

			// showDialog leads to onPrepareDialog, which starts the fetch from trackInfoItem. That
			// is why the item must be stored before the call.
			case MENU_GROUP_TRACK_INFO:
				// User has selected Get Track Info
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						selectedItem.getType().isLiveStream();

						// Remember the selected item
						trackInfoItem = selectedItem;

						// Show the progress dialog that starts the track info lookup
						showDialog(STREAM_SONG_INFO_DIALOG);
					}
				}
				// This returns true even when nothing was done, so the superclass never sees these
				// groups.
				result = true;
				break;

			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {

							String textToShare = describeItem(selectedItem);

							if (textToShare.length() == 0) {
								String radioTitle = ActionBarHelper.getAppTitle(this, themeId);
								textToShare = getString(R.string.listening_to, radioTitle);
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				result = true;
				break;

			case MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				result = true;
				break;

			case MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				result = true;
				break;

			case MENU_GROUP_ALARM_SOUND:
				if (alarmSoundEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				result = true;
				break;

			case MENU_GROUP_PLAY:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio48498");
				result = true;
				break;

			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				playTrack(index);
				Analytics.trackEvent("Radio", "Play", "Radio48498");
				result = true;
				break;

			case MENU_GROUP_CACHE_AND_PLAY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					// Only downloadable, non-stream items are cached. When the service is bound it
					// is called directly; otherwise it is started with an intent carrying the same
					// URL.
					if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getType().isLiveStream()) {
						// Send the download the intent directly to cache
						// service instance
						if (audioCacheService != null) {
							// Tell the cache service to download the file (if
							// not cached) and
							// play it immediately (after downloading if
							// necessary)
							audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							// Start the cache service to download the file (if
							// not cached)
							Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", selectedItem.getUri());
							intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
							startService(intent);
						}
						Analytics.trackEvent("Radio", "Play", "Radio48498");
					}
				}
				result = true;
				break;

			case MENU_GROUP_CACHE_ONLY:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null && selectedItem.isCacheable()) {
						if (!selectedItem.getType().isLiveStream()) {
							// Tell the cache service to download the file (if
							// not cached)
							// and NOT play it immediately
							if (audioCacheService != null) {
								// Send the download the intent directly to
								// cache service instance
								audioCacheService.download(selectedItem.getUri(), false, false);
							} else {
								// Start the cache service to download the file
								// (if not cached)
								Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				result = true;
				break;

			case MENU_GROUP_CANCEL_CACHE:
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				result = true;
				break;

			case MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null) {
					// See if selected item is related to the current item in
					// the service
					Playlist svcList = audioService.getPlaylist();
					boolean samePlaylist = playlist.isSamePlaylist(svcList);
					// Pause and stop act only when the selected row is the current track of the
					// playlist the service holds. Any other row is ignored.
					boolean sameIndex = (samePlaylist ? playlist.isCurrentIndex(index) : false);
					if (sameIndex) {
						// Reset the player so that another track doesn't start
						// playing unexpectedly
						audioService.refreshPlaylist();

						// Turn off auto play
						audioService.setAutoPlay(false);

						// Set service to pause
						Context context = this;
						Intent intent = new Intent(audioService.getPauseAction(), null, context, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;

			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null) {
					// See if selected item is related to the current item in
					// the service
					Playlist svcList = audioService.getPlaylist();
					boolean samePlaylist = playlist.isSamePlaylist(svcList);
					boolean sameIndex = (samePlaylist ? playlist.isCurrentIndex(index) : false);
					if (sameIndex) {
						// Reset the player so that another track doesn't start
						// playing unexpectedly
						audioService.refreshPlaylist();

						// Turn off auto play
						audioService.setAutoPlay(false);

						// Set service to stop
						Context context = this;
						Intent intent = new Intent(audioService.getStopAction(), null, context, audioService.getClass());
						startService(intent);
					}
				}
				result = true;
				break;

			// The stored value for the row's URL is reset to 0 when the cache service is bound.
			// The player is reset and stopped from auto-playing only when the row is the service's
			// current track.
			case MENU_GROUP_MARK_AS_PLAYED:
				if (audioService != null && playlist != null) {
					boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());

					boolean sameIndex = (isPlaylistActive ? playlist.isCurrentIndex(index) : false);
					boolean touched = false;
					if (sameIndex) {
						// Reset the player so that another track doesn't start
						// playing unexpectedly
						audioService.refreshPlaylist();

						// Turn off auto play
						audioService.setAutoPlay(false);

						// Reset the URI play queue
						audioService.resetPosition();

						// Reset the stored state of the item
						if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(index), 0);
						}

						touched = true;
					} else if (audioCacheService != null) {
						// Reset the stored state of the item
						audioCacheService.putInt(playlist.getItemKey(index), 0);
						touched = true;
					}

					if (touched) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				result = true;
				break;

			case MENU_GROUP_DELETE:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				result = true;
				break;

			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// If available, inflate the player control layout.
		ViewStub playerStub = (ViewStub) findViewById(R.id.music_controls);
		if (playerStub != null) {
			playerStub.setLayoutResource(R.layout.radio_controls);
			// With no ID set, the inflated view keeps its own root ID from radio_controls.
			playerStub.setInflatedId(View.NO_ID);
			View controlsView = playerStub.inflate();
			if (controlsView == null) {
				playerStub.setVisibility(View.GONE);
			} else {
				// Color the track title
				TextView titleView = (TextView) controlsView.findViewById(R.id.track_title);
				if (titleView != null) {
					// If the color does not parse, the title keeps its default color.
					try {
						String colorItem = "#bebebe";
						titleView.setTextColor(ColorParser.parseColor(colorItem));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}

		// Set up control listeners for play, pause, and stop.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		Analytics.init(this);

		// Set the theme if it has not yet been set
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		// Style the action bar with logo, colors, etc.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView list = getListView();
		// Registering is required for onCreateContextMenu to be called for list rows.
		registerForContextMenu(list);

		// Load background image
		backgroundImage = (ImageView) this.findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48498_background_image);
		}

		// Set frosting
		View frostingView = this.findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			// Restore details of showing track info, if any.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A fetch counts as pending if an item was saved mid-fetch or the dialog was showing.
			trackInfoPending = (trackInfoItem != null ? true : showingTrackInfo);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restore progress of refresh menu item
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			trackInfoPending = false;
		}

		pendingPlaylistRestore = false;

		// While the manager is already loading or expanding, no second request is made. The result
		// is picked up by the receiver registered in onStart.
		if (!Radio48498_PlaylistManager.isLoadingOrExpanding(this)) {
			// See if the playlist has local tracks to expand
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio48498_track_types, R.array.Radio48498_track_files);
			if (playlistExpandable) {
				// Load the saved playlist; accept any age while track info is showing
				refreshActionNeeded = true;
				// The one-day age limit drops to 0 while a track info
				// fetch or dialog must survive recreation.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0);
			} else {
				// Build the playlist directly from resources.
				playlist = new PlaylistExpander(this).setKey("Radio48498/radio_playlist_310943_315366_48498")
						.setResources(this, R.array.Radio48498_track_files, R.array.Radio48498_track_titles,
								R.array.Radio48498_track_descriptions, R.array.Radio48498_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwner(getClass().getName()).build();
				// Non-expandable lists are built synchronously and never saved, because
				// savePlaylist is gated by playlistExpandable.
				refreshList(list);
			}
		} else {
			// Only on a fresh start. A recreated activity keeps the flags restored from the
			// bundle.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio48498_track_types,
						R.array.Radio48498_track_files);
				refreshActionNeeded = playlistExpandable;
			}
			if (Radio48498_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Makes the volume keys adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);

		// Start background services
		ServiceHelper.init(this);

		// Remember the screen rotation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because only the list view is registered for context menus.
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(index)) {
			// Build a context menu header showing the selected track title
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				// Get Track Info
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// Set as ringtone, notification sound, and alarm sound
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationSoundEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_SOUND, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmSoundEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			// Share link(s)
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case AUDIO_TRACK_INFO_DIALOG:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The view is kept so onPrepareDialog and onSaveInstanceState can read it after the
			// dialog is created.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoDismissListener(this)).create();
			break;

		case STREAM_SONG_INFO_DIALOG:
			// Create the progress dialog that shows briefly while retrieving
			// properties
			ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new ProgressCancelListener(this));
			dialog = pd;
			break;

		// ID 0 belongs to DialogFactory. The two track dialog IDs must stay different from it and
		// from each other.
		case 0: {
			dialog = DialogFactory.createDialog(this);
		}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);

		// If share is enabled, add menu item
		if (shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareActionItem = menu.findItem(R.id.share);
			if (shareActionItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareActionItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");

				// Get intent to share current track
				Intent intent = createShareIntent();
				provider.setShareIntent(intent);
			}
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);

		// If configured, show and animate refresh menu item
		if (refreshActionNeeded) {
			// Kept so showRefreshProgress can attach the spinner. A request made before the menu
			// existed is replayed here.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService svc = (audioService);

		// Cancel any in-progress task
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Clear data related to current track info, if any
		trackInfoItem = null;

		audioService = (null);

		// Cleanup biggest chunk of memory and context-related references
		if (backgroundImage != null) {
			// Drops the bitmap references so the image memory can be released with the activity.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		// Uses the same offset mapping as the context menu. Negative indexes are ignored.
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio48498");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:

			if (audioService != null) {
				Context context = this;
				Intent intent = new Intent(audioService.getStopAction(), null, context, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;

		case R.id.refresh:
			// The list position is saved before expanding, since the expanded playlist replaces
			// the list and refreshList restores the position.
			savePlaybackState();
			expandPlaylist();
			Analytics.trackEvent("Radio", "Refresh", "Radio48498");
			Analytics.trackEvent("Radio", "Refresh", null);
			result = true;
			break;

		case R.id.share:
			// Get intent to share current track
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;

		case R.id.shuffle_mode_on:
			// result stays false here, so ActionBarHelper and the superclass also see this item.
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Without a playlist the repeat mode is left unchanged and the item passes to
			// ActionBarHelper.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			int index = (playlist != null && audioService != null) ? -1 : -1;
			if (index != -1) {
				getListView().setSelection(index);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			result = true;
			break;
		}

		// Otherwise let the action bar helper or the superclass handle it
		if (!result) {
			result = ActionBarHelper.onMenuItemSelected(this, item);
			if (!result) {
				result = super.onOptionsItemSelected(item);
			}
		}

		return result;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Save current list position and playlist state
		savePlaybackState();

		// Turn off the configuration-retained flag for next time
		configurationRetained = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == AUDIO_TRACK_INFO_DIALOG) {
			// Fields are filled only while showingTrackInfo. Otherwise the dialog keeps its
			// previous content.
			if (showingTrackInfo && trackInfoView != null) {
				// Populate title, artist, album, and description
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						String title = getString(R.string.track_has_no_title);
						tv.setText(title);
					} else {
						tv.setText(trackInfoTitle);
					}
				}

				View view = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// Each optional section's heading, divider and text are shown or hidden together.
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}

				view = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (view != null) {
						view.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null) {
							// Restore the scroller Y position for the
							// description in a post-layout callback.
							scroller.post(new TrackInfoScrollRunnable(this, scroller));
						}
					}
				} else {
					if (view != null) {
						view.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == STREAM_SONG_INFO_DIALOG) {
			// Initiate an async task to get the track metadata.
			AudioItem item = trackInfoItem;
			if (item != null) {
				// Streams are fetched remotely, assets through an asset file descriptor, and
				// anything else as a local file.
				if (item.getType().isLiveStream()) {
					// Set up handler with a return address for the results
					RadioStreamInfoHandler handler = new RadioStreamInfoHandler(this, item);
					RemoteFetchTask task = new RemoteFetchTask(handler);

					// Save the task so we may cancel it later, if necessary
					trackInfoTask = (task);

					task.execute(item.getUri());
				} else {
					// Non-stream item/play details requested -- initiate
					// local/file/resource lookups
					AssetFileDescriptor afd = null;

					// Set up handler with a callback for the results
					TrackInfoListener listener = new TrackInfoListener(this, item);

					// Create a task to fetch the metadata using the appropriate
					// source.
					if (item.isAsset()) {
						// Read the metadata from the asset file
						MetadataLoadTask task = new MetadataLoadTask(listener);

						// Save the task so we may cancel it later, if necessary
						trackInfoTask = (task);

						try {
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							// Asset paths are relative to the playlist folder when one is set. For
							// example, folder "music" and URL "a.mp3" open "music/a.mp3". Without
							// a playlist the URL is used as is.
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + item.getUri();
							}
							afd = getAssets().openFd(path);

							task.execute(afd);
						} catch (IOException e) {
							// On failure the fetch state is cleared and the failure runnable is
							// posted, so it runs after onPrepareDialog returns.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;

							// Notify main thread of failure
							if (handler != null) {
								handler.post(new AssetFailureRunnable(this, item));
							}
						}
					} else {
						// Must be a local file or internal/protected file
						LocalFetchTask task = new LocalFetchTask(listener);

						// Save the task so we may cancel it later, if necessary
						trackInfoTask = (task);

						task.execute(item.getUri());
					}
				}
			} else {
				// Item is null, yet dialog has been requested
				if (handler != null) {
					// Posted instead of run inline, so it runs after the dialog has been prepared.
					handler.post(new NullItemRunnable(this));
				}
				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			DialogFactory.prepareDialog(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio48498_PlaylistManager.getStatus(this);
			// Only EXPANDED and SAVED trigger work. SAVED reloads with the same 24-hour limit as a
			// fresh start.
			if (status == PlaylistStatus.EXPANDED) {
				// Expand again to pick up the expanded results
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume and cleared there, so it is applied only once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Let's restore list selection
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {

		// Set a flag indicating configuration change is in progress
		configurationRetained = true;

		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outBundle) {
		super.onSaveInstanceState(outBundle);
		listState = getListView().onSaveInstanceState();
		outBundle.putParcelable("listState", listState);

		// Save data related to currently showing track info, if any.
		if (trackInfoItem != null) {
			// Written only when set, so onCreate reads null otherwise.
			outBundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outBundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// The scroll position is read from the live view only while the dialog is showing.
				trackInfoScrollY = view.getScrollY();
				outBundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outBundle.putString("TrackInfoTitle", trackInfoTitle);
		outBundle.putString("TrackInfoAlbum", trackInfoAlbum);
		outBundle.putString("TrackInfoArtist", trackInfoArtist);
		outBundle.putString("TrackInfoYear", trackInfoYear);
		outBundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outBundle.putString("TrackInfoDescription", trackInfoDescription);

		// Save progress of refresh menu item
		outBundle.putBoolean("StartProgressWhenActionReady", progressPending);
		outBundle.putBoolean("NeedRefreshAction", refreshActionNeeded);
		outBundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outBundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Load player type
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to player service if not already bound
		if (!serviceConnected && !serviceBinding) {
			serviceBinding = true;
			Context context = this;
			Intent intent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, context, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
			bindService(intent, playerServiceConnection, BIND_AUTO_CREATE);
			bindService(new Intent(context, AudioCacheService.class), cacheServiceConnection, BIND_AUTO_CREATE);
		}

		// Register for various broadcasts
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio48498_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio48498_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio48498_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		updatePlaybackUi();
		Analytics.startSession(this, "Radio");
	}

	@Override
	protected void onStop() {
		super.onStop();

		// If we should persist the playlist, ask service to save playlist
		if (playlistExpandable && !Radio48498_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Unbind from service
		if (serviceConnected || serviceBinding) {
			unbindService(playerServiceConnection);
			unbindService(cacheServiceConnection);
			serviceConnected = false;
			serviceBinding = false;
		}

		// Unregister broadcast receivers
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Clear references to parts of the UI.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	/**
	 * Group IDs are matched in onContextItemSelected and must stay distinct from each other.
	 */
	static final int MENU_GROUP_TRACK_INFO = 6;

	static final int MENU_GROUP_RINGTONE = 1;

	static final int MENU_GROUP_NOTIFICATION_SOUND = 2;

	static final int MENU_GROUP_ALARM_SOUND = 3;

	static final int MENU_GROUP_SHARE = 4;

	static final int MENU_GROUP_DELETE = 19;

	static final int MENU_GROUP_PLAY = 14;

	static final int MENU_GROUP_CACHE_ONLY = 12;

	static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 15;

	static final int MENU_GROUP_CANCEL_CACHE = 13;

	static final int MENU_GROUP_PAUSE = 16;

	static final int MENU_GROUP_STOP = 17;

	static final int MENU_GROUP_MARK_AS_PLAYED = 18;

	static final int MENU_GROUP_CACHE_AND_PLAY = 11;

	/**
	 * Dialog IDs live in a separate namespace from menu groups, but must differ from 0, which
	 * DialogFactory uses.
	 */
	static final int AUDIO_TRACK_INFO_DIALOG = 2;

	static final int STREAM_SONG_INFO_DIALOG = 3;

	// Accessors for the service connections and track info callbacks

	static void syncPlaybackState() {
	}

	static void startBlinking(Radio48498 radio) {
		if (radio.timeBlinker != null) {
			radio.timeBlinker.start();
		}
	}

	static String getPlaylistFileName() {
		return "Radio48498_playlist.json";
	}

	static void playFirstTrack(Radio48498 radio) {
		radio.playTrack(0);
	}

	static void clearPendingPlaylistRestore(Radio48498 radio) {
		radio.pendingPlaylistRestore = false;
	}

	static void clearTrackInfoCallback(Radio48498 radio) {
		radio.trackInfoCallback = null;
	}

	static void clearTrackInfoTask(Radio48498 radio) {
		radio.trackInfoTask = null;
	}

	static void clearTrackInfoItem(Radio48498 radio) {
		radio.trackInfoItem = null;
	}

	static void resetTrackInfoScroll(Radio48498 radio) {
		radio.trackInfoScrollY = 0;
	}

	/**
	 * Track info dialog OK button: the dialog is no longer showing.
	 */
	static final class TrackInfoOkListener implements android.content.DialogInterface.OnClickListener {
		final Radio48498 radio;

		TrackInfoOkListener(Radio48498 radio) {
			this.radio = radio;
		}

		@Override
		public void onClick(android.content.DialogInterface dialog, int which) {
			radio.showingTrackInfo = false;
		}
	}

	/**
	 * Cancelling the progress dialog cancels the running track info task, if any.
	 */
	static final class ProgressCancelListener implements android.content.DialogInterface.OnCancelListener {
		final Radio48498 radio;

		ProgressCancelListener(Radio48498 radio) {
			this.radio = radio;
		}

		@Override
		public void onCancel(android.content.DialogInterface dialog) {
			if (radio.trackInfoTask != null) {
				radio.trackInfoTask.cancel(true);
				clearTrackInfoItem(radio);
				clearTrackInfoTask(radio);
				radio.removeDialog(STREAM_SONG_INFO_DIALOG);
			}
		}
	}

	/**
	 * Updates the time display once, then reposts itself every 1000 ms only while playing.
	 */
	static final class TimeUpdateRunnable implements Runnable {
		final Radio48498 radio;

		TimeUpdateRunnable(Radio48498 radio) {
			this.radio = radio;
		}

		@Override
		public void run() {
			if (radio.audioService != null) {
				int position = radio.audioService.getPosition();
				// A position of -1 shows "0:00", while the seek bar is still given -1.
				if (radio.seekBar != null) {
					radio.seekBar.setProgress(position);
				}
				radio.setCurrentTimeText(position != -1 ? DurationFormat.formatDuration(position) : "0:00");
				if (radio.audioService.isPlaying() && radio.currentTimeView != null) {
					radio.currentTimeView.postDelayed(radio.timeUpdateRunnable, 1000);
				}
			}
		}
	}

	/**
	 * Fills the track info fields from track metadata and shows the track info dialog. The title
	 * always comes from the item.
	 */
	static final class TrackInfoListener implements MetadataCallback {
		final Radio48498 radio;
		final AudioItem item;

		TrackInfoListener(Radio48498 radio, AudioItem item) {
			this.radio = radio;
			this.item = item;
		}

		@Override
		public void onMetadataLoaded(TrackMetadata metadata) {
			radio.removeDialog(STREAM_SONG_INFO_DIALOG);
			clearTrackInfoTask(radio);
			radio.trackInfoTitle = item.getTitle();
			// Null metadata clears artist, album and year so a previous track's values do not show.
			radio.trackInfoArtist = (metadata != null) ? metadata.getArtist() : "";
			radio.trackInfoAlbum = (metadata != null) ? metadata.getAlbum() : "";
			radio.trackInfoYear = (metadata != null) ? metadata.getYear() : "";
			radio.trackInfoShoutcast = "";
			radio.trackInfoDescription = item.getDescription();
			resetTrackInfoScroll(radio);
			radio.showingTrackInfo = true;
			clearTrackInfoItem(radio);
			radio.showDialog(AUDIO_TRACK_INFO_DIALOG);
			Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
		}
	}
}
