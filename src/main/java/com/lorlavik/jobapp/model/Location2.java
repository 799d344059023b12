/*
 * Holds a point that Gson reads from the lng and lat keys; as primitive doubles both default to
 * 0.0 when a key is missing, so a missing key looks the same as a real zero coordinate.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

public class Location2 {

    @SerializedName("lng")
    private double lng;

    @SerializedName("lat")
    private double lat;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public String toString() {
        return

                "Location{" +
                        "lng = '" + lng + '\'' +
                        ",lat = '" + lat + '\'' +
                        "}";
    }
}
