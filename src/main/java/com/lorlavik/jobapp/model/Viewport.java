/*
 * A bounding box that Gson reads as a southwest LatLng2 and a northeast NortheastBounds. toString
 * nests each corner's own toString output.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

public class Viewport {

	@SerializedName("southwest")
	private LatLng2 southwest;

	@SerializedName("northeast")
	private NortheastBounds northeast;

	public String toString(){
		return 
			"Viewport{" + 
			"southwest = '" + southwest + '\'' + 
			",northeast = '" + northeast + '\'' + 
			"}";
		}
}
