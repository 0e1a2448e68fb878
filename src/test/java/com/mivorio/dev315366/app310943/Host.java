package com.mivorio.dev315366.app310943;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubs.station.StationServer;

/**
 * What Android does for the app and Robolectric does not: it creates each service the app starts
 * or binds (one instance per class), hands the service's onBind binder to the connection, delivers
 * each started intent to onStartCommand on the main thread (an IntentService then works on its own
 * thread), and lets the main looper, AsyncTasks and the services' threads run ({@link #settle}).
 * MediaPlayer is Robolectric's shadow, told about every data source (3 minutes long, ready at once);
 * MediaMetadataRetriever's shadow is told the ID3v2 tags of every MP3 asset, read from the file.
 *
 * Use: {@link #start()} before the first activity, {@link #settle()} after each user action.
 * The {@link Services} shadow is installed for all tests by robolectric.properties.
 */
public final class Host {

    static final int MEDIA_DURATION_MS = 180000;

    private static Object owner;
    private static final Map<Class<?>, Service> services = new HashMap<>();
    private static final Map<Class<?>, IBinder> binders = new HashMap<>();
    private static final Map<ServiceConnection, Class<?>> connections = new HashMap<>();
    private static final AtomicInteger tasksRunning = new AtomicInteger();
    private static int startId;

    private Host() {
    }

    /**
     * Sets up a fresh host for this test's application, with its external storage mounted. Call
     * before building the first activity.
     */
    public static void start() {
        state();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(
                dataSource -> new ShadowMediaPlayer.MediaInfo(MEDIA_DURATION_MS, 0));
        // An asset's descriptor is the package file's, opened anew each time: its offset names the asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        try {
            registerTags(RuntimeEnvironment.getApplication().getAssets(), "");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ExecutorService pool = Executors.newCachedThreadPool();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasksRunning.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    tasksRunning.decrementAndGet();
                }
            });
        });
    }

    private static final String[] FRAMES = {"TIT2", "TPE1", "TALB", "TYER", "TDRC", "TCON"};
    private static final int[] KEYS = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
            MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR,
            MediaMetadataRetriever.METADATA_KEY_YEAR, MediaMetadataRetriever.METADATA_KEY_GENRE};

    /** Registers the ID3v2.3/2.4 text frames of each MP3 asset under path for the descriptor openFd gives. */
    private static void registerTags(AssetManager assets, String path) throws IOException {
        String[] names = assets.list(path);
        for (String name : names) {
            registerTags(assets, path.isEmpty() ? name : path + "/" + name);
        }
        if (names.length > 0 || !path.endsWith(".mp3")) {
            return;
        }
        try (InputStream in = assets.open(path); AssetFileDescriptor afd = assets.openFd(path)) {
            Map<String, String> frames = StationServer.id3Frames(in.readAllBytes());
            DataSource source = DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            for (int i = 0; i < FRAMES.length; i++) {
                if (frames.containsKey(FRAMES[i])) {
                    ShadowMediaMetadataRetriever.addMetadata(source, KEYS[i], frames.get(FRAMES[i]));
                }
            }
        }
    }

    /** Runs everything that is due until the app is quiet: main looper, services, AsyncTasks. */
    public static void settle() {
        Looper main = Looper.getMainLooper();
        int quiet = 0;
        for (int round = 0; round < 2000 && quiet < 3; round++) {
            shadowOf(main).idle();
            for (Service service : state().values().toArray(new Service[0])) {
                if (service instanceof IntentService) {
                    // Waits until the service's thread has handled every intent queued so far.
                    Looper looper = ReflectionHelpers.getField(service, "mServiceLooper");
                    if (looper != null) {
                        shadowOf(looper).idle();
                    }
                }
            }
            boolean busy = tasksRunning.get() > 0 || !shadowOf(main).isIdle();
            quiet = busy ? 0 : quiet + 1;
            try {
                Thread.sleep(busy ? 2 : 10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The running instance of a service class, or null if the app has not started or bound it. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T service(Class<T> type) {
        return (T) state().get(type);
    }

    private static Map<Class<?>, Service> state() {
        // One host per application: a new test gets new services.
        if (owner != RuntimeEnvironment.getApplication()) {
            owner = RuntimeEnvironment.getApplication();
            services.clear();
            binders.clear();
            connections.clear();
            startId = 0;
        }
        return services;
    }

    /** The service class an intent names; null if it is not in the build. */
    private static Class<? extends Service> serviceClass(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        try {
            return Class.forName(component.getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            Log.w("Host", "no service class " + component.getClassName());
            return null;
        }
    }

    /** The service an intent names, created (onCreate) on first use; null if it is not in the build. */
    static Service serviceFor(Intent intent) {
        Class<? extends Service> type = serviceClass(intent);
        if (type == null) {
            return null;
        }
        Service service = state().get(type);
        if (service == null) {
            // Known before onCreate: create() lets the main looper run, which may ask for it again.
            ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            service = controller.get();
            services.put(type, service);
            controller.create();
        }
        return service;
    }

    /** Android's service side of Context.startService / bindService / unbindService. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class Services extends ShadowContextImpl {

        @Override
        @Implementation
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            final Intent started = new Intent(intent);
            new Handler(Looper.getMainLooper()).post(() -> {
                Service service = serviceFor(started);
                if (service != null) {
                    service.onStartCommand(started, 0, ++startId);
                }
            });
            return name;
        }

        @Override
        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Class<? extends Service> type = serviceClass(intent);
            if (type == null) {
                return false;
            }
            connections.put(connection, type);
            // As on Android, the service is created and connected later on the main thread, after
            // the caller's own start-up (its receivers) has run.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (connections.get(connection) == type) {
                    Service service = serviceFor(intent);
                    IBinder binder = binders.get(type);
                    if (binder == null) {
                        binder = service.onBind(intent);
                        binders.put(type, binder);
                    }
                    connection.onServiceConnected(new ComponentName(service, type.getName()), binder);
                }
            });
            return true;
        }

        @Override
        @Implementation
        protected void unbindService(ServiceConnection connection) {
            Class<?> type = connections.remove(connection);
            if (type == null) {
                throw new IllegalArgumentException("Service not registered: " + connection);
            }
            Service service = services.get(type);
            if (!connections.containsValue(type) && service != null) {
                service.onUnbind(new Intent(service, type));
            }
        }
    }

    /**
     * Managed dialogs as Android runs them (Activity's own code): a kept dialog is prepared again on
     * each show, removeDialog dismisses a showing one, and a rotation saves and restores them.
     * Robolectric's ShadowActivity keeps them in a map of its own instead.
     */
    @Implements(Activity.class)
    public static class Dialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @ForType(Activity.class)
        interface Original {
            @Direct
            boolean showDialog(int id, Bundle args);

            @Direct
            void dismissDialog(int id);

            @Direct
            void removeDialog(int id);
        }

        @Override
        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(Original.class, activity).showDialog(id, args);
        }

        @Override
        @Implementation
        protected void dismissDialog(int id) {
            reflector(Original.class, activity).dismissDialog(id);
        }

        @Override
        @Implementation
        protected void removeDialog(int id) {
            reflector(Original.class, activity).removeDialog(id);
        }
    }
}
