package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs each LOAD, EXPAND and SAVE intent one at a time on a worker thread. The status is also
 * written to SharedPreferences so other components can read it through the static helpers without
 * binding.
 */
public class Radio48493_PlaylistManager extends IntentService {
	private static final String PARAM_STATUS = "STATUS";	
	/**
	 * Static, so it is shared by every instance of this service and by static callers. It is
	 * replaced only after a successful load or expand, or through setCurrentPlaylist.
	 */
	private static Playlist currentPlaylist;
	/**
	 * The in-memory copy is used to fill the STATUS extra of broadcasts. The stored copy is what
	 * readStatus sees.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile PlaylistFile storage;
	private volatile PlaylistExpander expander;
	/**
	 * Set on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;

	public Radio48493_PlaylistManager() {
		super("Radio48493_PlaylistManager");
	}
		
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns null when the file is missing, unreadable, cancelled, failed or stale. The status
	 * says which case it was, except for cancelled, which leaves it unchanged.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		this.storage = new PlaylistFile();
		
		if (this.storage != null) {
			try {
				// The time is taken before loading, so time spent reading the file does not count
				// toward its age.
				long now = System.currentTimeMillis();
				this.storage.load(this, filename);
				
				if (!this.storage.isCancelled() && !this.storage.isFailed()) {
					long age = now - this.storage.timestamp;
					
					// A maxAgeMillis of zero or less turns the age check off. A negative age means
					// the timestamp is in the future, and that also counts as stale. Example: with
					// a limit of 86400000, a file 90000000 ms old is STALE and null is returned.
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
	 * Reads the last status written by setStatus. If nothing has been stored yet, it returns
	 * UNKNOWN.
	 */
	static PlaylistStatus readStatus(ContextWrapper wrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = wrapper.getSharedPreferences("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null && prefs.contains(PARAM_STATUS)) {
			// The stored string must be a PlaylistStatus constant name, otherwise valueOf throws
			// IllegalArgumentException.
			status = PlaylistStatus.valueOf(prefs.getString(PARAM_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) {
		Radio48493_PlaylistManager.currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist, or a null or empty filename, ends in ERROR_SAVING plus an ERROR broadcast
	 * instead of a write.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename) {
		if (playlist != null && playlistFilename != null && !"".equals(playlistFilename)) {
			// SAVING is set before storage is replaced, so onDestroy will not mark this write as
			// cancelled.
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistFile(playlist);
			
			if (storage != null) {
				try {
					storage.save(this, playlistFilename);
					setStatus(PlaylistStatus.SAVED);

					Intent broadcast = new Intent();
					broadcast.setAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);
					broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", playlistFilename);
					sendBroadcast(broadcast);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);
	}
	
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString(PARAM_STATUS, status.name());
				// commit() writes synchronously, so the new status is visible to readStatus once
				// this returns.
				editor.commit();
			}
		}
	}

	/**
	 * Receivers tell failures apart by the STATUS extra, which carries the status set just before
	 * this call.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcast = new Intent();
		broadcast.setAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.ERROR");
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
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
	 * These three check the stored status, not the running instance.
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
		// A save in progress is left to finish. Only a pending or running load is marked
		// cancelled.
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
			if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.LOAD".equals(action)) {	
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
				// The default age limit is 86400000 ms, which is 24 hours.
				long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
				Playlist playlist = null;
				
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMillis);
					
					// Cancellation wins even when a playlist was read, so a CANCEL that arrives
					// during loading suppresses PLAYLIST_LOADED.
					if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcast = new Intent();
							broadcast.setAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_LOADED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before the broadcast so receivers calling
							// getCurrentPlaylist see the new playlist.
							currentPlaylist = playlist;
							broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcast);
						}
					}
					else {
						Intent broadcast = new Intent();
						broadcast.setAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						broadcast.addCategory(Intent.CATEGORY_DEFAULT);
						// Here the status is STALE, NOT_FOUND or ERROR_LOADING, or still LOADING
						// if storage reported cancelled or failed.
						broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", this.status.name());
						broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);		
						sendBroadcast(broadcast);
					}
				}
			}
			else if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlist = currentPlaylist;
				String playlistId = null;
				
				if (playlist != null) {	
					playlistId = playlist.getId();
					// All four array resource ids must be supplied. The default 0 is not a valid
					// resource id, and getStringArray throws for it.
					int filesResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResourceId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
					// A missing filename passes this test. savePlaylist then rejects it with
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					Playlist expandedPlaylist = null;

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
					
					// Checked after build, because a CANCEL can arrive on the main thread while
					// the expander is running.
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
							broadcast.setAction("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaced before the broadcast and before any save, so receivers and
							// the save both use the expanded playlist.
							currentPlaylist = expandedPlaylist;
							broadcast.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(broadcast);
						}
						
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
			else if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.SAVE".equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(
						currentPlaylist,
						intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME"));
			}
			else if ("com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.CANCEL".equals(action)) {
				// Handled in onStartCommand()
			}
		}
	}
	
	/**
	 * CANCEL is acted on here, on the main thread. onHandleIntent would see it only after the
	 * queued work finishes.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && "com.mivorio.dev315366.app310943.Radio48493.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
			this.cancelled = true;
			
			if (this.storage != null) {
				this.storage.state = TaskState.CANCELLED;
			}
			
			if (this.expander != null) {
				this.expander.cancel();
			}

			stopSelf();
		}
		
		// The CANCEL intent is still queued; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
