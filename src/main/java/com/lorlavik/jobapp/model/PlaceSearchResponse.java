/*
 * A search reply holding a prediction list and a status string as Gson reads them. The predictions
 * are null when the key is absent, and toString renders both fields.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PlaceSearchResponse{

	@SerializedName("predictions")
	private List<PlacePrediction> predictions;

	@SerializedName("status")
	private String status;

	public List<PlacePrediction> getPredictions() {
		return predictions;
	}

	public String getStatus() {
		return status;
	}

	public String toString(){
		return 
			"GooglePlaceSearchParser{" + 
			"predictions = '" + predictions + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}
}
