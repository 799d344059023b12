package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;
import com.lorlavik.jobapp.stubs.ApiStandIn.Upload;

/**
 * The API stand-in's job seeker and employer profiles (registration and edit), and the place list behind place search and geocoding.
 * A profile is kept in the user's {@code profile} under the keys the app reads back (ProfileResponse / EmployerAuthResponse);
 * an uploaded photo is kept with {@link ApiStandIn#saveFile} and its URL stored as the profile image.
 * Google's place autocomplete, place details and (reverse) geocoding web APIs, which the app reaches at
 * the address its jobapp.maps.url setting names, answer here in Google's shapes from the place list
 * stubs/server/places.json (system property jobapp.api.places): a place matches when each word sent
 * is part of its address; reverse geocoding gives the nearest place.
 */
public class Profiles {

    /** Form field the app sends -> job seeker profile key (ProfileResponse.Profile). */
    private static final String[][] SEEKER_FIELDS = {
            {"candindustry", "CandIndustry"}, {"candcategory", "CandCategory"}, {"candrole", "CandRole"},
            {"canddesignation", "CandDesignation"}, {"candqualification", "CandQualification"},
            {"candexperience", "CandExperience"}, {"candlanguages", "CandLanguages"},
            {"candpreflocation", "CandPrefLocation"}, {"candexpectsalary", "CandExpectSalary"},
            {"candnoticeperiod", "CandNoticePeriod"}, {"keyskills", "CandKeySkills"}, {"dob", "CandDOB"}};
    /** Form field the app sends -> employer profile key (EmployerAuthResponse.EmployerAuth). */
    private static final String[][] EMPLOYER_FIELDS = {
            {"recCmpName", "CompanyName"}, {"recdesignation", "CompanyRecruiterDesignation"},
            {"recEmail", "CompanyRecruiterEmail"}, {"recindustry", "Industry"}, {"reccategory", "Category"},
            {"recWebUrl", "CompanyURL"}, {"recState", "CompanyState"}, {"recCity", "CompanyCity"},
            {"recAddress", "CompanyAddr"}, {"recLatitude", "CompanyLatitude"}, {"recLongitude", "CompanyLongitude"},
            {"foundedYear", "FoundedYear"}, {"empCount", "EmpCount"}};

    private final ApiStandIn api;
    private final JsonArray places;

