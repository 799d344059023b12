package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The API stand-in's accounts: job seekers and employers (each kind by mobile number and by id),
 * sessions (a random access token per sign-in) and one-time codes, sent by writing them to the
 * server's log as an SMS gateway would deliver them. Endpoints: sign-in, code check, new code and
 * change of number, for both kinds of user.
 */
public class Accounts {

    public static final int JOB_SEEKER = 1;
    public static final int EMPLOYER = 2;

    /** One account. {@code profile} holds the fields later endpoints fill in. */
    public static final class User {
        public final int type;
        public final String id;
        public String name;
        public String mobile;
        public String accessToken;
        public String otp;
        public boolean verified;
        public boolean profileCompleted;
        public final String inviteCode;
        public String deviceId;
        public String deviceToken;
        public String platform;
        /** Time of the user's last ONLINE_STATUS heartbeat (ms), 0 before the first. */
        public long lastSeen;
        public final JsonObject profile = new JsonObject();

        User(int type, String id, String inviteCode) {
            this.type = type;
            this.id = id;
            this.inviteCode = inviteCode;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> seekersByMobile = new HashMap<>();
    private final Map<String, User> employersByMobile = new HashMap<>();
    private final Map<String, User> byId = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    /** The SMS gateway's log: the codes delivered to each mobile number, oldest first. */
    private final Map<String, List<String>> smsLog = new HashMap<>();
    /** One sequence for both kinds, so that no job seeker shares an id with an employer (the app compares bare ids). */
    private int nextUserId = 1;

    Accounts(ApiStandIn api) {
        api.route("POST", ApiPaths.JOB_SEEKER_LOGIN, r -> login(JOB_SEEKER, r));
        api.route("POST", ApiPaths.EMPLOYER_LOGIN, r -> login(EMPLOYER, r));
        api.route("POST", ApiPaths.VERIFY_OTP, r -> verify(JOB_SEEKER, r));
        api.route("POST", ApiPaths.VERIFY_OTP_EMPLOYER, r -> verify(EMPLOYER, r));
        api.route("POST", ApiPaths.RESEND_OTP, r -> resend(JOB_SEEKER, r));
        api.route("POST", ApiPaths.RESEND_OTP_EMPLOYER, r -> resend(EMPLOYER, r));
        api.route("POST", ApiPaths.CHANGE_NUMBER_EMPLOYEE, r -> changeNumber(JOB_SEEKER, r));
        api.route("POST", ApiPaths.CHANGE_NUMBER_EMPLOYER, r -> changeNumber(EMPLOYER, r));
    }

    private Map<String, User> byMobile(int type) {
        return type == EMPLOYER ? employersByMobile : seekersByMobile;
    }

    /** The signed-in user of this kind holding the token, or null. */
    public synchronized User byToken(int type, String accessToken) {
        User user = byToken.get(accessToken);
        return user != null && user.type == type ? user : null;
    }

    /** The signed-in user of either kind holding the token, or null. */
    public synchronized User byToken(String accessToken) {
        return byToken.get(accessToken);
    }

    /** The user of this kind with this id, or null. */
    public synchronized User byId(int type, String id) {
        User user = byId.get(type + ":" + id);
        return user;
    }

    /** All users of this kind, oldest first. */
    public synchronized List<User> users(int type) {
        List<User> users = new ArrayList<>(byMobile(type).values());
        users.sort((a, b) -> Integer.compare(Integer.parseInt(a.id), Integer.parseInt(b.id)));
        return users;
    }

    /** Reply for a request whose session or user is unknown: the app goes back to sign-in. */
    public static Reply unknownUser() {
        return Reply.error(401, "User not exists");
    }

    // ---- endpoints ----

    /** Body name, mobile, platform, deviceId, deviceToken, appVersion: finds or creates the user. */
    private synchronized Reply login(int type, Request r) {
        String name = r.param("name");
        String mobile = r.param("mobile");
        if (mobile.isEmpty()) {
            return Reply.refused(400, "Please Enter Mobile Number");
        }
        if (!mobile.matches("\\d{10}")) {
            return Reply.refused(400, "Please Enter Valid Mobile Number");
        }
        User user = byMobile(type).get(mobile);
        boolean isNew = user == null;
        if (isNew) {
            if (name.isEmpty()) {
                return Reply.refused(400, "Please Enter Username");
            }
            String id = String.valueOf(nextUserId++);
            user = new User(type, id, newInviteCode());
            user.name = name;
            user.mobile = mobile;
            byMobile(type).put(mobile, user);
            byId.put(type + ":" + id, user);
        }
        user.platform = r.param("platform");
        user.deviceId = r.param("deviceId");
        user.deviceToken = r.param("deviceToken");
        newSession(user);
        sendCode(user);
        JsonObject reply = userReply(user, isNew ? "Registered successfully, verification code sent"
                : "Verification code sent");
        if (type == EMPLOYER) {
            reply.getAsJsonObject("employerDetails").addProperty("isNewUser", isNew);
        }
        return Reply.ok(reply);
    }

    /** Body accessToken, otp: the code last sent to this session's user. */
    private synchronized Reply verify(int type, Request r) {
        User user = byToken(type, r.param("accessToken"));
        if (user == null) {
            return unknownUser();
        }
        if (user.otp == null || !user.otp.equals(r.param("otp"))) {
            return Reply.refused(400, "Invalid verification code");
        }
        user.otp = null;
        user.verified = true;
        return Reply.ok(userReply(user, "Mobile number verified"));
    }

    /** Body userId: a new code for that user. */
    private synchronized Reply resend(int type, Request r) {
        User user = byId(type, r.param("userId"));
        if (user == null) {
            return unknownUser();
        }
        sendCode(user);
        return Reply.done("Verification code sent");
    }

    /** Body accessToken, oldNumber, newNumber: moves the user to the new number, new session and code. */
    private synchronized Reply changeNumber(int type, Request r) {
        User user = byToken(type, r.param("accessToken"));
        if (user == null) {
            return unknownUser();
        }
        String oldNumber = r.param("oldNumber");
        String newNumber = r.param("newNumber");
        if (!user.mobile.equals(oldNumber)) {
            return Reply.refused(400, "Old number does not match");
        }
        if (!newNumber.matches("\\d{10}")) {
            return Reply.refused(400, "Please Enter Valid Mobile Number");
        }
        if (newNumber.equals(oldNumber)) {
            return Reply.refused(400, "New number is the same as the old one");
        }
        if (byMobile(type).containsKey(newNumber)) {
            return Reply.refused(409, "Mobile number already registered");
        }
        byMobile(type).remove(oldNumber);
        user.mobile = newNumber;
        byMobile(type).put(newNumber, user);
        user.verified = false;
        newSession(user);
        sendCode(user);
        return Reply.ok(userReply(user, "Mobile number changed, verification code sent"));
    }

    // ---- helpers ----

    private void newSession(User user) {
        if (user.accessToken != null) {
            byToken.remove(user.accessToken);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        user.accessToken = token.toString();
        byToken.put(user.accessToken, user);
    }

    /** A new 4-digit code, delivered to the log as an SMS gateway would deliver it. */
    private void sendCode(User user) {
        user.otp = String.format("%04d", random.nextInt(10000));
        smsLog.computeIfAbsent(user.mobile, m -> new ArrayList<>()).add(user.otp);
        ApiStandIn.log("SMS to " + user.mobile + ": code " + user.otp);
    }

    /** The codes the SMS log shows sent to this mobile number, oldest first. */
    public synchronized List<String> codesSentTo(String mobile) {
        return new ArrayList<>(smsLog.getOrDefault(mobile, new ArrayList<>()));
    }

    private String newInviteCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            code.append(letters.charAt(random.nextInt(letters.length())));
        }
        return code.toString();
    }

