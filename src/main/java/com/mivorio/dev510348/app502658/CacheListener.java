/*
 * Callback for a change in the state of the cache entry under key.
 */
package com.mivorio.dev510348.app502658;

public interface CacheListener {
    void onItemChanged(String key, CacheState state);
}
