/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome by broadcast. onHandleIntent dispatches on the action string: loading
 * goes through loadPlaylist, expanding builds a new playlist with PlaylistExpander from four
 * string-array resources, and saving goes through savePlaylist. Results live in a static playlist
 * shared through getPlaylist. Each step records a PlaylistStatus both in a field and in private
 * SharedPreferences, so other components can query progress through the static helpers. A cancel
 * is handled in onStartCommand on the main thread, so it can flag the task while the worker is
 * busy.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48487_PlaylistManager extends IntentService {

    /**
     * Serves both as the prefix of every action and broadcast string and as the name of the
     * SharedPreferences file holding the status, so changing it changes both.
     */
    private static final String BROADCAST_PACKAGE = "com.mivorio.dev315366.app310943.Radio48487.PlaylistManager";

    /**
     * Sent with EXTRA_FILENAME after a freshly read playlist has been installed as the shared
     * playlist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load finished without being cancelled but produced no playlist.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_EXPANDED";
    /**
     * Carries the status name in EXTRA_STATUS, plus the filename or playlist id when known; used
     * for bad input, cancellation and failed expands or saves.
     */
    public static final String BROADCAST_ERROR = BROADCAST_PACKAGE
            + ".broadcast.ERROR";

	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Read as a long; zero or a negative value turns off the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static, so the playlist outlives each service instance; within this class only successful
     * loads and expands replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Mirrors the value last persisted; broadcastError reads it, so setStatus must run before any
     * error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set only by a cancel request and stays true for the rest of this instance's life.
     */
    private volatile boolean cancelled;
    /**
     * Written on the worker thread but read from onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistExpander expander;
    /**
     * Holds the PlaylistFile of the latest load or save; savePlaylist replaces the one a load left
     * behind.
     */
    private volatile PlaylistFile loader;

    public Radio48487_PlaylistManager() {
        super("Radio48487_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * A null filename or playlist id is left out of the intent rather than sent as an extra.
     */
    private void broadcastError(String loadingFilename, String playlistId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (loadingFilename != null) {
            i.putExtra(EXTRA_FILENAME, loadingFilename);
        }
        if (playlistId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(i);
    }

    /**
     * Reads the persisted status without a service instance and returns UNKNOWN when nothing is
     * stored yet; valueOf throws IllegalArgumentException if the stored text is not a constant
     * name.
     */
    static PlaylistStatus getStatus(ContextWrapper x) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = x.getSharedPreferences(
                BROADCAST_PACKAGE, MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS",
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Decides from the persisted status only, so it works from any component holding a context.
     */
    static boolean isLoadingOrExpanding(ContextWrapper x) {
        PlaylistStatus status = getStatus(x);
        if (status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    static boolean isExpanding(ContextWrapper x) {
        return (getStatus(x) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper x) {
        PlaylistStatus status = getStatus(x);
        if (status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING) {
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        /**
         * Careful! If the playlist is saving shut down, the file might get
         * trashed
         */
        if (status != PlaylistStatus.SAVING && loader != null) {
            // Only a loader still pending or running is flagged; a finished one is left alone.
            if (loader.isPending() || loader.isRunning()) {
                loader.state = TaskState.CANCELLED;
            }
        }

        // Unlike the loader, the expander is cancelled even while a save is in progress.
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Status goes to LOADING first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With the one-day default, a file written 25 hours ago comes back STALE.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // An empty or missing filename fails at once, before any loader is created.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // A cancel seen after the load, whether from onStartCommand or on the loader
                    // or expander, turns the result into CANCELLED_LOADING even if a playlist was
                    // read.
                    if (!cancelled
                            && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (newPlaylist != null) {
                            if (newPlaylist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist is replaced before the broadcast goes out,
                                // so receivers calling getPlaylist already see the new one.
                                setPlaylist(newPlaylist);
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else {
                            // The status here is whatever loadPlaylist left behind: STALE,
                            // NOT_FOUND or ERROR_LOADING.
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            i.putExtra(EXTRA_STATUS, status.name());
                            i.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(i);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
				// Expansion works on the shared playlist; without one it ends with ERROR_EXPANDING
				// and no playlist id.
				setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
				Playlist currentPlaylist = getPlaylist();

                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();
					// Missing resource-id extras default to 0 and are passed to getStringArray as
					// they are.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test; savePlaylist then rejects it and reports
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel that arrived before expansion started is reported here with the
					// playlist id, and no expander is created.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					} else if (currentPlaylist != null) {
						Resources r = getResources();
						if (r != null) {
							expander = new PlaylistExpander(currentPlaylist
									.getId(), currentPlaylist.getName());
							if (expander != null) {
								final String[] t_files = r
										.getStringArray(filesResId);
								final String[] t_titles = r
										.getStringArray(titlesResId);
								final String[] t_descriptions = r
										.getStringArray(descriptionsResId);
								final String[] t_trackTypes = r
										.getStringArray(trackTypesResId);

                                // Tracks, current index, position and repeat mode are copied so
                                // playback resumes where it was. expand replaces the tracks with
                                // the entries of the four resource arrays.
                                newPlaylist = expander.withTracks(currentPlaylist.getTracks()).withCurrentIndex(currentPlaylist.getCurrentIndex()).withCurrentPosition(currentPlaylist.getCurrentPosition()).setRepeatMode(currentPlaylist.getRepeatMode()).expand(t_files, t_titles, t_descriptions, t_trackTypes).build();
							}
						}
					}

					// Order matters: the early-cancel case comes first so it is not reported
					// twice, then a cancel during expansion, then success, then failure.
					if (status == PlaylistStatus.CANCELLED_EXPANDING) {
						// Already reported above.
					} else if (cancelled || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (newPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);

                        if (newPlaylist != null) {
                            Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            setPlaylist(newPlaylist);
                            i.putExtra(EXTRA_PLAYLIST_ID,
                                    newPlaylist.getId());
                            sendBroadcast(i);
                        }

                        /**
						 * Save the playlist after expanding?
						 */
						if (saveAfterExpanding) {
							savePlaylist(newPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set even before the input is checked; savePlaylist moves it on to
                // SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever playlist is currently shared; a null playlist gives ERROR_SAVING.
                savePlaylist(getPlaylist(), filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**
         * The only thing we have to handle in the onStartCommand is the cancel
         * action so we can set the loader and expander to cancelled as soon as
         * possible
         */
        if (intent != null) {
            if (ACTION_CANCEL.equals(intent.getAction())) {
                // The flag lets onHandleIntent report the running request as cancelled once its
                // current step returns.
                cancelled = true;
                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the system to stop the service, which ends in onDestroy.
                stopSelf();
            }
        }

        // The cancel intent is still queued for the worker, where onHandleIntent does nothing with
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

	public static final String ACTION_CANCEL = BROADCAST_PACKAGE + ".action.CANCEL";
	public static final String ACTION_EXPAND = BROADCAST_PACKAGE + ".action.EXPAND";
	public static final String ACTION_LOAD = BROADCAST_PACKAGE + ".action.LOAD";
	public static final String ACTION_SAVE = BROADCAST_PACKAGE + ".action.SAVE";

    /**
     * Returns a playlist only when the file loaded, was not cancelled and is young enough;
     * otherwise null, with the status telling why, except a cancelled load, which leaves LOADING
     * for onHandleIntent to resolve.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // Time is taken before loading, so a slow load does not add to the file's measured age.
        long now = System.currentTimeMillis();
        Playlist playlist = null;

        loader = new PlaylistFile();
        if (loader != null) {
            try {
                loader.load(this, filename);
                // A cancelled or failed load returns null; a failed one gives ERROR_LOADING.
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: now 100000, timestamp 40000 and max 50000 give age 60000, so STALE;
                    // a timestamp later than now gives a negative age, also STALE.
                    long age = now - loader.timestamp;
                    if (maxAgeMillis > 0
                            && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.toPlaylist(this);

                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException fnfe) {
                playlist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                playlist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Sends exactly one broadcast: PLAYLIST_SAVED on success, otherwise ERROR with ERROR_SAVING;
     * bad input and an IOException both fall through to the error path.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
            // Because loader now holds the saving task, onDestroy's SAVING check keeps it from
            // being cancelled mid-write.
            loader = new PlaylistFile(playlist);
            if (loader != null) {
                try {
                    loader.save(this, filename);

                    setStatus(PlaylistStatus.SAVED);

                    Intent i = new Intent();
                    i.setAction(BROADCAST_PLAYLIST_SAVED);
                    i.addCategory(Intent.CATEGORY_DEFAULT);
                    i.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(i);

                    // Returns early so the error path below runs only on failure.
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously; this is only called from the worker thread, so the UI never
     * waits on it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(BROADCAST_PACKAGE,
                MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }
}