    /** The whole sign-in / profile reply the app stores: code, message and the user object. */
    public synchronized JsonObject userReply(User user, String message) {
        JsonObject reply = Reply.body(200, message);
        if (user.type == EMPLOYER) {
            reply.add("employerDetails", employerJson(user));
        } else {
            reply.add("data", seekerJson(user));
        }
        return reply;
    }

    /** Job seeker object: ProfileResponse's "data" (model/ProfileResponse.Profile keys). */
    public JsonObject seekerJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("CandId", user.id);
        o.addProperty("AccessToken", user.accessToken);
        o.addProperty("CandName", user.name);
        o.addProperty("CandMobile", user.mobile);
        o.addProperty("InviteCode", user.inviteCode);
        o.addProperty("InviteStatus", "0");
        o.addProperty("ProfileCompleted", user.profileCompleted);
        copyProfile(user, o);
        return o;
    }

    /** Employer object: EmployerAuthResponse's "employerDetails" (model/EmployerAuthResponse.EmployerAuth keys). */
    public JsonObject employerJson(User user) {
        JsonObject o = new JsonObject();
        o.addProperty("CompanyId", user.id);
        o.addProperty("CompanyRecruiterName", user.name);
        o.addProperty("CompanyRecruiterMobileNo", user.mobile);
        o.addProperty("AccessToken", user.accessToken);
        o.addProperty("InviteCode", user.inviteCode);
        o.addProperty("ProfileCompleted", user.profileCompleted);
        o.addProperty("InviteStatus", "0");
        o.addProperty("OtpVerficationStatus", user.verified ? "1" : "0");
        o.addProperty("Status", "1");
        o.addProperty("ProfileViews", "0");
        o.addProperty("ImageViews", "0");
        o.addProperty("MapViews", "0");
        copyProfile(user, o);
        return o;
    }

    private static void copyProfile(User user, JsonObject into) {
        for (Map.Entry<String, JsonElement> e : user.profile.entrySet()) {
            into.add(e.getKey(), e.getValue().deepCopy());
        }
    }
}
