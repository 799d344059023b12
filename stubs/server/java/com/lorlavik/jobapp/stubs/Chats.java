/*
 * Keeps chat rooms in a list guarded by this object's monitor, with one room per job seeker and
 * employer pair found by scanning. send opens a room on the first message, charges the sender one
 * chat through plans().takeChat and numbers the room by list size plus one. A message from the
 * non-starting side clears pending. Unread counts are the message total minus the side's read
 * counter; messages and send move that counter to the end, and delete clamps both counters. block
 * sets blockedBy to the caller's type and unblock clears it, only for the user who blocked; both
 * end a pending request.
 */
package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The API stand-in's chat rooms between a job seeker and an employer, messages, chat requests and blocking.
 * One room per pair; a new room takes one of the starter's available chats (Plans.takeChat) and waits for
 * the other party's accept (UNBLOCK_USER) or decline (BLOCK_USER). Roles are "C" (job seeker) and "E"
 * (employer); "1" and "2" are read the same. Times are "yyyy-MM-dd HH:mm:ss" UTC.
 */
public class Chats {

    /** One chat room. */
    public static final class Room {
        public final int id;
        public final String seekerId;
        public final String empId;
        public final int starterType;
        public boolean pending = true;
        /** The type of the user who blocked the room, 0 when not blocked. */
        public int blockedBy;
        public final List<JsonObject> messages = new ArrayList<>();
        /** Messages each side has read (index 1 job seeker, 2 employer). */
        final int[] read = new int[3];

        Room(int id, String seekerId, String empId, int starterType) {
            this.id = id;
            this.seekerId = seekerId;
            this.empId = empId;
            this.starterType = starterType;
        }
    }

    private final ApiStandIn api;
    private final List<Room> rooms = new ArrayList<>();
    private int nextMsgId = 1;

    Chats(ApiStandIn api) {
        this.api = api;
        api.route("POST", ApiPaths.MESSAGE_LIST, this::list);
        api.route("POST", ApiPaths.CHAT_MESSAGES, this::messages);
        api.route("POST", ApiPaths.SEND_MESSAGE, this::send);
        api.route("POST", ApiPaths.DELETE_MESSAGE, this::delete);
        api.route("POST", ApiPaths.CHAT_STATUS, r -> status(r, false));
        api.route("POST", ApiPaths.BLOCK_STATUS, r -> status(r, true));
        api.route("POST", ApiPaths.BLOCK_USER, r -> block(r, true));
        api.route("POST", ApiPaths.UNBLOCK_USER, r -> block(r, false));
    }

    /** The rooms kept so far. */
    public synchronized List<Room> rooms() {
        return new ArrayList<>(rooms);
    }

    private static int type(String userType) {
        return userType.equals("C") || userType.equals("1") ? Accounts.JOB_SEEKER
                : userType.equals("E") || userType.equals("2") ? Accounts.EMPLOYER : 0;
    }

    /** The caller by its session (of the named role, or of either when none is named). */
    private Accounts.User caller(Request r) {
        int type = type(r.param("userType"));
        return type == 0 ? api.accounts().byToken(r.param("accessToken")) : api.accounts().byToken(type, r.param("accessToken"));
    }

