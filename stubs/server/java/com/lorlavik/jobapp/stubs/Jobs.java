package com.lorlavik.jobapp.stubs;

/**
 * The API stand-in's jobs posted by employers, job lists and search, job details, candidates.
 */
public class Jobs {

    private final ApiStandIn api;

    Jobs(ApiStandIn api) {
        this.api = api;
    }
}
