/*
 * Parcelable creator that rebuilds AudioCacheMap objects from a parcel and allocates AudioCacheMap
 * arrays.
 */
package com.mivorio.dev510348.app502658;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new AudioCacheMap(source, (byte) 0);
    }
}
