package com.galdevan.ihp.interfaces;

import java.io.Serializable;

/** What the detail screens show of an item; kept in a fragment's arguments. */
public interface Details extends Serializable {
    String getID();

    String getTitle();

    String getContent();

    String getImage();

    /** The video's address, or null when the item has none. */
    String getVideo();

    String getAuthor();

    String getLink();
}
