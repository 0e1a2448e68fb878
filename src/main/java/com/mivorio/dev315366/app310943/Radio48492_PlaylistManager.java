/*
 * Serves the Radio48492 playlist: it loads a stored playlist file, rebuilds its tracks from
 * string-array resources, and writes it back, one request at a time on the IntentService worker
 * thread. Each outcome is sent as a broadcast, and each step's PlaylistStatus is committed to this
 * class's own preferences file, which the static status checks read. The shared playlist lives in
 * a static field that only successful loads and expansions replace. A CANCEL intent sets volatile
 * flags from onStartCommand, and the worker reads them once the current load or build returns.
 */
package com.mivorio.dev315366.app310943;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Only onHandleIntent runs on the worker thread, so LOAD, EXPAND and SAVE never overlap within one
 * instance. onStartCommand and onDestroy reach the same fields from the main thread, hence the
 * volatile fields.
 */
public class Radio48492_PlaylistManager extends IntentService {

    private static Playlist currentPlaylist;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Holds the PlaylistFile of the latest load or save so that a cancel or onDestroy can mark it
     * CANCELLED. It is not reset once that work ends.
     */
    private volatile PlaylistFile playlistStorage;
    private volatile PlaylistExpander playlistExpander;
    private volatile boolean cancelled;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * A cancelled read is neither failed nor accepted, so it returns null and leaves LOADING as
     * the status. onHandleIntent then reports CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStorage = new PlaylistFile();
        if (playlistStorage != null) {
            try {
                // Taken before the read, so time spent loading does not add to the playlist's age.
                long now = System.currentTimeMillis();
                playlistStorage.load(this, filename);
                if (!playlistStorage.isCancelled() && !playlistStorage.isFailed()) {
                    long playlistAge = now - playlistStorage.timestamp;
                    // For example, with maxAgeMillis of 3600000, a file stamped two hours earlier
                    // has an age of 7200000 and is rejected as STALE. A maxAgeMillis of 0 accepts
                    // any timestamp.
                    if (maxAgeMillis > 0 && (playlistAge < 0 || playlistAge > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // Only an accepted file is converted, so a stale one never becomes a
                        // Playlist.
                        playlist = playlistStorage.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStorage.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch(FileNotFoundException fnfe){
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    static PlaylistStatus getStoredStatus(ContextWrapper context){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences name must match the one in setStatus, or reads and writes would go to
        // different files.
        SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager", MODE_PRIVATE);
        if(prefs != null){
            if(prefs.contains("STATUS")){
                // The default given here never applies, because contains has already confirmed the
                // key.
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    /**
     * Lets other code seed or replace the playlist that EXPAND and SAVE work on.
     */
    static void setCurrentPlaylist(Playlist currentPlaylist) { Radio48492_PlaylistManager.currentPlaylist = currentPlaylist; }

    private void savePlaylist(Playlist currentPlaylist, String filename){
        boolean error = true;
        // On rejected arguments the SAVING step is skipped, and the status goes straight to
        // ERROR_SAVING below.
        if(currentPlaylist!=null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStorage = new PlaylistFile(currentPlaylist);
            if (playlistStorage != null) {
                try {
                    playlistStorage.save(this, filename);
                    // Cleared only after save returns without throwing, so PLAYLIST_SAVED never
                    // follows a failed write. Exceptions other than IOException leave this method.
                    error = false;
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        if(error){
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the stored copy in step. commit blocks until the write is done, and
     * every caller runs on the worker thread.
     */
    private void setStatus(PlaylistStatus status){
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager", MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor prefsEdit = prefs.edit();
            if(prefsEdit != null) {
                prefsEdit.putString("STATUS", status.name());
                prefsEdit.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId){
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Callers set the status first, because this extra is read from the field at the moment of
        // sending.
        intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", status.name());
        if(filename != null) {
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
        }
        if(playlistId != null){
            intent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    static boolean isExpanding(ContextWrapper context){
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * Reads the stored status, so a caller can check for work in progress without a reference to
     * the service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Radio48492_PlaylistManager() {
        super("Radio48492_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The SAVING test keeps a save that is in progress from being marked cancelled. Only a
        // load's PlaylistFile is flagged.
        if(status != PlaylistStatus.SAVING && playlistStorage != null && (playlistStorage.isPending() || playlistStorage.isRunning())){
            playlistStorage.state = TaskState.CANCELLED;
        }
        // An expansion still pending or running is stopped through its own cancel method.
        if(playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())){
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.LOAD".equals(action)) {
                // Set before the filename check, so an invalid request passes through LOADING
                // before reaching ERROR_LOADING.
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
                long maxAgeMillis = intent.getLongExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000);
                if (filename == null || ("").equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any cancel signal wins over a loaded playlist: the result is discarded,
                    // currentPlaylist stays as it was, and an ERROR broadcast carries
                    // CANCELLED_LOADING with the filename.
                    if(cancelled || (playlistStorage != null && playlistStorage.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if(playlist != null) {
                        if (playlist != null) {
                            Intent responseIntent = new Intent();
                            responseIntent.setAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before the broadcast, so receivers that call
                            // getCurrentPlaylist already see the loaded playlist.
                            currentPlaylist = playlist;
                            responseIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(responseIntent);
                        }
                    } else {
                        Intent responseIntent = new Intent();
                        responseIntent.setAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // This is whatever loadPlaylist left: STALE, NOT_FOUND or ERROR_LOADING.
                        responseIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.STATUS", status.name());
                        responseIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(responseIntent);
                    }
                }
            } else if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Reads the static playlist once, so a setCurrentPlaylist call during the build
                // does not change what gets expanded.
                Playlist playlist = currentPlaylist;
                String oldId = null;
                if (playlist != null){
                    oldId = playlist.getId();

                    int filesArrayId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesArrayId = intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsArrayId= intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesArrayId= intent.getIntExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String expandedFilename = intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME");
                    // A null filename counts as non-empty here. If saving is then requested,
                    // savePlaylist rejects the null and reports ERROR_SAVING.
                    boolean saveAfterExpanding = !"".equals(expandedFilename)? intent.getBooleanExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false):false;
                    // A CANCEL that arrived before this point skips the build and reports the
                    // current id.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if(playlist != null){
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so a CANCEL arriving in onStartCommand can reach
                            // it while tracks are built. The result keeps the old id, name,
                            // current index, position and repeat mode. Only the tracks come from
                            // the four arrays.
                            playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (playlistExpander != null) {
                                String[] files = resources.getStringArray(filesArrayId);
                                String[] titles = resources.getStringArray(titlesArrayId);
                                String[] descriptions = resources.getStringArray(descriptionsArrayId);
                                String[] tracks = resources.getStringArray(trackTypesArrayId);
                                playlist = playlistExpander
                                        .withTracks(playlist.getTracks())
                                        .withCurrentIndex(playlist.getCurrentIndex())
                                        .withCurrentPosition(playlist.getCurrentPosition())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .expand(files, titles, descriptions, tracks)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // The cancellation before the build has already been reported.
                    } else if(cancelled || (playlistExpander != null && playlistExpander.isCancelled())){
                        // A CANCEL that lands during the build discards the rebuilt playlist and
                        // reports the id it started from.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, oldId);
                    } else if (playlist != null) {
                        // EXPANDED is stored before the broadcast and before any save, which can
                        // move the status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent responseIntent = new Intent();
                            responseIntent.setAction("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            responseIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            responseIntent.putExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(responseIntent);
                        }
                        // Saves the rebuilt playlist only after currentPlaylist and the broadcast
                        // have been updated, so a failed save does not undo the expansion.
                        if(saveAfterExpanding) {
                            savePlaylist(playlist, expandedFilename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, oldId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.SAVE".equals(action)) {
                // If currentPlaylist is null or no filename extra is given, savePlaylist skips its
                // own SAVING step. This line still makes the status pass through SAVING before
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app310943.PlaylistManager.extra.FILENAME"));
            } else if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.CANCEL".equals(action)){
                // do nothing
            }
        }
    }

    /**
     * Handles CANCEL on the main thread as soon as it is delivered, instead of after the request
     * the worker is running. Other actions pass straight to super and are queued.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent!=null) {
            final String action = intent.getAction();
            if ("com.mivorio.dev315366.app310943.Radio48492.PlaylistManager.action.CANCEL".equals(action)) {
                // Sets the flag and marks both task objects, so the worker sees the cancel
                // whichever check it reaches first.
                cancelled = true;
                if (playlistStorage != null) {
                    playlistStorage.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                // Stops the service even with other intents queued, and onDestroy then cancels any
                // pending task.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
