package com.mivorio.dev510348.app502658;

public final class CacheItemBuilder {
    int position;
    CacheState state;
    boolean pinned;
    String path;

    /**
     * Only path gets a non-null default. State stays null and position stays zero.
     */
    public CacheItemBuilder() {
        path = "";
    }

    public CacheItemBuilder(CacheItem cacheItem) {
        position = cacheItem.position;
        state = cacheItem.state;
        pinned = cacheItem.pinned;
        path = cacheItem.path;
    }

    public CacheItem build() {
        return new CacheItem(this, (byte) 0);
    }
}
