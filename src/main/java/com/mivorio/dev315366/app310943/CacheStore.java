package com.mivorio.dev315366.app310943;

/**
 * Per-file values and cache status, keyed by file name.
 */
public interface CacheStore {

    /**
     * Registered listeners are told, with the file name, when an item's cache status changes.
     */
    void addListener(CacheListener listener);

    void putInt(String fileName, int intValue);

    void putItemWithValue(String fileName, int intValue, CacheStatus audioFile);

    void putItem(String fileName, CacheStatus audioFile);

    String getCacheDirectory();

    void putString(String fileName, String stringValue);

    void putBoolean(String fileName, boolean booleanValue);

    boolean containsItem(String fileName);

    boolean isItemReady(String fileName);

    CacheStatus getItem(String fileName);

    String getString(String fileName);

    String getFilePath(String fileName);

    String getDisplayName(String fileName);

    CacheItem getCacheItem(String fileName);
}
