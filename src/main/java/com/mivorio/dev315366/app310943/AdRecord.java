/*
 * Holds the title, link, description and image link of one ad entry, plus a list of items, tied to
 * the GalleryView that owns it. Strings start empty and the list starts empty rather than null.
 */
package com.mivorio.dev315366.app310943;

import java.util.ArrayList;
import java.util.List;

final class AdRecord {

    String title;
    String url;
    String description;
    String imageUrl;
    List items;

    final GalleryView owner;

    private AdRecord(GalleryView galleryView) {
        this.owner = galleryView;
        title = "";
        url = "";
        description = "";
        imageUrl = "";
        items = new ArrayList();
    }

    /**
     * The byte argument is ignored; this constructor only delegates to the private one.
     */
    AdRecord(GalleryView galleryView, byte b) {
        this(galleryView);
    }

}
