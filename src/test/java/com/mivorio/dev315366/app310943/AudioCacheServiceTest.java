/*
 * Runs AudioCacheService against a real HTTP server on the loopback interface and checks the
 * download, cancel, delete, cache-file and error paths. Each test builds an intent whose action
 * and extras carry the APP prefix and starts it through the application. The Host shadow posts
 * that intent to onStartCommand, then Host.settle runs the main looper, service threads and
 * AsyncTasks until they are quiet, and Host.service returns the running instance. The server's
 * handler picks its reply by path, and the release latch lets a test hold one response halfway
 * through.
 */
package com.mivorio.dev315366.app310943;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {

    /**
     * Prefix of every action and extra name; for example intent("DOWNLOAD") sets the action
     * com.mivorio.dev315366.app310943.AudioCache.action.DOWNLOAD.
     */
    private static final String APP = "com.mivorio.dev315366.app310943.";
    /**
     * 64 KiB body, filled in the static block with i * 31 cut to a byte (i = 9 gives 279, stored
     * as 23), so a lost, repeated or reordered chunk fails the byte-by-byte comparison.
     */
    private static final byte[] BODY = new byte[64 * 1024];
    /**
     * One count: the /slow.mp3 handler waits on it between the two halves, and tearDown releases
     * it so no handler thread stays blocked.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) (i * 31);
        }
    }

    /** /missing answers 404, /page.mp3 is text/html, /slow.mp3 sends half and waits for release. */
    @Before
    public void setUp() throws Exception {
        Host.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 lets the system pick a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/missing.mp3")) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", path.equals("/page.mp3") ? "text/html; charset=utf-8" : "audio/mpeg");
                // Declares the full length even for /slow.mp3, so a client that stops reading
                // early sees a short body rather than a complete one.
                exchange.sendResponseHeaders(200, BODY.length);
                OutputStream out = exchange.getResponseBody();
                // The first half is flushed before any wait, so the client is already mid-download
                // when /slow.mp3 blocks.
                out.write(BODY, 0, BODY.length / 2);
                out.flush();
                try {
                    if (path.equals("/slow.mp3")) {
                        // After 10 seconds without a release, the handler sends the rest anyway.
                        release.await(10, TimeUnit.SECONDS);
                    }
                    out.write(BODY, BODY.length / 2, BODY.length - BODY.length / 2);
                } catch (InterruptedException | java.io.IOException e) {
                    // the client went away
                }
            }
            exchange.close();
        });
        // A cached pool keeps a held /slow.mp3 response from stalling other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Counted down before stop so that a handler still waiting can finish.
        release.countDown();
        server.stop(0);
    }

    private static Intent intent(String action) {
        Context context = RuntimeEnvironment.getApplication();
        return new Intent(context, AudioCacheService.class).setAction(APP + "AudioCache.action." + action);
    }

    /**
     * The Host shadow only posts the start command to the main looper, so settle is needed before
     * the service exists and has handled the intent.
     */
    private static AudioCacheService start(Intent intent) {
        RuntimeEnvironment.getApplication().startService(intent);
        Host.settle();
        return Host.service(AudioCacheService.class);
    }

    private AudioCacheService download(String url) {
        return start(intent("DOWNLOAD").putExtra(APP + "extra.FROM_URI", url));
    }

    @Test
    public void downloadFetchesTheFileIntoTheCacheDirectory() throws Exception {
        String url = base + "/track.mp3";
        AudioCacheService service = download(url);
        assertEquals(CacheState.DOWNLOADED, service.getItemObject(url));
        assertTrue(service.getItem(url).isCached());
        File file = new File(service.getString(url));
        assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(url, service.getUrl(file.getPath()));
    }

    @Test
    public void cancelDuringDownloadEndsCancelledWithNoFile() throws Exception {
        String url = base + "/slow.mp3";
        // Started without settling, because settling would wait for the held response. The loop
        // below instead idles the main looper in 5 ms steps, up to 1000 rounds, until the service
        // exists and reports DOWNLOADING.
        RuntimeEnvironment.getApplication().startService(intent("DOWNLOAD").putExtra(APP + "extra.FROM_URI", url));
        AudioCacheService service = null;
        for (int i = 0; i < 1000 && (service == null || service.getItemObject(url) != CacheState.DOWNLOADING); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
            service = Host.service(AudioCacheService.class);
        }
        assertEquals(CacheState.DOWNLOADING, service.getItemObject(url));
        // Cancels while half the body has arrived and only then releases the server, so the rest
        // reaches a download that is already cancelled.
        service.cancelDownload(url);
        shadowOf(Looper.getMainLooper()).idle();
        release.countDown();
        Host.settle();
        assertEquals(CacheState.CANCELLED, service.getItemObject(url));
        // getString still gives the path of a cancelled item; neither the file nor path + ".part"
        // may be left.
        String path = service.getString(url);
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".part").exists());
    }

    @Test
    public void deleteRemovesTheFileAndTheRecord() {
        String url = base + "/track.mp3";
        File file = new File(download(url).getString(url));
        assertTrue(file.exists());
        AudioCacheService service = start(intent("DELETE").putExtra(APP + "extra.FROM_URI", url));
        assertFalse(file.exists());
        assertFalse(service.hasItem(url));
    }

    @Test
    public void cacheFileSavedByOneServiceIsLoadedByTheNext() {
        String url = base + "/track.mp3";
        // LOAD_CACHE names the file the service keeps its records in; the same intent starts the
        // second instance.
        Intent load = intent("LOAD_CACHE").putExtra(APP + "extra.FILENAME", "test_cache.dat");
        start(load);
        AudioCacheService first = download(url);
        String path = first.getString(url);
        first.onDestroy();
        Host.settle();

        // Builds a second instance outside Host's one-per-class map and starts it with the load
        // intent as start id 1.
        AudioCacheService next = Robolectric.buildService(AudioCacheService.class, load).create().get();
        next.onStartCommand(load, 0, 1);
        Host.settle();
        assertEquals(CacheState.DOWNLOADED, next.getItemObject(url));
        assertTrue(next.getItem(url).isCached());
        assertEquals(path, next.getString(url));
    }

    @Test
    public void notFoundEndsInError() {
        // A 404 here, and a text/html content type in the next test, both end in ERROR with no
        // file at the reported path.
        String url = base + "/missing.mp3";
        AudioCacheService service = download(url);
        assertEquals(CacheState.ERROR, service.getItemObject(url));
        assertFalse(new File(service.getString(url)).exists());
    }

    @Test
    public void htmlContentTypeEndsInError() {
        String url = base + "/page.mp3";
        AudioCacheService service = download(url);
        assertEquals(CacheState.ERROR, service.getItemObject(url));
        assertFalse(new File(service.getString(url)).exists());
    }
}
