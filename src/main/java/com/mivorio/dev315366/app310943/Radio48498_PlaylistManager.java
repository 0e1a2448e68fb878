/*
 * Handles playlist load, expand and save requests in turn on the IntentService worker thread,
 * reporting each result as a broadcast. setStatus records every step both in the volatile status
 * field and in a private SharedPreferences entry, which the static helpers read from any context.
 * Successful loads and expands store the playlist in the static currentPlaylist for later EXPAND
 * and SAVE requests, so those need a playlist stored earlier in the same process. A CANCEL is
 * acted on in onStartCommand on the main thread by flagging the in-flight PlaylistFile and
 * PlaylistExpander, and onHandleIntent checks those flags after each step.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling playlists in synchronous fashion.
 */
public class Radio48498_PlaylistManager extends IntentService {
	
	/**
	 * Last value given to setStatus; read by broadcastError for the STATUS extra and by onDestroy
	 * to spare a save in progress. Volatile because the main-thread callbacks read it while the
	 * worker thread writes it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;  
	/**
	 * The PlaylistFile made by the most recent load or save, kept so onDestroy and onStartCommand
	 * can mark it CANCELLED from the main thread.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Set by each EXPAND and not cleared afterwards, so a later LOAD in this instance also looks
	 * at whether this expander was cancelled.
	 */
	private volatile PlaylistExpander expander; 
	/**
	 * Only onStartCommand sets this and nothing in this class clears it, so once a CANCEL arrives
	 * every later LOAD or EXPAND in this instance ends as cancelled.
	 */
	private volatile boolean cancelled; 
		
