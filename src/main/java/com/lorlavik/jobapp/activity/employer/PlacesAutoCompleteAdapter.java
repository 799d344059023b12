/*
 * Each filter pass runs a blocking HTTP request for the typed text and swaps the returned
 * suggestions into the list that getCount and getItem read. The constructor's bounds set the
 * search centre and radius. A connected client must be supplied through setGoogleApiClient before
 * any request goes out; until then every pass returns nothing. Choosing a row puts its description
 * into the input box through convertResultToString.
 */
package com.lorlavik.jobapp.activity.employer;

import android.content.Context;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.lorlavik.jobapp.model.PlaceSearchResponse;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Address suggestions for the profile form. While the Places client is connected, each query goes
 * to the Places autocomplete web service (the one EmployerProfileActivityThree calls), biased to
 * the given bounds. Rows show each prediction's description.
 */
public class PlacesAutoCompleteAdapter extends ArrayAdapter<PlacesAutoCompleteAdapter.PlacePrediction> {

    /**
     * publishResults replaces this list as a whole and never edits it in place. When a pass finds
     * nothing, the previous list stays as it was.
     */
    private ArrayList<PlacePrediction> predictions = new ArrayList<>();
    private GoogleApiClient googleApiClient;
    /**
     * Only its centre and northeast corner are used, to build the request's location and radius.
     */
    private LatLngBounds bounds;

    public PlacesAutoCompleteAdapter(Context context, int resource, LatLngBounds bounds, AutocompleteFilter filter) {
        super(context, resource);
        this.bounds = bounds;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    @Override
    public int getCount() {
        return predictions.size();
    }

    @Override
    public PlacePrediction getItem(int position) {
        return predictions.get(position);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the filter's worker thread, so the request may block here.
                FilterResults results = new FilterResults();
                // A null constraint, a missing client or a disconnected client leaves count at 0,
                // and no request is made.
                if (constraint != null && googleApiClient != null && googleApiClient.isConnected()) {
                    ArrayList<PlacePrediction> found = fetchPredictions(constraint.toString());
                    results.values = found;
                    results.count = found.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.count > 0) {
                    predictions = (ArrayList<PlacePrediction>) results.values;
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // This is the text an AutoCompleteTextView writes into its box when the row is
                // chosen.
                return ((PlacePrediction) resultValue).description;
            }
        };
    }

    private ArrayList<PlacePrediction> fetchPredictions(String input) {
        ArrayList<PlacePrediction> found = new ArrayList<>();
        try {
            LatLng center = bounds.getCenter();
            // The radius is the distance in metres from the bounds' centre to their northeast
            // corner, truncated to an int: 12345.9 m gives radius=12345. The input is URL-encoded,
            // so "MG Road" is sent as MG+Road.
            String url = com.lorlavik.jobapp.network.ApiUrls.MAPS_URL + "maps/api/place/autocomplete/json?key=YOUR_MAPS_API_KEY&input="
                    + URLEncoder.encode(input, "UTF-8")
                    + "&location=" + center.latitude + "," + center.longitude
                    + "&radius=" + (int) SphericalUtil.computeDistanceBetween(center, bounds.northeast);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
                PlaceSearchResponse response = new Gson().fromJson(reader, PlaceSearchResponse.class);
                // Any status other than "OK", including a no-results status, gives an empty list.
                if ("OK".equals(response.getStatus())) {
                    // Each reply prediction is copied into this adapter's nested PlacePrediction.
                    // The model class is named in full because both classes share a simple name.
                    for (com.lorlavik.jobapp.model.PlacePrediction prediction : response.getPredictions()) {
                        found.add(new PlacePrediction(prediction.getPlaceId(), prediction.getDescription()));
                    }
                }
            } finally {
                // Disconnects whether or not reading and parsing succeeded.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, network or parsing, is only logged, so the caller gets the same empty
            // list as it does for no matches.
            Log.e("PlacesAutoComplete", "Autocomplete request failed", e);
        }
        return found;
    }

    /**
     * One suggestion: the place id used for the details lookup and the text shown in the list.
     */
    public static class PlacePrediction {

        public CharSequence placeId;
        public CharSequence description;

        PlacePrediction(CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}
