/*
 * Plain data holder for one event as the server returns it. Its public fields are filled by name
 * from the JSON, and the Details getters expose part of them to the detail screens.
 */
package com.galdevan.ihp.model;

import com.galdevan.ihp.interfaces.Details;

/** An event as the server lists it; the fields carry the JSON names. */
public class Event implements Details {
    public String id;
    public String title;
    /**
     * custom, date and shortDate are reachable only through the public fields, since Details has
     * no getters for them.
     */
    public String custom;
    public String content;
    public String date;
    public String shortDate;
    public String image;
    public String video;
    public String author;
    public String link;

    @Override
    public String getID() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getImage() {
        return image;
    }

    @Override
    public String getVideo() {
        return video;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public String getLink() {
        return link;
    }
}
