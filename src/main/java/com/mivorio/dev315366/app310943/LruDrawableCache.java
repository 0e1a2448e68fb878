/*
 * A DrawableCache backed by Picasso's LruCache of bitmaps, keyed by the decimal string of the id.
 * Putting a drawable converts it to a bitmap. Getting one wraps the stored bitmap in a new
 * BitmapDrawable built with the resources of a weakly held context.
 */
package com.mivorio.dev315366.app310943;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {

    public LruDrawableCache(Context context) {
        this.lruCache = new LruCache(context);
        this.contextRef = new WeakReference(context);
    }

    @Override
    public final Drawable getDrawable(int index) {
        // Id 42 is looked up under the key "42"; putDrawable and containsDrawable use the same key
        // form.
        Bitmap bitmap = this.lruCache.get(Integer.toString(index));
        Resources resources = null;
        Context context;
        if (contextRef != null && (context = (Context) contextRef.get()) != null) {
            resources = context.getResources();
        }
        // Returns null when the context has been collected even if the bitmap is cached, so
        // containsDrawable can be true while this is null.
        if (bitmap != null && resources != null) {
            return new BitmapDrawable(resources, bitmap);
        }
        return null;
    }

    @Override
    public final void putDrawable(int index, Drawable drawable) {
        Bitmap bm = null;
        if (drawable instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Sizes of zero or less are raised to 1, so createBitmap always gets a valid size; a
            // drawable reporting -1 by -1 is drawn into a 1x1 bitmap.
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bm);
            // Bounds span the whole canvas so the drawable fills the bitmap it is drawn into.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // A BitmapDrawable whose getBitmap returns null stores nothing.
        if (bm != null) {
            this.lruCache.set(Integer.toString(index), bm);
        }
    }

    @Override
    public final boolean containsDrawable(int key) {
        return this.lruCache.get(Integer.toString(key)) != null;
    }

    private final LruCache lruCache;

    private WeakReference contextRef = null;
}
