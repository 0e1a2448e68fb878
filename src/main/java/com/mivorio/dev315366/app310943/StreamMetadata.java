/*
 * Immutable value for one station reading: status, listener counts, bitrate and song title. The
 * constructor sets every field once, and package-private getters read them.
 */
package com.mivorio.dev315366.app310943;

/** A station's SHOUTCAST status line (/7.html). */
final class StreamMetadata {

    /**
     * Shared instance with every number 0 and an empty title; empty() returns it so callers can
     * test identity instead of contents.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners, status, peakListeners, maxListeners, uniqueListeners, bitrate;
    private final String songTitle;

    /**
     * The parameter order is current, status, peak, max, unique, bitrate, title, which differs
     * from the getter order, so call sites must match by position.
     */
    StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** The "no status" sentinel; callers compare with ==. */
    static StreamMetadata empty() {
        return EMPTY;
    }

    String getSongTitle() {
        return songTitle;
    }

    int getStatus() {
        return status;
    }

    int getCurrentListeners() {
        return currentListeners;
    }

    int getUniqueListeners() {
        return uniqueListeners;
    }

    int getPeakListeners() {
        return peakListeners;
    }

    int getMaxListeners() {
        return maxListeners;
    }

    int getBitrate() {
        return bitrate;
    }
}
