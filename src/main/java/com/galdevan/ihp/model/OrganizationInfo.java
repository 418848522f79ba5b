package com.galdevan.ihp.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A job on a profile: where ("at") and what ("job"). */
public class OrganizationInfo implements Serializable {
    public String at;
    public String job;

    public OrganizationInfo(JSONObject data) {
        at = data.optString("at");
        job = data.optString("job");
    }
}
