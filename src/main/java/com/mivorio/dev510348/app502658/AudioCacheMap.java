/*
 * Keeps one CacheItem per key and never edits an item in place: each setter copies the stored
 * item, or the empty one, into a CacheItemBuilder, changes one or two fields and stores the built
 * result. store compares the state before and after and tells the one listener only when it
 * differs. The parcel form is a count followed by key and item pairs, which AudioCacheSaver writes
 * to a file and AudioCacheLoader reads back through the Parcel constructor.
 */
package com.mivorio.dev510348.app502658;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The audio cache: CacheItems by track URI, with their files in the app's cache folder on external
 * storage. The listener hears of every change of an item's state.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();

    /**
     * Insertion order is kept, so writeToParcel writes keys in the order they were first stored; a
     * later put on an existing key keeps its place.
     */
    private final Map<String, CacheItem> items = new LinkedHashMap<>();
    /**
     * Only one listener is held: addListener replaces any earlier one, and passing null stops the
     * notices.
     */
    private CacheListener listener;

    public AudioCacheMap() {
    }

    AudioCacheMap(Parcel source, byte unused) {
        // Reads the count that writeToParcel wrote, then that many key and item pairs; a count of
        // zero or less gives an empty map, and a repeated key keeps its last item.
        for (int count = source.readInt(); count > 0; count--) {
            items.put(source.readString(), new CacheItem(source, (byte) 0));
        }
    }

    @Override
    public void addListener(CacheListener listener) {
        this.listener = listener;
    }

    /**
     * The cache folder.
     */
    @Override
    public String getCacheFolderPath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev510348.app502658/cache").getPath();
    }

    @Override
    public CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        // A missing key gives CacheItem.empty(), so the getters never see null and the put methods
        // start from empty defaults; only hasItem tells a missing key from a stored one.
        return item != null ? item : CacheItem.empty();
    }

    /**
     * The full path that the key's file gets in the cache folder.
     */
    @Override
    public String getFilePath(String key) {
        return new File(getCacheFolderPath(), getFileName(key)).getPath();
    }

    /**
     * The key's file name in the cache folder: a hash of the key, so that two tracks of the same
     * name don't meet, and the URI's last segment.
     */
    @Override
    public String getFileName(String key) {
        String name = Uri.parse(key).getLastPathSegment();
        return Integer.toHexString(key.hashCode()) + (name != null ? "_" + name : "");
    }

    @Override
    public int getPosition(String key) {
        return getItem(key).position;
    }

    @Override
    public CacheState getItemState(String key) {
        return getItem(key).state;
    }

    @Override
    public String getDownloadPath(String key) {
        return getItem(key).path;
    }

    @Override
    public boolean hasItem(String key) {
        return items.containsKey(key);
    }

    @Override
    public boolean isPinned(String key) {
        return getItem(key).pinned;
    }

    @Override
    public void putItem(String key, int position, CacheState state) {
        // Position and state change in one store, so the listener hears of this at most once.
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.position = position;
        builder.state = state;
        store(key, builder);
    }

    @Override
    public void putState(String key, CacheState state) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.state = state;
        store(key, builder);
    }

    @Override
    public void putDownloadPath(String key, String path) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.path = path;
        store(key, builder);
    }

    @Override
    public void setPosition(String key, int position) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.position = position;
        store(key, builder);
    }

    @Override
    public void setPinned(String key, boolean pinned) {
        CacheItemBuilder builder = new CacheItemBuilder(getItem(key));
        builder.pinned = pinned;
        store(key, builder);
    }

    private void store(String key, CacheItemBuilder builder) {
        // The state has to be read before the put, since afterwards it would be the new one; a key
        // not stored yet counts as moving from the empty item's state.
        CacheState before = getItemState(key);
        items.put(key, builder.build());
        if (listener != null && builder.state != before) {
            listener.onItemChanged(key, builder.state);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor's order: the count, then each key followed by that
        // item's own fields.
        dest.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            dest.writeString(entry.getKey());
            entry.getValue().writeToParcel(dest, flags);
        }
    }
}
