/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread.
 * The result goes into a static playlist that later expand and save requests read. Each step
 * records a PlaylistStatus in a volatile field and in a private SharedPreferences file, and the
 * static readStatus helpers let other components query that stored value. Outcomes go out as
 * broadcasts: loaded, not loaded, expanded, saved, or an error carrying the status name. A CANCEL
 * action is caught in onStartCommand, ahead of the queue, and the handlers check its flag after
 * their work to report cancellation instead of the result.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio48489_PlaylistManager extends IntentService {

    // constants
    public static final String PREFS_NAME = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager";
    /**
     * Key under which setStatus stores the status name and readStatus looks it up, inside the
     * PREFS_NAME file.
     */
    public static final String PREF_STATUS = "STATUS";

    /**
     * These fields are volatile because onHandleIntent writes them on the worker thread, while
     * onStartCommand and onDestroy read or cancel them on the main thread.
     */
    private volatile PlaylistFile playlistFile;
    private volatile PlaylistExpander playlistExpander;

    /**
     * Set only by a CANCEL in onStartCommand and never cleared here, so any load or expand this
     * instance handles afterwards reports cancellation.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status, UNKNOWN until the first setStatus; broadcastError and the
     * NOT_LOADED broadcast send whatever it holds.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The name passed to super names the IntentService worker thread.
     */
    public Radio48489_PlaylistManager() {
        super("Radio48489_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // a save in progress is never interrupted
        if (status != PlaylistStatus.SAVING) {
            // Only a pending or running task is marked cancelled; a finished one is left alone.
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled whatever the current status is, unlike the file task above.
        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Static, so every instance in the process shares it: a successful load or expand sets it, and
     * expand and save start from it. Null until something sets it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Replaces the playlist that the next expand or save starts from; nothing here persists it.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one queued intent at a time, so load, expand and save never
        // overlap within this service. A null intent is ignored.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any check, so isLoadingOrExpanding reports true while
                // the file is read.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default limit is 1000*60*60*24 = 86,400,000 ms, one day; 0 or less turns the
                // age check in loadPlaylist off.
                final long max_age_millisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 1000 * 60 * 60 * 24);
                // A missing or empty filename reports ERROR_LOADING without loading. A null name
                // leaves the filename extra off the error, and an empty one is sent as is.
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadPlaylist(filename, max_age_millisecs);
                    // Cancellation wins over the load result and replaces the status loadPlaylist
                    // set. A file task cancelled mid-load first gives ERROR_LOADING there, then
                    // CANCELLED_LOADING here.
                    if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist becomes the source for later expand and save
                            // requests; the status stays FRESH from loadPlaylist.
                            currentPlaylist = loadedPlaylist;
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status loadPlaylist left: NOT_FOUND, STALE or ERROR_LOADING.
                        // A file that reports failure without throwing also gives ERROR_LOADING.
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // EXPANDING is stored first, so isExpanding sees it for the whole run.
                setStatus(PlaylistStatus.EXPANDING);

                final String playlistId;
                final Resources resources;
                final int files_res_id;
                final int titles_res_id;
                final int descriptions_res_id;
                final int track_types_res_id;

                // Read once into a local, so a setCurrentPlaylist call made during the run cannot
                // switch the source.
                final Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    playlistId = sourcePlaylist.getId();
                    // Each id defaults to 0, which names no resource, so getStringArray below
                    // would throw Resources.NotFoundException; callers must pass all four ids.
                    files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    track_types_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test; with the flag set, savePlaylist then
                    // rejects it with ERROR_SAVING after the expanded broadcast has gone out.
                    final boolean saveAfterExpanding = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    // A cancel that came before this point skips expansion. The status set here
                    // lets the check after the build skip a second error broadcast.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                    } else if (sourcePlaylist != null) {
                        resources = getResources();
                        if (resources != null) {
                            // Stored in the field so onStartCommand and onDestroy can cancel it
                            // while expand runs.
                            this.playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (this.playlistExpander != null) {
                                // The arrays are looked up by the intent's ids. The chain below
                                // seeds the expander with the source's tracks, index, position and
                                // repeat mode before expand gets them.
                                final String[] files = resources.getStringArray(files_res_id);
                                final String[] titles = resources.getStringArray(titles_res_id);
                                final String[] descriptions = resources.getStringArray(descriptions_res_id);
                                final String[] track_types = resources.getStringArray(track_types_res_id);
                                // build the expanded playlist from the resource string arrays
                                expandedPlaylist = this.playlistExpander
                                        .withTracks(sourcePlaylist.getTracks())
                                        .withCurrentIndex(sourcePlaylist.getCurrentIndex())
                                        .withCurrentPosition(sourcePlaylist.getCurrentPosition())
                                        .setRepeatMode(sourcePlaylist.getRepeatMode())
                                        .expand(files, titles, descriptions, track_types)
                                        .build();
                            }
                        }
                    }

                    // Checks run in this order: an earlier cancel report, then a cancel during
                    // expansion, then the result. A cancel during expansion wins even when a
                    // playlist was built.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported as cancelled above
                    } else if (cancelled || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist replaces the shared source, so a following
                            // save or expand works on it.
                            currentPlaylist = expandedPlaylist;
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Runs after the expanded broadcast, on the same thread, and moves the
                        // status on to SAVING and then to SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand, so the error carries
                    // only the status.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set even when savePlaylist then rejects a null playlist or filename
                // and goes straight to ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {

            }
        }
    }

    private Playlist loadPlaylist(String filename, long max_age_millisecs) {
        Playlist loadedPlaylist = null;
        // Stored before load starts, so a CANCEL handled on the main thread can mark this task
        // cancelled.
        playlistFile = new PlaylistFile();
        if (playlistFile != null) {

            try {
                // The clock is read before load, so the time spent reading the file does not count
                // toward the age.
                final long currentTimeMillis = System.currentTimeMillis();
                playlistFile.load(this, filename);
                // A cancelled or failed task gives ERROR_LOADING here; onHandleIntent later turns
                // a cancelled one into CANCELLED_LOADING.
                if (playlistFile.isCancelled() || playlistFile.isFailed()) {
                    loadedPlaylist = null;
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    // Age is the start time minus the file's timestamp, on the currentTimeMillis
                    // scale. A timestamp one hour back gives 3,600,000, within the default
                    // 86,400,000, so FRESH; 25 hours back gives 90,000,000, so STALE. A future
                    // timestamp gives a negative age and STALE, unless the limit is 0 or less.
                    final long millisecs_since_last_checked = currentTimeMillis - playlistFile.timestamp;
                    if (max_age_millisecs <= 0l || (millisecs_since_last_checked >= 0 && millisecs_since_last_checked <= max_age_millisecs)) {
                        // toPlaylist runs only for an accepted file; a stale file is never
                        // converted.
                        loadedPlaylist = playlistFile.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        loadedPlaylist = null;
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first for a
                // missing file to become NOT_FOUND and not ERROR_LOADING.
                loadedPlaylist = null;
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                loadedPlaylist = null;
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }

    private void savePlaylist(Playlist playlist, String filename) {

        // A null playlist, or a null or empty filename, fails before the file field is touched.
        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replacing the field lets onDestroy see this save task; the SAVING status keeps
            // onDestroy from cancelling it.
            playlistFile = new PlaylistFile(playlist);
            if (playlistFile == null) {

            } else {

                try {
                    playlistFile.save(this, filename);
                    // commit has already stored SAVED, so a receiver calling readStatus sees it
                    // when the broadcast arrives.
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcastIntent);

                } catch (IOException e) {
                    // The status is set before broadcastError because that method sends whatever
                    // the status field holds.
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    e.printStackTrace();
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    private void broadcastError(String filename, String playlistId) {
        // Every error carries the current status name, so receivers use EXTRA_STATUS to tell
        // ERROR_LOADING, CANCELLED_EXPANDING, ERROR_SAVING and the rest apart. Filename and id are
        // added only when they are not null.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread for each start request, before the intent is queued, so a CANCEL
        // acts while onHandleIntent is still busy. Other actions pass straight to the queue.
        if (intent == null) {

        } else {
            // Unlike onDestroy, this marks the file task cancelled even while a save runs. super
            // still queues the CANCEL intent, which onHandleIntent does nothing with.
            if (ACTION_CANCEL.equals(intent.getAction())) {
                cancelled = true;

                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }

                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void setStatus(PlaylistStatus status) {
        // The field is written first, then the name is stored with commit, which writes
        // synchronously. Every caller runs on the worker thread, so the blocking write never holds
        // up the main thread.
        this.status = status;

        //Save status
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor;
        if (prefs != null) {
            editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // Gives UNKNOWN when nothing is stored yet. A stored name must match a PlaylistStatus
        // constant, since valueOf throws IllegalArgumentException otherwise.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }

        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        // These helpers read the stored status, not whether the service is alive, so after a run
        // they show its last step; for example EXPANDED gives false here.
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return  playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * Action names hold the class-specific part, so this class acts only on its own intents.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.action.CANCEL";

    /**
     * Extra keys hold no class-specific part, unlike the action and broadcast names.
     */
    static final String EXTRA_FILENAME = "com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME";
    static final String EXTRA_STATUS = "com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS";
    static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT, so a receiver's intent filter must list that
     * category to match.
     */
    public static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.ERROR";
    public static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev315366.app310943.Radio48489.PlaylistManager.broadcast.PLAYLIST_SAVED";
}
