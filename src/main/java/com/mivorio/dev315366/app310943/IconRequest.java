/*
 * One queued icon load: the index into the icon array and the callback that receives the drawable,
 * linked to its loader.
 */
package com.mivorio.dev315366.app310943;

final class IconRequest {
    public int iconId;
    public DrawableCallback callback;

    private IconRequest(IconLoader iconLoader) {
        mLoader = iconLoader;
    }

    IconRequest(IconLoader iconLoader, byte b) {
        this(iconLoader);
    }

    final IconLoader mLoader;
}
