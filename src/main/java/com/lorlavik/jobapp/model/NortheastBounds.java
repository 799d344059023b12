/*
 * Holds a lng/lat pair that Gson reads from JSON and shows only through toString, which labels it
 * Northeast and quotes both numbers; a missing key prints as 0.0.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

public class NortheastBounds {

    @SerializedName("lng")
    private double lng;

    @SerializedName("lat")
    private double lat;

    @Override
    public String toString() {
        return

                "Northeast{" +
                        "lng = '" + lng + '\'' +
                        ",lat = '" + lat + '\'' +
                        "}";
    }
}
