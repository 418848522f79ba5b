package com.galdevan.ihp.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A degree on a profile and the school that gave it. */
public class EducationInfo implements Serializable {
    public String degree;
    public String school;

    public EducationInfo(JSONObject data) {
        degree = data.optString("degree");
        school = data.optString("school");
    }
}
