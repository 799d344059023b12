package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for the retired Google Places SDK interface of the same name: a place with its
 * coordinates.
 */
public interface Place {

    /**
     * Only the position is offered in this stub; the SDK's Place also gives an id, a name and an
     * address.
     */
    LatLng getLatLng();
}
