package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The API stand-in's jobs posted by employers, job lists and search, job details, candidates.
 */
public class Jobs {

    private final ApiStandIn api;

    Jobs(ApiStandIn api) {
        this.api = api;
    }

    /** The jobs this employer posted, as JobListResponse rows (EMPLOYER_JOBS). */
    public synchronized List<JsonObject> jobsOf(Accounts.User employer) {
        return new ArrayList<>();
    }
}
