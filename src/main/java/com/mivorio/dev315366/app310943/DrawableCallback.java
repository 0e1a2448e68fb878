/*
 * Receives a drawable once it has been loaded.
 */
package com.mivorio.dev315366.app310943;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
   void onDrawableLoaded(Drawable bitmap);
}
