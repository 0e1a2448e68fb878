/*
 * Callback told that an item was cached, with its key string and cache state.
 */
package com.mivorio.dev315366.app310943;

public interface CacheListener {
   void onItemCached(String str, CacheState audioFile);
}
