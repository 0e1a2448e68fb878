package com.mivorio.dev315366.app310943;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Callback that puts a loaded drawable into an ImageView, but only if the view's tag still equals
 * the position this target was made for. The view is held through a soft reference.
 */
public final class ImageViewTarget implements DrawableCallback {

    public ImageViewTarget(ImageView imageView, int position) {
        this.imageViewRef = new SoftReference(imageView);
        this.position = position;
    }

    @Override
    public final void onDrawableLoaded(Drawable drawable) {
        ImageView imageView = (ImageView) this.imageViewRef.get();
        if (imageView != null) {
            Object tag = imageView.getTag();
            // A row made for position 3 but reused and tagged 7 ignores the drawable for 3;
            // clearing the tag also makes a second delivery for 3 be ignored.
            if (tag != null && (tag instanceof Integer) && ((Integer) tag) == position) {
                imageView.setTag(null);
                imageView.setImageDrawable(drawable);
            }
        }
    }

    private final SoftReference imageViewRef;

    private final int position;

}
