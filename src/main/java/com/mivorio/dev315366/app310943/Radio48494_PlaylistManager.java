/*
 * Carries out playlist load, expand and save requests one at a time on the IntentService worker
 * thread, while a cancel request is caught earlier on the main thread and passed to the worker
 * through volatile fields. Each step records a PlaylistStatus in a field and in this class's
 * private preferences file, so other components can poll progress through the static helpers
 * without a service instance. Outcomes go out as broadcasts under this class's own action names,
 * and a loaded or expanded playlist is kept in a static field that later EXPAND and SAVE intents
 * use.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48494_PlaylistManager extends IntentService {
	private static final String PARAM_STATUS = "STATUS";	
	/**
	 * Static, so it outlives the service instance: LOAD and EXPAND replace it only on success,
	 * EXPAND and SAVE read it, and setCurrentPlaylist sets it from outside.
	 */
	private static Playlist currentPlaylist;
	/**
	 * These fields are read on the main thread by onStartCommand and onDestroy and written on the
	 * worker thread, hence volatile.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	/**
	 * Only onStartCommand sets this; the load and expand paths test it after their work, so a
	 * cancel arriving mid-task turns the outcome into a CANCELLED status.
	 */
	private volatile boolean cancelled;

	public Radio48494_PlaylistManager() {
		super("Radio48494_PlaylistManager");
	}
		
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null when the file is missing, unreadable, cancelled, failed or stale. A cancelled
	 * load leaves the status unchanged; a failed one gives ERROR_LOADING.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.storage = new PlaylistFile();
		
		if (this.storage != null) {
			try {
				// The time is taken before loading, so the time spent reading the file is not
				// counted in the age.
				long now = System.currentTimeMillis();
				this.storage.load(this, filename);
				
				if (!this.storage.isCancelled() && !this.storage.isFailed()) {
					long age = now - this.storage.timestamp;
					
					// A limit of zero or less turns the check off; otherwise a negative age
					// (timestamp in the future) or one past the limit is stale. Example: a limit
					// of 86400000 and a file written 90000000 ms ago gives 90000000 > 86400000, so
					// STALE and a null result.
					if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);						
					}
					else {
						playlist = this.storage.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
				else if (this.storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			}
			catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}			
		}
		
		return playlist;
	}
	
	/**
	 * Reads whatever setStatus last committed to the preferences, falling back to UNKNOWN when no
	 * status has been written yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PARAM_STATUS)) {
			// setStatus stores enum names, so valueOf turns the string back into the constant.
			status = PlaylistStatus.valueOf(prefs.getString(PARAM_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio48494_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * Used by SAVE and by EXPAND with save-after-expanding; a null playlist, a null or empty
	 * filename, or an IOException each reach the ERROR_SAVING tail and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			
			if (storage != null) {
				try {
					storage.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);

					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(broadcast);
					// Only the successful save skips the ERROR_SAVING tail below.
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}
	
	/**
	 * The field feeds broadcastError and onDestroy, the preference copy feeds readStatus
	 * elsewhere; commit writes synchronously, so the status is stored before the following
	 * broadcast.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(PARAM_STATUS, status.name());
				editor.commit();
			}
		}
	}

	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The status is sent by name, so setStatus must run first for the broadcast to carry the
		// right reason.
		broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", this.status.name());
		
		if (filename != null) {
			broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
		}
		
		if (playlistId != null) {
			broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", playlistId);			
		}

		sendBroadcast(broadcast);
	}
	
	/**
	 * These checks use only the stored status, so they report the last step recorded, even one
	 * written before the process ended.
	 */
	static boolean isExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.EXPANDING;		
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;		
	}
	
	static boolean isSavingOrExpanding(ContextWrapper wrapper) {
		PlaylistStatus status = readStatus(wrapper);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;		
	}
		
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// While the status is SAVING, the storage is not marked cancelled on destroy; an
		// unfinished load or expansion is.
		if (status != PlaylistStatus.SAVING && storage != null && (storage.isPending() || storage.isRunning())) {
			storage.state = TaskState.CANCELLED;
		}
		
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			// Each action first stores an in-progress status so pollers see LOADING, EXPANDING or
			// SAVING while the worker runs.
			if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.LOAD".equals(action)) {	
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
				// With no extra given, the age limit is 86400000 ms, one day.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
				Playlist playlist = null;
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// A cancel during the load wins over the result, so even a playlist read just
					// before it is dropped and CANCELLED_LOADING is broadcast.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist changes only here; stale, missing or failed
							// loads keep the old one and broadcast PLAYLIST_NOT_LOADED with the
							// status loadPlaylist set.
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", this.status.name());
						broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);		
						sendBroadcast(broadcast);
					}
				}
			}
			else if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expands whatever the last successful load, expansion or setCurrentPlaylist left;
				// with none, it ends at ERROR_EXPANDING and an error broadcast without an id.
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				
				if (playlist != null) {	
					playlistId = playlist.getId();
					int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
					// "".equals(null) is false, so a missing filename with the flag set still
					// leads to savePlaylist, which then reports ERROR_SAVING; only an empty string
					// turns the save off.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;

					// A cancel received before this intent was taken from the queue ends the
					// expansion before any resources are read.
					if (cancelled) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());						
					}
					else {
						if (playlist != null) {
							Resources res = getResources();
							
							if (res != null) {
								expander = new PlaylistExpander(playlist.getId(), playlist.getName());
								
								if (expander != null) {
									// Missing resource ids default to 0; the arrays reach expand
									// in files, titles, descriptions, track types order.
									String[] files = res.getStringArray(filesResourceId);
									String[] titles = res.getStringArray(titlesResourceId);
									String[] descriptions = res.getStringArray(descriptionsResourceId);
									String[] trackTypes = res.getStringArray(trackTypesResourceId); 
									
									expandedPlaylist = expander
										.withTracks(playlist.getTracks())
										.withCurrentIndex(playlist.getCurrentIndex())
										.withCurrentPosition(playlist.getCurrentPosition())
										.setRepeatMode(playlist.getRepeatMode())
										.expand(files, titles, descriptions, trackTypes)
										.build();
								}
							}
						}
					}
					
					// The early-cancel case is tested first because it has already broadcast,
					// which avoids a second error; a late cancel then outranks a built playlist.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above.
					}
					else if (cancelled || (expander != null && expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);						
					}
					else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						
						if (expandedPlaylist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The static playlist is replaced before the broadcast is sent, so
							// receivers calling getCurrentPlaylist get the expanded one.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						
						// The save follows the EXPANDED broadcast, so listeners get
						// PLAYLIST_EXPANDED and then PLAYLIST_SAVED or ERROR, and the stored
						// status ends as SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					}
					else {
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);			
					}
				}
				else {
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);					
				}
			}
			else if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.SAVE".equals(action)) {
				// Saves the static playlist, so a SAVE with nothing loaded or expanded ends at
				// ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onStartCommand runs on the main thread before the intent is queued, so a cancel reaches
		// the task while the worker is still busy with it.
		if (intent != null && "com.mivorio.dev315366.app310943.Radio48494.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			
			if (this.storage != null) {
				this.storage.state = TaskState.CANCELLED;
			}
			
			if (this.expander != null) {
				this.expander.cancel();
			}

			// Stopping leads to onDestroy, which also cancels a pending or running expander.
			stopSelf();
		}
		
		// The CANCEL intent is still queued by the superclass, but onHandleIntent takes no action
		// for it.
		return super.onStartCommand(intent, flags, startId);
	}
}
