package stubs.station;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a SHOUTCAST v1 station server, the outside service behind the app's live streams
 * (the real one is not rebuilt). Listens on 127.0.0.1, port from system property "station.port"
 * or env STATION_PORT (default 8315). GET /7.html answers the status line
 * "current,status,peak,max,unique,bitrate,songtitle"; any other GET path streams one MP3 file
 * (the project's track1.mp3, or system property "station.file") in an endless loop at its bitrate,
 * with "StreamTitle='...';" blocks every METAINT bytes when the client sends "Icy-MetaData: 1".
 * All numbers come from its own state: open streams, their client addresses, the file's frame header.
 */
public final class StationServer {

    public static final int DEFAULT_PORT = 8315;
    public static final String DEFAULT_FILE = "src/main/assets/Radio48488/radio_playlist_310943_315366_48488/track1.mp3";
    static final int METAINT = 8192;

    private static StationServer running;

    private final ServerSocket server;
    private final Thread acceptor;
    private final byte[] audio;
    private final int bitrate;
    private final Map<Socket, String> listeners = new ConcurrentHashMap<>();
    private volatile String songTitle;
    private final int maxListeners = 32;
    private int peakListeners;

    private StationServer(int port, Path file) throws IOException {
        byte[] data = Files.readAllBytes(file);
        int start = data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3'
                ? 10 + syncSafe(data, 6) + ((data[5] & 0x10) != 0 ? 10 : 0) : 0;
        int end = data.length >= 128 && data[data.length - 128] == 'T' && data[data.length - 127] == 'A'
                && data[data.length - 126] == 'G' ? data.length - 128 : data.length;
        while (start + 1 < end && !((data[start] & 0xFF) == 0xFF && (data[start + 1] & 0xE0) == 0xE0)) {
            start++;
        }
        if (start + 3 >= end) {
            throw new IOException("no MP3 frame in " + file);
        }
        audio = Arrays.copyOfRange(data, start, end);
        bitrate = frameBitrate(audio);
        String title = id3Title(data);
        songTitle = title != null ? title : file.getFileName().toString();
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        acceptor = new Thread(this::acceptLoop, "station-" + port);
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts a fresh stand-in (stopping a running one) streaming the file named by "station.file". */
    public static synchronized StationServer start(int port) throws IOException {
        stop();
        running = new StationServer(port, Paths.get(System.getProperty("station.file", DEFAULT_FILE)));
        return running;
    }

    public static synchronized void stop() {
        if (running == null) {
            return;
        }
        try {
            running.server.close();
            running.acceptor.join(2000);
        } catch (IOException ignored) {
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (Socket s : running.listeners.keySet()) {
            closeQuietly(s);
        }
        running = null;
    }

    public void setSongTitle(String title) {
        songTitle = title;
    }

    /** The status line of /7.html; the title is HTML-escaped. */
    synchronized String statusLine() {
        Set<String> addresses = new HashSet<>(listeners.values());
        String title = songTitle.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return listeners.size() + ",1," + peakListeners + "," + maxListeners + "," + addresses.size() + ","
                + bitrate + "," + title;
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread t = new Thread(() -> serve(socket), "station-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            InputStream in = s.getInputStream();
            String request = readLine(in);
            boolean wantsMeta = false;
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                wantsMeta |= line.toLowerCase().startsWith("icy-metadata:") && line.endsWith("1");
            }
            String[] parts = request == null ? new String[0] : request.split(" ");
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            if (parts.length < 2 || !parts[0].equals("GET")) {
                out.write("HTTP/1.0 400 Bad Request\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            } else if (parts[1].equals("/7.html")) {
                byte[] body = ("<html><body>" + statusLine() + "</body></html>").getBytes(StandardCharsets.UTF_8);
                out.write(("HTTP/1.0 200 OK\r\nContent-Type: text/html; charset=utf-8\r\nContent-Length: " + body.length
                        + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
            } else {
                stream(s, out, parts[1], wantsMeta);
            }
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private void stream(Socket s, OutputStream out, String path, boolean wantsMeta) throws IOException {
        synchronized (this) {
            if (listeners.size() >= maxListeners) {
                out.write("HTTP/1.0 503 Server Full\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            listeners.put(s, s.getInetAddress().getHostAddress());
            peakListeners = Math.max(peakListeners, listeners.size());
        }
        try {
            out.write(("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\nicy-name: Station stand-in " + path
                    + "\r\nicy-br: " + bitrate + "\r\nicy-pub: 0\r\n" + (wantsMeta ? "icy-metaint: " + METAINT + "\r\n" : "")
                    + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
            long begin = System.currentTimeMillis();
            long sent = 0;
            int pos = 0;
            int untilMeta = METAINT;
            while (!s.isClosed()) {
                // One METAINT burst on connect, then paced at the file's bitrate.
                long allowed = METAINT + (System.currentTimeMillis() - begin) * bitrate / 8;
                if (sent >= allowed) {
                    out.flush();
                    sleep(50);
                    continue;
                }
                int n = Math.min(Math.min(1024, audio.length - pos), wantsMeta ? untilMeta : Integer.MAX_VALUE);
                out.write(audio, pos, n);
                sent += n;
                pos = (pos + n) % audio.length;
                untilMeta -= n;
                if (wantsMeta && untilMeta == 0) {
                    out.write(metadataBlock());
                    untilMeta = METAINT;
                }
            }
        } finally {
            listeners.remove(s);
        }
    }

    private byte[] metadataBlock() {
        byte[] text = ("StreamTitle='" + songTitle + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min(255, (text.length + 15) / 16);
        byte[] block = new byte[1 + blocks * 16];
        block[0] = (byte) blocks;
        System.arraycopy(text, 0, block, 1, Math.min(text.length, blocks * 16));
        return block;
    }

    /** Bitrate in kbps from the first MPEG audio Layer III frame header. */
    static int frameBitrate(byte[] frame) throws IOException {
        int version = (frame[1] >> 3) & 3;
        int layer = (frame[1] >> 1) & 3;
        int index = (frame[2] >> 4) & 0xF;
        if (layer != 1 || index == 0 || index == 15 || version == 1) {
            throw new IOException("not an MPEG Layer III frame");
        }
        int[] mpeg1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        int[] mpeg2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        return (version == 3 ? mpeg1 : mpeg2)[index];
    }

    /** TIT2 of an ID3v2.3/2.4 tag, else the ID3v1 title, else null. */
    static String id3Title(byte[] data) {
        String title = id3Frames(data).get("TIT2");
        if (title != null) {
            return title.trim();
        }
        if (data.length >= 128 && new String(data, data.length - 128, 3, StandardCharsets.ISO_8859_1).equals("TAG")) {
            title = new String(data, data.length - 125, 30, StandardCharsets.ISO_8859_1).replace("\u0000", "").trim();
            return title.isEmpty() ? null : title;
        }
        return null;
    }

    /** The text frames (TIT2, TPE1, ...) of a file's ID3v2.3/2.4 tag, by frame id; empty without one. */
    public static Map<String, String> id3Frames(byte[] data) {
        Map<String, String> frames = new HashMap<>();
        if (data.length <= 10 || data[0] != 'I' || data[1] != 'D' || data[2] != '3' || data[3] < 3 || data[3] > 4) {
            return frames;
        }
        boolean v4 = data[3] == 4;
        int end = Math.min(data.length, 10 + syncSafe(data, 6));
        // Skips the extended header, if any.
        int p = 10 + ((data[5] & 0x40) == 0 ? 0 : v4 ? syncSafe(data, 10) : 4 + size(data, 10));
        Charset[] encodings = {StandardCharsets.ISO_8859_1, StandardCharsets.UTF_16, StandardCharsets.UTF_16BE, StandardCharsets.UTF_8};
        while (p + 10 <= end && data[p] != 0) {
            int size = Math.min(v4 ? syncSafe(data, p + 4) : size(data, p + 4), end - p - 10);
            if (data[p] == 'T' && size > 1 && data[p + 10] >= 0 && data[p + 10] < encodings.length) {
                String text = new String(data, p + 11, size - 1, encodings[data[p + 10]]);
                frames.put(new String(data, p, 4, StandardCharsets.ISO_8859_1), text.split("\0")[0]);
            }
            p += 10 + Math.max(size, 0);
        }
        return frames;
    }

    private static int size(byte[] b, int off) {
        return ((b[off] & 0xFF) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
    }

    private static int syncSafe(byte[] b, int off) {
        return ((b[off] & 0x7F) << 21) | ((b[off + 1] & 0x7F) << 14) | ((b[off + 2] & 0x7F) << 7) | (b[off + 3] & 0x7F);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                return line.size() > 0 ? line.toString("ISO-8859-1") : null;
            }
            if (c != '\r' && line.size() < 8192) {
                line.write(c);
            }
        }
        return line.toString("ISO-8859-1");
    }

    private static void sleep(long ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }

    public static void main(String[] args) throws Exception {
        String env = System.getenv("STATION_PORT");
        int port = Integer.getInteger("station.port", env != null ? Integer.parseInt(env) : DEFAULT_PORT);
        StationServer station = start(port);
        System.out.println("Station stand-in on 127.0.0.1:" + port + ", " + station.bitrate + " kbps, title '"
                + station.songTitle + "'");
        Thread.currentThread().join();
    }
}
