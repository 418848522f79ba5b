package com.galdevan.ihp.interfaces;

/** What the detail screens show of an item. */
public interface Details {
    String getID();

    String getTitle();

    String getContent();

    String getImage();

    /** The video's address, or null when the item has none. */
    String getVideo();

    String getAuthor();

    String getLink();
}
