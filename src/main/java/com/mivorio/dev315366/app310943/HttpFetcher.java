/*
 * Provides static helpers for HTTP work. openConnection configures a connection without sending
 * it, matchesAny and isUnacceptableContentType test the answer's Content-Type against a list, and
 * download streams a 200 body to disk. Callers open the connection, optionally check the type,
 * then pass it to download, which always disconnects it.
 */
package com.mivorio.dev315366.app310943;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class HttpFetcher {

    static boolean matchesAny(URLConnection connection, List<String> contentTypes) {
        String type = connection.getContentType();
        // Parameters are cut off and case is folded: "Audio/MPEG; charset=x" becomes "audio/mpeg".
        // The list entries must already be lowercase to match.
        return type != null && contentTypes.contains(type.split(";")[0].trim().toLowerCase(Locale.US));
    }

    static HttpURLConnection openConnection(String url, String accept, Map<String, String> headers, int connectMs,
            int readMs) throws IOException {
        // No request is sent yet; a URL whose scheme does not give an HttpURLConnection throws
        // ClassCastException here.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(connectMs);
        connection.setReadTimeout(readMs);
        if (accept != null) {
            connection.setRequestProperty("Accept", accept);
        }
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // Applied after Accept, so an "Accept" entry in headers replaces the accept
                // argument.
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return connection;
    }

    static boolean isUnacceptableContentType(URLConnection connection, Collection<?> contentTypes) {
        List<String> types = new ArrayList<String>();
        for (Object type : contentTypes) {
            // Lowercases the entries so that matchesAny compares like with like; a null entry
            // becomes "null".
            types.add(String.valueOf(type).toLowerCase(Locale.US));
        }
        return matchesAny(connection, types);
    }

    /**
     * Writes the body of a 200 answer to out, through out.part, renamed when complete. A cancel
     * (callback.cancelled), an error or a short body leaves no file; only an error throws.
     */
    static void download(HttpURLConnection connection, File out, DownloadCallback callback) throws IOException {
        File part = new File(out.getPath() + ".part");
        boolean complete = false;
        try {
            // This call sends the request, so connect and read timeouts can surface as IOException
            // here.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            }
            // -1 when the server sends no length, which turns off the completeness check below.
            long total = connection.getContentLength();
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream file = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                // The cancel flag is checked before each read, so a cancel takes effect within one
                // 8192-byte chunk.
                for (int n; !callback.cancelled && (n = in.read(buffer)) != -1; ) {
                    file.write(buffer, 0, n);
                    read += n;
                    callback.onProgress(read, total);
                }
            }
            if (callback.cancelled) {
                return;
            }
            // Example: a declared 1000 bytes with only 900 read throws, and the finally block
            // deletes the .part file.
            if (total >= 0 && read != total) {
                throw new IOException("Incomplete download: " + read + " of " + total + " bytes");
            }
            if (!part.renameTo(out)) {
                throw new IOException("Cannot write " + out);
            }
            complete = true;
        } finally {
            connection.disconnect();
            if (!complete) {
                // Runs on cancel, error and short body alike, so only a complete rename leaves a
                // file behind.
                part.delete();
            }
        }
    }
}
