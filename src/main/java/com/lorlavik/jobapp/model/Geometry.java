/*
 * Position data for a place, as Gson reads it from viewport, location and location_type. Only
 * location has a getter, and toString nests the viewport's and location's own toString output.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

public class Geometry{

	@SerializedName("viewport")
	private Viewport viewport;

	@SerializedName("location")
	private Location2 location;

	@SerializedName("location_type")
	private String locationType;

	public Location2 getLocation() {
		return location;
	}

	public String toString(){
		return 
			"Geometry{" +
			"viewport = '" + viewport + '\'' + 
			",location = '" + location + '\'' + 
			",location_type = '" + locationType + '\'' + 
			"}";
		}
}
