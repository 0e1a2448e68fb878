/*
 * Handles queued playlist requests on the IntentService worker thread, one at a time, and answers
 * each with a broadcast. The action string picks the path in onHandleIntent: loadPlaylist reads a
 * file, PlaylistExpander turns four string-array resources into a new playlist, and savePlaylist
 * writes one out. The resulting playlist is held statically and read through getPlaylist. Every
 * step stores a PlaylistStatus in a field and in private SharedPreferences, so the static status
 * helpers work without an instance. Cancelling happens in onStartCommand on the main thread, so
 * flags are set while the worker is still busy.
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

public class Radio48488_PlaylistManager extends IntentService {

    /**
     * Used as the prefix of all action and broadcast strings and as the SharedPreferences file
     * name for the status; a change affects both.
     */
    private static final String BROADCAST_PACKAGE = "com.mivorio.dev315366.app310943.Radio48488.PlaylistManager";

    /**
     * Sent with EXTRA_FILENAME once a fresh playlist has become the shared playlist.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_LOADED";
    /**
     * Sent when a load ended uncancelled but yielded no playlist.
     */
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PACKAGE
            + ".broadcast.PLAYLIST_EXPANDED";
    /**
     * Holds the status name in EXTRA_STATUS and, when known, the filename or playlist id; covers
     * bad input, cancellation and failed expands or saves.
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
	 * Read as a long; zero or less disables the age check in loadPlaylist.
	 */
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Static, so it survives each service instance; in this class it changes only after a
     * successful load or expand.
     */
    private static Playlist currentPlaylist;
    /**
     * Copy of the last persisted status; broadcastError reads it, so setStatus has to come first.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Only a cancel request sets it, and it then stays true for this instance.
     */
    private volatile boolean cancelled;
    /**
     * Assigned on the worker thread but read by onStartCommand and onDestroy on the main thread,
     * hence volatile.
     */
    private volatile PlaylistExpander expander;
    /**
     * The PlaylistFile of the latest load or save; a save replaces the one a load left.
     */
    private volatile PlaylistFile loader;

    public Radio48488_PlaylistManager() {
        super("Radio48488_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    static void setPlaylist(Playlist newPlaylist) {
        currentPlaylist = newPlaylist;
    }

    /**
     * Extras for a null filename or playlist id are simply omitted.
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
     * Works without a service instance and gives UNKNOWN until a status has been stored; valueOf
     * throws IllegalArgumentException if the stored text names no constant.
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
     * Relies only on the persisted status, so any component with a context can call it.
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
            // Only a loader still pending or running gets flagged.
            if (loader.isPending() || loader.isRunning()) {
                loader.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the status, including during a save.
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
                // LOADING is stored first so isLoadingOrExpanding is true throughout the load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With the one-day default, a file saved 30 hours ago is STALE.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // A missing or empty filename fails straight away, before any loader exists.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist newPlaylist = loadPlaylist(filename, maxAgeMillis);

                    // Any cancel observed after the load, from onStartCommand or on the loader or
                    // expander, yields CANCELLED_LOADING even when a playlist was read.
                    if (!cancelled
                            && (loader == null || !loader.isCancelled())
                            && (expander == null || !expander.isCancelled())) {
                        if (newPlaylist != null) {
                            if (newPlaylist != null) {
                                Intent i = new Intent();
                                i.setAction(BROADCAST_PLAYLIST_LOADED);
                                i.addCategory(Intent.CATEGORY_DEFAULT);
                                // The shared playlist changes before broadcasting, so receivers
                                // reading getPlaylist get the new one.
                                setPlaylist(newPlaylist);
                                i.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(i);
                            }
                        } else {
                            // Carries the status loadPlaylist set: STALE, NOT_FOUND or
                            // ERROR_LOADING.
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
				// Needs a shared playlist; without one the result is ERROR_EXPANDING with no
				// playlist id.
				setStatus(PlaylistStatus.EXPANDING);
                Playlist newPlaylist = null;
				Playlist currentPlaylist = getPlaylist();

                if (currentPlaylist != null) {
                    String playlistId = currentPlaylist.getId();
					// Absent resource-id extras fall back to 0 and reach getStringArray unchanged.
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(
							EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(
							EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename still passes here; savePlaylist then refuses it with
					// ERROR_SAVING.
					boolean saveAfterExpanding = !"".equals(filename)
							&& intent.getBooleanExtra(
									EXTRA_SAVE_AFTER_EXPANDING, false);

					// A cancel received before expansion begins is reported with the playlist id,
					// and no expander is made.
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

                                // Copies tracks, current index, position and repeat mode so
                                // playback state carries over, then replaces the tracks with the
                                // entries of the resource arrays.
                                newPlaylist = expander.withTracks(currentPlaylist.getTracks()).withCurrentIndex(currentPlaylist.getCurrentIndex()).withCurrentPosition(currentPlaylist.getCurrentPosition()).setRepeatMode(currentPlaylist.getRepeatMode()).expand(t_files, t_titles, t_descriptions, t_trackTypes).build();
							}
						}
					}

					// The order prevents a double report: early cancel first, then a cancel during
					// expansion, then success, then failure.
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
                // SAVING is stored before any check; savePlaylist then leads to SAVED or
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the currently shared playlist; if there is none the outcome is
                // ERROR_SAVING.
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
                // onHandleIntent looks at this flag after its current step, and reports that
                // request as cancelled.
                cancelled = true;
                if (loader != null) {
                    loader.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Asks the system to stop the service, which leads to onDestroy.
                stopSelf();
            }
        }

        // The cancel intent still reaches the queue, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

	public static final String ACTION_CANCEL = BROADCAST_PACKAGE + ".action.CANCEL";
	public static final String ACTION_EXPAND = BROADCAST_PACKAGE + ".action.EXPAND";
	public static final String ACTION_LOAD = BROADCAST_PACKAGE + ".action.LOAD";
	public static final String ACTION_SAVE = BROADCAST_PACKAGE + ".action.SAVE";

    /**
     * Gives back a playlist only for a load that succeeded, was not cancelled and is recent
     * enough; every other path gives null with a status saying why, except a cancelled load, which
     * keeps LOADING for onHandleIntent to settle.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        // The clock is read before loading, so load time is not counted as file age.
        long now = System.currentTimeMillis();
        Playlist playlist = null;

        loader = new PlaylistFile();
        if (loader != null) {
            try {
                loader.load(this, filename);
                // A cancelled or failed load yields null; a failed one gives ERROR_LOADING.
                if (loader.isCancelled() || loader.isFailed()) {
                    if (loader.isFailed()) setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Example: now 200000, timestamp 180000 and max 30000 give age 20000, so
                    // FRESH; with max 10000 the same file is STALE, as is one with a timestamp
                    // after now.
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
     * Always sends exactly one broadcast: PLAYLIST_SAVED if the write succeeds, else ERROR with
     * ERROR_SAVING, reached by invalid input or an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
            // With loader now the saving task, onDestroy skips it while the status is SAVING.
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

                    // The early return keeps the error path below for failures only.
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
     * commit writes synchronously; all callers run on the worker thread, so the main thread is not
     * blocked.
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
