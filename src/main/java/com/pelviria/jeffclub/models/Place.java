package com.pelviria.jeffclub.models;

import com.google.gson.annotations.SerializedName;

/**
 * One geocoded place: its full address and where it lies. The address choice dialog labels its
 * rows with toString(), so toString() gives the description.
 */
public class Place {

    @SerializedName("formatted_address")
    protected String description;

    @SerializedName("geometry")
    protected Geometry geometry;

    public String getDescription() {
        return description;
    }

    /**
     * Null when the JSON has no geometry.
     */
    public Coordinates getLocation() {
        return geometry != null ? geometry.location : null;
    }

    @Override
    public String toString() {
        return description;
    }

    protected static class Geometry {
        protected Coordinates location;
    }
}
