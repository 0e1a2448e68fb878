/*
 * Stores drawables keyed by integer id, with lookup and a presence check.
 */
package com.mivorio.dev315366.app310943;

import android.graphics.drawable.Drawable;

public interface DrawableCache {

    Drawable getDrawable(int id);

    void putDrawable(int id, Drawable drawable);

    boolean containsDrawable(int id);
}
