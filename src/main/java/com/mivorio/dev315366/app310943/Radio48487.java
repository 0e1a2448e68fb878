/*
 * Shows a radio playlist as a list and drives playback by sending start intents to a bound
 * AudioService, with an AudioCacheService bound alongside it for downloads and saved positions.
 * The playlist is either built at once from four resource arrays, or loaded, expanded and saved by
 * Radio48487_PlaylistManager, with results coming back as broadcasts. onStart binds both services
 * and registers three receivers, and onStop saves the playlist, unbinds and unregisters them, so
 * each start is paired with one stop. Connections, receivers, runnables and dialog listeners are
 * all built with this activity and work through its package-visible fields. Track info runs
 * through progress dialog 3, which starts a fetch task, and then info dialog 2, which shows the
 * trackInfo* fields.
 */
package com.mivorio.dev315366.app310943;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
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
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Radio48487 extends SherlockListActivity implements View.OnClickListener {

	private static boolean defaultEnabled = true;

	/**
	 * Shared by every instance; onCreate reads its "list" setting to set up the action bar.
	 */
	private static ThemeHelper themeHelper = new ThemeHelper();

	private Radio48487_PlaylistManagerReceiver playlistManagerReceiver;

	private CacheSyncTask cacheSyncTask;

	private View trackInfoView;

	/**
	 * Scroll offset of the info dialog's scroll view, captured in onSaveInstanceState, restored in
	 * onCreate and posted back through TrackInfoScrollPosition when the description is shown.
	 */
	int trackInfoScrollY;

	/**
	 * The trackInfo* strings are the metadata shown by dialog 2; a null or empty value hides that
	 * field's heading, divider line and text.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Item whose info is being fetched; set before showDialog(3), saved as "GettingTrackInfo", and
	 * cleared when an asset cannot be opened or the activity is destroyed.
	 */
	AudioItem trackInfoItem;

	/**
	 * Running fetch task for dialog 3, kept so onDestroy can cancel it.
	 */
	TrackInfoLoader trackInfoTask;

	/**
	 * Result of Playlist.isExpandable on the types and files arrays; when true, the list comes
	 * through the playlist manager, is saved in onStop and is reloaded in onRestart.
	 */
	private boolean playlistIsExpandable;

	/**
	 * Consumed once by refreshList, which may then start track 0 and always resets it to false.
	 */
	boolean playWhenLoaded;

	/**
	 * Set true in onRetainNonConfigurationInstance and false again in onPause.
	 */
	private boolean retainingInstance;

	/**
	 * List view scroll state from the saved bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;

	/**
	 * Null until onCreateOptionsMenu runs, and also null when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Records a spinner request made before the menu existed; onCreateOptionsMenu replays it
	 * through showRefreshProgress.
	 */
	private boolean startProgressWhenActionReady;

	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;

	boolean showTrackInfo;

	/**
	 * Added to adapter positions to get playlist indices; it is private and nothing here assigns
	 * it, so positions and indices are equal.
	 */
	private int listOffset;

	Playlist playlist;

	CacheStore loadTask;

	SeekBar seekBar;

	TextView currentTimeView;

	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton;

	private ImageButton pauseButton;

	private ImageButton stopButton;

	/**
	 * Last title passed to setTrackTitle, saved as "StatusText" so a recreated activity shows it
	 * again.
	 */
	String statusText;

	AudioService audioService;

	private Radio48487_AudioServiceReceiver audioServiceReceiver;

	boolean cacheServiceBound;

	AudioCacheService audioCacheService;

	private Radio48487_SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * One Toast reused by showToast, so a new message replaces the one on screen instead of
	 * queuing behind it.
	 */
	private Toast toast = null;

	/**
	 * serviceBound and serviceBinding together keep onStart from binding twice; onStop unbinds
	 * when either one is set.
	 */
	boolean serviceBound = false;

	private boolean serviceBinding = false;

	/**
	 * These four flags decide which context-menu items onCreateContextMenu adds and whether
	 * onContextItemSelected acts on them; as set here, only sharing is on.
	 */
	private boolean ringtoneEnabled = false;

	private boolean notificationEnabled = false;

	private boolean alarmEnabled = false;

	private boolean shareEnabled = true;

	private boolean shareActionEnabled = false;

	boolean showTimeOnNextBlink = false;

	private final Handler handler = new Handler();

	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int displayRotation = -1;

	private ServiceConnection audioConnection = new AudioConnection(this);

	private ServiceConnection cacheConnection = new CacheConnection(this);

	/**
	 * Blinks the elapsed-time view; startBlinking and stopBlinking drive it.
	 */
	DelayedRunner timeBlinker = new DelayedRunner(new Radio48487_BlinkRunnable(this));

	/**
	 * Posted with a one-second delay by updatePlaybackUi while the service is playing.
	 */
	Runnable positionUpdater = new PositionRunnable(this);

	/**
	 * Builds the share text for one item, such as title "Song", artist "A", no album and year
	 * "1999", which gives "Song (A, 1999)"; a shareable URI adds " " plus the URI. With no title
	 * the URI alone is used, and with neither one the method returns "" instead of a formatted
	 * listening_to string.
	 */
	private String getListeningToText(AudioItem item)
	{
		String trackText;
		if (item == null)
		{
			trackText = "";
		}
		else
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				if (hasArtist || hasAlbum || hasYear)
				{
					title = title + " (";
					if (hasArtist)
					{
						title = title + artist;
						if (hasAlbum)
						{
							title = title + ", " + album;
						}
						if (hasYear)
						{
							title = title + ", " + year;
						}
					}
					else if (hasAlbum)
					{
						title = title + album;
						if (hasYear)
						{
							title = title + ", " + year;
						}
					}
					else if (hasYear)
					{
						title = title + year;
					}
					title = title + ")";
				}
				if (item.hasShareableUri())
				{
					if (title.length() > 0) title = title + " ";
					title = title + item.getUri();
				}
				trackText = title;
			}
			else
			{
				title = item.getUri();
				if (title != null && title.length() > 0)
				{
					trackText = item.getUri();
				}
				else
				{
					trackText = "";
				}
			}
		}
		return trackText.length() > 0 ? getString(R.string.listening_to, trackText) : "";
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
	/**
	 * Checks run in order: external storage mounted, playlist present, index valid, not a live
	 * stream, and no ringtone on a device without telephony. Only then does SetRingtoneService get
	 * the item, the playlist folder and the type; its outcome comes back through the RINGTONE_SET
	 * and ERROR broadcasts that onStart registers for.
	 */
	private void setRingtone(int index, int type) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			Playlist play_list = playlist;
			if (play_list != null) {
				AudioItem rit;
				if (play_list.isValidIndex(index)) {
					rit = play_list.getItem(index);
				} else {
					rit = null;
				}
				if (rit != null) {
					if (rit.getType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
					} else {
						if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", rit);
							intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing how old a cached copy may
	 * be (onCreate and onRestart pass 86400000 ms, or 24 h); the result arrives as a
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.action.LOAD", null, this, Radio48487_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48487_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time and afterwards only swaps its playlist. It then restores
	 * the scroll position that saveListState stored. With playWhenLoaded set, track 0 starts when
	 * the service is playing, or is paused on a different playlist. The argument is only
	 * null-checked, and the activity's own list view is scrolled.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio48487));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int padding = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, padding);
			}
			if (playWhenLoaded && playlist != null && audioService != null) {
				boolean playingHere = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPlaying() || (audioService.isPaused() && !playingHere)) {
					playTrack(0);
				}
				playWhenLoaded = false;
			}
		}
	}

	/**
	 * Applies the mode to both the activity's playlist and the service's playlist, which may be
	 * separate objects. It then stores the enum name under PLAYLIST_MODE in the shared
	 * "AudioActivity" preferences file with a synchronous commit. A null message, as the menu path
	 * passes, changes the mode without a toast.
	 */
	private void changePlaylistMode(PlaylistMode playlistMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		Playlist play_list = (audioService != null ? audioService.getPlaylist() : null);
		if (play_list != null) {
			play_list.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playlistMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Same pattern as changePlaylistMode: the service, the playlist and the REPEAT_MODE preference
	 * all get the new mode, and a toast appears only for a non-empty message.
	 */
	private void changeRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void showToast(String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the service is playing this activity's playlist; otherwise
	 * the play button shows, so music started from another playlist never shows pause here.
	 * Buttons are looked up lazily because onStop does not clear them but they may not exist yet.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean b_playing_here = playing && isPlayingHere();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (b_playing_here) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (b_playing_here) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound and a file exists at the path it gives for the
	 * URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Needs a list adapter, since the item is read from it. It pushes this playlist to the service
	 * with autoplay off and sends the play action with TRACK_INDEX. Clearing trackTitleView makes
	 * updatePlaybackUi write the now-playing title again. When not yet bound it binds with the
	 * same intent; otherwise it refreshes the UI at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem rit = (AudioItem)getListAdapter().getItem(index);
		if (rit != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	// Brings the service onto the newly loaded playlist, keeping its current track and state.
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service's playlist matches the activity's current one, the index carries over
		// unchanged. Otherwise it goes on only for the same playlist under another object. It
		// keeps the service index if that slot still holds the current item, or else finds the
		// item in the new list, first by item and then by URI. For example, a current item that
		// moved from index 4 to 6 gives index 6. An unrelated service playlist returns early and
		// is left in place.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validate();
				if (!servicePlaylist.matches(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOf(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * The view is looked up on first use and after onStop has cleared it.
	 */
	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names; any other value throws
	 * IllegalArgumentException to the caller.
	 */
	private String ringtoneTypeName(int type)
	{
		String ret;
		if (type == RingtoneManager.TYPE_RINGTONE)
		{
			ret = getString(R.string.ringtone);
		}
		else if (type == RingtoneManager.TYPE_NOTIFICATION)
		{
			ret = getString(R.string.notification_sound);
		}
		else if (type == RingtoneManager.TYPE_ALARM)
		{
			ret = getString(R.string.alarm_sound);
		}
		else
		{
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return ret;
	}
	/**
	 * Also stored in statusText so the title survives recreation.
	 */
	void setTrackTitle(String trackTitle)
	{
		this.statusText = trackTitle;
		if (this.trackTitleView == null) this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
		if (this.trackTitleView != null) this.trackTitleView.setText(trackTitle);
	}
	/**
	 * Builds a playlist shell with the key, source and modes but no resources. It hands the shell
	 * to the manager through the static setPlaylist before startService, so that call must come
	 * first. The manager gets the four resource-array ids, expands the shell and saves it
	 * (SAVE_AFTER_EXPANDING). If the builder returns null, the existing list is redrawn with an
	 * error toast.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio48487_PlaylistManager.class);

		Playlist playList = new PlaylistExpander(this)
			.setKey("Radio48487/radio_playlist_310943_315366_48487")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();

		if (playList != null)
		{
			Radio48487_PlaylistManager.setPlaylist(playList);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", R.array.Radio48487_track_files);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio48487_track_titles);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio48487_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio48487_track_types);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48487_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			this.refreshList(this.getListView());
		}
	}
	/**
	 * Prefers the activity's playlist, then the service's, and falls back to SEQUENTIAL when
	 * neither exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode pm = null;
		if (pm == null)
		{
			if (playlist != null)
			{
				pm = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				pm = audioService.getPlaylistMode();
			}
			else
			{
				pm = PlaylistMode.SEQUENTIAL;
			}
		}
		return pm;
	}
	/**
	 * Stores the first visible row and its top pixel offset (0 for an empty list), which
	 * refreshList reads back as listIndex and listTop. It also stores the player state and current
	 * index when a playlist exists.
	 */
	private void saveListState() {
		ListView v = getListView();
		int index = v.getFirstVisiblePosition();
		int padding = (getListView().getChildAt(0) == null ? 0 : getListView().getChildAt(0).getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", padding);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	/**
	 * True when the service's playlist is the same as this activity's playlist, whatever the
	 * playing state.
	 */
	final boolean isPlayingHere() {
		return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	/**
	 * After stopping, it forces the time view visible so it does not stay hidden.
	 */
	void stopBlinking() {
		if (timeBlinker != null && currentTimeView != null) {
			timeBlinker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE makes this false.
	 */
	private boolean isPhone() {
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	/**
	 * Text comes first from the service's now-playing text, skipped when it equals the no_track
	 * string, plus any shareable URI. Without a service track it comes from the playlist's current
	 * item through getListeningToText. If both are empty, the app title is used, so the extra text
	 * is never empty.
	 */
	private Intent createShareIntent() {
		String trackInfo = "";
		Intent intent;
		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				trackInfo = getString(R.string.listening_to, trackTitle);
			}
			AudioItem rit = audioService.getCurrentItem();
			if (rit != null && rit.hasShareableUri()) {
				if (trackInfo.length() > 0) trackInfo = trackInfo + " ";
				trackInfo = trackInfo + rit.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			trackInfo = getListeningToText(playlist.getCurrentItem());
		}
		if (trackInfo.length() == 0) {
			trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
		}
		intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
		return intent;
	}
	/**
	 * Before the menu exists there is no item to change, so the request waits in
	 * startProgressWhenActionReady until onCreateOptionsMenu.
	 */
	private void showRefreshProgress()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.startProgressWhenActionReady = false;
		}
		else
		{
			this.startProgressWhenActionReady = true;
		}
	}
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	/**
	 * Clearing the flag too stops a deferred spinner from appearing when the menu is next built.
	 */
	final void hideRefreshProgress()
	{
		if (this.refreshMenuItem != null)
		{
			this.refreshMenuItem.setActionView(null);
		}
		this.startProgressWhenActionReady = false;
	}
	/**
	 * Does nothing unless the service is playing this playlist. The title is written only when the
	 * cached view is null, so periodic calls keep the existing text. A position of -1 shows
	 * "0:00". While playing, positionUpdater is posted one second later through the time view.
	 */
	final void updatePlaybackUi() {
		if (audioService != null && isPlayingHere()) {
			if (audioService.hasCurrentTrack()) {
				if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
				int position = audioService.getPosition();
				if (position != -1) {
					setCurrentTime(DurationFormat.formatDuration(position));
				} else {
					setCurrentTime("0:00");
				}
				if (audioService.isPlaying() && currentTimeView != null) {
					currentTimeView.postDelayed(positionUpdater, 1000L);
				}
			} else {
				setCurrentTime("0:00");
			}
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	/**
	 * Uses the same static handoff as expandPlaylist: setPlaylist must run before startService.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.action.SAVE", null, this, Radio48487_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48487_playlist.json");
		Radio48487_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	void startBlinking() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}
	/**
	 * Play sends the playlist's current index, or 0 without a playlist. Prev and next go to the
	 * service when it is playing this playlist; otherwise they only move the local cursor and
	 * redraw the list. Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
					// Same player-type value that onStart sends when binding.
					intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
					startService(intent);
					Analytics.trackEvent("Radio", "Play", "Radio48487");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingHere()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingHere()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				}
				else if (playlist != null) {
					playlist.advance(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					changePlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					changePlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// With no playlist the cycle starts from OFF, so the first tap selects ONE_TRACK.
				RepeatMode rm = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				switch (rm)
				{
					case OFF:
						changeRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
					case ONE_TRACK:
						changeRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					case ALL_TRACKS:
						changeRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
					default:
						break;
				}
			}
		}
	}
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int index = item.getItemId();
		boolean handled = false;
		if (index != -1) {
			index = listOffset + index;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneEnabled) {
						setRingtone(index, RingtoneManager.TYPE_RINGTONE);
					}
					handled = true;
					break;
				}
				case 2: {
					if (notificationEnabled) {
						setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				}
				case 3: {
					if (alarmEnabled) {
						setRingtone(index, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				}
				case 4: {
					if (shareEnabled) {
						Intent intent = null;
						Playlist play_list = playlist;
						if (play_list != null) {
							AudioItem rit = play_list.getItem(index);
							if (rit != null) {
								String trackInfo = getListeningToText(rit);
								if (trackInfo.length() == 0) {
									trackInfo = getString(R.string.listening_to, ActionBarHelper.getAppTitle(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, trackInfo);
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
					handled = true;
					break;
				}
				// Both branches store the item and show progress dialog 3; onPrepareDialog then
				// starts the matching fetch task.
				case 6: {
					Playlist play_list = playlist;
					if (play_list != null) {
						AudioItem track_item = play_list.getItem(index);
						if (track_item != null) {
							if (track_item.getType().isLiveStream())
							{
								trackInfoItem = track_item;
								showDialog(3);
							}
							else
							{
								trackInfoItem = track_item;
								showDialog(3);
							}
						}
					}
					handled = true;
					break;
				}
				// Groups 11 and 12 differ only in the autoplay flag. A bound cache service is
				// called directly; otherwise a DOWNLOAD intent carries the URI and the flag.
				// Non-cacheable items and live streams are skipped.
				case 11: {
					Playlist play_list = playlist;
					if (play_list != null) {
						AudioItem rit = play_list.getItem(index);
						if (rit != null && rit.isCacheable() && !rit.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(rit.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", rit.getUri());
								intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Radio", "Play", "Radio48487");
						}
					}
					handled = true;
					break;
				}
				case 12: {
					Playlist play_list = playlist;
					if (play_list != null) {
						AudioItem rit = play_list.getItem(index);
						if (rit != null && rit.isCacheable() && !rit.getType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.download(rit.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", rit.getUri());
								intent.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				case 13: {
					Playlist play_list = playlist;
					if (play_list != null && audioCacheService != null) {
						AudioItem rit = play_list.getItem(index);
						if (rit != null) {
							audioCacheService.cancelDownload(rit.getUri());
						}
					}
					handled = true;
					break;
				}
				case 14: {
					playTrack(index);
					Analytics.trackEvent("Radio", "Play", "Radio48487");
					handled = true;
					break;
				}
				case 15: {
					playTrack(index);
					Analytics.trackEvent("Radio", "Play", "Radio48487");
					handled = true;
					break;
				}
				// Groups 16 and 17 pause or stop only when this index is the current track of the
				// playlist the service is playing.
				case 16: {
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
					handled = true;
					break;
				}
				case 17: {
					if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refreshPlaylist();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
					handled = true;
					break;
				}
				// Resets the saved position by storing 0 under the item's key in the cache
				// service, and also resets the service position when this is the track playing
				// here. With no cache service and no match, nothing changes and the list is not
				// redrawn.
				case 18: {
					boolean changed = false;
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
							audioService.refreshPlaylist();
							audioService.setAutoPlay(false);
							audioService.resetPosition();
							if (audioCacheService != null) {
								audioCacheService.putInt(playlist.getItemKey(index), 0);
							}
							changed = true;
						} else if (audioCacheService != null) {
							audioCacheService.putInt(playlist.getItemKey(index), 0);
							changed = true;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				}
				case 19: {
					Playlist play_list = playlist;
					if (play_list != null) {
						AudioItem rit = play_list.getItem(index);
						if (rit != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(rit.getUri());
							} else {
								Intent intent = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", rit.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				}
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	/**
	 * Inflates the layout and controls, wires the buttons, applies the theme, restores state from
	 * the bundle, and then gets the playlist. A non-expandable playlist is built at once from
	 * resource arrays. An expandable one is loaded through the manager unless the manager is
	 * already busy, in which case only the spinner is restored.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.radio_controls);
			// -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView track_title = (TextView)inflated.findViewById(R.id.track_title);
				if (track_title != null)
				{
					try
					{
						// A parse failure is ignored and the title keeps its layout color.
						track_title.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		if (stopButton == null) stopButton = (ImageButton)findViewById(R.id.stop);
		if (stopButton != null) stopButton.setOnClickListener(this);

		Analytics.init(this);

		if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getSetting(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48487_background_image);
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) frosting.setBackgroundColor(0x7F333333);
		boolean trackInfoPending;
		if (savedInstanceState != null)
		{
			showTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			// Pending when a fetch was running or the info dialog was open; the load below then
			// passes a maximum age of 0 instead of a day.
			trackInfoPending = (trackInfoItem != null || showTrackInfo);
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTrackTitle(statusText);
			}
			startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else
		{
			trackInfoPending = false;
		}
		playWhenLoaded = false;
		if (!Radio48487_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48487_track_types, R.array.Radio48487_track_files);
			if (playlistIsExpandable)
			{
				needRefreshAction = true;
				long cacheTimeoutMillis;
				if (!showTrackInfo && !trackInfoPending)
				{
					cacheTimeoutMillis = 86400000L;
				}
				else
				{
					cacheTimeoutMillis = 0L;
				}
				loadPlaylist(cacheTimeoutMillis);
			}
			else
			{
				Playlist play_list = new PlaylistExpander(this)
					.setKey("Radio48487/radio_playlist_310943_315366_48487")
					.setResources(this, R.array.Radio48487_track_files, R.array.Radio48487_track_titles, R.array.Radio48487_track_descriptions, R.array.Radio48487_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				playlist = play_list;
				refreshList(listView);
			}
		}
		else
		{
			// A restored bundle already holds both flags; only a fresh start has to compute them
			// while the manager works.
			if (savedInstanceState == null)
			{
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Radio48487_track_types, R.array.Radio48487_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			if (Radio48487_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}
		// Volume keys then control the music stream while this activity is in front.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		ServiceHelper.init(this);
		/*
		 * Remember the display rotation at creation.
		 */
		WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) this.displayRotation = display.getRotation();
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int index = listOffset + adapterContextMenuInfo.position;
		Playlist play_list = playlist;
		if (play_list != null && play_list.isValidIndex(index)) {
			AudioItem rit = play_list.getItem(index);
			if (rit != null) {
				menu.setHeaderTitle(rit.getTitle());
				menu.add(6, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhone()) menu.add(1, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(2, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(3, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(4, adapterContextMenuInfo.position, Menu.NONE, R.string.audio_context_menu_share);
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case 3: {
				TrackInfoProgressCancelListener cancelListener = new TrackInfoProgressCancelListener(this);
				dialog = new ProgressDialog(this);
				ProgressDialog progressDialog = (ProgressDialog)dialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(cancelListener);
				break;
			}
			case 2: {
				LayoutInflater inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				TrackInfoDialogOkListener okListener = new TrackInfoDialogOkListener(this);
				TrackInfoDialogCancelListener cancelListener = new TrackInfoDialogCancelListener(this);
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, okListener)
					.setOnCancelListener(cancelListener)
					.create();
				break;
			}
			case 0: {
				dialog = DialogFactory.createDialog(this);
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		if (shareActionEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider.setShareHistoryFileName("share_history.xml");
				shareActionProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.addMenuItems(inflater, menu);
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenActionReady)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audio_service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Radio", "Play", "Radio48487");
		}
		super.onListItemClick(listView, view, position, id);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.stop:
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
			case R.id.refresh:
				saveListState();
				expandPlaylist();
				Analytics.trackEvent("Radio", "Refresh", "Radio48487");
				Analytics.trackEvent("Radio", "Refresh", null);
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
			// The shuffle items leave handled false, so ActionBarHelper and super still see them.
			case R.id.shuffle_mode_on:
				this.changePlaylistMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				this.changePlaylistMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				if (playlist != null)
				{
					this.changeRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					this.changeRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					this.changeRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				break;
		}
		if (handled || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item)) return true;
		return false;
	}
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		saveListState();
		retainingInstance = false;
	}
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showTrackInfo && trackInfoView != null) {
				TextView txv = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (txv != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						txv.setText(trackInfoTitle);
					} else {
						txv.setText(getString(R.string.track_has_no_title));
					}
				}
				View artist_heading = trackInfoView.findViewById(R.id.artist_heading);
				View artist_line = trackInfoView.findViewById(R.id.artist_line);
				TextView artist_text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artist_heading != null) artist_heading.setVisibility(View.VISIBLE);
					if (artist_line != null) artist_line.setVisibility(View.VISIBLE);
					if (artist_text != null) {
						artist_text.setText(trackInfoArtist);
						artist_text.setVisibility(View.VISIBLE);
					}
				} else {
					if (artist_heading != null) artist_heading.setVisibility(View.GONE);
					if (artist_line != null) artist_line.setVisibility(View.GONE);
					if (artist_text != null) artist_text.setVisibility(View.GONE);
				}
				View album_heading = trackInfoView.findViewById(R.id.album_heading);
				View album_line = trackInfoView.findViewById(R.id.album_line);
				TextView album_text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (album_heading != null) album_heading.setVisibility(View.VISIBLE);
					if (album_line != null) album_line.setVisibility(View.VISIBLE);
					if (album_text != null) {
						album_text.setText(trackInfoAlbum);
						album_text.setVisibility(View.VISIBLE);
					}
				} else {
					if (album_heading != null) album_heading.setVisibility(View.GONE);
					if (album_line != null) album_line.setVisibility(View.GONE);
					if (album_text != null) album_text.setVisibility(View.GONE);
				}
				View year_heading = trackInfoView.findViewById(R.id.year_heading);
				View year_line = trackInfoView.findViewById(R.id.year_line);
				TextView year_text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (year_heading != null) year_heading.setVisibility(View.VISIBLE);
					if (year_line != null) year_line.setVisibility(View.VISIBLE);
					if (year_text != null) {
						year_text.setText(trackInfoYear);
						year_text.setVisibility(View.VISIBLE);
					}
				} else {
					if (year_heading != null) year_heading.setVisibility(View.GONE);
					if (year_line != null) year_line.setVisibility(View.GONE);
					if (year_text != null) year_text.setVisibility(View.GONE);
				}
				View shoutcast_heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcast_line = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast_text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.VISIBLE);
					if (shoutcast_line != null) shoutcast_line.setVisibility(View.VISIBLE);
					if (shoutcast_text != null) {
						shoutcast_text.setText(trackInfoShoutcast);
						shoutcast_text.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcast_heading != null) shoutcast_heading.setVisibility(View.GONE);
					if (shoutcast_line != null) shoutcast_line.setVisibility(View.GONE);
					if (shoutcast_text != null) shoutcast_text.setVisibility(View.GONE);
				}
				View description_heading = trackInfoView.findViewById(R.id.description_heading);
				View description_line = trackInfoView.findViewById(R.id.description_line);
				TextView description_text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (description_heading != null) description_heading.setVisibility(View.VISIBLE);
					if (description_line != null) description_line.setVisibility(View.VISIBLE);
					if (description_text != null) {
						description_text.setText(trackInfoDescription);
						description_text.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollview != null) {
							scrollview.post(new TrackInfoScrollPosition(this, scrollview));
						}
					}
				} else {
					if (description_heading != null) description_heading.setVisibility(View.GONE);
					if (description_line != null) description_line.setVisibility(View.GONE);
					if (description_text != null) description_text.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// For dialog 3, live streams use RemoteFetchTask, assets use MetadataLoadTask on an
			// opened descriptor, and other URIs use LocalFetchTask. trackInfoTask is kept so
			// onDestroy can cancel it.
			AudioItem rit = trackInfoItem;
			if (rit != null)
			{
				if (rit.getType().isLiveStream())
				{
					trackInfoItem = rit;
					RemoteTrackInfoCallback remoteCallback = new RemoteTrackInfoCallback(this, rit);
					RemoteFetchTask streamTask = new RemoteFetchTask(remoteCallback);
					trackInfoTask = streamTask;
					streamTask.execute(new String[] { rit.getUri() });
				}
				else
				{
					trackInfoItem = rit;
					TrackInfoResultCallback trackInfoResultCallback = new TrackInfoResultCallback(this, rit);
					if (rit.isAsset())
					{
						MetadataLoadTask ait = new MetadataLoadTask(trackInfoResultCallback);
						trackInfoTask = ait;
						try
						{
							String fileName = rit.getUri();
							String folderName = (playlist != null ? playlist.getFolder() : null);
							// For example, folder "audio" and URI "a.mp3" give "audio/a.mp3"; a
							// null or empty folder leaves the URI alone.
							String assetPath = (folderName != null && !"".equals(folderName)) ? folderName + "/" + fileName : fileName;
							ait.execute(new AssetFileDescriptor[] { this.getAssets().openFd(assetPath) });
						}
						catch (IOException e)
						{
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							// The failure runnable is posted rather than run, so it executes after
							// onPrepareDialog returns.
							if (this.handler != null)
							{
								this.handler.post(new TrackInfoFailureRunnable(this, rit));
							}
						}
					}
					else
					{
						LocalFetchTask remoteInfoTask = new LocalFetchTask(trackInfoResultCallback);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(new String[] { rit.getUri() });
					}
				}
			}
			else
			{
				if (handler != null)
				{
					handler.post(new NullItemErrorRunnable(this));
				}

				Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			DialogFactory.prepareDialog(dialog);
		}
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable)
		{
			ActivityTracker.onRestart();
			PlaylistStatus req = Radio48487_PlaylistManager.getStatus(this);
			if (req == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (req == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);
		if (trackInfoItem != null) state.putParcelable("GettingTrackInfo", trackInfoItem);
		state.putBoolean("ShowingTrackInfo", showTrackInfo);
		if (showTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackInfoTitle);
		state.putString("TrackInfoAlbum", trackInfoAlbum);
		state.putString("TrackInfoArtist", trackInfoArtist);
		state.putString("TrackInfoYear", trackInfoYear);
		state.putString("TrackInfoShoutcast", trackInfoShoutcast);
		state.putString("TrackInfoDescription", trackInfoDescription);
		state.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		state.putString("StatusText", statusText);
	}
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
			bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Radio48487_AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Radio48487_SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48487.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Radio48487_PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updatePlaybackUi();
		Analytics.startSession(this, "Radio");
	}
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Radio48487_PlaylistManager.isSavingOrExpanding(this))
		{
			savePlaylist();
		}
		if (cacheSyncTask != null)
		{
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound || serviceBinding)
		{
			unbindService(audioConnection);
			unbindService(cacheConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
