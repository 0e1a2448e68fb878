/*
 * Shows a radio playlist as a list and lets the user play tracks through a bound AudioService,
 * with a bound AudioCacheService alongside it. Both services are bound in onStart and unbound in
 * onStop. The playlist is built straight from resource arrays, unless Playlist.isExpandable says
 * otherwise; in that case Radio48496_PlaylistManager loads, expands and saves it as a JSON file,
 * and reports back through broadcasts. Broadcasts from the audio service and the playlist manager
 * arrive at the receiver classes, which call back into this activity through its package-private
 * fields and the static helpers near the end. List clicks, context menu groups and the control
 * buttons all end in intents started against the audio, cache or ringtone services.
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

/**
 * Registered as the click listener for the play, pause and stop buttons found in onCreate, so all
 * three arrive in onClick together with the prev, next, shuffle and repeat ids.
 */
public class Radio48496 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean ready = true;
	
	// Default Theme
	private static com.mivorio.dev315366.app310943.ThemeHelper bannerHelper
		= new com.mivorio.dev315366.app310943.ThemeHelper();
	/**
	 * -1 means the theme has not been resolved yet. onCreate fills it from ActionBarHelper only
	 * while it is still -1. onStart and the share fallback text reuse the resolved value.
	 */
	int themeId = -1;

	// Default audio player
	private PlayerType playerType = PlayerType.STREAM;

	// Toasts
	private Toast statusToast = null;

	// Shown status
	String statusText;

	// Audio playlist
	Playlist playlist;

	// Audio service
	AudioService audioService;
	/**
	 * onStart binds only while both serviceBound and serviceBinding are false. onStop unbinds both
	 * connections when either is true and then clears both. playTrack binds again while
	 * serviceBound is false, and calls updateNowPlaying directly only once it is true.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Each receiver is created and registered in onStart only while its field is null. onStop
	 * unregisters it and nulls the field, so a receiver is registered at most once between a start
	 * and a stop.
	 */
	private Radio48496_AudioServiceReceiver audioReceiver;
	private Radio48496_SetRingtoneReceiver ringtoneReceiver;
	private Radio48496_PlaylistManagerReceiver playlistReceiver;
	/**
	 * Inflated when dialog 2 is first created. Until then it stays null, and both onPrepareDialog
	 * and onSaveInstanceState skip their track info work.
	 */
	private View trackInfoView;
	/**
	 * Chooses between the playlist manager path and the plain resource playlist. It is saved as
	 * PlaylistIsExpandable and also gates the save in onStop and the reload in onRestart.
	 */
	private boolean playlistExpandable;

	// Audio cache service
	AudioCacheService cacheService;
	boolean cacheReady;
	
	// Now playing
	private TextView trackTitleView;
	/**
	 * onStop nulls this field and resetSeekBar looks it up again. While it is null,
	 * POSITION_CHANGED broadcasts update only the time text.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setCurrentTimeText. It is also the view that posts progressUpdater, and
	 * stopBlinking makes it visible again.
	 */
	TextView currentTimeView;
	
	// Play, pause and stop buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	
	// Track info dialog
	TrackInfoLoader trackInfoTask;
	/**
	 * The item whose details are being fetched for the info dialog. It is saved under
	 * GettingTrackInfo, and a restored non-null value makes onCreate treat the info flow as still
	 * open.
	 */
	AudioItem trackInfoItem;
	/**
	 * Field values for the track info dialog, saved and restored with the instance state. In
	 * onPrepareDialog a null or empty value hides that field's heading, divider and text views.
	 */
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	/**
	 * True while the info dialog is meant to be on screen. The dialog's OK and cancel listeners
	 * reset it, and onPrepareDialog fills the dialog only while it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Vertical scroll of the info dialog's scroll view. It is captured in onSaveInstanceState only
	 * while the dialog is showing, applied by the posted scroll runnable, and zeroed by
	 * resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	/**
	 * The ringtone, notification and alarm entries are added to the context menu only when their
	 * flag is true. onContextItemSelected checks the same flags again before acting.
	 */
	private boolean allowRingtone = false;
	private boolean allowNotification = false;
	private boolean allowAlarm = false;
	private boolean allowShare = true;
	/**
	 * While false, onCreateOptionsMenu removes the share item instead of attaching a
	 * ShareActionProvider.
	 */
	private boolean showShareAction = false;
	/**
	 * needRefreshAction keeps the refresh item in the options menu. refreshPending records a
	 * progress request made before that menu item existed, so onCreateOptionsMenu can show the
	 * progress once the item is built.
	 */
	private boolean needRefreshAction;
	private boolean refreshPending;
	private MenuItem refreshMenuItem;
	/**
	 * Set in onRestoreInstanceState and consumed once in onResume, then cleared.
	 */
	private Parcelable savedListState;

	// List position for filtered list
	private int listOffset;

	// Is the configuration changing, perhaps due to screen rotation?
	private boolean configChanging;

	// Handler for running on UI thread
	private final Handler mainHandler = new Handler();

	// Display rotation
	private int displayRotation = -1;
	
	boolean blinkVisible = false;
	
	// Playlist cache task
	private Radio48496_CacheSyncTask playlistTask;
	
	// Pending playlist sync
	boolean pendingPlaylistSync;
	
	// Cache storing task
	CacheStore loadingTask;

	/**
	 * Activity is opening
	 * @param savedInstanceState Saved state to use for restoration, or null if none
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(com.mivorio.dev315366.app310943.R.layout.audio_list);
		
		// Inflate music controls
		View v;
		// When the layout holds this stub, it is replaced by the radio controls layout. Without it
		// nothing is inflated, and the button lookups below return whatever the main layout holds,
		// possibly null.
		ViewStub stub = (ViewStub) findViewById(com.mivorio.dev315366.app310943.R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(com.mivorio.dev315366.app310943.R.layout.radio_controls);
			// With View.NO_ID the inflated controls keep the ids from their own layout, which
			// the findViewById calls below rely on.
			stub.setInflatedId(View.NO_ID);
			v = stub.inflate();
			if (v == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView text = (TextView) v.findViewById(com.mivorio.dev315366.app310943.R.id.track_title);
				if (text != null)
				{
					try
					{
						// If the title color cannot be parsed, the IllegalArgumentException is
						// swallowed and the title keeps the color from its layout.
						text.setTextColor(com.mivorio.dev315366.app310943.ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
						// Ignore
					}
				}

			}
		}
		
		// Setup play, pause and stop buttons
		if (playButton == null)
		{
			// Each button is looked up only while its field is null and then gets this activity as
			// its click listener. A button missing from the layout is simply skipped.
			playButton = (ImageButton) findViewById(com.mivorio.dev315366.app310943.R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app310943.R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null)
		{
			stopButton = (ImageButton) findViewById(com.mivorio.dev315366.app310943.R.id.stop);
		}
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}

		// Setup analytics
		com.mivorio.dev315366.app310943.Analytics.init(this);

		// Banner
		if (themeId == -1)
		{
			// The theme is resolved once per instance and then applied to the action bar below,
			// together with the list banner setting from the shared ThemeHelper.
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, bannerHelper.getSetting(this, "list"));

			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		// Context menus
		ListView listView = getListView();
		// Registering the list makes a long press call onCreateContextMenu with the pressed row's
		// position.
		registerForContextMenu(listView);
		
		// Background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			// onDestroy clears both drawables of this view and drops the reference again.
			ImageLoader.loadResourceBitmap(backgroundImage, getResources(), R.drawable.radio48496_background_image);
		}

		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null)
		{
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Is track info dialog showing?
		boolean showTrackInfo = false;

		// Restore the saved state
		if (savedInstanceState != null)
		{
			// showTrackInfo becomes true when the dialog was showing or a fetch was still pending
			// (trackInfoItem was saved). That makes the playlist load below pass a maximum age of
			// 0.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			showTrackInfo = showingTrackInfo;
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null)
			{
				showTrackInfo = true;
			}
			infoTitle = savedInstanceState.getString("TrackInfoTitle");
			infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			infoArtist = savedInstanceState.getString("TrackInfoArtist");
			infoYear = savedInstanceState.getString("TrackInfoYear");
			infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			infoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				// Putting the saved status text back into the title view also stores it in
				// statusText again.
				setTrackTitle(statusText);
			}
			// A progress indicator requested before the menu existed stays pending across
			// recreation, and onCreateOptionsMenu shows it.
			refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Pending syncs
		pendingPlaylistSync = false;

		// Load the playlist
		if (!com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.isLoadingOrExpanding(this))
		{
			// This decision is made only while the manager is idle. A busy manager is left to
			// finish, and its broadcast delivers the playlist later.
			playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app310943.R.array.Radio48496_track_types, com.mivorio.dev315366.app310943.R.array.Radio48496_track_files);
			if (playlistExpandable)
			{
				// Load expandable playlist
				needRefreshAction = true;
				// Normally a saved playlist up to 86400000 ms (24 hours) old is requested. While
				// the track info flow is being restored, a maximum age of 0 is passed instead.
				long maxAge = !showingTrackInfo && !showTrackInfo ? 86400000L : 0L;
				loadPlaylist(maxAge);
			}
			else
			{
				// Load resources playlist
				playlist = new com.mivorio.dev315366.app310943.PlaylistExpander(this)
					.setKey("Radio48496/radio_playlist_310943_315366_48496")
					.setResources(this,
						com.mivorio.dev315366.app310943.R.array.Radio48496_track_files,
						com.mivorio.dev315366.app310943.R.array.Radio48496_track_titles,
						com.mivorio.dev315366.app310943.R.array.Radio48496_track_descriptions,
						com.mivorio.dev315366.app310943.R.array.Radio48496_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner(getClass().getName())
					.build();
				// The resource playlist exists at once, so the adapter is created here. An
				// expandable playlist reaches the list only when PLAYLIST_LOADED or
				// PLAYLIST_EXPANDED arrives.
				refreshList(listView);
			}
		}
		else
		{
			// The manager is already loading or expanding. On a fresh start the expandable flags
			// are computed here; after recreation the restored flags are kept.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, com.mivorio.dev315366.app310943.R.array.Radio48496_track_types, com.mivorio.dev315366.app310943.R.array.Radio48496_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.isExpanding(this))
			{
				// The menu is not built yet at this point, so this normally only sets
				// refreshPending for onCreateOptionsMenu to act on.
				showRefreshIndicator();
			}
		}

		// Use music stream
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Configure and start monitoring services
		com.mivorio.dev315366.app310943.ActivityTracker.onCreate(this);
		com.mivorio.dev315366.app310943.ServiceHelper.init(this);
		
		// Display rotation
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Items carry the action as their group (6 track info, 1 ringtone, 2 notification, 3 alarm, 4
	 * share) and the unshifted list position as their id. onContextItemSelected reads both back.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Call base class
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// Get position
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Adding listOffset turns a row position into a playlist index. An invalid index or a
		// missing playlist adds no items at all.
		int position = info.position + listOffset;

		// Get current audio item
		if ((playlist != null) && playlist.isValidIndex(position))
		{
			// A null item still gets the sound and share entries under a generic header, but no
			// track info entry.
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				// Use song title as title of menu
				menu.setHeaderTitle(item.getTitle());
				
				// Add track info
				menu.add(6, info.position, Menu.NONE, com.mivorio.dev315366.app310943.R.string.audio_context_menu_track_info);
			}
			else
			{
				// No track, get generic title
				menu.setHeaderTitle(com.mivorio.dev315366.app310943.R.string.audio_context_menu_title);
			}
			
			// Add ringtone
			if (allowRingtone && hasTelephony())
			{
				// Ringtone needs both the flag and a phone radio. Notification and alarm sounds
				// need only their flag.
				menu.add(1, info.position, Menu.NONE, com.mivorio.dev315366.app310943.R.string.audio_context_menu_ringtone);
			}
			
			// Add notification sound
			if (allowNotification)
			{
				menu.add(2, info.position, Menu.NONE, com.mivorio.dev315366.app310943.R.string.audio_context_menu_notification_sound);
			}
			
			// Add alarm sound
			if (allowAlarm)
			{
				menu.add(3, info.position, Menu.NONE, com.mivorio.dev315366.app310943.R.string.audio_context_menu_alarm_sound);
			}
	
			// Add share
			if (allowShare)
			{
				menu.add(4, info.position, Menu.NONE, com.mivorio.dev315366.app310943.R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// Every item added by onCreateContextMenu has a list position as its id. Items with id -1
		// go straight to the base class.
		int itemId = item.getItemId();
		// Example: row 2 with listOffset 0 gives playlist index 2. The group id then selects the
		// action below.
		if (itemId != -1)
		{
			// Get correct position
			int position = listOffset + itemId;

			// Determine selection by menu group
			switch (item.getGroupId())
			{
				// The allow flags are checked again here, so a disabled action does nothing even
				// when its item is selected.
				case 1:
					// Ringtone
					if (allowRingtone) setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					break;
	
				case 2:
					// Notification sound
					if (allowNotification) setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					break;
	
				case 3:
					// Alarm sound
					if (allowAlarm) setAsRingtone(position, RingtoneManager.TYPE_ALARM);
					break;
					
				case 4:
					// Share
					if (allowShare)
					{
						Intent intent = null;
						if (playlist != null)
						{
							// Get audio item at specified position
							AudioItem selectedItem = playlist.getItem(position);
							if (selectedItem != null)
							{
								// Get the description of the item
								String s = describeItem(selectedItem);
					
								// describeItem returns an empty string only for an item with
								// neither title nor URI. The text then falls back to listening_to
								// with the app title.
								if (s.length() == 0)
								{
									// Use the application title
									String title = ActionBarHelper.getAppTitle(this, themeId);
									s = getString(com.mivorio.dev315366.app310943.R.string.listening_to, title);
								}
		
								// Create intent for listening to
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, s);
							}
							else
							{
								// Show error
								Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							// Show error
							Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						
						// Start activity
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					break;
			
				case 6:
					// Track info
					if (playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(position);
						if (selectedItem != null)
						{
							selectedItem.getType().isLiveStream();
							// The item is stored first, because showDialog(3) leads to
							// onPrepareDialog, which starts the fetch for trackInfoItem.
							trackInfoItem = selectedItem;
							showDialog(3);
						}
					}
					break;

				// Both groups download the track, and group 11 also asks the cache service to
				// start playing it. Only cacheable items that are not live streams are downloaded.
				case 11:
				case 12:
					{
						// Cache the track (group 11 also plays it)
						boolean autoplay = (item.getGroupId() == 11);
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(position);
							if ((audioItem != null) && (audioItem.isCacheable()) && !audioItem.getType().isLiveStream())
							{
								// The bound cache service is used directly when connected.
								// Otherwise AudioCacheService is started with a DOWNLOAD intent
								// carrying the URI and the autoplay flag.
								if (cacheService != null)
								{
									// Let the cache service download the URI
									cacheService.download(audioItem.getUri(), false, autoplay);
								}
								else
								{
									// Start the service to cache the URI
									Intent i = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD", null, getApplicationContext(), com.mivorio.dev315366.app310943.AudioCacheService.class);
									i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
									i.putExtra("com.mivorio.dev315366.app310943.extra.AUTOPLAY", autoplay);
									startService(i);
								}
								
								// Analytics
								if (autoplay)
								{
									com.mivorio.dev315366.app310943.Analytics.trackEvent("Radio", "Play", "Radio48496");
								}
							}
						}
					}
					break;
				
				case 13:
					// Cancel caching
					if ((playlist != null) && (cacheService != null))
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							// Cancel the download if in progress
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
					
				// Playing goes through playTrack like a list click and is counted as a Play event.
				case 14:
				case 15:
					playTrack(position);
					com.mivorio.dev315366.app310943.Analytics.trackEvent("Radio", "Play", "Radio48496");
					break;
					
				case 16:
					// Pause playback
					if ((audioService != null) && (playlist != null))
					{
						// Pausing and stopping act only when the service holds this playlist and
						// the selected row is its current track. Otherwise the selection is
						// ignored.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							// The service's playlist is refreshed and autoplay is cancelled before
							// the pause intent is started.
							audioService.refreshPlaylist();
			
							// Cancel autoplay
							audioService.setAutoPlay(false);
				
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
					
				case 17:
					// Stop playback
					if ((audioService != null) && (playlist != null))
					{
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							audioService.refreshPlaylist();
			
							// Cancel autoplay
							audioService.setAutoPlay(false);
				
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				
				case 18:
					// Clear resume point
					if ((audioService != null) && (playlist != null))
					{
						// Determine if clearing resume point for current track
						boolean isCurrentTrack = false;
						// The service position is reset only for the current track of this
						// playlist. The cached resume point under the item key is set to 0
						// whenever the cache service is bound, and either change redraws the list.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
						{
							isCurrentTrack = true;
							
							audioService.refreshPlaylist();
						
							// Cancel autoplay
							audioService.setAutoPlay(false);
						
							// Clear the current track resume point
							audioService.resetPosition();
						}
						
						// Determine if updated
						boolean updated = isCurrentTrack;
						
						// Reset the resume point in the cache
						if (cacheService != null)
						{
							String uri = playlist.getItemKey(position);
							cacheService.putInt(uri, 0);
							updated = true;
						}

						if (updated)
						{
							// Update UI if needed
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null)
							{
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				
				case 19:
					// Delete cached track
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null)
						{
							if (cacheService != null)
							{
								// With the cache service bound the item is deleted directly;
								// otherwise AudioCacheService is started with a DELETE intent for
								// the URI.
								cacheService.deleteItem(audioItem.getUri());
							}
							else
							{
								// Delete the item from the cache
								Intent i = new Intent("com.mivorio.dev315366.app310943.AudioCache.action.DELETE", null, getApplicationContext(), com.mivorio.dev315366.app310943.AudioCacheService.class);
								i.putExtra("com.mivorio.dev315366.app310943.extra.FROM_URI", audioItem.getUri());
								startService(i);
							}
						}
					}
					break;
				
				default:
					// Groups not handled above go to the base class.
					return super.onContextItemSelected(item);
			}
			
			// Any handled group reports true, even when one of its guards skipped the action.
			return true;
		}
		
		// Call base class
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		// Stop tracking
		com.mivorio.dev315366.app310943.ActivityTracker.onDestroy(this);

		// Call base class
		super.onDestroy();

		// Cancel track info task
		if (trackInfoTask != null)
		{
			// The running metadata fetch is cancelled with interruption allowed, and the field is
			// cleared.
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// The pending item and the service reference are dropped along with the task.
		this.trackInfoItem = null;

		// Detach from audio service
		this.audioService = null;
		
		// Cleanup background image
		if (backgroundImage != null)
		{
			// Both the image and the background drawable are removed from the view before the
			// field is dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Dialog ids: 2 is the track info dialog, 3 the indeterminate progress while info is fetched,
	 * and 0 comes from DialogFactory. Activity.showDialog creates each id once and reuses it,
	 * calling onPrepareDialog before every show.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		ProgressDialog progress;
		switch (id)
		{
		case 2:
			{
				// Track info
				LayoutInflater factory = LayoutInflater.from(this);
				// Kept in a field so onPrepareDialog and onSaveInstanceState can find its child
				// views later.
				trackInfoView = factory.inflate(com.mivorio.dev315366.app310943.R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
					.setTitle(com.mivorio.dev315366.app310943.R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
			}
			break;

		case 3:
			// Getting track info
			progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(com.mivorio.dev315366.app310943.R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog is handled by Radio48496_ProgressCancelListener.
			progress.setOnCancelListener(new Radio48496_ProgressCancelListener(this));
			break;
			
		case 0:
			dialog = com.mivorio.dev315366.app310943.DialogFactory.createDialog(this);
			break;
			
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Dialog 2 is filled from the info fields, dialog 3 starts a fetch each time it is shown, and
	 * dialog 0 is prepared by DialogFactory.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// If the dialog is not marked as showing, or its view was never inflated, the dialog
			// keeps whatever it showed before.
			if (showingTrackInfo && (trackInfoView != null))
			{
				TextView titleTextView;
				View headingView;
				View lineView;
				TextView textView;
				titleTextView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.title_text);
				if (titleTextView != null)
				{
					// A null or empty title still shows a row, using track_has_no_title; the other
					// fields are hidden instead.
					if ((infoTitle != null) && (infoTitle.length() > 0))
					{
						titleTextView.setText(infoTitle);
					}
					else
					{
						titleTextView.setText(getString(com.mivorio.dev315366.app310943.R.string.track_has_no_title));
					}
				}

				// Artist, album, year, shoutcast and description follow the same rule. A non-empty
				// value shows its heading, divider and text; a null or empty value hides all
				// three.
				headingView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.artist_heading);
				lineView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.artist_text);
				if ((infoArtist != null) && (infoArtist.length() > 0))
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.album_heading);
				lineView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.album_text);
				if ((infoAlbum != null) && (infoAlbum.length() > 0))
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.year_heading);
				lineView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.year_text);
				if ((infoYear != null) && (infoYear.length() > 0))
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.shoutcast_text);
				if ((infoShoutcast != null) && (infoShoutcast.length() > 0))
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}

				headingView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.description_heading);
				lineView = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.description_text);
				if ((infoDescription != null) && (infoDescription.length() > 0))
				{
					if (headingView != null) headingView.setVisibility(View.VISIBLE);
					if (lineView != null) lineView.setVisibility(View.VISIBLE);
					if (textView != null)
					{
						textView.setText(infoDescription);
						textView.setVisibility(View.VISIBLE);

						// Restore scroll position
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.scrollview);
						if (scrollView != null)
						{
							// The scroll is posted to the scroll view, so it runs on a later pass
							// of the UI thread, after the description text has been set.
							Radio48496_DescriptionScrollRunnable runnable = new Radio48496_DescriptionScrollRunnable(this, scrollView);
							scrollView.post(runnable);
						}
					}
				}
				else
				{
					if (headingView != null) headingView.setVisibility(View.GONE);
					if (lineView != null) lineView.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			// Ensure we have an audio item
			AudioItem item = this.trackInfoItem;
			// A null item, possible after recreation, posts an error via NoItemPoster and logs an
			// analytics error event instead of fetching.
			if (item != null)
			{
				// Fetch the track info
				if (item.getType().isLiveStream())
				{
					// Live streams get their metadata from the stream URI through RemoteFetchTask.
					this.trackInfoItem = item;

					// Get additional audio metadata from the stream
					RemoteInfoCallback callback = new RemoteInfoCallback(this, item);
					RemoteFetchTask remoteTask = new RemoteFetchTask(callback);
					trackInfoTask = remoteTask;
					remoteTask.execute(item.getUri());
				}
				else
				{
					// Store reference to item to fetch
					this.trackInfoItem = item;

					// Get additional audio metadata
					Radio48496_TrackInfoCallback callback = new Radio48496_TrackInfoCallback(this, item);
					// Assets are opened with AssetManager.openFd. Other items are read from their
					// URI by LocalFetchTask.
					if (item.isAsset())
					{
						// Get metadata from the asset
						MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
						trackInfoTask = metadataTask;
						try
						{
							String filename = item.getUri();
							
							// Add folder if specified
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed. For example folder music
							// and URI a.mp3 open music/a.mp3.
							if ((assetFolder != null) && !"".equals(assetFolder))
							{
								filename = assetFolder + "/" + filename;
							}
							
							metadataTask.execute(getAssets().openFd(filename));
						}
						catch (IOException e)
						{
							// If the asset cannot be opened, the task and item are cleared and the
							// error toast is posted to the main handler rather than shown here.
							e.printStackTrace();
							trackInfoTask = null;
							this.trackInfoItem = null;

							// Show error
							if (mainHandler != null)
							{
								mainHandler.post(new TrackInfoErrorPoster(this, item));
							}
						}
					}
					else
					{
						// Get metadata from file
						LocalFetchTask localTask = new LocalFetchTask(callback);
						trackInfoTask = localTask;
						localTask.execute(item.getUri());
					}
				}
			}
			else
			{
				if (mainHandler != null)
				{
					mainHandler.post(new NoItemPoster(this));
				}
				com.mivorio.dev315366.app310943.Analytics.trackEvent("Radio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			// The prepare step for dialog 0 is handled entirely by DialogFactory.
			DialogFactory.prepareDialog(dialog);
		}
	}
	
	/**
	 * The share and refresh items are kept or removed from the inflated menu depending on
	 * showShareAction and needRefreshAction.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.mivorio.dev315366.app310943.R.menu.radio_list_options_menu, menu);
		
		// Update the share action
		if (showShareAction)
		{
			MenuItem shareItem = menu.findItem(com.mivorio.dev315366.app310943.R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider actionProvider =
				  (ShareActionProvider) shareItem.getActionProvider();
				// The share history file name is set before the intent, and the intent is built
				// from what is playing when the menu is created.
				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(createShareIntent());
			}
		}
		else
		{
			menu.removeItem(com.mivorio.dev315366.app310943.R.id.share);
		}

		ActionBarHelper.addMenuItems(inflater, menu);
		
		// Get refresh action
		if (needRefreshAction)
		{
			// Holding the refresh item allows showRefreshIndicator to swap in a progress view. A
			// request that came before the menu existed is carried out here.
			refreshMenuItem = menu.findItem(com.mivorio.dev315366.app310943.R.id.refresh);
			if (refreshPending)
			{
				showRefreshIndicator();
			}
		}
		else
		{
			// Without a refresh action the field is cleared, so later show and hide calls only
			// change refreshPending.
			refreshMenuItem = null;
			menu.removeItem(com.mivorio.dev315366.app310943.R.id.refresh);
		}
        return super.onCreateOptionsMenu(menu);
    }

	/**
	 * Shuffle items change the mode but report unhandled, so ActionBarHelper and the base class
	 * still see them. Repeat items count as handled only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		switch (item.getItemId())
		{
			case com.mivorio.dev315366.app310943.R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;

			case com.mivorio.dev315366.app310943.R.id.refresh:
				// The list position and playback state are saved before the playlist is rebuilt,
				// and refreshList scrolls back to them.
				savePlaybackState();
				expandPlaylist();
				com.mivorio.dev315366.app310943.Analytics.trackEvent("Radio", "Refresh", "Radio48496");
				com.mivorio.dev315366.app310943.Analytics.trackEvent("Radio", "Refresh", null);
				handled = true;
				break;

			case com.mivorio.dev315366.app310943.R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;

			case com.mivorio.dev315366.app310943.R.id.shuffle_mode_on:
				setPlaylistMode(PlaylistMode.SHUFFLE, null);
				handled = false;
				break;

			case com.mivorio.dev315366.app310943.R.id.shuffle_mode_off:
				setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
				handled = false;
				break;

			case com.mivorio.dev315366.app310943.R.id.repeat_mode_off:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;

			case com.mivorio.dev315366.app310943.R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;

			case com.mivorio.dev315366.app310943.R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;

			case com.mivorio.dev315366.app310943.R.id.goto_current_track:
				// This always shows no_current_track and never scrolls the list.
				Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;

			default:
				handled = false;
				break;
		}
		// Items not handled here go first to ActionBarHelper, then to the base class.
		return handled || ActionBarHelper.onMenuItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onPause()
	{
		com.mivorio.dev315366.app310943.ActivityTracker.onPause(this);
		super.onPause();
		// The list position and player state are written to preferences on every pause.
		// configChanging is reset after them.
		savePlaybackState();
		configChanging = false;
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// Convert filtered playlist index
		int trackIndex = listOffset + position;
		
		// Play the selected audio item
		if (trackIndex >= 0)
		{
			// The row position plus listOffset is played directly. A negative index is ignored.
			playTrack(trackIndex);
			com.mivorio.dev315366.app310943.Analytics.trackEvent("Radio", "Play", "Radio48496");
		}
		
		// Call the base class
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only an expandable playlist is restored on restart. A stored status of EXPANDED expands
		// again, SAVED reloads with a 24 hour maximum age, and any other status does nothing.
		if (playlistExpandable)
		{
			com.mivorio.dev315366.app310943.ActivityTracker.onRestart();

			// Continue where the playlist manager left off
			PlaylistStatus status = com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.getStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore scroll, etc. during onResume()
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Restore list state, if specified
		if (savedListState != null)
		{
			// Applied once and then cleared, so a later resume does not jump back to an old scroll
			// position.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		com.mivorio.dev315366.app310943.ActivityTracker.onResume(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Set when the instance is being retained across a configuration change; onPause sets it
		// back to false.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		// Store list state
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		// GettingTrackInfo is written only while an item is pending, and its presence on restore
		// reopens the info flow.
		if (trackInfoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is captured only while it shows. Otherwise the previously
		// saved value is not written.
		if (showingTrackInfo && (trackInfoView != null))
		{
			View v = trackInfoView.findViewById(com.mivorio.dev315366.app310943.R.id.scrollview);
			if (v != null)
			{
				trackInfoScrollY = v.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", infoTitle);
		outState.putString("TrackInfoAlbum", infoAlbum);
		outState.putString("TrackInfoArtist", infoArtist);
		outState.putString("TrackInfoYear", infoYear);
		outState.putString("TrackInfoShoutcast", infoShoutcast);
		outState.putString("TrackInfoDescription", infoDescription);
		// These keys must match the reads in onCreate, or the refresh state and playlist source
		// are lost on recreation.
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Each start re-applies the theme, reads the player type from preferences, binds the services
	 * if needed, registers the three receivers and refreshes the now-playing views.
	 */
	@Override
	protected void onStart()
	{		
		// Call base class
		super.onStart();

		// Remember when the activity was started
		com.mivorio.dev315366.app310943.ActivityTracker.onStart(this);

		// Make sure the banner has the correct theme
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// Determine which player type is specified by preferences
		playerType = com.mivorio.dev315366.app310943.PodcastPreferences.getPlayerType(this);

		// Determine if the service is already started
		if (!serviceBound && !serviceBinding)
		{
			// The flag is set before binding, so another onStart before the connection arrives
			// does not bind again.
			serviceBinding = true;

			// Get an intent to start the audio service and set the player type for the intent
			Intent svc = new Intent("com.mivorio.dev315366.app310943.audio.action.START", null, this, com.mivorio.dev315366.app310943.AudioService.class);
			svc.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);

			// Start service
			bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
			// Both services are bound with BIND_AUTO_CREATE, which creates them if they are not
			// running. onStop unbinds both together.
			bindService(new Intent(this, com.mivorio.dev315366.app310943.AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Configure broadcast receivers
		if (audioReceiver == null)
		{
			// The audio receiver gets state, now-playing text, position, track change and error
			// broadcasts in the default category.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev315366.app310943.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio48496_AudioServiceReceiver(this);
			if (audioReceiver != null)
			{
				// Start receiving broadcasts
				this.registerReceiver(audioReceiver, filter);
			}
		}
		if (ringtoneReceiver == null)
		{
			// The ringtone receiver gets the service's success and error actions.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.mivorio.dev315366.app310943.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio48496_SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
			{
				// Start receiving broadcasts
				this.registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null)
		{
			// The playlist receiver gets loaded, not loaded, saved, expanded and error broadcasts
			// from the playlist manager.
			IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio48496_PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
			{
				// Start receiving broadcasts
				this.registerReceiver(playlistReceiver, filter);
			}
		}

		// Refresh the view
		updateNowPlaying();

		// Analytics
		com.mivorio.dev315366.app310943.Analytics.startSession(this, "Radio");
	}

	/**
	 * An expandable playlist is saved unless the manager is already saving or expanding. After
	 * that the sync task is cancelled, the services are unbound and the receivers unregistered.
	 */
	@Override
	protected void onStop()
	{
		// Call base class
		super.onStop();

		// Save loaded or expanded playlist
		if (playlistExpandable && !com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.isSavingOrExpanding(this))
		{
			// Save playlist
			savePlaylist();
		}
		
		// Cancel playlist sync
		if (playlistTask != null)
		{
			// The pending cache sync task is cancelled with interruption allowed.
			playlistTask.cancel(true);
			playlistTask = null;
		}

		// Detach from audio service
		if (serviceBound || serviceBinding)
		{
			// Both connections are unbound together, because onStart bound them together.
			this.unbindService(audioServiceConnection);
			this.unbindService(cacheServiceConnection);
			this.serviceBound = false;
			this.serviceBinding = false;
		}

		// Cancel receivers
		if (audioReceiver != null)
		{
			this.unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			this.unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			this.unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Clearing the cached views makes setTrackTitle and resetSeekBar look them up again after
		// the next start. updateNowPlaying rewrites the title only while the title view is null.
		this.trackTitleView = null;
		this.seekBar = null;
		
		// Clearing the indicator also drops refreshPending, so a progress request does not survive
		// the stop.
		hideRefreshIndicator();
		
		// Stop tracking activities
		com.mivorio.dev315366.app310943.ActivityTracker.onStop(this);

		// Analytics
		com.mivorio.dev315366.app310943.Analytics.endSession(this);
	}

	/**
	 * Nothing changes unless the service is playing this activity's playlist. The title is written
	 * only while trackTitleView is null, which playTrack and onStop arrange.
	 */
	final void updateNowPlaying()
	{
		AudioService service = this.audioService;
		if ((service != null) && isServiceOnPlaylist())
		{
			if (service.hasCurrentTrack())
			{
				// Get current song and track
				if (trackTitleView == null) setTrackTitle(service.getNowPlayingText());
				
				// Set the seek text
				int position = service.getPosition();
				// A position of -1 shows 0:00. Any other position is formatted by DurationFormat.
				if (position != -1)
				{
					setCurrentTimeText(com.mivorio.dev315366.app310943.DurationFormat.formatDuration(position));
				}
				else
				{
					setCurrentTimeText("0:00");
				}
				
				// Update the progress indicator if playing
				if (service.isPlaying() && (currentTimeView != null))
				{
					// While playing, progressUpdater is scheduled one second later on the time
					// view. Nothing is scheduled when that view is missing.
					currentTimeView.postDelayed(progressUpdater, 1000L);
				}
			}
			else
			{
				// Clear seek text
				setCurrentTimeText("0:00");
			}

			// Update the play and pause button
			updatePlayPauseButtons(service.isPlaying());
		}
	}

	/**
	 * Ask the playlist manager to load the saved playlist
	 * @param maxAge Maximum age of the saved playlist in milliseconds
	 */
	private void loadPlaylist(long maxAge)
	{
		// Asks the manager to load the saved JSON playlist no older than maxAge. The answer
		// arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.LOAD", null, this, com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48496_playlist.json");
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Refresh the list
	 * @param listView List to update
	 */
	private void refreshList(ListView listView)
	{
		// With a null list view nothing happens at all, including the pending sync below.
		if (listView != null)
		{
			// Create the list adapter
			if (getListAdapter() == null)
			{
				// The adapter is created once, and later calls only swap in the current playlist.
				setListAdapter(new com.mivorio.dev315366.app310943.PlaylistAdapter(this, playlist, com.mivorio.dev315366.app310943.R.layout.audio_list_row_radio48496));
			}
			else
			{
				com.mivorio.dev315366.app310943.PlaylistAdapter adapter = (com.mivorio.dev315366.app310943.PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}
			
			// Show last position
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null)
			{
				// Load preferences
				int index = prefs.getInt("listIndex", 0);
				// Scrolls back to the row and pixel offset written by savePlaybackState,
				// defaulting to the top row at offset 0.
				int offset = prefs.getInt("listTop", 0);

				// Scroll to the saved position
				getListView().setSelectionFromTop(index, offset);
			}

			// Was requested to sync playlist before?
			if (pendingPlaylistSync && (playlist != null) && (audioService != null))
			{
				// A requested sync plays the first track when the service is stopped, or when it
				// has a track from another playlist. The request is cleared either way.
				boolean isOnPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() || (audioService.hasCurrentTrack() && !isOnPlaylist))
				{
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}
	
	/**
	 * Set the playlist mode
	 * @param mode Mode to set
	 * @param message Message to display when completed, or null if no message shown
	 */
	private void setPlaylistMode(PlaylistMode mode, String message)
	{
        // Update playlist
        if (playlist != null)
        {
        	// The mode is set on this activity's playlist and on the service's playlist, which can
        	// be a different object.
        	playlist.setPlaylistMode(mode);
        }
        
        // Update the service's playlist too
    	Playlist servicePlaylist = null;
        if (audioService != null)
        {
    		servicePlaylist = audioService.getPlaylist();
    	}
        
        if (servicePlaylist != null)
        {
    		servicePlaylist.setPlaylistMode(mode);
        }
        
		// Store via preferences
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			// The mode is stored by enum name under PLAYLIST_MODE in the shared AudioActivity
			// preferences. commit writes synchronously.
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// Show toast if needed
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Set the repeat mode
	 * @param mode Mode to set
	 * @param message Message to display when completed, or null if no message shown
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		// Update service if needed
		if (audioService != null)
		{
			// The service is updated before the local playlist. A null service or playlist is
			// skipped.
			audioService.setRepeatMode(mode);
		}

		// Update playlist
		if (playlist != null)
		{
			playlist.setRepeatMode(mode);
		}

		// Store via preferences
		final SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
		{
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				// Stored by enum name under REPEAT_MODE in the same preferences file as the
				// playlist mode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		// Show toast if needed
		if ((message != null) && (message.length() > 0))
		{
			showToast(message);
		}
	}

	/**
	 * Save the playlist
	 */
	final void savePlaylist()
	{
		Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.SAVE", null, this, com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48496_playlist.json");
		// The playlist is handed to the manager through its static setCurrentPlaylist, not in the
		// intent. The SAVE intent carries only the file name.
		com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Ask the playlist manager to expand the playlist and save it afterwards
	 */
	final void expandPlaylist()
	{
		final Intent intent = new Intent("com.mivorio.dev315366.app310943.Radio48496.PlaylistManager.action.EXPAND", null, getApplicationContext(), com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.class);
		// The new playlist has the same key and modes, but no resource arrays. The manager
		// receives those as resource ids in the intent.
		Playlist playlist = new com.mivorio.dev315366.app310943.PlaylistExpander(this)
			.setKey("Radio48496/radio_playlist_310943_315366_48496")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner(getClass().getName())
			.build();
		if (playlist != null)
		{
			com.mivorio.dev315366.app310943.Radio48496_PlaylistManager.setCurrentPlaylist(playlist);
			// The files, titles, descriptions and track types arrays are passed by id.
			// SAVE_AFTER_EXPANDING asks the manager to write the result to the same JSON file.
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID",
				com.mivorio.dev315366.app310943.R.array.Radio48496_track_files);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID",
				com.mivorio.dev315366.app310943.R.array.Radio48496_track_titles);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				com.mivorio.dev315366.app310943.R.array.Radio48496_track_descriptions);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				com.mivorio.dev315366.app310943.R.array.Radio48496_track_types);
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", "Radio48496_playlist.json");
			intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			
			// Show progress
			showRefreshIndicator();
		}
		else
		{
			// When no playlist could be built, the user sees an error toast and the list is
			// redrawn with the current playlist.
			Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}
	
	/**
	 * Get the audio playlist mode. Always <code>PlaylistMode.SEQUENTIAL</code>
	 */
	final PlaylistMode getPlaylistMode()
	{
		// The mode comes from this activity's playlist, otherwise from the audio service,
		// otherwise it is SEQUENTIAL.
		PlaylistMode playlistMode = null;
		if (playlistMode == null)
		{
			if (playlist != null)
			{
				// Get current playlist mode 
				playlistMode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				// Get player's playlist mode
				playlistMode = audioService.getPlaylistMode();
			}
			else
			{
				// Use default
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	private void savePlaybackState()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// The offset is the top edge of the first visible row. For example, row 5 scrolled 12 px
		// up stores listIndex 5 and listTop -12, which refreshList passes to setSelectionFromTop.
		// An empty list stores offset 0.
		int offset = (v == null) ? 0 : v.getTop();

		// Store current position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", offset);

				// Store playback state
				if (playlist != null)
				{
					// The player state name and current index are stored only when a playlist
					// exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Is the audio service playing this activity's playlist?
	 * @return <code>true</code> if the service is on this playlist, or <code>false</code> otherwise
	 */
	final boolean isServiceOnPlaylist()
	{
		// Requires both the service and the playlist. Sameness is decided by
		// Playlist.isSamePlaylist, not by object identity.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private void setCurrentTimeText(String text)
	{
		// The time view is looked up only while the field is null. A missing view makes the call
		// do nothing.
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(com.mivorio.dev315366.app310943.R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}

	private void showRefreshIndicator()
	{
		// Replaces the refresh action with the progress layout. If the menu is not built yet,
		// refreshPending is set instead for onCreateOptionsMenu to act on.
		if (refreshMenuItem != null)
		{
			// Replace action with action view
			refreshMenuItem.setActionView(com.mivorio.dev315366.app310943.R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		}
		else
		{
			// Show once the menu is ready
			refreshPending = true;
		}
	}

	final void hideRefreshIndicator()
	{
		// Replace action view with action
		if (refreshMenuItem != null)
		{
			// Without a menu item only the pending flag is cleared.
			refreshMenuItem.setActionView(null);
		}
		refreshPending = false;
	}

	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			// The playlist cursor moves first, so the service receives a playlist already pointing
			// at the chosen track.
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is read from the adapter at the same index. Nothing more happens unless an item
		// and a service exist.
		com.mivorio.dev315366.app310943.AudioItem audioItem = (com.mivorio.dev315366.app310943.AudioItem) getListAdapter().getItem(trackIndex);
		if ((audioItem != null) && (audioService != null))
		{
			// Set the player's playlist and restore state
			audioService.setPlaylist(playlist);
			// After the service takes this playlist, autoplay is turned off and the play action is
			// started with TRACK_INDEX.
			audioService.refreshPlaylist();

			// Prevent autoplay
			audioService.setAutoPlay(false);

			// Start the player service
			Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			svc.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);

			// Start service
			startService(svc);

			// Reset title view
			trackTitleView = null;

			// trackTitleView was nulled just before this check, so the next updateNowPlaying
			// rewrites the title. Without a bound service it binds again; with one it updates now.
			if (!serviceBound)
			{
				this.serviceBinding = true;
				bindService(svc, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				// Update immediately
				updateNowPlaying();
			}
		}
	}

	private void setTrackTitle(String text)
	{
		// statusText is set even when no title view is found. onSaveInstanceState saves it so the
		// title survives recreation.
		statusText = text;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(com.mivorio.dev315366.app310943.R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(text);
		}
	}

	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// The pause button is shown only while playing this activity's playlist. Exactly one of
		// play and pause is visible whenever both views exist.
		boolean showPause = isPlaying && isServiceOnPlaylist();
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(com.mivorio.dev315366.app310943.R.id.play);
		}
		if (playButton != null)
		{
			if (showPause)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(com.mivorio.dev315366.app310943.R.id.pause);
		}
		if (pauseButton != null)
		{
			if (showPause)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	private void showToast(String s)
	{
		if ((s != null) && (s.length() > 0))
		{
			// Get toast
			if (statusToast == null)
			{
				// One Toast is created lazily and reused, with its text replaced on each call.
				// Null or empty messages show nothing.
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null)
			{
				statusToast.setText(s);
				statusToast.show();
			}
		}
	}
	
    /**
     * Does the device have telephony (eg. GSM or CDMA)
     * @return True if telephony is supported, false otherwise
     */
    private boolean hasTelephony()
    {
		// Default value
		boolean hasTelephony = true;

		// Determine if telephony is supported
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null)
		{
			// The method defaults to true when no TelephonyManager is returned. Only
			// PHONE_TYPE_NONE counts as having no telephony.
			hasTelephony = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
		}
		return hasTelephony;
    }
    
	private String getRingtoneLabel(int ringtoneType)
	{
		String localizedTitle;
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_RINGTONE:
				localizedTitle = getString(com.mivorio.dev315366.app310943.R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				localizedTitle = getString(com.mivorio.dev315366.app310943.R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				localizedTitle = getString(com.mivorio.dev315366.app310943.R.string.alarm_sound);
				break;
			default:
				// Only the three RingtoneManager types have labels. Any other type throws.
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return localizedTitle;
	}
	
	/**
	 * Set the item at the specified position as ringtone, notification or alarm sound
	 * @param listPosition Position of the item in the playlist
	 * @param ringtoneType Type of sound to set
	 */
	private void setAsRingtone(int listPosition, int ringtoneType)
	{
		// Mounted external storage is required before anything else. Without it the toast names
		// the sound type through getRingtoneLabel.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				// Get audio item at specified position
				com.mivorio.dev315366.app310943.AudioItem selectedItem = (playlist.isValidIndex(listPosition)) ? playlist.getItem(listPosition) : null;
				// The position is checked with isValidIndex first, so an out-of-range position
				// gives the selected-item error instead of a lookup.
				if (selectedItem != null)
				{
					if (!selectedItem.getType().isLiveStream())
					{
						// Live streams are refused with a labelled toast, and a ringtone also
						// needs telephony. Notification and alarm sounds skip that check.
						if ((ringtoneType == RingtoneManager.TYPE_RINGTONE) && !hasTelephony())
						{
							// Unable to set ringtone
							Toast.makeText(this,
								com.mivorio.dev315366.app310943.R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
						else
						{
							// SetRingtoneService gets the item, the playlist folder and the sound
							// type. Its result comes back as a broadcast to
							// Radio48496_SetRingtoneReceiver.
							Intent intent = new Intent(this, com.mivorio.dev315366.app310943.SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_ITEM", selectedItem);
							intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev315366.app310943.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							// Start service
							startService(intent);
						}
					}
					else
					{
						Toast.makeText(this,
							getString(com.mivorio.dev315366.app310943.R.string.unable_to_set_live_stream, getRingtoneLabel(ringtoneType)),
							Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					// Show error
					Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				// Show error
				Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Unable to set ringtone
			Toast.makeText(this,
				getString(com.mivorio.dev315366.app310943.R.string.unable_to_set_no_external_storage, getRingtoneLabel(ringtoneType)),
				Toast.LENGTH_LONG).show();
		}
	}

	private String describeItem(com.mivorio.dev315366.app310943.AudioItem item)
	{
		// With no item the result stays empty. Otherwise the text starts from the title.
		String itemString = "";
		if (item != null)
		{
			itemString = item.getTitle();
			if ((itemString != null) && (itemString.length() > 0))
			{
				/* Title format:
				 * Title (Artist, Album, Year), leaving out missing parts
				 */
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Example: title Song, artist A and album B with no year give Song (A, B); only a
				// year gives Song (year).
				if (hasArtist || hasAlbum || hasYear)
				{
					itemString += " (";
					if (hasArtist)
					{
						itemString += artist;
						if (hasAlbum)
						{
							itemString += ", " + album;
						}
						if (hasYear)
						{
							itemString += ", " + year;
						}
					}
					else if (hasAlbum)
					{
						itemString += album;
						if (hasYear)
						{
							itemString += ", " + year;
						}
					}
					else if (hasYear)
					{
						itemString += year;
					}
					itemString += ")";
				}
				
				// A shareable URI is appended after a space. The finished text is then wrapped in
				// listening_to.
				if (item.hasShareableUri())
				{
					// Append the URI
					if (itemString.length() > 0)
					{
						itemString += " ";
					}
					itemString += item.getUri();
				}
			}
			else
			{
				// Without a title the URI stands in, and a null URI becomes empty. A non-empty
				// result is wrapped in the listening_to string.
				itemString = item.getUri();
				if ((itemString == null) || (itemString.length() == 0))
				{
					itemString = "";
				}
			}
		}
		// Only a non-empty description is wrapped in listening_to. Callers treat an empty result
		// as the signal to fall back to the app title.
		return itemString.length() > 0 ? getString(com.mivorio.dev315366.app310943.R.string.listening_to, itemString) : "";
	}

	private Intent createShareIntent()
	{
		// The share text prefers the service's current track, then the playlist's current item,
		// and finally the app title.
		String s = "";
		AudioService service = this.audioService;
		if ((service != null) && service.hasCurrentTrack())
		{
			// Track or song description
			String song = service.getNowPlayingText();
			// Now-playing text that is empty or equal to the no_track string is not shared, but
			// the URI can still be appended.
			if ((song != null) && (song.length() > 0) && !song.equals(getString(com.mivorio.dev315366.app310943.R.string.no_track)))
			{
				// Get the name of the song and add it
				s = getString(com.mivorio.dev315366.app310943.R.string.listening_to, song);
			}

			// The URI comes from the service's current item, not from this activity's playlist.
			com.mivorio.dev315366.app310943.AudioItem item = service.getCurrentItem();
			if ((item != null) && item.hasShareableUri())
			{
				// Append the URI
				if (s.length() > 0)
				{
					s += " ";
				}
				s += item.getUri();
			}
		}
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			s = describeItem(playlist.getCurrentItem());
		}

		// Both sources gave nothing, so the text becomes listening_to with the app title.
		if (s.length() == 0)
		{
			// Get the name of the application
			String name = ActionBarHelper.getAppTitle(this, themeId);
			s = getString(com.mivorio.dev315366.app310943.R.string.listening_to, name);
		}

		// Create intent for listening to
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, s);
		return intent;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back pressed
	 */
	@Override
	public void onBackPressed()
	{
		com.mivorio.dev315366.app310943.ActivityTracker.onBackPressed(this);

		// Call base class
		super.onBackPressed();
	}
	
	/**
	 * No longer visible (hidden)
	 */
	@Override
	protected void onUserLeaveHint()
	{
	}
	
	@Override
	public void onClick(View view)
	{
		// Play, pause and stop need a service. Prev and next fall back to moving the local
		// playlist cursor. The shuffle and repeat boxes toggle modes with a toast.
		if (view != null)
		{
			int id = view.getId();
			if (id == com.mivorio.dev315366.app310943.R.id.play)
			{
				// Start playlist
				if (audioService != null)
				{
					// Set the player's playlist and restore state
					audioService.setPlaylist(playlist);
					// The service takes this playlist before the play intent. The intent carries
					// the current index (0 without a playlist) and a player type.
					audioService.refreshPlaylist();

					// Start the player service to start playing the current track
					Intent svc = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					svc.putExtra("com.mivorio.dev315366.app310943.extra.TRACK_INDEX", trackIndex);
					svc.putExtra("com.mivorio.dev315366.app310943.extra.PLAYER_TYPE", 3);

					// Start service
					startService(svc);
					com.mivorio.dev315366.app310943.Analytics.trackEvent("Radio", "Play", "Radio48496");
				}
			}
			else if (id == com.mivorio.dev315366.app310943.R.id.pause)
			{
				// Pause playback
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == com.mivorio.dev315366.app310943.R.id.stop)
			{
				// Stop playback
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == com.mivorio.dev315366.app310943.R.id.prev)
			{
				// Previous track
				if (isServiceOnPlaylist())
				{
					// While the service plays this playlist, prev and next go to the service.
					// Otherwise only the local cursor moves and the list is redrawn.
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

					// Start service
					startService(intent);
				}
				else if (playlist != null)
				{
					// Without a service the list still shows the new current track after
					// notifyDataSetChanged.
					playlist.previous();
	
					// Refresh
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					// Show error
					Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == com.mivorio.dev315366.app310943.R.id.next)
			{
				// Next track
				if (isServiceOnPlaylist())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

					// Start service
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceMode.MANUAL);

					// Refresh
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
					// Show error
					Toast.makeText(this, com.mivorio.dev315366.app310943.R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}		
			else if (id == com.mivorio.dev315366.app310943.R.id.indicator_shuffle_box)
			{
				// Toggle shuffle
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					// Anything other than SEQUENTIAL, including a mode read from the service,
					// toggles to SEQUENTIAL.
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			}
			else if (id == com.mivorio.dev315366.app310943.R.id.indicator_repeat_box)
			{
				// Toggle repeat
				RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
				// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Without a playlist the
				// cycle starts from OFF.
				switch (repeatMode)
				{
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, this.getString(com.mivorio.dev315366.app310943.R.string.repeating_current_song));
					break;
					
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(com.mivorio.dev315366.app310943.R.string.repeating_all_songs));
					break;
								
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, this.getString(com.mivorio.dev315366.app310943.R.string.repeat_is_off));
					break;

				default:
					break;
				}
			}
		}
	}

	// Helpers for the broadcast receivers and listeners

	static String formatPosition(int position)
	{
		// Positions are formatted the same way as in updateNowPlaying.
		return com.mivorio.dev315366.app310943.DurationFormat.formatDuration(position);
	}

	static void refreshListView(Radio48496 activity, ListView listView)
	{
		activity.refreshList(listView);
	}

	/**
	 * Returns false, and its callers in the receivers ignore the result.
	 */
	static boolean hasSeekBar()
	{
		return false;
	}

	/**
	 * True only with a bound cache service, a non-empty URI and a file at the path the cache
	 * service gives for that URI.
	 */
	static boolean isCachedOnDisk(Radio48496 activity, String uri)
	{
		return (activity.cacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hand a freshly loaded playlist to the audio service, keeping its current track
	 * @param activity Activity owning the service
	 * @param playlist New playlist
	 */
	static void syncServicePlaylist(Radio48496 activity, Playlist playlist)
	{
		// The receivers call this after assigning the new playlist to activity.playlist, so the
		// matches check below compares the service's playlist with the new one.
		if ((activity.audioService != null) && (playlist != null))
		{
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// Playlist.validate runs before the comparison whenever the service already holds
				// a playlist.
				Playlist.validate();
				if (!servicePlaylist.matches(activity.playlist))
				{
					// A different playlist in the service is left alone. This early return also
					// skips setPlaylist and refreshPlaylist.
					if (!servicePlaylist.isSamePlaylist(playlist))
					{
						return;
					}

					// Find the service's current track in the new playlist
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept when it still points at the service's current
					// item. Otherwise the item is searched in the new playlist, first as an item
					// and then by URI.
					if ((currentIndex == -1) || !AudioItem.isSame(servicePlaylist.getItem(currentIndex), activity.audioService.getCurrentItem()))
					{
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if (audioItem != null)
						{
							currentIndex = playlist.indexOf(audioItem);
							if (currentIndex == -1)
							{
								currentIndex = playlist.indexOf(audioItem.getUri());
							}
						}
						else
						{
							currentIndex = -1;
						}
					}
					// If the track is not found, the index is -1, which fails isValidIndex, so the
					// new playlist keeps its own current index.
					if (playlist.isValidIndex(currentIndex))
					{
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// The service's player state is copied whenever the service had a playlist,
				// matching or not.
				playlist.setPlayerState(activity.audioService.getState());
			}
			// Reached also when the service had no playlist, so the new playlist is always
			// installed in that case.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refreshPlaylist();
		}
	}

	static void showPlayingButtons(Radio48496 activity, boolean isPlaying)
	{
		activity.updatePlayPauseButtons(isPlaying);
	}

	static boolean isRadio()
	{
		return true;
	}

	static boolean showsNowPlayingText()
	{
		return true;
	}

	/**
	 * Clears the field and always returns null.
	 */
	static AudioItem clearTrackInfoItem(Radio48496 activity)
	{
		activity.trackInfoItem = null;
		return null;
	}

	static boolean usesAudioCache()
	{
		return false;
	}

	static int resetTrackInfoScroll(Radio48496 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static RepeatMode defaultRepeatMode()
	{
		return RepeatMode.OFF;
	}

	static TrackInfoLoader clearTrackInfoTask(Radio48496 activity)
	{
		activity.trackInfoTask = null;
		return null;
	}

	static void showTrackTitle(Radio48496 activity, String text)
	{
		activity.setTrackTitle(text);
	}

	static void showCurrentTime(Radio48496 activity, String text)
	{
		activity.setCurrentTimeText(text);
	}

	static void stopBlinking(Radio48496 activity)
	{
		// Stops the blinking and makes the time view visible, so it is never left hidden mid-blink.
		if ((activity.timeBlinker != null) && (activity.currentTimeView != null))
		{
			activity.timeBlinker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The seek bar is looked up lazily and zeroed when found. The time text is reset to 0:00
	 * either way.
	 */
	static void resetSeekBar(Radio48496 activity)
	{
		if (activity.seekBar == null)
		{
			activity.seekBar = (SeekBar) activity.findViewById(com.mivorio.dev315366.app310943.R.id.seekbar);
		}
		if (activity.seekBar != null)
		{
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}

	static void startBlinking(Radio48496 activity)
	{
		// While paused, the time blinks.
		if (activity.timeBlinker != null)
		{
			activity.timeBlinker.start();
		}
	}

	static void playFirstTrack(Radio48496 activity)
	{
		activity.playTrack(0);
	}

	/**
	 * Clears the pending sync request and always returns false.
	 */
	static boolean clearPendingPlaylistSync(Radio48496 activity)
	{
		activity.pendingPlaylistSync = false;
		return false;
	}

	/**
	 * Clears the field and always returns null.
	 */
	static CacheStore clearLoadingTask(Radio48496 activity)
	{
		activity.loadingTask = null;
		return null;
	}

	// Track info dialog buttons: leaving the dialog ends showingTrackInfo
	static final class TrackInfoOkListener implements android.content.DialogInterface.OnClickListener
	{
		final Radio48496 activity;

		TrackInfoOkListener(Radio48496 activity)
		{
			this.activity = activity;
		}

		/**
		 * OK ends the dialog's showing state, so a later recreation does not reopen it.
		 */
		@Override
		public void onClick(android.content.DialogInterface dialog, int which)
		{
			activity.showingTrackInfo = false;
		}
	}

	static final class TrackInfoCancelListener implements android.content.DialogInterface.OnCancelListener
	{
		final Radio48496 activity;

		TrackInfoCancelListener(Radio48496 activity)
		{
			this.activity = activity;
		}

		/**
		 * Back or an outside touch ends the showing state in the same way as OK.
		 */
		@Override
		public void onCancel(android.content.DialogInterface dialog)
		{
			activity.showingTrackInfo = false;
		}
	}
    
	/**
	 * Both connections are created with this instance. onStart and playTrack bind them, and onStop
	 * unbinds them.
	 */
	private ServiceConnection audioServiceConnection = new Radio48496_AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio48496_CacheServiceConnection(this);
	/**
	 * timeBlinker drives Radio48496_BlinkRunnable while playback is paused. progressUpdater is the
	 * runnable that updateNowPlaying posts one second ahead.
	 */
	DelayedRunner timeBlinker = new DelayedRunner(new Radio48496_BlinkRunnable(this));
	/**
	 * Posted on the time view while playing, and it updates the shown position.
	 */
	Runnable progressUpdater = new Radio48496_ProgressUpdater(this);
	private ImageView backgroundImage;
}
