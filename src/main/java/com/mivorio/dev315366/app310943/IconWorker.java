/*
 * Drains IconLoader's queue of pending requests. A cached icon is delivered through a
 * CachedDrawableDeliveryTask. Otherwise the icon array is fetched, reloaded through the loader if
 * its weak reference was cleared, and the drawable at the index is decoded, cached and delivered
 * through a DrawableDeliveryTask. Both deliveries are posted to the loader's handler, so callbacks
 * run on that handler's thread rather than the worker thread.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class IconWorker implements Runnable {

    private IconWorker(IconLoader iconLoader) {
        this.mLoader = iconLoader;
    }

    IconWorker(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }

    @Override
    public final void run() {
        TypedArray iconArray;
        Context context;

        // All pending requests are drained under the worker's lock, oldest first. Each one is taken
        // under the queue's lock, which loadIcon also holds to add one.
        synchronized (this) {
            while (mLoader.pendingRequests.size() > 0) {
                IconRequest request;
                synchronized (mLoader.pendingRequests) {
                    request = (IconRequest) mLoader.pendingRequests.remove(0);
                }
                if (request != null) {
                    // Both checks are needed because LruDrawableCache can hold the bitmap yet
                    // return null from getDrawable once its context is gone; in that case the icon
                    // is decoded again.
                    if (mLoader.cache.containsDrawable(request.iconId) && mLoader.cache.getDrawable(request.iconId) != null) {
                        mLoader.handler.post(new CachedDrawableDeliveryTask(this, request));
                    } else {
                        context = null;
                        iconArray = null;
                        if (mLoader.contextRef != null) {
                            context = (Context) mLoader.contextRef.get();
                        }

                        if (mLoader.arrayRef != null) {
                            iconArray = (TypedArray) mLoader.arrayRef.get();
                        }

                        if (iconArray == null && context != null) { // the icon array was collected, so obtain it again
                            // reloadIcons recycles the old array and stores a new weak reference,
                            // so arrayRef is read again afterwards.
                            mLoader.reloadIcons(context.getResources());
                            if (mLoader.arrayRef != null) {
                                iconArray = (TypedArray) mLoader.arrayRef.get();
                            }
                        }
                        // A missing context or array, or an index outside the array (for example
                        // 20 on a 16-entry array), skips the request without calling the callback.
                        if (context != null && iconArray != null && request != null && request.iconId >= 0 && request.iconId < 16777215 && request.iconId < iconArray.length()) {
                            try {
                                Drawable drawable = iconArray.getDrawable(request.iconId);
                                if (drawable != null) {
                                    // Cached before delivery, so later requests for the same index
                                    // take the cached path.
                                    mLoader.cache.putDrawable(request.iconId, drawable);
                                    mLoader.handler.post(new DrawableDeliveryTask(this, request, drawable));
                                }
                            } catch (Resources.NotFoundException e) {
                            }
                        }
                    }
                }
            }
        }
    }

    final IconLoader mLoader;

}
