package com.mivorio.dev315366.app310943;

import android.os.SystemClock;

/** The running download's cancel flag and its progress reports (at most two a second, and the last). */
final class DownloadCallback {

    public volatile boolean cancelled;
    private final FileDownloader downloader;
    private final String uri;
    private long lastReport;

    DownloadCallback(FileDownloader downloader, String uri) {
        this.downloader = downloader;
        this.uri = uri;
    }

    final void onProgress(long read, long total) {
        long now = SystemClock.elapsedRealtime();
        if (read == total || now - lastReport >= 500) {
            lastReport = now;
            downloader.broadcastProgress(uri, read, total);
        }
    }
}
