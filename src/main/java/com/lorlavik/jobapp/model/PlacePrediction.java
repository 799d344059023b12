/*
 * Holds one place prediction that Gson reads from snake_case keys such as place_id and
 * structured_formatting. Only the description and place id have getters; the other fields appear
 * only through toString. matched_substrings and terms are declared as List<Object>, so Gson fills
 * them with generic maps, lists and primitive values rather than typed objects.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlacePrediction {

    @SerializedName("reference")
    private String reference;

    @SerializedName("types")
    private List<String> types;

    @SerializedName("matched_substrings")
    private List<Object> matchedSubstrings;

    @SerializedName("terms")
    private List<Object> terms;

    /**
     * Its text in toString comes from the StructuredFormatting type's own toString.
     */
    @SerializedName("structured_formatting")
    private StructuredFormatting structuredFormatting;

    @SerializedName("description")
    private String description;

    @SerializedName("id")
    private String id;

    @SerializedName("place_id")
    private String placeId;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        // Wraps every value, lists included, in single quotes, so a types list holding a and b
        // prints as '[a, b]', and a missing field prints as 'null'.
        return

                "PredictionsItem{" +
                        "reference = '" + reference + '\'' +
                        ",types = '" + types + '\'' +
                        ",matched_substrings = '" + matchedSubstrings + '\'' +
                        ",terms = '" + terms + '\'' +
                        ",structured_formatting = '" + structuredFormatting + '\'' +
                        ",description = '" + description + '\'' +
                        ",id = '" + id + '\'' +
                        ",place_id = '" + placeId + '\'' +
                        "}";
    }
}
