/*
 * Acts as a second user's app over plain HTTP so tests can create chats, reviews and jobs from the
 * other side. signIn logs in, reads the newest code the server recorded for the mobile and
 * verifies it, keeping the id and access token. post then adds that session to each form, and send
 * does the form encoding, the POST and the JSON parsing for both.
 */
package com.lorlavik.jobapp;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlavik.jobapp.stubs.ApiPaths;
import com.lorlavik.jobapp.stubs.ApiStandIn;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * The other party of a chat, a review or a job: a test calls the stand-in as that party's app
 * would, with its own sign-in (login, then the code from the SMS log) and then its requests.
 */
public class Party {

    public final ApiStandIn api;
    public final int type;
    public final String id;
    public final String accessToken;
    public final String mobile;

    private Party(ApiStandIn api, int type, String id, String accessToken, String mobile) {
        this.api = api;
        this.type = type;
        this.id = id;
        this.accessToken = accessToken;
        this.mobile = mobile;
    }

    /** Signs in (type 1 job seeker, 2 employer) and verifies the code the stand-in sent. */
    public static Party signIn(ApiStandIn api, int type, String name, String mobile) throws Exception {
        boolean employer = type == 2;
        // Device id and token are built from the mobile, so each party has distinct ones.
        JsonObject login = send(api, employer ? ApiPaths.EMPLOYER_LOGIN : ApiPaths.JOB_SEEKER_LOGIN,
                Map.of("name", name, "mobile", mobile, "platform", "android", "deviceId", "party-" + mobile,
                        "deviceToken", "token-" + mobile));
        // Employer and seeker logins answer under different keys, and the id field differs too:
        // CompanyId for employers, CandId for seekers.
        JsonObject user = login.getAsJsonObject(employer ? "employerDetails" : "data");
        String token = user.get("AccessToken").getAsString();
        List<String> codes = api.accounts().codesSentTo(mobile);
        send(api, employer ? ApiPaths.VERIFY_OTP_EMPLOYER : ApiPaths.VERIFY_OTP,
                Map.of("accessToken", token, "otp", codes.get(codes.size() - 1)));
        return new Party(api, type, user.get(employer ? "CompanyId" : "CandId").getAsString(), token, mobile);
    }

    /** Posts a form to path (as in ApiPaths) with this party's userId, userType and accessToken added. */
    public JsonObject post(String path, Map<String, String> params) throws Exception {
        // Caller values win: putIfAbsent only fills in the session fields the caller left out, and
        // the copy leaves the caller's map untouched.
        Map<String, String> all = new java.util.LinkedHashMap<>(params);
        all.putIfAbsent("userId", id);
        all.putIfAbsent("userType", String.valueOf(type));
        all.putIfAbsent("accessToken", accessToken);
        return send(api, path, all);
    }

    /** Posts a form and returns the stand-in's JSON answer (whatever its HTTP status). */
    public static JsonObject send(ApiStandIn api, String path, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Pairs are URL-encoded in UTF-8 and joined with &, so a description of Full time is
            // sent as description=Full+time.
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(api.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Status 400 and above reads the error stream, so refused requests still give the test
        // their JSON body.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        // A reply that is not a JSON object makes this throw.
        return JsonParser.parseString(body.toString(StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
