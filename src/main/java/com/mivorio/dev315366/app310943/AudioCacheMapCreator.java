/*
 * Parcelable creator that rebuilds an AudioCacheMap from a Parcel through its (Parcel, byte)
 * constructor and allocates typed arrays of it.
 */
package com.mivorio.dev315366.app310943;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        return new AudioCacheMap(parcel, (byte) 0);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioCacheMap[size];
    }
}
