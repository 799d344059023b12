/*
 * Serves the employer list and details, plus photo and review stores kept in maps keyed by
 * employer id and created on first use. Visit counts are decimal strings in the employer's
 * profile, and details counts a visit first, returning that step's error unchanged. Uploads are
 * inserted at index 0, so pages cut by start and PAGE run newest first. Review summaries are
 * rebuilt on every request: each rating is rounded into a star bucket and the average is printed
 * to one decimal, so ratings 4.0 and 5.0 give rating4 "1", rating5 "1" and ratingAvg "4.5".
 * Gallery changes need an employer session whose id equals empId.
 */
package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.stubs.Accounts.User;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;
import com.lorlavik.jobapp.stubs.ApiStandIn.Upload;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The API stand-in's employer list and details, visit counters, the photo gallery and reviews.
 * One photo store (what the employer uploads through the gallery or the Images tab is what
 * visitors see) and one review store (the average and per-star counts are computed from it).
 * Visits are counted by the "type" sent: "1" profile, "2" images, "3" map; the counts are kept
 * in the employer's profile keys ProfileViews, ImageViews, MapViews (so the employer's own
 * sign-in/profile reply carries them too).
 */
public class Employers {

    /** Photos per page of PHOTO_LIST / GALLERY_LIST. */
    static final int PAGE = 10;
    private static final String[] COUNTERS = {"ProfileViews", "ImageViews", "MapViews"};

    private final ApiStandIn api;
    private final Map<String, List<JsonObject>> photos = new HashMap<>();
    private final Map<String, List<JsonObject>> reviews = new HashMap<>();
    private int nextPhotoId = 1;

    Employers(ApiStandIn api) {
        this.api = api;
        api.route("POST", ApiPaths.EMPLOYER_LIST, this::list);
        api.route("POST", ApiPaths.EMPLOYER_DETAILS, this::details);
        api.route("POST", ApiPaths.EMPLOYER_JOBS, this::jobs);
        api.route("POST", ApiPaths.VISIT_COUNT, this::visit);
        api.route("POST", ApiPaths.PROFILE_VIEW, this::visit);
        api.route("POST", ApiPaths.PHOTO_LIST, this::photoList);
        api.route("POST", ApiPaths.GALLERY_LIST, this::photoList);
        api.route("POST", ApiPaths.UPLOAD_PHOTO, this::upload);
        api.route("POST", ApiPaths.GALLERY_UPLOAD, this::upload);
        api.route("POST", ApiPaths.DELETE_PHOTO, this::delete);
        api.route("POST", ApiPaths.GALLERY_DELETE, this::delete);
        api.route("POST", ApiPaths.REVIEW_LIST, this::reviewList);
        api.route("POST", ApiPaths.USER_REVIEW_LIST, this::reviewList);
        api.route("POST", ApiPaths.GET_REVIEWS, this::reviewList);
        api.route("POST", ApiPaths.ADD_REVIEW, this::addReview);
    }

    /** The signed-in user (either kind) holding the request's accessToken, or null. */
    private User caller(Request r) {
        return api.accounts().byToken(r.param("accessToken"));
    }

    private User employer(Request r) {
        return api.accounts().byId(Accounts.EMPLOYER, r.param("empId"));
    }

    /** An employer as the list and details show it: profile keys, counts, no session data. */
    private synchronized JsonObject employerRow(User employer) {
        JsonObject o = api.accounts().employerJson(employer);
        for (String key : new String[]{"AccessToken", "InviteCode", "InviteStatus", "OtpVerficationStatus"}) {
            o.remove(key);
        }
        o.addProperty("totalViews", count(employer, 0));
        o.addProperty("totalReviews", reviewsOf(employer).size());
        return o;
    }

    private static String count(User employer, int counter) {
        JsonElement v = employer.profile.get(COUNTERS[counter]);
        return v == null ? "0" : v.getAsString();
    }

    /** Body accessToken, start: the employers with a company profile, from start on. */
    private Reply list(Request r) {
        if (caller(r) == null) {
            return Accounts.unknownUser();
        }
        JsonArray rows = new JsonArray();
        api.accounts().users(Accounts.EMPLOYER).stream().filter(e -> e.profile.has("CompanyName")).skip(start(r))
                .forEach(e -> rows.add(employerRow(e)));
        JsonObject reply = Reply.body(200, "Employer list");
        reply.add("employerList", rows);
        return Reply.ok(reply);
    }

    /** Body accessToken, empId, type: the employer's details; the visit of that type is counted. */
    private Reply details(Request r) {
        Reply counted = visit(r);
        if (counted.status != 200) {
            return counted;
        }
        JsonObject reply = Reply.body(200, "Employer details");
        reply.add("employerDetails", employerRow(employer(r)));
        return Reply.ok(reply);
    }

    /** Body accessToken, empId, type ("1" profile, "2" images, "3" map): counts one visit. */
    private synchronized Reply visit(Request r) {
        if (caller(r) == null) {
            return Accounts.unknownUser();
        }
        User employer = employer(r);
        if (employer == null) {
            return Reply.error(400, "Employer not found");
        }
        String type = r.param("type");
        if (type.matches("[123]")) {
            int counter = Integer.parseInt(type) - 1;
            employer.profile.addProperty(COUNTERS[counter], String.valueOf(Integer.parseInt(count(employer, counter)) + 1));
        }
        return Reply.done("Visit counted");
    }

    /** Body accessToken, start, empId: the employer's jobs (kept by Jobs). */
    private Reply jobs(Request r) {
        if (caller(r) == null) {
            return Accounts.unknownUser();
        }
        User employer = employer(r);
        if (employer == null) {
            return Reply.error(400, "Employer not found");
        }
        List<JsonObject> all = api.jobs().jobsOf(employer.id);
        return Reply.ok(api.jobs().listReply(all.subList(Math.min(start(r), all.size()), all.size())));
    }

