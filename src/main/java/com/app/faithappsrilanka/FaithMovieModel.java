/*
 * Holds one movie category parsed from a JSON object string, and is Serializable so it can travel
 * as an intent extra.
 */
package com.app.faithappsrilanka;

import java.io.Serializable;

import org.json.JSONObject;

public class FaithMovieModel implements Serializable{
private int id;
private String faith_movies,image;
    public FaithMovieModel(String jsonString) {
        // Missing keys fall back to the opt defaults instead of throwing, and text that is not a
        // JSON object is caught and logged, leaving the fields at their Java defaults.
        try
        {
            JSONObject object = new JSONObject(jsonString);

            setId(object.optInt("id"));
            setFaith_movies(object.optString("faith_movies"));
            setImage(object.optString("image"));
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFaith_movies() {
        return faith_movies;
    }

    public void setFaith_movies(String faith_movies) {
        this.faith_movies = faith_movies;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
