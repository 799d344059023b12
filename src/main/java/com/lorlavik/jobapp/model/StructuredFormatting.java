/*
 * Gson model of text split into main and secondary parts, with the matched-substring ranges kept
 * as an untyped list. Only toString reads these fields, and it nests the list's own toString.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StructuredFormatting {

	@SerializedName("main_text_matched_substrings")
	private List<Object> mainTextMatchedSubstrings;

	@SerializedName("secondary_text")
	private String secondaryText;

	@SerializedName("main_text")
	private String mainText;

	public String toString(){
		return 
			"StructuredFormatting{" + 
			"main_text_matched_substrings = '" + mainTextMatchedSubstrings + '\'' + 
			",secondary_text = '" + secondaryText + '\'' + 
			",main_text = '" + mainText + '\'' + 
			"}";
		}
}
