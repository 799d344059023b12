/*
 * Reverse-geocodes a coordinate over HTTP: lookupAddress builds a geocode JSON request URL,
 * fetches the body with downloadUrl and pulls the formatted address and country name from the
 * first result. Both calls block on the network, and LocationHelper runs lookupAddress from a
 * background task. Errors are printed, not thrown.
 */
package com.lorlavik.jobapp.utils;

import com.google.android.gms.maps.model.LatLng;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeocodingClient {


    /**
     * Reads the body in 1024-char chunks with the platform default charset; on any failure it
     * returns what was read so far, which is "" if the connection never opened.
     */
    public static String downloadUrl(String strUrl) {
        StringBuilder body = new StringBuilder("");
        try {
            URL url = new URL(strUrl);
            HttpURLConnection con = (HttpURLConnection)
                    url.openConnection();
            InputStreamReader isr = new InputStreamReader(con.getInputStream());
            int numCharsRead;
            char[] charArray = new char[1024];

            while ((numCharsRead = isr.read(charArray)) != -1) {
                body.append(charArray, 0, numCharsRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return body.toString();
    }


    public String[] lookupAddress(LatLng position) {
        final String JSON_URL = com.lorlavik.jobapp.network.ApiUrls.MAPS_URL + "maps/api/geocode/json";
        String address = null;
        String areaName = "";
        try {
            String loc = "?latlng=" + position.latitude + "," + position.longitude;
            String requestUrl = JSON_URL + loc + "&sensor=false&language=en";
            // An empty body from a failed download makes the JSONObject constructor throw, and the
            // catch leads to a return of {null, ""}.
            String jsonText = downloadUrl(requestUrl);
            JSONObject jsonObject = new JSONObject(jsonText);
            String status = jsonObject.getString("status");
            if (!status.equalsIgnoreCase("ok")) {
                return new String[]{null, ""};
            }
            JSONArray resultsArray = jsonObject.getJSONArray("results");
            if (resultsArray.length() > 0) {

                JSONObject data = resultsArray.getJSONObject(0);
                address = data.getString("formatted_address");
                JSONArray addressArray = data.getJSONArray("address_components");
                for (int index = 0; index < addressArray.length(); index++) {
                    JSONObject component = addressArray.getJSONObject(index);
                    // types is the array's JSON text, so contains matches substrings:
                    // "sublocality" also counts as "locality".
                    String types = component.getJSONArray("types").toString();
                    // only the country is kept as the area name
                    if (types.contains("street_number")) {
                        component.getString("long_name");
                    } else if (types.contains("route")) {
                        component.getString("long_name");
                    }

                    // Because of the else-if chain, a component tagged with locality or
                    // administrative_area_level_1 never sets areaName; a plain entry with types
                    // ["country", "political"] does.
                    if (types.contains("locality")) {
                        component.getString("long_name");
                    } else if (types.contains("administrative_area_level_1")) {
                        component.getString("long_name");
                    } else if (types.contains("country")) {
                        areaName = component.getString("long_name");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Index 0 is the formatted address, null if none was read; index 1 is the country name or
        // "".
        return new String[]{address, areaName};
    }
}
