/*
 * Carries one cache record across a Parcel. writeToParcel and CREATOR must read and write the same
 * four fields in the same order.
 */
package com.mivorio.dev315366.app310943;

import android.os.Parcel;
import android.os.Parcelable;

/** The cache record of one url: state, cached flag (putBoolean), int value (putInt) and file path (putString). */
public final class CacheItem implements Parcelable
{
    CacheState state = CacheState.NONE;
    boolean cached;
    int value;
    /**
     * Empty rather than null, so a fresh record always has a path string.
     */
    String path = "";

    public static CacheItem empty()
    {
        return new CacheItem();
    }

    public CacheState getState()
    {
        return state;
    }

    public boolean isCached()
    {
        return cached;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        dest.writeString(state.name());
        // The boolean travels as an int, 1 or 0; the reader treats any non-zero value as true.
        dest.writeInt(cached ? 1 : 0);
        dest.writeInt(value);
        dest.writeString(path);
    }

    public static final Parcelable.Creator<CacheItem> CREATOR = new Parcelable.Creator<CacheItem>()
    {
        @Override
        public CacheItem createFromParcel(final Parcel source)
        {
            final CacheItem item = new CacheItem();
            // valueOf throws IllegalArgumentException if the parcel holds a name that is not in
            // CacheState.
            item.state = CacheState.valueOf(source.readString());
            item.cached = source.readInt() != 0;
            item.value = source.readInt();
            item.path = source.readString();
            return item;
        }

        @Override
        public CacheItem[] newArray(final int size)
        {
            return new CacheItem[size];
        }
    };
}
