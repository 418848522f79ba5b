/*
 * Holds one video address parsed from a JSON object.
 */
package com.galdevan.ihp.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A video on a profile. */
public class VideoInfo implements Serializable {
    public String url;

    public VideoInfo(JSONObject data) {
        // A missing "url" becomes "" rather than an exception.
        url = data.optString("url");
    }
}
