/*
 * Keeps one CacheItem record (state, cached flag, int value, file path) per url key, created on
 * first write, plus the directory for downloads. putItem, putItemWithFlags and removeItem notify
 * the single listener, while the other setters change fields silently. The map round-trips through
 * JSON for AudioCacheLoader and AudioCacheSaver and through a Parcel for broadcasts; both carry
 * the records, only the Parcel carries the directory, and neither carries the listener.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

/**
 * The cache records by url, and the directory that holds the downloaded files. Synchronized: the
 * saver may write it out on its own thread while the service changes it. The listener hears every
 * state change.
 */
public final class AudioCacheMap implements CacheStore, Parcelable
{
    static final AudioCacheMap defaultInstance = new AudioCacheMap();
    public static final AudioCacheMapCreator CREATOR = new AudioCacheMapCreator();

    private Map<String, CacheItem> items = new HashMap<String, CacheItem>();
    private String cacheDirectory = "";
    /**
     * Only one listener is kept; addListener replaces any previous one.
     */
    private CacheListener listener;

    public AudioCacheMap()
    {
    }

    @SuppressWarnings("unchecked")
    AudioCacheMap(final Parcel source, final byte unused)
    {
        cacheDirectory = source.readString();
        items = ParcelUtils.readParcelableMap(source, CacheItem.class);
    }

    /** The downloads go to the app's own external files directory (no permission needed). */
    synchronized void setCacheDirectory(final Context context)
    {
        final File dir = context.getExternalFilesDir("cache");
        // getExternalFilesDir returns null when external storage is unavailable; the directory
        // then stays empty.
        cacheDirectory = dir == null ? "" : dir.getAbsolutePath();
    }

    /**
     * Get-or-create: a write to an unknown key adds a fresh CacheItem, so setters never fail on a
     * missing key but do make hasItem true for it.
     */
    private CacheItem item(final String key)
    {
        CacheItem item = items.get(key);
        if (item == null)
        {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    /**
     * Called with the map's lock held, so the listener runs inside the monitor on the writer's
     * thread.
     */
    private void changed(final String key, final CacheState state)
    {
        if (listener != null)
            listener.onItemCached(key, state);
    }

    @Override
    public synchronized void addListener(final CacheListener listener)
    {
        this.listener = listener;
    }

    @Override
    public synchronized void putInt(final String key, final int value)
    {
        item(key).value = value;
    }

    @Override
    public synchronized void putItemWithFlags(final String key, final int flags, final CacheState state)
    {
        // Flags share the value field with putInt; the state change that follows fires the
        // listener.
        item(key).value = flags;
        putItem(key, state);
    }

    @Override
    public synchronized void putItem(final String key, final CacheState state)
    {
        item(key).state = state;
        changed(key, state);
    }

    synchronized void removeItem(final String key)
    {
        // Only removing an existing record fires, and it reports NONE.
        if (items.remove(key) != null)
            changed(key, CacheState.NONE);
    }

    @Override
    public synchronized void putString(final String key, final String path)
    {
        // A null path is stored as empty so containsKey and getUrl can call String methods on it.
        item(key).path = path == null ? "" : path;
    }

    @Override
    public synchronized void putBoolean(final String key, final boolean cached)
    {
        item(key).cached = cached;
    }

    @Override
    public synchronized boolean hasItem(final String key)
    {
        return items.containsKey(key);
    }

    /** True when the record names a file path. */
    @Override
    public synchronized boolean containsKey(final String key)
    {
        return getString(key).length() > 0;
    }

    @Override
    public synchronized CacheState getItemObject(final String key)
    {
        return getItem(key).state;
    }

    @Override
    public synchronized String getString(final String key)
    {
        return getItem(key).path;
    }

    @Override
    public synchronized CacheItem getItem(final String key)
    {
        // Reads never insert: a missing key gets CacheItem.empty(), so hasItem stays false for it.
        final CacheItem item = items.get(key);
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public synchronized String getCacheDirectory()
    {
        return cacheDirectory;
    }

    /** A file name made from the url (a name-based UUID of it, plus the url's extension if any). */
    @Override
    public synchronized String getFilePath(final String url)
    {
        // Example: a url ending in "/a.mp3" gives <dir>/<uuid>.mp3; the same url always gives the
        // same name because the UUID is name-based.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        final String name = UUID.nameUUIDFromBytes(url.getBytes()).toString();
        return new File(cacheDirectory, extension.length() > 0 ? name + "." + extension : name).getAbsolutePath();
    }

    @Override
    public synchronized String getUrl(final String path)
    {
        // Linear scan over every record; returns a url whose path matches, or an empty string when
        // none does.
        for (final Map.Entry<String, CacheItem> entry : items.entrySet())
        {
            if (entry.getValue().path.equals(path))
                return entry.getKey();
        }
        return "";
    }

    synchronized String toJson() throws JSONException
    {
        final JSONObject json = new JSONObject();
        for (final Map.Entry<String, CacheItem> entry : items.entrySet())
        {
            final CacheItem item = entry.getValue();
            // Each url maps to an object with state (the enum name), cached, value and path;
            // fromJson reads these same four keys.
            json.put(entry.getKey(), new JSONObject().put("state", item.state.name()).put("cached", item.cached)
                    .put("value", item.value).put("path", item.path));
        }
        return json.toString();
    }

    static AudioCacheMap fromJson(final String text) throws JSONException
    {
        final AudioCacheMap map = new AudioCacheMap();
        final JSONObject json = new JSONObject(text);
        for (final Iterator<String> keys = json.keys(); keys.hasNext();)
        {
            final String key = keys.next();
            final JSONObject entry = json.getJSONObject(key);
            final CacheItem item = new CacheItem();
            // valueOf throws for an unknown state name and each get call throws JSONException on a
            // missing key, so one bad record fails the whole load.
            item.state = CacheState.valueOf(entry.getString("state"));
            item.cached = entry.getBoolean("cached");
            item.value = entry.getInt("value");
            item.path = entry.getString("path");
            map.items.put(key, item);
        }
        return map;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(cacheDirectory);
        ParcelUtils.writeParcelableMap(items, dest);
    }
}
