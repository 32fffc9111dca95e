/*
 * Parcelable creator that rebuilds CacheItem objects from a parcel and allocates CacheItem arrays
 * of the requested size.
 */
package com.mivorio.dev510348.app502658;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return new CacheItem[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new CacheItem(source, (byte) 0);
    }
}
