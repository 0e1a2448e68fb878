package com.mivorio.dev315366.app310943;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** One playlist entry. The uri is an http(s) URL or a file name under the playlist's asset folder. */
public final class AudioItem implements Parcelable
{
    /**
     * One shared empty entry; its empty uri matches only items whose uri is also empty.
     */
    private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", TrackType.FILE);

    private final String uri, title, description, artist, album, year;
    private final TrackType type;

    AudioItem(final String uri, final String title, final String description, final String artist,
              final String album, final String year, final TrackType type)
    {
        this.uri = uri;
        this.title = title;
        this.description = description;
        this.artist = artist;
        this.album = album;
        this.year = year;
        this.type = type == null ? TrackType.FILE : type;
    }

    /** A placeholder that matches no real track. */
    public static AudioItem empty()
    {
        return EMPTY;
    }

    /** True when both are null or both have the same uri. */
    public static boolean isSame(final AudioItem a, final AudioItem b)
    {
        // Example: isSame(null, null) is true through a == b, while isSame(x, null) and
        // isSame(null, x) are both false.
        return a == b || (a != null && a.isSameAs(b));
    }

    public boolean isSameAs(final AudioItem other)
    {
        return other != null && Objects.equals(uri, other.uri);
    }

    public String getUri()
    {
        return uri;
    }

    public String getTitle()
    {
        return title;
    }

    public String getArtist()
    {
        return artist;
    }

    public String getAlbum()
    {
        return album;
    }

    public String getYear()
    {
        return year;
    }

    public String getDescription()
    {
        return description;
    }

    public TrackType getType()
    {
        return type;
    }

    /** Share text includes the uri only when it is a web address. */
    public boolean hasShareableUri()
    {
        return isWebUri();
    }

    public boolean isAsset()
    {
        // Any non-web uri, including a null or empty one, counts as an asset.
        return !isWebUri();
    }

    public boolean isCacheable()
    {
        return isWebUri();
    }

    private boolean isWebUri()
    {
        return uri != null && (uri.regionMatches(true, 0, "http://", 0, 7) || uri.regionMatches(true, 0, "https://", 0, 8));
    }

    @Override
    public boolean equals(final Object o)
    {
        if (!(o instanceof AudioItem))
            return false;
        final AudioItem other = (AudioItem) o;
        return Objects.equals(uri, other.uri) && Objects.equals(title, other.title)
            && Objects.equals(description, other.description) && Objects.equals(artist, other.artist)
            && Objects.equals(album, other.album) && Objects.equals(year, other.year) && type == other.type;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same seven fields that equals compares, so equal items get equal hashes.
        return HashHelper.combineHash(17, new Object[] { uri, title, description, artist, album, year, type });
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags)
    {
        // Fields go out as one string array with the type's enum name last; createFromParcel reads
        // them back by index in this order.
        dest.writeStringArray(new String[] { uri, title, description, artist, album, year, type.name() });
    }

    public static final Creator<AudioItem> CREATOR = new Creator<AudioItem>()
    {
        @Override
        public AudioItem createFromParcel(final Parcel source)
        {
            final String[] f = source.createStringArray();
            return new AudioItem(f[0], f[1], f[2], f[3], f[4], f[5], TrackType.valueOf(f[6]));
        }

        @Override
        public AudioItem[] newArray(final int size)
        {
            return new AudioItem[size];
        }
    };
}
