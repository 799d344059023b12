/*
 * A coordinate pair read by Gson into primitive doubles, so a missing lat or lng becomes 0.0
 * rather than null.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

public class LatLng2 {

	@SerializedName("lng")
	private double lng;

	@SerializedName("lat")
	private double lat;


	public String toString(){
		return 
			"Southwest{" + 
			"lng = '" + lng + '\'' + 
			",lat = '" + lat + '\'' + 
			"}";
		}
}
