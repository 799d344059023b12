package com.lorlavik.jobapp.stubs;

/**
 * The API stand-in's notifications: the list each user sees (NOTIFICATION_LIST) and the pushes FCM would deliver to each user's device token, kept per user until taken. Other areas call the event methods below.
 */
public class Notifications {

    private final ApiStandIn api;

    Notifications(ApiStandIn api) {
        this.api = api;
    }

    /** An employer posted a job (type "2" to job seekers). */
    public void jobPosted(Accounts.User employer, com.google.gson.JsonObject job) {
    }

    /** A job seeker added a review of an employer (type "3" to the employer). */
    public void reviewAdded(Accounts.User seeker, Accounts.User employer) {
    }

    /** An employer opened a job seeker's details (type "11" to the job seeker). */
    public void candidateViewed(Accounts.User employer, Accounts.User seeker) {
    }

    /** A job seeker opened an employer's job (type "12" to the employer). */
    public void jobViewed(Accounts.User seeker, Accounts.User employer, com.google.gson.JsonObject job) {
    }

    /** A chat message was sent (type "1" to the partner, push only). */
    public void chatMessage(Accounts.User from, Accounts.User to, com.google.gson.JsonObject message) {
    }
}
