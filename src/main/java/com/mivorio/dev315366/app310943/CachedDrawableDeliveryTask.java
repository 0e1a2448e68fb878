/*
 * Runnable posted when a requested icon is already cached. When it runs, it reads the drawable
 * from the loader's cache and passes it to the request's callback.
 */
package com.mivorio.dev315366.app310943;

import android.graphics.drawable.Drawable;

final class CachedDrawableDeliveryTask implements Runnable {

    final IconRequest request;
    final IconWorker worker;
    CachedDrawableDeliveryTask(IconWorker worker, IconRequest request) {
        this.worker = worker;
        this.request = request;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            // The cache is read at run time, not at posting time, so an entry that became
            // unavailable in between is not delivered.
            Drawable drawable = this.worker.mLoader.cache.getDrawable(this.request.iconId);
            if (drawable != null) {
                this.request.callback.onDrawableLoaded(drawable);
            }
        }
    }
}
