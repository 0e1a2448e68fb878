package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Builds a Playlist: on a screen from the resource arrays (setKey ... build), in a playlist manager
 * by expanding the four arrays into a copy of the current playlist (withTracks ... expand ... build).
 * cancel() may come from another thread; expand stops at the next track and build then returns null.
 */
public final class PlaylistExpander
{
    private final AtomicReference<TaskState> state = new AtomicReference<TaskState>(TaskState.PENDING);
    private String id, name;
    private List<AudioItem> tracks = new ArrayList<AudioItem>();
    private int currentIndex = -1;
    private int currentPosition;
    private PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;

    /** Builder role; setResources brings its own context, so this one is not kept. */
    public PlaylistExpander(final Context context)
    {
    }

    /** Manager role: expands the playlist with this id and name. */
    public PlaylistExpander(final String id, final String name)
    {
        this.id = id;
        this.name = name;
    }

    /** The key is the playlist's id, name and asset folder. */
    public PlaylistExpander setKey(final String key)
    {
        id = key;
        name = key;
        return this;
    }

    public PlaylistExpander setResources(final Context context, final int filesRes, final int titlesRes, final int descRes, final int typesRes)
    {
        final Resources res = context.getResources();
        return expand(res.getStringArray(filesRes), res.getStringArray(titlesRes), res.getStringArray(descRes), res.getStringArray(typesRes));
    }

    /** AUTOMATIC is the only source; the tracks always come from the arrays. */
    public PlaylistExpander setSource(final PlaylistSource source)
    {
        return this;
    }

    /** The playlist carries no owner; the screens pass their class name for the record only. */
    public PlaylistExpander setOwner(final String owner)
    {
        return this;
    }

    public PlaylistExpander setPlaylistMode(final PlaylistMode mode)
    {
        playlistMode = mode;
        return this;
    }

    public PlaylistExpander setRepeatMode(final RepeatMode mode)
    {
        repeatMode = mode;
        return this;
    }

    public PlaylistExpander withTracks(final List<AudioItem> tracks)
    {
        this.tracks = new ArrayList<AudioItem>(tracks);
        return this;
    }

    public PlaylistExpander withCurrentIndex(final int index)
    {
        currentIndex = index;
        return this;
    }

    public PlaylistExpander withCurrentPosition(final int position)
    {
        currentPosition = position;
        return this;
    }

    /**
     * Replaces the tracks with one entry per file; a missing title, description or type is null (a
     * file). The current index and position survive only if the index is still in range.
     */
    public PlaylistExpander expand(final String[] files, final String[] titles, final String[] descs, final String[] types)
    {
        state.compareAndSet(TaskState.PENDING, TaskState.RUNNING);
        final List<AudioItem> items = new ArrayList<AudioItem>(files.length);
        for (int i = 0; i < files.length; ++i)
        {
            if (isCancelled())
                return this;
            items.add(new AudioItem(files[i], at(titles, i), at(descs, i), null, null, null, TrackType.parse(at(types, i))));
        }
        tracks = items;
        if (currentIndex < 0 || currentIndex >= items.size())
        {
            currentIndex = -1;
            currentPosition = 0;
        }
        return this;
    }

    private static String at(final String[] array, final int i)
    {
        return i < array.length ? array[i] : null;
    }

    /** Null without a key or when cancelled. */
    public Playlist build()
    {
        final TaskState now = state.get();
        if (id == null || now == TaskState.CANCELLED || !state.compareAndSet(now, TaskState.FINISHED))
            return null;
        final Playlist playlist = new Playlist(id, name, tracks);
        playlist.setCurrentIndex(currentIndex);
        playlist.setCurrentPosition(currentPosition);
        playlist.setPlaylistMode(playlistMode);
        playlist.setRepeatMode(repeatMode);
        return playlist;
    }

    public void cancel()
    {
        state.set(TaskState.CANCELLED);
    }

    public boolean isCancelled()
    {
        return state.get() == TaskState.CANCELLED;
    }

    public boolean isPending()
    {
        return state.get() == TaskState.PENDING;
    }

    public boolean isRunning()
    {
        return state.get() == TaskState.RUNNING;
    }
}
