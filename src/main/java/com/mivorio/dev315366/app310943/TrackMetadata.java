package com.mivorio.dev315366.app310943;

/** A track's tags; absent tags are empty strings. Built by TrackMetadataBuilder. */
final class TrackMetadata {

    private static final TrackMetadata EMPTY = new TrackMetadata(null, null, null, null, null, null);

    private final String title, artist, album, year, duration, genre;

    TrackMetadata(String title, String artist, String album, String year, String duration, String genre) {
        this.title = orEmpty(title);
        this.artist = orEmpty(artist);
        this.album = orEmpty(album);
        this.year = orEmpty(year);
        this.duration = orEmpty(duration);
        this.genre = orEmpty(genre);
    }

    private static String orEmpty(String value) {
        return value != null ? value : "";
    }

    static TrackMetadata empty() {
        return EMPTY;
    }

    String getTitle() {
        return title;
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

    String getDuration() {
        return duration;
    }

    String getGenre() {
        return genre;
    }
}
