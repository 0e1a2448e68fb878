package com.mivorio.dev315366.app310943;

/** The gallery that owns the AdRecords it lists. */
final class GalleryView {
}
