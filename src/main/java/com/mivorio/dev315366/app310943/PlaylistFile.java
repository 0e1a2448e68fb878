/*
 * load streams the whole file into memory through an 8 KB buffer, parses it and keeps the JSON
 * object for toPlaylist. toPlaylist rebuilds the tracks, index, position and modes from that
 * object, and gives a result only after a load reached PARSING. save writes the wrapped playlist
 * through toJson. load and toPlaylist change state only through moveTo, which never leaves
 * CANCELLED, while save assigns state directly.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A playlist saved as JSON in the app's files directory. load reads the file and its save time
 * (PENDING, LOADING, then PARSING), toPlaylist parses it (FINISHED or FAILED). A manager may set
 * state to CANCELLED from another thread; loading then stops before parsing. A save is never cancelled.
 */
public final class PlaylistFile
{
    /**
     * Volatile so that a cancel set on another thread is seen by moveTo and by the per-track check
     * in toPlaylist.
     */
    public volatile TaskState state = TaskState.PENDING;
    /** Save time of the file in ms: read by load, set by save. */
    public long timestamp;
    /**
     * Read only by toJson, so a save needs the one-argument constructor; the no-argument one suits
     * loading.
     */
    private final Playlist playlist;
    /**
     * Set by load only after the timestamp parsed; read by toPlaylist.
     */
    private JSONObject json;

    public PlaylistFile()
    {
        this(null);
    }

    public PlaylistFile(final Playlist playlist)
    {
        this.playlist = playlist;
    }

    /** Throws FileNotFoundException when the file is absent; unreadable JSON only marks the task failed. */
    public void load(final Context context, final String filename) throws IOException
    {
        // A task that is already cancelled returns here with state and timestamp untouched.
        if (!moveTo(TaskState.LOADING))
            return;
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A missing file makes openFileInput throw FileNotFoundException, an IOException. The
        // catch rethrows it after marking the task FAILED, unless it was cancelled.
        try (InputStream in = context.openFileInput(filename))
        {
            final byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; )
                bytes.write(buffer, 0, n);
        }
        catch (IOException e)
        {
            moveTo(TaskState.FAILED);
            throw e;
        }
        try
        {
            // A file without a numeric timestamp throws here, so json stays null and the task ends
            // FAILED without any exception reaching the caller.
            final JSONObject loaded = new JSONObject(bytes.toString("UTF-8"));
            timestamp = loaded.getLong("timestamp");
            json = loaded;
            // If a cancel came in meanwhile, state stays CANCELLED and toPlaylist returns null.
            moveTo(TaskState.PARSING);
        }
        catch (JSONException e)
        {
            moveTo(TaskState.FAILED);
        }
    }

    /** The loaded playlist, or null when the load was cancelled or failed or the JSON is not a playlist. */
    public Playlist toPlaylist(final Context context)
    {
        // Any other state, such as FAILED or CANCELLED, gives null, so json is read only after
        // load stored it.
        if (state != TaskState.PARSING)
            return null;
        try
        {
            final JSONArray items = json.getJSONArray("tracks");
            final List<AudioItem> tracks = new ArrayList<AudioItem>(items.length());
            for (int i = 0; i < items.length(); ++i)
            {
                if (isCancelled())
                    return null;
                final JSONObject t = items.getJSONObject(i);
                // uri and type are required. Absent optional fields become null through the null
                // default, which matches how toJson leaves null fields out.
                tracks.add(new AudioItem(t.getString("uri"), t.optString("title", null), t.optString("description", null),
                    t.optString("artist", null), t.optString("album", null), t.optString("year", null), TrackType.valueOf(t.getString("type"))));
            }
            // currentIndex and currentPosition default to -1 and 0. Both modes are required and
            // must be constant names, else valueOf throws IllegalArgumentException, which is
            // caught below.
            final Playlist result = new Playlist(json.getString("id"), json.optString("name", null), tracks);
            result.setCurrentIndex(json.optInt("currentIndex", -1));
            result.setCurrentPosition(json.optInt("currentPosition", 0));
            result.setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")));
            result.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
            // A cancel that arrives after the loop still discards the finished result.
            return moveTo(TaskState.FINISHED) ? result : null;
        }
        catch (JSONException | IllegalArgumentException e)
        {
            moveTo(TaskState.FAILED);
            return null;
        }
    }

    public void save(final Context context, final String filename) throws IOException
    {
        // Assigned directly, so a save runs even after a cancel and replaces CANCELLED.
        state = TaskState.RUNNING;
        // One time goes into both the file and timestamp, so a later load reads back this exact
        // value.
        final long now = System.currentTimeMillis();
        try
        {
            final byte[] text = toJson(now).toString().getBytes(StandardCharsets.UTF_8);
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE))
            {
                out.write(text);
            }
            timestamp = now;
            state = TaskState.FINISHED;
        }
        catch (IOException | JSONException e)
        {
            state = TaskState.FAILED;
            // A JSONException from toJson is wrapped so that callers handle a single IOException
            // type.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
    }

    private JSONObject toJson(final long savedAt) throws JSONException
    {
        final JSONArray items = new JSONArray();
        // Each track becomes an object; put with a null value removes the key, so null fields are
        // simply absent.
        for (final AudioItem item : playlist.getTracks())
            items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle()).put("description", item.getDescription())
                .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()).put("type", item.getType().name()));
        return new JSONObject().put("timestamp", savedAt).put("id", playlist.getId()).put("name", playlist.getName())
            .put("currentIndex", playlist.getCurrentIndex()).put("currentPosition", playlist.getCurrentPosition())
            .put("playlistMode", playlist.getPlaylistMode().name()).put("repeatMode", playlist.getRepeatMode().name())
            .put("tracks", items);
    }

    /** Moves to next unless the task was cancelled. */
    private boolean moveTo(final TaskState next)
    {
        if (state == TaskState.CANCELLED)
            return false;
        state = next;
        return true;
    }

    public boolean isCancelled()
    {
        return state == TaskState.CANCELLED;
    }

    public boolean isFailed()
    {
        return state == TaskState.FAILED;
    }

    public boolean isPending()
    {
        return state == TaskState.PENDING;
    }

    /** Loading, parsing or saving. */
    public boolean isRunning()
    {
        return state == TaskState.LOADING || state == TaskState.PARSING || state == TaskState.RUNNING;
    }

    public boolean isLoading()
    {
        return state == TaskState.LOADING;
    }

    public boolean isParsing()
    {
        return state == TaskState.PARSING;
    }
}
