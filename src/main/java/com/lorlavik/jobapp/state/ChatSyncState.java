package com.lorlavik.jobapp.state;

import java.util.ArrayList;

/**
 * Every field is static, so the whole process shares one copy of these lists and flags, and
 * nothing locks around them.
 */
public class ChatSyncState {

    public static ArrayList<String> pendingMessageIds = new ArrayList<>();
    public static ArrayList<String> pendingRoomIds = new ArrayList<>();
    public static ArrayList<String> pendingUserIds = new ArrayList<>();
    public static ArrayList<String> pendingReadIds = new ArrayList<>();
    public static boolean isSyncing = false;

    public static String currentRoomId = "";
    public static String currentUserId = "";

    public static Integer statusPending = 1;
    public static Integer statusSent = 2;
    public static Integer statusDelivered = 3;
    public static Integer statusRead = 4;

    /**
     * Resets isSyncing along with the four lists, so hasPending() returns false afterwards.
     */
    public static void clearPending() {

        pendingMessageIds.clear();
        pendingRoomIds.clear();
        pendingUserIds.clear();
        pendingReadIds.clear();
        isSyncing = false;
    }

    public static boolean hasPending() {
        return pendingMessageIds.size() > 0 ||
                pendingRoomIds.size() > 0 ||
                pendingUserIds.size() > 0 ||
                pendingReadIds.size() > 0;
    }
}
