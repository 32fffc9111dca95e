/*
 * Key-based store of cache items, each with a state, a position, a pinned flag and a download
 * path. It also registers listeners for changes and gives the cache folder path.
 */
package com.mivorio.dev510348.app502658;

public interface CacheStore {
    void addListener(CacheListener listener);

    String getCacheFolderPath();

    CacheItem getItem(String key);

    String getFilePath(String key);

    String getFileName(String key);

    int getPosition(String key);

    CacheState getItemState(String key);

    String getDownloadPath(String key);

    boolean hasItem(String key);

    boolean isPinned(String key);

    void putItem(String key, int position, CacheState state);

    void putState(String key, CacheState state);

    void putDownloadPath(String key, String path);

    void setPosition(String key, int position);

    void setPinned(String key, boolean pinned);
}
