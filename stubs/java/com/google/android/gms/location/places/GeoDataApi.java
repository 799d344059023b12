package com.google.android.gms.location.places;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

/**
 * Stand-in for the retired Google Places SDK place-data API. The Google service behind it has been
 * shut down, so a lookup by place id answers at once with an API_NOT_CONNECTED status and no
 * places, which callers treat as a failed query.
 */
public class GeoDataApi {

    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        return PendingResults.immediatePendingResult(new PlaceBuffer(
                new Status(CommonStatusCodes.API_NOT_CONNECTED, "Places service not available"),
                Collections.<Place>emptyList()));
    }
}
