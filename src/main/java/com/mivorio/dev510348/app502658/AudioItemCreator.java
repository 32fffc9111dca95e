/*
 * Parcelable creator that rebuilds AudioItem objects from a parcel and allocates AudioItem arrays
 * of the requested size.
 */
package com.mivorio.dev510348.app502658;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public Object[] newArray(int size) {
        return new AudioItem[size];
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return new AudioItem(source, (byte) 0);
    }
}
