/*
 * Store for cached items keyed by file name. It holds primitive, string and state values per name.
 * It answers presence checks, resolves names to file paths and paths to URLs, and reports cached
 * items to added listeners.
 */
package com.mivorio.dev315366.app310943;

public interface CacheStore {

    void addListener(CacheListener listener);

    void putInt(String fileName, int intValue);

    void putItemWithFlags(String fileName, int intValue, CacheState state);

    void putItem(String fileName, CacheState state);

    String getCacheDirectory();

    void putString(String fileName, String stringValue);

    void putBoolean(String fileName, boolean booleanValue);

    boolean hasItem(String fileName);

    boolean containsKey(String fileName);

    CacheState getItemObject(String fileName);

    String getString(String fileName);

    String getFilePath(String fileName);

    String getUrl(String filePath);

    CacheItem getItem(String fileName);
}
