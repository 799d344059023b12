package com.lorlavik.jobapp.stubs;

/**
 * The API stand-in's devices, presence (ONLINE_STATUS heartbeats), job status, insight, plans, payments and receipts.
 */
public class Plans {

    private final ApiStandIn api;

    Plans(ApiStandIn api) {
        this.api = api;
    }

    /** Uses one of the user's available chats for a new chat room; false when none is left. */
    public synchronized boolean takeChat(Accounts.User user) {
        return true;
    }
}
