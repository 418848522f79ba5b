package com.galdevan.ihp.model;

/** Posted on the bus when a chat channel is deleted. */
public class ChannelDeletedEvent {
    private final String channelId;

    public ChannelDeletedEvent(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }
}
