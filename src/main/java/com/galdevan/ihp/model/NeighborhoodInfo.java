/*
 * Holds one neighborhood name parsed from a JSON object.
 */
package com.galdevan.ihp.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A neighborhood on a profile. */
public class NeighborhoodInfo implements Serializable {
    public String name;

    public NeighborhoodInfo(JSONObject data) {
        // optString gives "" when "name" is missing.
        name = data.optString("name");
    }
}
