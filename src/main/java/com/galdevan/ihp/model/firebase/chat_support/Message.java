/*
 * Mutable chat message bean with a getter and setter for each field. toMap builds the map that is
 * written to the database, and it leaves out id and channelId because those come from the
 * message's path rather than its stored value.
 */
package com.galdevan.ihp.model.firebase.chat_support;

import java.util.HashMap;
import java.util.Map;

/**
 * A chat message as stored under channels/<id>/messages/<key>. id and channelId are not stored:
 * they come from where the message was read. A photo message has a photoURL; a text message has
 * none.
 */
public class Message {
    /**
     * transient makes Gson skip id and channelId; ChatTest relies on Gson to turn stored maps back
     * into Messages.
     */
    private transient String id;
    private transient String channelId;
    private String senderId;
    private String senderName;
    private String text;
    private String photoURL;
    /**
     * Size of the photo in pixels: ChatTest expects 4 and 3 for a 4-by-3 image. Both stay 0 for a
     * text message.
     */
    private int photoWidth;
    private int photoHeight;

    /**
     * All six stored keys are put in even when null, so a photo message stores a null text and a
     * text message a null photoURL. Width and height go in boxed as Integer.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("senderId", senderId);
        map.put("senderName", senderName);
        map.put("text", text);
        map.put("photoURL", photoURL);
        map.put("photoWidth", photoWidth);
        map.put("photoHeight", photoHeight);
        return map;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPhotoURL() {
        return photoURL;
    }

    public void setPhotoURL(String photoURL) {
        this.photoURL = photoURL;
    }

    public int getPhotoWidth() {
        return photoWidth;
    }

    public void setPhotoWidth(int photoWidth) {
        this.photoWidth = photoWidth;
    }

    public int getPhotoHeight() {
        return photoHeight;
    }

    public void setPhotoHeight(int photoHeight) {
        this.photoHeight = photoHeight;
    }
}
