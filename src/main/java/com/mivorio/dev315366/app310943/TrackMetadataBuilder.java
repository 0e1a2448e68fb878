package com.mivorio.dev315366.app310943;

/**
 * Collects tag values (each may be null) for a TrackMetadata. Title, duration and genre are shown
 * nowhere, so their setters keep nothing.
 */
final class TrackMetadataBuilder {

    private String artist, album, year;

    TrackMetadataBuilder setTitle(String title) {
        return this;
    }

    TrackMetadataBuilder setArtist(String artist) {
        this.artist = artist;
        return this;
    }

    TrackMetadataBuilder setAlbum(String album) {
        this.album = album;
        return this;
    }

    TrackMetadataBuilder setYear(String year) {
        this.year = year;
        return this;
    }

    TrackMetadataBuilder setDuration(String duration) {
        return this;
    }

    TrackMetadataBuilder setGenre(String genre) {
        return this;
    }

    TrackMetadata build() {
        return new TrackMetadata(artist, album, year);
    }
}
