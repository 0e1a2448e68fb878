/*
 * Runnable that IconWorker posts to the loader's handler after decoding and caching an icon. It
 * hands that drawable to the request's callback, or does nothing if no callback is set.
 */
package com.mivorio.dev315366.app310943;

import android.graphics.drawable.Drawable;

final class DrawableDeliveryTask implements Runnable {

    final Drawable drawable;
    final IconRequest request;
    final IconWorker worker;
    DrawableDeliveryTask(IconWorker worker, IconRequest request, Drawable drawable) {
        this.worker = worker;
        this.request = request;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        if (this.request.callback != null) {
            this.request.callback.onDrawableLoaded(this.drawable);
        }
    }
}
