package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Loads icons by index from R.array.activity_000_icons on a worker thread. Results are delivered
 * through the handler created in the constructor.
 */
public final class IconLoader {

    IconLoader(DrawableCache cache, Context context) {
        pendingRequests = new ArrayList();
        mIconArrayId = R.array.activity_000_icons;
        // new Handler() binds to the calling thread's Looper, so this constructor must run on a
        // thread that has one. Callbacks are delivered there.
        handler = new Handler();
        loaderThread = new Thread(loaderRunnable);
        this.cache = cache;
        contextRef = new WeakReference(context);
        Resources resources = context.getResources();
        if (resources != null) {
            // The array is held weakly. IconWorker obtains it again if it has been collected.
            this.arrayRef = new WeakReference(resources.obtainTypedArray(R.array.activity_000_icons));
        }
    }

    /**
     * Queues the icon at index for the callback and starts a worker thread. A thread runs once;
     * each worker drains the whole queue under the worker's lock, so an extra one just ends. The
     * queue has a lock of its own, so queueing never waits for a decode.
     */
    public final void loadIcon(int index, DrawableCallback callback) {
        IconRequest request = new IconRequest(this, (byte) 0);
        request.iconId = index;
        request.callback = callback;
        synchronized (pendingRequests) {
            pendingRequests.add(request);
        }
        if (loaderThread.getState() != Thread.State.NEW) {
            loaderThread = new Thread(loaderRunnable);
        }
        loaderThread.start();
    }

    public final void recycleIcons() {
        TypedArray array;
        synchronized (loaderRunnable) {
            if (this.arrayRef != null) {
                array = (TypedArray) this.arrayRef.get();
                this.arrayRef.clear();
                if (array != null) {
                    array.recycle();
                }
            }
        }
    }

    public final void reloadIcons(Resources resources) {
        // The old array is recycled before a fresh one is obtained, so at most one obtained array
        // is live at a time.
        recycleIcons();
        if (resources != null) {
            this.arrayRef = new WeakReference(resources.obtainTypedArray(this.mIconArrayId));
        }
    }

    final Handler handler;
    final DrawableCache cache;
    final ArrayList pendingRequests;
    final IconWorker loaderRunnable = new IconWorker(this, (byte) 0);

    WeakReference contextRef = null;
    WeakReference arrayRef = null;

    private int mIconArrayId = 0;
    Thread loaderThread;
}