    Profiles(ApiStandIn api) throws java.io.IOException {
        this.api = api;
        places = JsonParser.parseString(new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(
                System.getProperty("jobapp.api.places", "stubs/server/places.json"))), "UTF-8")).getAsJsonArray();
        // The key parameter is never read, whereas Google's web services answer a request without
        // a valid key with REQUEST_DENIED.
        api.route("GET", "maps/api/place/autocomplete/json", this::autocomplete);
        api.route("GET", "maps/api/place/details/json", this::details);
        api.route("GET", "maps/api/geocode/json", this::geocode);
        api.route("POST", ApiPaths.JOB_SEEKER_PROFILE_URL, r -> seeker(r, "Profile created successfully"));
        api.route("POST", ApiPaths.UPDATE_PROFILE_URL, r -> seeker(r, "Profile updated successfully"));
        api.route("POST", ApiPaths.REC_REGISTER_URL, r -> employer(r, true));
        api.route("POST", ApiPaths.EMPLOYER_PROFILE, r -> employer(r, false));
    }

    private Reply seeker(Request r, String message) {
        Accounts accounts = api.accounts();
        synchronized (accounts) {
            Accounts.User user = accounts.byToken(Accounts.JOB_SEEKER, r.param("accessToken"));
            if (user == null) {
                return Accounts.unknownUser();
            }
            save(user, r, SEEKER_FIELDS, "CandProfileImage");
            if (!r.param("candname").isEmpty()) {
                user.name = r.param("candname");
            }
            user.profileCompleted = true;
            return Reply.ok(accounts.userReply(user, message));
        }
    }

    /** A new registration awaits review (Status "0"); an edit keeps the employer's status. */
    private Reply employer(Request r, boolean register) {
        Accounts accounts = api.accounts();
        synchronized (accounts) {
            Accounts.User user = accounts.byToken(Accounts.EMPLOYER, r.param("accessToken"));
            if (user == null) {
                return Accounts.unknownUser();
            }
            save(user, r, EMPLOYER_FIELDS, "CompanyLogo");
            if (!r.param("recname").isEmpty()) {
                user.name = r.param("recname");
            }
            if (register) {
                user.profile.addProperty("Status", "0");
            }
            user.profileCompleted = true;
            return Reply.ok(accounts.userReply(user, register
                    ? "Registered successfully, your profile is awaiting review" : "Profile updated successfully"));
        }
    }

    /** Stores the sent fields and a newly uploaded photo (else the one kept before stays). */
    private void save(Accounts.User user, Request r, String[][] fields, String imageKey) {
        Upload photo = r.files.get("userImage");
        for (String[] f : fields) {
            if (r.params.containsKey(f[0])) {
                user.profile.addProperty(f[1], r.param(f[0]));
            }
        }
        if (photo != null && photo.bytes.length > 0) {
            user.profile.addProperty(imageKey, api.saveFile("profile", photo));
        }
    }

    // ---- places ----

    private JsonArray matching(String text) {
        JsonArray found = new JsonArray();
        String address = text.toLowerCase().trim();
        for (JsonElement e : places) {
            String candidate = e.getAsJsonObject().get("address").getAsString().toLowerCase();
            boolean all = !address.isEmpty();
            for (String word : address.split("[\\s,]+")) {
                all &= candidate.contains(word);
            }
            if (all) {
                found.add(e);
            }
        }
        return found;
    }

    private static JsonObject answer(String key, JsonArray items) {
        JsonObject o = new JsonObject();
        o.add(key, items);
        // An empty input or address gives ZERO_RESULTS here, while Google answers a missing input
        // or address with INVALID_REQUEST.
        o.addProperty("status", items.size() > 0 ? "OK" : "ZERO_RESULTS");
        return o;
    }

    /** GET input: predictions {place_id, description, structured_formatting}. */
    private Reply autocomplete(Request r) {
        // Each prediction carries only place_id, description and structured_formatting.main_text;
        // Google's predictions also carry types, terms, matched_substrings and a secondary_text.
        JsonArray predictions = new JsonArray();
        for (JsonElement e : matching(r.param("input"))) {
            JsonObject place = e.getAsJsonObject(), p = new JsonObject(), f = new JsonObject();
            p.addProperty("place_id", place.get("place_id").getAsString());
            p.addProperty("description", place.get("address").getAsString());
            f.addProperty("main_text", place.get("name").getAsString());
            p.add("structured_formatting", f);
            predictions.add(p);
        }
        return Reply.ok(answer("predictions", predictions));
    }

    /** Google's geocoding result for one place of the list. */
    private static JsonObject result(JsonObject place) {
        JsonObject o = new JsonObject(), geometry = new JsonObject(), location = new JsonObject();
        o.addProperty("place_id", place.get("place_id").getAsString());
        o.addProperty("name", place.get("name").getAsString());
        o.addProperty("formatted_address", place.get("address").getAsString());
        location.add("lat", place.get("lat"));
        location.add("lng", place.get("lng"));
        geometry.add("location", location);
        o.add("geometry", geometry);
        JsonArray components = new JsonArray();
        String[][] parts = {{"city", "locality"}, {"state", "administrative_area_level_1"}};
        for (String[] part : parts) {
            components.add(component(place.get(part[0]).getAsString(), part[1]));
        }
        // The country is always India; Google gives the place's own country with its ISO code as
        // short_name.
        components.add(component("India", "country"));
        o.add("address_components", components);
        return o;
    }

    private static JsonObject component(String name, String type) {
        JsonObject c = new JsonObject();
        JsonArray types = new JsonArray();
        types.add(type);
        c.addProperty("long_name", name);
        // short_name repeats long_name here, while Google often gives an abbreviation, such as a
        // state or country code.
        c.addProperty("short_name", name);
        c.add("types", types);
        return c;
    }

    /** GET placeid (or place_id): result of that place. */
    private Reply details(Request r) {
        String id = r.params.containsKey("placeid") ? r.param("placeid") : r.param("place_id");
        for (JsonElement e : places) {
            if (e.getAsJsonObject().get("place_id").getAsString().equals(id)) {
                JsonObject o = new JsonObject();
                o.add("result", result(e.getAsJsonObject()));
                o.addProperty("status", "OK");
                return Reply.ok(o);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "NOT_FOUND");
        return Reply.ok(o);
    }

    /** GET address: the matching places; or latlng "lat,lng": the nearest place. */
    private Reply geocode(Request r) {
        JsonArray results = new JsonArray();
        if (!r.param("latlng").isEmpty()) {
            String[] at = r.param("latlng").split(",");
            double lat = Double.parseDouble(at[0].trim()), lng = Double.parseDouble(at[1].trim());
            JsonObject nearest = null;
            double best = Double.MAX_VALUE;
            for (JsonElement e : places) {
                JsonObject p = e.getAsJsonObject();
                double d = Math.pow(p.get("lat").getAsDouble() - lat, 2) + Math.pow(p.get("lng").getAsDouble() - lng, 2);
                if (d < best) {
                    best = d;
                    nearest = p;
                }
            }
            // Reverse geocoding gives only the listed place nearest by squared degree difference,
            // while Google's returns several results of differing precision for the point.
            if (nearest != null) {
                results.add(result(nearest));
            }
        } else {
            for (JsonElement e : matching(r.param("address"))) {
                results.add(result(e.getAsJsonObject()));
            }
        }
        return Reply.ok(answer("results", results));
    }
}
