/*
 * Gson maps the reply's "details" object onto the list's Candidate type, so the same getters serve
 * both. getDetails returns null when the key is absent.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of the candidate details endpoint: one candidate, with the same keys as a list item.
 */
public class CandidateDetailResponse {

    @SerializedName("details")
    @Expose
    private CandidateListResponse.Candidate details;

    public CandidateListResponse.Candidate getDetails() {
        return details;
    }
}
