package com.pelviria.jeffclub.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Answer of the geocoding service: the places matching the searched address.
 */
public class Places {

    @SerializedName("results")
    protected ArrayList<Place> predictions;

    public ArrayList<Place> getPredictions() {
        return predictions;
    }
}
