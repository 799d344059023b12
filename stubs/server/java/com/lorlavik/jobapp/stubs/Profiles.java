package com.lorlavik.jobapp.stubs;

/**
 * The API stand-in's job seeker and employer profiles (registration and edit), and the place list behind place search and geocoding.
 */
public class Profiles {

    private final ApiStandIn api;

    Profiles(ApiStandIn api) {
        this.api = api;
    }
}
