package com.lorlavik.jobapp.stubs;

/**
 * The API stand-in's employer list and details, visit counters, the photo gallery and reviews.
 */
public class Employers {

    private final ApiStandIn api;

    Employers(ApiStandIn api) {
        this.api = api;
    }
}
