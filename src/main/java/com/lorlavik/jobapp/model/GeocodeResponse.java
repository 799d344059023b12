/*
 * Gson fills status and results from the reply; results is null when that key is absent, so check
 * status before reading it. Each ResultsItem exposes only its geometry.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of the Google geocoding web service. Only the status and each result's geometry are read.
 */
public class GeocodeResponse {

	@SerializedName("results")
	private List<ResultsItem> results;

	@SerializedName("status")
	private String status;

	public List<ResultsItem> getResults() {
		return results;
	}

	public String getStatus() {
		return status;
	}

	public static class ResultsItem {

		@SerializedName("geometry")
		private Geometry geometry;

		public Geometry getGeometry() {
			return geometry;
		}
	}
}
