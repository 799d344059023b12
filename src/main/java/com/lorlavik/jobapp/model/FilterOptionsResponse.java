/*
 * Gson model of a filter-options reply. The salary and experience arrays are read as untyped
 * lists, so Gson turns JSON numbers in them into Double and JSON objects into maps.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterOptionsResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("salary")
    @Expose
    private List<Object> salary = null;
    @SerializedName("experience")
    @Expose
    private List<Object> experience = null;

}
