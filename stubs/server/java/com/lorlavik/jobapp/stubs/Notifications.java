package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * The API stand-in's notifications: the list each user sees (NOTIFICATION_LIST) and the pushes FCM would deliver to each user's device token, kept per user until taken. Other areas call the event methods below.
 * A push is FCM's data map, with the keys the app's fcm/MyFirebaseMessagingService reads: type, title,
 * message, and "details" (a JSON string: empId, jobTitle, jobId, userId) or, for a chat, the message's keys.
 */
public class Notifications {

    /** A push FCM would deliver: the device token it is addressed to and its data map. */
    public static final class Push {
        public final String to;
        public final Map<String, String> data;

        Push(String to, Map<String, String> data) {
            this.to = to;
            this.data = data;
        }
    }

    private final ApiStandIn api;
    /** List rows by "type:id" of the user they are for, oldest first. */
    private final Map<String, List<JsonObject>> rows = new HashMap<>();
    private final List<Push> pushes = new ArrayList<>();
    private int nextId = 1;

    Notifications(ApiStandIn api) {
        this.api = api;
        api.route("POST", ApiPaths.NOTIFICATION_LIST, this::list);
    }

    /** An employer posted a job (type "2" to job seekers). */
    public void jobPosted(Accounts.User employer, com.google.gson.JsonObject job) {
        String title = text(job, "JobTitle", "title");
        String jobId = text(job, "JobID", "jobId");
        for (Accounts.User seeker : api.accounts().users(Accounts.JOB_SEEKER)) {
            record(seeker, employer, "2", jobId, title, company(employer) + " posted a new job: " + title,
                    details(employer.id, title, jobId, seeker.id));
        }
    }

    /** A job seeker added a review of an employer (type "3" to the employer). */
    public void reviewAdded(Accounts.User seeker, Accounts.User employer) {
        record(employer, seeker, "3", seeker.id, "New review", seeker.name + " added a review of your company",
                details(employer.id, "New review", "", seeker.id));
    }

    /** An employer opened a job seeker's details (type "11" to the job seeker). */
    public void candidateViewed(Accounts.User employer, Accounts.User seeker) {
        String title = company(employer);
        record(seeker, employer, "11", employer.id, title, title + " viewed your profile",
                details(employer.id, title, "", seeker.id));
    }

    /** A job seeker opened an employer's job (type "12" to the employer). */
    public void jobViewed(Accounts.User seeker, Accounts.User employer, com.google.gson.JsonObject job) {
        String title = text(job, "JobTitle", "title");
        String jobId = text(job, "JobID", "jobId");
        record(employer, seeker, "12", jobId, title, seeker.name + " viewed your job " + title,
                details(employer.id, title, jobId, seeker.id));
    }

    /** A chat message was sent (type "1" to the partner, push only). */
    public void chatMessage(Accounts.User from, Accounts.User to, com.google.gson.JsonObject message) {
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", "1");
        data.put("title", from.type == Accounts.EMPLOYER ? company(from) : from.name);
        for (String key : new String[]{"message", "chatRoomId", "msgId", "EmpId", "UserId", "UserType", "media_file", "createdAt"}) {
            data.put(key, text(message, key));
        }
        push(to, data);
    }

    /** Takes (and forgets) the pushes waiting for this user's device token, oldest first. */
    public synchronized List<Push> takePushes(Accounts.User user) {
        List<Push> taken = new ArrayList<>();
        pushes.removeIf(p -> p.to.equals(user.deviceToken) && taken.add(p));
        return taken;
    }

    // ---- endpoint ----

    /** Body accessToken, userId, userType ("C"/"E", or absent): the user's rows, newest first. */
    private synchronized Reply list(Request r) {
        String type = r.param("userType");
        Accounts.User user = type.isEmpty() ? api.accounts().byToken(r.param("accessToken"))
                : api.accounts().byToken(type.equals("E") ? Accounts.EMPLOYER : Accounts.JOB_SEEKER, r.param("accessToken"));
        if (user == null) {
            return Accounts.unknownUser();
        }
        JsonArray list = new JsonArray();
        List<JsonObject> mine = rows.getOrDefault(user.type + ":" + user.id, new ArrayList<>());
        for (int i = mine.size() - 1; i >= 0; i--) {
            list.add(mine.get(i).deepCopy());
        }
        JsonObject reply = Reply.body(200, list.size() == 0 ? "No notifications" : "Notifications");
        reply.addProperty("listCount", list.size());
        reply.add("notificationList", list);
        return Reply.ok(reply);
    }

    // ---- helpers ----

    /** A list row for user about the other user, and its push. */
    private synchronized void record(Accounts.User user, Accounts.User about, String type, String targetId,
                                     String title, String message, String details) {
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject row = new JsonObject();
        row.addProperty("Id", String.valueOf(nextId++));
        row.addProperty("notificationId", targetId);
        row.addProperty("type", type);
        row.addProperty("title", title);
        row.addProperty("message", message);
        row.addProperty("image", text(about.profile, "CompanyLogo", "CandProfileImage"));
        row.addProperty("timestamp", utc.format(new Date()));
        row.addProperty("userId", about.id);
        row.addProperty("userType", about.type == Accounts.EMPLOYER ? "E" : "C");
        rows.computeIfAbsent(user.type + ":" + user.id, k -> new ArrayList<>()).add(row);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("type", type);
        data.put("title", title);
        data.put("message", message);
        data.put("details", details);
        push(user, data);
    }

    /**
     * Unlike FCM, which sends a message to the device its token names, a push here is only kept in
     * memory and logged. It reaches a client only through takePushes. A user with a null or empty
     * device token gets no push at all, though record still keeps that user's list row.
     */
    private synchronized void push(Accounts.User to, Map<String, String> data) {
        if (to.deviceToken != null && !to.deviceToken.isEmpty()) {
            pushes.add(new Push(to.deviceToken, data));
            ApiStandIn.log("push to " + to.deviceToken + ": " + data.get("type") + " " + data.get("message"));
        }
    }

    private static String details(String empId, String jobTitle, String jobId, String userId) {
        JsonObject d = new JsonObject();
        d.addProperty("empId", empId);
        d.addProperty("jobTitle", jobTitle);
        d.addProperty("jobId", jobId);
        d.addProperty("userId", userId);
        return d.toString();
    }

    private static String company(Accounts.User employer) {
        String name = text(employer.profile, "CompanyName");
        return name.isEmpty() ? employer.name : name;
    }

    /** The first of these keys that o holds as a value, as text; "" when none. */
    private static String text(JsonObject o, String... keys) {
        for (String key : keys) {
            JsonElement v = o == null ? null : o.get(key);
            if (v != null && v.isJsonPrimitive()) {
                return v.getAsString();
            }
        }
        return "";
    }
}