	/**
	 * One value for the whole process, null after a restart; LOAD and EXPAND set it on success,
	 * and EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist; 

	static Playlist getCurrentPlaylist() {
		return Radio48498_PlaylistManager.currentPlaylist;
	}

	public Radio48498_PlaylistManager() {
		// IntentService uses this name for its worker thread.
		super("Radio48498_PlaylistManager");
	}
	
	/**
	 * Returns the parsed playlist only when the file loads, is neither cancelled nor failed, and
	 * is fresh enough; otherwise returns null. A cancel inside load leaves the status as the
	 * caller set it, and a failure sets ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		playlistFile = new PlaylistFile(); // Instantiate to be able to check if loading is in progress
		if (playlistFile != null) {
			try {
				// Check if playlist is stale
				long currentTimeMillis = System.currentTimeMillis();
				// The clock was read first, so the time this load takes is not added to the file's
				// age.
				playlistFile.load(this, filename);  // First load the playlist file without parsing
				if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {  // Not cancelled or failed
					// With the default limit of 86,400,000 ms, a file stamped 100,000,000 ms
					// before the clock read is STALE and gives null, while one stamped 60,000 ms
					// before is parsed. A limit of zero or less turns the check off, and a
					// timestamp after the clock read makes the age negative, which counts as stale
					// while the limit is on.
					long fileAgeMillis = currentTimeMillis - playlistFile.timestamp;  // Get age from timestamp
					// If file is not stale, continue to parse the playlist
					if (maxAgeMillis <= 0l || (fileAgeMillis >= 0 && fileAgeMillis <= maxAgeMillis)) { 
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistFile.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				playlist = null;
				// FileNotFoundException extends IOException, so it must be caught first for a
				// missing file to give NOT_FOUND rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				playlist = null;
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Returns the status last committed by setStatus, possibly by another instance or before the
	 * app restarted, so it is the last recorded step, not proof of live work; UNKNOWN when nothing
	 * is stored. valueOf throws IllegalArgumentException if the stored name matches no constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		// Look for persisted status
		SharedPreferences settings = context.getSharedPreferences("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null && settings.contains("STATUS")) { 
			status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		Radio48498_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, a null or empty filename, or an IOException from save all fall through to
	 * ERROR_SAVING and an error broadcast. SAVING is set here too because a save after an expand
	 * starts from EXPANDED, and onDestroy only leaves a save alone while SAVING is recorded.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) { 
			setStatus(PlaylistStatus.SAVING);
			// From here a cancel targets this save: onDestroy leaves it alone while SAVING, but
			// onStartCommand marks it CANCELLED whatever the status.
			playlistFile = new PlaylistFile(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					// Committed before the broadcast, so receivers asking getStatus already see
					// SAVED.
					setStatus(PlaylistStatus.SAVED);
					// Broadcast message back to anyone listening
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return; // Success
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} 
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * The only place the status changes. The field is updated first so broadcastError reads the
	 * new value in the same step, and commit stores the name synchronously, before any broadcast
	 * that follows.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
			    editor.commit();
			}
		}
	}

	/**
	 * STATUS is taken from the field, so setStatus has to run first, as it does at each call site.
	 * FILENAME and PLAYLIST_ID are only added when non-null, so either may be absent for
	 * receivers.
	 */
	private void broadcastError(String filename, String playlistID) {
		// Broadcast error message back to anyone listening
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistID != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", playlistID);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Each helper reads the stored status rather than the field, so any ContextWrapper can ask
	 * without holding the service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus playlistStatus = getStatus(context);
		return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// During SAVING playlistFile is the writer and is not touched; a load or parse still
		// running is stopped by setting its state.
		if (status != PlaylistStatus.SAVING) { // Do not cancel the saving of a playlist
			if (playlistFile != null && (playlistFile.isLoading() || playlistFile.isParsing())) { // Cancel if we're loading or parsing
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) { // Cancel if we're expanding
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		Playlist playlist;
		Intent broadcastIntent;		
		if (intent != null) {
			action = intent.getAction();
			// Load
			if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING); 
				String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
				// Without this extra, files older than one day are stale; 0 or a negative value
				// accepts any age.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS);
				// A null or empty filename is not loaded and ends as ERROR_LOADING, with FILENAME
				// in the broadcast only when it was not null.
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAgeMillis);
					// The instance flag, the playlistFile marked during load, and an expander left
					// over from an earlier EXPAND are all checked; any one makes the result
					// CANCELLED_LOADING, even if a playlist was parsed.
					if (!cancelled && 
						(playlistFile == null || !playlistFile.isCancelled()) && 
						(expander == null || !expander.isCancelled())) { // Not cancelled
						if (playlist != null) {
							// Broadcast message back to anyone listening
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Stored before broadcasting so getCurrentPlaylist returns the new
							// playlist to receivers.
							setCurrentPlaylist(playlist); 
							broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						} else {
							// Broadcast error back to anyone listening
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// STATUS is the value loadPlaylist left, such as STALE, NOT_FOUND or
							// ERROR_LOADING, telling receivers why no playlist came back.
							broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}
					} else { // Loading cancelled
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else { // Invalid filename
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}	
			// Expand
			} else if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// If no playlist is stored in this process, the branch ends at ERROR_EXPANDING
				// with no ID in the error.
				playlist = getCurrentPlaylist();
				if (playlist != null) {
					String playlistID = playlist.getId(); // Keep the ID for reporting errors
					// These extras must be string-array resource IDs; the default 0 names no
					// resource, and Resources.getStringArray throws NotFoundException for it.
					int filesID = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", 0); 
					int titlesID = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", 0); 
					int descriptionsID = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0); 
					int trackTypesID = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0); 
					String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
					boolean saveAfterExpanding = false;
					// A missing FILENAME is null, not empty, so the flag is still read, and
					// savePlaylist later reports ERROR_SAVING for the null name.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					// Catches only a cancel received before expansion began; a later one is found
					// by the checks after the builder.
					if (cancelled) { // Check cancellation before starting to expand
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						playlist = null;
					} else {
						if (playlist != null) {
							Resources resources = getResources();
							if (resources != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getName()); // Pass the playlist's ID and name to the expander
								if (expander != null) {
									String[] files = resources.getStringArray(filesID);  
									String[] titles = resources.getStringArray(titlesID);
									String[] descriptions = resources.getStringArray(descriptionsID);
									String[] trackTypes = resources.getStringArray(trackTypesID);
									// The builder takes tracks, current index, position and repeat mode
									// from the loaded playlist, then expands with the resource data. Its
									// result replaces the local playlist, which is why the ID was kept above.
									playlist = expander
										.withTracks(playlist.getTracks())
										.withCurrentIndex(playlist.getCurrentIndex())
										.withCurrentPosition(playlist.getCurrentPosition())
										.setRepeatMode(playlist.getRepeatMode())
										.expand(files, titles, descriptions, trackTypes).build();
								} else {
									playlist = null;
								}
							} else {
								// A null playlist from either missing step leads to
								// ERROR_EXPANDING below.
								playlist = null;
							}
						}
					}
			        // A cancel from before or during expansion lands here. CANCELLED_EXPANDING can
			        // only have been set by the early check, which already broadcast the error, so
			        // the inner test sends one only for a cancel that came in while the expander
			        // ran.
			        if (cancelled || (expander != null && expander.isCancelled())) { // Expand cancelled
						if (status != PlaylistStatus.CANCELLED_EXPANDING) { // Not already reported before expanding
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistID);
						}
					} else if (playlist != null) { // Not being cancelled at this point is SUCCESS
						// If a save follows, savePlaylist moves the status on to SAVING and then
						// SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							// Broadcast message back to anyone listening
							broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist); 
							// This ID comes from the built playlist, not from the playlistID kept
							// before expanding.
							broadcastIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
				    	setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistID);
					}	
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			// Save
			} else if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.SAVE".equals(action)) {
				// Uses the stored playlist; none, or a null or empty filename, ends as
				// ERROR_SAVING in savePlaylist.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
				playlist = getCurrentPlaylist();
				savePlaylist(playlist, filename);
			// Cancel current activity
			} else if ("com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.CANCEL".equals(action)) {
				// Not implemented
			}
		}
	}
	
	/**
	 * Called on the main thread for every start request before IntentService queues the intent, so
	 * a CANCEL flags the running task at once instead of waiting behind it; volatile fields carry
	 * the flags to the worker thread.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mivorio.dev315366.app310943.Radio48498.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			cancelled = true;
			if (playlistFile != null) { 
				playlistFile.state = TaskState.CANCELLED;
			}
			if (expander != null) {
				expander.cancel();
			}
 			// stopSelf asks the system to stop this service, leading to onDestroy.
 			stopSelf();
		}
		// All intents, CANCEL too, still go to IntentService; onHandleIntent does nothing for
		// CANCEL.
		return super.onStartCommand(intent, flags, startId);
	}
}