    private Room room(Accounts.User user, String chatId) {
        for (Room room : rooms) {
            if (String.valueOf(room.id).equals(chatId) && user.id.equals(user.type == Accounts.EMPLOYER ? room.empId : room.seekerId)) {
                return room;
            }
        }
        return null;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    private static JsonObject reply(String message, List<JsonObject> list) {
        JsonObject o = Reply.body(200, message);
        JsonArray array = new JsonArray();
        list.forEach(m -> array.add(m.deepCopy()));
        o.add("messageList", array);
        return o;
    }

    private static String text(JsonObject profile, String... keys) {
        for (String key : keys) {
            JsonElement v = profile.get(key);
            if (v != null && !v.isJsonNull() && !v.getAsString().isEmpty()) {
                return v.getAsString();
            }
        }
        return "";
    }

    /** MESSAGE_LIST: the caller's rooms, newest message first, each describing the partner. */
    private synchronized Reply list(Request r) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Room room : rooms) {
            if (room(user, String.valueOf(room.id)) == null || room.messages.isEmpty()) {
                continue;
            }
            boolean seeker = user.type == Accounts.JOB_SEEKER;
            Accounts.User partner = seeker ? api.accounts().byId(Accounts.EMPLOYER, room.empId)
                    : api.accounts().byId(Accounts.JOB_SEEKER, room.seekerId);
            JsonObject p = partner.profile;
            JsonObject last = room.messages.get(room.messages.size() - 1);
            JsonObject row = new JsonObject();
            row.addProperty("name", partner.name);
            row.addProperty("chatRoomId", room.id);
            row.addProperty("createdAt", room.messages.get(0).get("createdAt").getAsString());
            row.addProperty("UserId", room.seekerId);
            row.addProperty("EmpId", room.empId);
            row.addProperty("UserName", seeker ? text(p, "CompanyName").isEmpty() ? partner.name : text(p, "CompanyName") : partner.name);
            row.addProperty("UserImg", text(p, seeker ? "CompanyLogo" : "CandProfileImage"));
            row.addProperty("Category", text(p, "Industry", "Category"));
            row.addProperty("Designation", text(p, "CompanyRecruiterDesignation"));
            row.addProperty("City", text(p, "CompanyCity"));
            row.addProperty("Role", text(p, "CandRole"));
            row.addProperty("JobStatus", text(p, "CandNoticePeriod"));
            String media = last.get("media_file").getAsString();
            row.addProperty("last_message", media.isEmpty() ? last.get("message").getAsString() : media);
            row.addProperty("last_seen", last.get("createdAt").getAsString());
            row.addProperty("unReadCount", room.messages.size() - room.read[user.type]);
            rows.add(row);
        }
        rows.sort((a, b) -> b.get("last_seen").getAsString().compareTo(a.get("last_seen").getAsString()));
        return Reply.ok(reply("Chat list", rows));
    }

    /** CHAT_MESSAGES: the room's messages, oldest first; the caller has now read them. */
    private synchronized Reply messages(Request r) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        Room room = room(user, r.param("chatId"));
        if (room == null) {
            return Reply.error(400, "No such chat");
        }
        room.read[user.type] = room.messages.size();
        return Reply.ok(reply("Messages", room.messages));
    }

    /** SEND_MESSAGE (form or multipart with media): the sender is named by userType and its id by role. */
    private synchronized Reply send(Request r) throws Exception {
        int type = type(r.param("userType"));
        Accounts.User seeker = api.accounts().byId(Accounts.JOB_SEEKER, r.param("userId"));
        Accounts.User employer = api.accounts().byId(Accounts.EMPLOYER, r.param("empId"));
        if (type == 0 || seeker == null || employer == null) {
            return Accounts.unknownUser();
        }
        Accounts.User from = type == Accounts.EMPLOYER ? employer : seeker;
        Accounts.User to = from == employer ? seeker : employer;
        ApiStandIn.Upload upload = r.files.get("media");
        if (r.param("message").isEmpty() && upload == null) {
            return Reply.error(400, "Please Enter Message");
        }
        Room room = null;
        for (Room each : rooms) {
            if (each.seekerId.equals(seeker.id) && each.empId.equals(employer.id)) {
                room = each;
            }
        }
        if (room == null) {
            if (!api.plans().takeChat(from)) {
                return Reply.error(403, "You have no chats left, please buy a plan to start a new chat");
            }
            room = new Room(rooms.size() + 1, seeker.id, employer.id, type);
            rooms.add(room);
        } else if (room.blockedBy != 0) {
            return Reply.error(403, "You can not send messages, this chat is blocked");
        }
        if (type != room.starterType) {
            room.pending = false;
        }
        JsonObject message = new JsonObject();
        message.addProperty("msgId", nextMsgId++);
        message.addProperty("chatRoomId", room.id);
        message.addProperty("UserId", seeker.id);
        message.addProperty("EmpId", employer.id);
        message.addProperty("UserType", type == Accounts.EMPLOYER ? "E" : "C");
        message.addProperty("message", r.param("message"));
        message.addProperty("media_file", upload == null ? "" : api.saveFile("chat", upload));
        message.addProperty("createdAt", now());
        message.addProperty("jobId", r.param("jobId"));
        room.messages.add(message);
        room.read[type] = room.messages.size();
        api.notifications().chatMessage(from, to, message.deepCopy());
        JsonObject reply = reply("Message sent", room.messages);
        reply.add("messageDetails", message.deepCopy());
        return Reply.ok(reply);
    }

    /** DELETE_MESSAGE: the caller's own message by msgId. */
    private synchronized Reply delete(Request r) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        String role = user.type == Accounts.EMPLOYER ? "E" : "C";
        for (Room room : rooms) {
            if (room(user, String.valueOf(room.id)) != null
                    && room.messages.removeIf(m -> m.get("msgId").getAsString().equals(r.param("msgId"))
                    && m.get("UserType").getAsString().equals(role))) {
                room.read[1] = Math.min(room.read[1], room.messages.size());
                room.read[2] = Math.min(room.read[2], room.messages.size());
                return Reply.done("Message deleted");
            }
        }
        return Reply.error(400, "No such message");
    }

    /** BLOCK_STATUS ("0" = the request awaits this caller's answer) or CHAT_STATUS ("2" = blocked). */
    private synchronized Reply status(Request r, boolean request) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        Room room = room(user, r.param("chatId"));
        if (room == null) {
            return Reply.error(400, "No such chat");
        }
        JsonObject o = Reply.body(200, "Chat status");
        o.addProperty("status", request ? (room.pending && room.blockedBy == 0 && user.type != room.starterType ? "0" : "1")
                : room.blockedBy != 0 ? "2" : "1");
        return Reply.ok(o);
    }

    /** BLOCK_USER (also declines a request) and UNBLOCK_USER (also accepts one). */
    private synchronized Reply block(Request r, boolean block) {
        Accounts.User user = caller(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        Room room = room(user, r.param("chatId"));
        if (room == null) {
            return Reply.error(400, "No such chat");
        }
        if (!block && room.blockedBy != 0 && room.blockedBy != user.type) {
            return Reply.error(403, "Only the user who blocked this chat can unblock it");
        }
        room.pending = false;
        room.blockedBy = block ? user.type : 0;
        return Reply.done(block ? "User blocked" : "User unblocked");
    }
}
