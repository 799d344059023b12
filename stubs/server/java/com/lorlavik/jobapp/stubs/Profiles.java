package com.lorlavik.jobapp.stubs;

import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;
import com.lorlavik.jobapp.stubs.ApiStandIn.Upload;

/**
 * The API stand-in's job seeker and employer profiles (registration and edit), and the place list behind place search and geocoding.
 * A profile is kept in the user's {@code profile} under the keys the app reads back (ProfileResponse / EmployerAuthResponse);
 * an uploaded photo is kept with {@link ApiStandIn#saveFile} and its URL stored as the profile image.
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

    Profiles(ApiStandIn api) {
        this.api = api;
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
            if (!save(user, r, SEEKER_FIELDS, "CandProfileImage")) {
                return Reply.refused(400, "Please Upload Profile Image");
            }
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
            if (!save(user, r, EMPLOYER_FIELDS, "CompanyLogo")) {
                return Reply.refused(400, "Please Upload Profile Image");
            }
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

    /** Stores the sent fields and the photo (a new upload, else the one kept before); false when there is no photo at all. */
    private boolean save(Accounts.User user, Request r, String[][] fields, String imageKey) {
        Upload photo = r.files.get("userImage");
        if ((photo == null || photo.bytes.length == 0) && !user.profile.has(imageKey)) {
            return false;
        }
        for (String[] f : fields) {
            if (r.params.containsKey(f[0])) {
                user.profile.addProperty(f[1], r.param(f[0]));
            }
        }
        if (photo != null && photo.bytes.length > 0) {
            user.profile.addProperty(imageKey, api.saveFile("profile", photo));
        }
        return true;
    }
}