    private static int start(Request r) {
        return r.param("start").matches("\\d+") ? Integer.parseInt(r.param("start")) : 0;
    }

    private List<JsonObject> photosOf(User employer) {
        return photos.computeIfAbsent(employer.id, k -> new ArrayList<>());
    }

    private List<JsonObject> reviewsOf(User employer) {
        return reviews.computeIfAbsent(employer.id, k -> new ArrayList<>());
    }

    /** Body accessToken, empId, start: a page of the employer's photos, newest first. */
    private synchronized Reply photoList(Request r) {
        if (caller(r) == null) {
            return Accounts.unknownUser();
        }
        User employer = employer(r);
        if (employer == null) {
            return Reply.error(400, "Employer not found");
        }
        List<JsonObject> all = photosOf(employer);
        JsonArray page = new JsonArray();
        for (int i = start(r); i < Math.min(all.size(), start(r) + PAGE); i++) {
            page.add(all.get(i));
        }
        JsonObject reply = Reply.body(200, "Photo list");
        reply.addProperty("listCount", page.size());
        reply.addProperty("TotalCount", all.size());
        reply.add("photoList", page);
        return Reply.ok(reply);
    }

    /** Refusal of a gallery change unless the session is the employer's own (empId), else null. */
    private Reply notOwner(Request r) {
        User user = api.accounts().byToken(Accounts.EMPLOYER, r.param("accessToken"));
        return user == null ? Accounts.unknownUser()
                : user.id.equals(r.param("empId")) ? null : Reply.error(403, "Only the employer can change its photos");
    }

    /** Multipart empId, accessToken, userImage (file): adds a photo to the employer's gallery. */
    private synchronized Reply upload(Request r) {
        Reply refused = notOwner(r);
        if (refused != null) {
            return refused;
        }
        User employer = employer(r);
        Upload image = r.files.get("userImage");
        if (image == null || image.bytes.length == 0) {
            return Reply.error(400, "Please select an image");
        }
        JsonObject photo = new JsonObject();
        photo.addProperty("id", String.valueOf(nextPhotoId++));
        photo.addProperty("EmployerID", employer.id);
        photo.addProperty("image", api.saveFile("gallery", image));
        photo.addProperty("postedIp", r.headers.getOrDefault("x-forwarded-for", "127.0.0.1"));
        photo.addProperty("posteddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        photo.addProperty("Status", "1");
        photosOf(employer).add(0, photo);
        return Reply.done("Photo uploaded");
    }

    /** Body accessToken, empId, id: removes that photo from the employer's gallery. */
    private synchronized Reply delete(Request r) {
        Reply refused = notOwner(r);
        if (refused != null) {
            return refused;
        }
        User employer = employer(r);
        if (!photosOf(employer).removeIf(p -> p.get("id").getAsString().equals(r.param("id")))) {
            return Reply.error(400, "Photo not found");
        }
        return Reply.done("Photo deleted");
    }

    /** Body accessToken, start, empId (userId from job seekers): the reviews and their summary. */
    private synchronized Reply reviewList(Request r) {
        if (caller(r) == null) {
            return Accounts.unknownUser();
        }
        User employer = employer(r);
        if (employer == null) {
            return Reply.error(400, "Employer not found");
        }
        List<JsonObject> all = reviewsOf(employer);
        int[] stars = new int[6];
        float sum = 0;
        JsonArray rows = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            float rating = all.get(i).get("rating").getAsFloat();
            stars[Math.round(rating)]++;
            sum += rating;
            if (i >= start(r)) {
                rows.add(all.get(i));
            }
        }
        JsonObject reply = Reply.body(200, "Review list");
        reply.addProperty("totalCount", all.size());
        for (int s = 1; s <= 5; s++) {
            reply.addProperty("rating" + s, String.valueOf(stars[s]));
        }
        reply.addProperty("ratingAvg", String.format(Locale.ENGLISH, "%.1f", all.isEmpty() ? 0 : sum / all.size()));
        reply.add("data", rows);
        return Reply.ok(reply);
    }

    /** Body accessToken, message, rating (1-5), reviewDate, userId, empId: a job seeker's review. */
    private Reply addReview(Request r) {
        User seeker = api.accounts().byToken(Accounts.JOB_SEEKER, r.param("accessToken"));
        if (seeker == null) {
            return Accounts.unknownUser();
        }
        User employer = employer(r);
        if (employer == null) {
            return Reply.error(400, "Employer not found");
        }
        if (r.param("message").isEmpty()) {
            return Reply.error(400, "Enter Message");
        }
        float rating;
        try {
            rating = Float.parseFloat(r.param("rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) {
            return Reply.error(400, "Please Select Rating");
        }
        JsonObject profile = api.accounts().seekerJson(seeker);
        JsonObject review = new JsonObject();
        review.addProperty("userId", seeker.id);
        review.add("name", profile.get("CandName"));
        review.add("profileImage", profile.get("CandProfileImage"));
        review.add("designation", profile.get("CandDesignation"));
        review.addProperty("rating", String.valueOf(rating));
        review.addProperty("description", r.param("message"));
        review.addProperty("date", r.param("reviewDate").matches("\\d{4}-\\d\\d-\\d\\d.*") ? r.param("reviewDate")
                : new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date()));
        synchronized (this) {
            reviewsOf(employer).add(0, review);
        }
        api.notifications().reviewAdded(seeker, employer);
        return Reply.done("Review added");
    }
}
