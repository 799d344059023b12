package com.lorlavik.jobapp.stubs;

/**
 * The API stand-in's chat rooms between a job seeker and an employer, messages, chat requests and blocking.
 */
public class Chats {

    private final ApiStandIn api;

    Chats(ApiStandIn api) {
        this.api = api;
    }
}
