package com.galdevan.ihp.model;

import org.json.JSONObject;

import java.io.Serializable;

/** A dog breed: its id, name and the server file name of its image. */
public class DogBreedInfo implements Serializable {
    public int id = -1;
    public String name = "";
    public String image = "";

    public DogBreedInfo() {
    }

    public DogBreedInfo(JSONObject data) {
        id = data.optInt("id", -1);
        name = data.optString("name");
        image = data.optString("image");
    }
}
