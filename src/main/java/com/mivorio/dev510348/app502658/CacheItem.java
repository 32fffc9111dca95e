package com.mivorio.dev510348.app502658;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: the saved play position (position), the state, whether the file is
 * kept (pinned) and the file's path. Items do not change; CacheItemBuilder makes changed copies.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY;

    static {
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.state = CacheState.NONE;
        EMPTY = builder.build();
    }

    final int position;
    final CacheState state;
    final boolean pinned;
    final String path;

    CacheItem(CacheItemBuilder builder, byte unused) {
        position = builder.position;
        state = builder.state;
        pinned = builder.pinned;
        path = builder.path;
    }

    CacheItem(Parcel source, byte unused) {
        position = source.readInt();
        state = CacheState.valueOf(source.readString());
        pinned = source.readInt() != 0;
        path = source.readString();
    }

    /**
     * The item of a key the cache does not hold: state NONE, not pinned, no path.
     */
    public static CacheItem empty() {
        return EMPTY;
    }

    public CacheState getState() {
        return state;
    }

    public boolean isPinned() {
        return pinned;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(position);
        dest.writeString(state.name());
        dest.writeInt(pinned ? 1 : 0);
        dest.writeString(path);
    }
}
