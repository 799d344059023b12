package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the retired Google Places SDK place-data API. The Google service behind it has been
 * shut down; a lookup by place id asks Google's Place Details web API instead, at the address the
 * app's jobapp.maps.url setting names (the API stand-in answers there from its place list), on a
 * worker thread, and hands the place with its position to the callback on the main thread. A
 * failed request answers with a NETWORK_ERROR status, an unknown id with no places.
 */
public class GeoDataApi {

    /**
     * The client argument is ignored in this stub, so no connection is needed, unlike the SDK,
     * which sends the request through the connected client.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, String... placeIds) {
        FutureTask<PlaceBuffer> lookup = new FutureTask<>(() -> {
            List<Place> places = new ArrayList<>();
            try {
                for (String id : placeIds) {
                    String url = System.getProperty("jobapp.maps.url", "https://maps.googleapis.com/")
                            + "maps/api/place/details/json?placeid=" + URLEncoder.encode(id, "UTF-8");
                    try (InputStream in = new URL(url).openStream()) {
                        JSONObject reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
                        if ("OK".equals(reply.optString("status"))) {
                            JSONObject at = reply.getJSONObject("result").getJSONObject("geometry").getJSONObject("location");
                            LatLng position = new LatLng(at.getDouble("lat"), at.getDouble("lng"));
                            places.add(() -> position);
                        }
                    }
                }
            } catch (Exception e) {
                return new PlaceBuffer(new Status(CommonStatusCodes.NETWORK_ERROR, String.valueOf(e)), places);
            }
            return new PlaceBuffer(new Status(CommonStatusCodes.SUCCESS), places);
        });
        new Thread(lookup, "places-lookup").start();
        return new PendingResult<PlaceBuffer>() {
            @Override
            public PlaceBuffer await() {
                try {
                    return lookup.get();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public PlaceBuffer await(long time, TimeUnit unit) {
                try {
                    return lookup.get(time, unit);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void cancel() {
                lookup.cancel(true);
            }

            @Override
            public boolean isCanceled() {
                return lookup.isCancelled();
            }

            @Override
            public void setResultCallback(ResultCallback<? super PlaceBuffer> callback) {
                Handler main = new Handler(Looper.getMainLooper());
                new Thread(() -> {
                    PlaceBuffer result = await();
                    main.post(() -> callback.onResult(result));
                }, "places-result").start();
            }

            @Override
            public void setResultCallback(ResultCallback<? super PlaceBuffer> callback, long time, TimeUnit unit) {
                setResultCallback(callback);
            }
        };
    }
}
