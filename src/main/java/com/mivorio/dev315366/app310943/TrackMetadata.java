/*
 * Immutable holder of three tag strings; the constructor turns nulls into "", so the getters never
 * return null.
 */
package com.mivorio.dev315366.app310943;

/** A track's artist, album and year tags ("" when absent). Built by TrackMetadataBuilder. */
final class TrackMetadata {

    /**
     * Shared instance with all three fields "", returned by empty().
     */
    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null);

    private final String artist, album, year;

    TrackMetadata(String artist, String album, String year) {
        this.artist = orEmpty(artist);
        this.album = orEmpty(album);
        this.year = orEmpty(year);
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }
}
