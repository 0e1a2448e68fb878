/*
 * Fetches a station's status page in the background and hands the parsed result to one listener on
 * the UI thread. doInBackground rewrites the stream URL, reads a capped body in the response
 * charset and passes it to parse; any network, HTTP or parse failure becomes
 * StreamMetadata.empty(), and onCancelled drops the listener so onPostExecute calls nothing.
 */
package com.mivorio.dev315366.app310943;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a station's SHOUTCAST v1 status line: GET scheme://host:port/7.html, whose body is
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 * Any failure delivers StreamMetadata.empty(); a cancelled task delivers nothing.
 */
final class RemoteFetchTask extends AsyncTask<String, Void, StreamMetadata> implements TrackInfoLoader {

    private static final int TIMEOUT_MS = 10000;
    private static final int MAX_BODY = 8192;

    private StreamMetadataListener listener;

    RemoteFetchTask(StreamMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            URL stream = new URL(urls[0]);
            connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
            // SHOUTCAST v1 serves the status page only to browser user agents.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return StreamMetadata.empty();
            }
            String type = connection.getContentType();
            // For text/html; charset=UTF-8 the name after charset= is UTF-8, and with no charset
            // parameter ISO-8859-1 is used; an unknown name makes toString throw an IOException,
            // which ends as empty().
            int charset = type != null ? type.toLowerCase(Locale.US).indexOf("charset=") : -1;
            return parse(readBody(connection.getInputStream(), charset < 0 ? "ISO-8859-1" : type.substring(charset + 8).trim()));
        } catch (IOException | RuntimeException e) {
            return StreamMetadata.empty();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private String readBody(InputStream in, String charset) throws IOException {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // The size cap is tested before each read, so the body can reach 8192 plus up to 1023
            // bytes, and isCancelled stops reading early after a cancel.
            while (body.size() < MAX_BODY && !isCancelled() && (n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            return body.toString(charset);
        } finally {
            in.close();
        }
    }

    /** Parses the page; the song title (7th field) may itself contain commas. */
    static StreamMetadata parse(String page) {
        String lower = page.toLowerCase(Locale.US);
        int open = lower.indexOf("<body>");
        int close = lower.indexOf("</body>", open + 1);
        if (open < 0 || close < 0) {
            return StreamMetadata.empty();
        }
        // For <body>5,1,12,100,4,128,Song, Part 2</body> the limit of 7 keeps the title as Song,
        // Part 2, and +6 skips the <body> tag itself.
        String[] f = page.substring(open + 6, close).split(",", 7);
        if (f.length < 7) {
            return StreamMetadata.empty();
        }
        try {
            // &amp; is decoded last so that &amp;lt; yields &lt; rather than <.
            String title = f[6].trim().replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            return new StreamMetadata(num(f[0]), num(f[1]), num(f[2]), num(f[3]), num(f[4]), num(f[5]), title);
        } catch (NumberFormatException e) {
            return StreamMetadata.empty();
        }
    }

    private static int num(String field) {
        return Integer.parseInt(field.trim());
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataReceived(metadata);
        }
    }
}
