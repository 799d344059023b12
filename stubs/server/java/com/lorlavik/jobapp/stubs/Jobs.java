package com.lorlavik.jobapp.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lorlavik.jobapp.stubs.ApiStandIn.Reply;
import com.lorlavik.jobapp.stubs.ApiStandIn.Request;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The API stand-in's jobs posted by employers, job lists and search, job details, candidates.
 * Jobs are kept in memory with the keys of the app's JobDetailsResponse.JobDetails (all text);
 * list rows take JobListResponse.JobListing's shape (JobID, EmployerID and MaxExperience as
 * numbers, the employer's logo as companyLogo). Candidates are the job seekers whose profiles are
 * complete, their profile keys mapped onto CandidateListResponse.Candidate's.
 */
public class Jobs {

    private final ApiStandIn api;
    private final Map<String, JsonObject> jobs = new LinkedHashMap<>();
    private int nextId = 1;

    Jobs(ApiStandIn api) {
        this.api = api;
        api.route("POST", ApiPaths.POST_JOB, r -> save(r, false));
        api.route("POST", ApiPaths.UPDATE_JOB, r -> save(r, true));
        api.route("POST", ApiPaths.DELETE_JOB_URL, this::delete);
        api.route("POST", ApiPaths.MY_JOB_LIST, this::myJobs);
        api.route("POST", ApiPaths.JOB_LIST, r -> jobList(r, false));
        api.route("POST", ApiPaths.SEARCH_JOB_LIST, r -> jobList(r, true));
        api.route("POST", ApiPaths.JOB_DETAILS_URL, this::details);
        api.route("POST", ApiPaths.JOB_DETAILS_COMPANY_URL, this::details);
        api.route("POST", ApiPaths.CANDIDATE_LIST, r -> candidates(r, false));
        api.route("POST", ApiPaths.SEARCH_CANDIDATE_LIST, r -> candidates(r, true));
        api.route("POST", ApiPaths.CANDIDATE_DETAILS, this::candidate);
    }

    private Accounts.User user(Request r) {
        return api.accounts().byToken(r.param("accessToken"));
    }

    /** The jobs an employer posted, newest first (rows of JobListing shape come from {@link #listReply}). */
    public synchronized List<JsonObject> jobsOf(String employerId) {
        return newestFirst(jobs.values().stream().filter(j -> employerId.equals(text(j, "EmployerID"))));
    }

    /** One job by id (JobDetails keys), or null. */
    public synchronized JsonObject job(String jobId) {
        JsonObject job = jobs.get(jobId);
        return job == null ? null : job.deepCopy();
    }

    /** The JobListResponse body for these jobs. */
    public JsonObject listReply(List<JsonObject> list) {
        JsonObject reply = Reply.body(200, list.isEmpty() ? "No jobs found" : "Jobs");
        JsonArray rows = new JsonArray();
        for (JsonObject job : list) {
            JsonObject row = job.deepCopy();
            for (String key : new String[]{"JobID", "EmployerID", "MaxExperience"}) {
                row.addProperty(key, number(text(job, key)));
            }
            Accounts.User employer = api.accounts().byId(Accounts.EMPLOYER, text(job, "EmployerID"));
            row.addProperty("companyLogo", employer == null ? "" : text(api.accounts().employerJson(employer), "CompanyLogo"));
            rows.add(row);
        }
        reply.addProperty("listCount", rows.size());
        reply.addProperty("TotalCount", rows.size());
        reply.add("jobList", rows);
        return reply;
    }

    // ---- endpoints ----

    /** POST_JOB / UPDATE_JOB (form): the job's fields; jobId for an update. */
    private synchronized Reply save(Request r, boolean update) {
        Accounts.User employer = api.accounts().byToken(Accounts.EMPLOYER, r.param("accessToken"));
        if (employer == null) {
            return Accounts.unknownUser();
        }
        JsonObject job = update ? jobs.get(r.param("jobId")) : new JsonObject();
        if (job == null || update && !employer.id.equals(text(job, "EmployerID"))) {
            return Reply.refused(404, "No such job of yours");
        }
        String[] required = {"title", "role", "location", "minExp", "maxExp", "minSalary", "maxSalary", "description"};
        for (String name : required) {
            if (r.param(name).isEmpty()) {
                return Reply.refused(400, "Please enter " + name);
            }
        }
        if (number(r.param("minSalary")) > number(r.param("maxSalary")) || number(r.param("minExp")) > number(r.param("maxExp"))) {
            return Reply.refused(400, "Minimum must not be above maximum");
        }
        if (!update) {
            String id = String.valueOf(nextId++);
            job.addProperty("JobID", id);
            job.addProperty("EmployerID", employer.id);
            job.addProperty("JobRef", String.format("JOB%05d", Integer.parseInt(id)));
            job.addProperty("posteddate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            job.addProperty("PostedIp", "127.0.0.1");
            job.addProperty("Status", "1");
            job.addProperty("CompanyURL", text(api.accounts().employerJson(employer), "CompanyURL"));
        }
        String category = r.param("category");
        job.addProperty("JobCategory", category);
        job.addProperty("JobIndustry", r.param("industry").isEmpty() ? industryOf(category) : r.param("industry"));
        job.addProperty("JobRole", r.param("role"));
        job.addProperty("JobTitle", r.param("title"));
        job.addProperty("JobDesignation", r.param("designation"));
        job.addProperty("JobLocation", String.join(", ", list(r.param("location"))));
        job.addProperty("MinExperience", String.valueOf(number(r.param("minExp"))));
        job.addProperty("MaxExperience", String.valueOf(number(r.param("maxExp"))));
        job.addProperty("MinSalary", String.valueOf(number(r.param("minSalary"))));
        job.addProperty("MaxSalary", String.valueOf(number(r.param("maxSalary"))));
        job.addProperty("SalaryType", r.param("salaryType").equals("1") ? "1" : "0");
        job.addProperty("JobDescription", r.param("description"));
        job.addProperty("JobType", r.param("jobType"));
        job.addProperty("KeySkills", String.join(", ", list(r.param("skills"))));
        job.addProperty("JobUGQualification", r.param("ug"));
        job.addProperty("JobPGQualification", r.param("pg"));
        job.addProperty("JobPostPgQualification", r.param("ppg"));
        if (update) {
            return Reply.done("Job updated successfully");
        }
        jobs.put(text(job, "JobID"), job);
        api.notifications().jobPosted(employer, job.deepCopy());
        return Reply.done("Job posted successfully");
    }

    /** DELETE_JOB_URL (JSON): accessToken, empId, jobId. */
    private synchronized Reply delete(Request r) {
        Accounts.User employer = api.accounts().byToken(Accounts.EMPLOYER, r.param("accessToken"));
        if (employer == null) {
            return Accounts.unknownUser();
        }
        JsonObject job = jobs.get(r.param("jobId"));
        if (job == null || !employer.id.equals(text(job, "EmployerID"))) {
            return Reply.error(403, "You can delete only your own jobs");
        }
        jobs.remove(r.param("jobId"));
        return Reply.done("Job deleted successfully");
    }

    /** MY_JOB_LIST (JSON): accessToken, empId, start. */
    private Reply myJobs(Request r) {
        Accounts.User employer = api.accounts().byToken(Accounts.EMPLOYER, r.param("accessToken"));
        if (employer == null) {
            return Accounts.unknownUser();
        }
        return Reply.ok(listReply(page(jobsOf(employer.id), r)));
    }

    /**
     * JOB_LIST / SEARCH_JOB_LIST (JSON): salary and experience ranges (overlap), title, any of the
     * comma-separated locations and roles (category for the plain list). The plain list puts the
     * jobs that match the seeker's preferred locations, industry and role (CandprefLocation,
     * CandIndustry, CandRole) first.
     */
    private Reply jobList(Request r, boolean search) {
        if (user(r) == null) {
            return Accounts.unknownUser();
        }
        List<JsonObject> found;
        synchronized (this) {
            found = newestFirst(jobs.values().stream().filter(job -> {
                double monthly = "1".equals(text(job, "SalaryType")) ? 12 : 1;
                return overlaps(r.param("minSalary"), r.param("maxSalary"),
                        number(text(job, "MinSalary")) / monthly, number(text(job, "MaxSalary")) / monthly)
                        && overlaps(r.param("minExp"), r.param("maxExp"), number(text(job, "MinExperience")), number(text(job, "MaxExperience")))
                        && contains(text(job, "JobTitle"), r.param("title"))
                        && anyOf(r.param("location"), text(job, "JobLocation"))
                        && anyOf(r.param(search ? "role" : "category"), search ? text(job, "JobRole")
                        : text(job, "JobCategory") + "," + text(job, "JobIndustry"));
            }));
        }
        if (!search) {
            found.sort((a, b) -> score(r, b) - score(r, a));
        }
        return Reply.ok(listReply(page(found, r)));
    }

    private static int score(Request r, JsonObject job) {
        return (anyOf(r.param("CandprefLocation"), text(job, "JobLocation")) ? 1 : 0)
                + (anyOf(r.param("CandIndustry"), text(job, "JobIndustry")) ? 1 : 0)
                + (anyOf(r.param("CandRole"), text(job, "JobRole")) ? 1 : 0);
    }

    /** JOB_DETAILS_URL / JOB_DETAILS_COMPANY_URL (JSON): accessToken, jobId. */
    private Reply details(Request r) {
        Accounts.User user = user(r);
        if (user == null) {
            return Accounts.unknownUser();
        }
        JsonObject job = job(r.param("jobId"));
        if (job == null) {
            return Reply.refused(404, "No such job");
        }
        Accounts.User employer = api.accounts().byId(Accounts.EMPLOYER, text(job, "EmployerID"));
        if (user.type == Accounts.JOB_SEEKER && employer != null) {
            api.notifications().jobViewed(user, employer, job.deepCopy());
        }
        JsonObject reply = Reply.body(200, "Job details");
        reply.add("jobDetails", job);
        return Reply.ok(reply);
    }

    /**
     * CANDIDATE_LIST / SEARCH_CANDIDATE_LIST (JSON): the job seekers with complete profiles; the
     * search keeps those whose expected salary and experience fall in the ranges, whose preferred
     * locations include any of the locations, whose role is one of the roles.
     */
    private Reply candidates(Request r, boolean search) {
        if (api.accounts().byToken(Accounts.EMPLOYER, r.param("accessToken")) == null) {
            return Accounts.unknownUser();
        }
        List<JsonObject> found = new ArrayList<>();
        for (Accounts.User seeker : api.accounts().users(Accounts.JOB_SEEKER)) {
            JsonObject c = candidateJson(seeker);
            if (seeker.profileCompleted && (!search
                    || overlaps(r.param("minSalary"), r.param("maxSalary"), number(text(c, "salary")), number(text(c, "salary")))
                    && overlaps(r.param("minExp"), r.param("maxExp"), number(text(c, "experience")), number(text(c, "experience")))
                    && contains(text(c, "title"), r.param("title"))
                    && anyOf(r.param("location"), text(c, "location"))
                    && anyOf(r.param("role"), text(c, "role")))) {
                found.add(c);
            }
        }
        JsonObject reply = Reply.body(200, found.isEmpty() ? "No candidates found" : "Candidates");
        JsonArray rows = new JsonArray();
        page(found, r).forEach(rows::add);
        reply.addProperty("listCount", rows.size());
        reply.add("candidateList", rows);
        return Reply.ok(reply);
    }

    /** CANDIDATE_DETAILS (JSON): accessToken, userId. */
    private Reply candidate(Request r) {
        Accounts.User employer = api.accounts().byToken(Accounts.EMPLOYER, r.param("accessToken"));
        if (employer == null) {
            return Accounts.unknownUser();
        }
        Accounts.User seeker = api.accounts().byId(Accounts.JOB_SEEKER, r.param("userId"));
        if (seeker == null || !seeker.profileCompleted) {
            return Reply.refused(404, "No such candidate");
        }
        api.notifications().candidateViewed(employer, seeker);
        JsonObject reply = Reply.body(200, "Candidate details");
        reply.add("details", candidateJson(seeker));
        return Reply.ok(reply);
    }

    // ---- helpers ----

    /** A job seeker as CandidateListResponse.Candidate: the name split into first and last, the profile's keys renamed. */
    private JsonObject candidateJson(Accounts.User seeker) {
        JsonObject p = api.accounts().seekerJson(seeker);
        String name = text(p, "CandName").trim();
        int space = name.indexOf(' ');
        JsonObject c = new JsonObject();
        c.addProperty("userId", seeker.id);
        c.addProperty("firstName", space < 0 ? name : name.substring(0, space));
        c.addProperty("lastName", space < 0 ? "" : name.substring(space + 1).trim());
        String[][] keys = {{"title", "CandDesignation"}, {"category", "CandCategory"}, {"industry", "CandIndustry"},
                {"role", "CandRole"}, {"jobStatus", "CandNoticePeriod"}, {"location", "CandPrefLocation"},
                {"experience", "CandExperience"}, {"salary", "CandExpectSalary"}, {"languages", "CandLanguages"},
                {"qualification", "CandQualification"}, {"skill", "CandKeySkills"}, {"profileImage", "CandProfileImage"}};
        for (String[] k : keys) {
            c.addProperty(k[0], text(p, k[1]));
        }
        return c;
    }

    /** The industry (app config "categories") of a category option's name, or "". */
    private String industryOf(String category) {
        JsonObject data = api.appConfig().getAsJsonObject("data");
        for (JsonElement option : data.getAsJsonArray("categoryOptions")) {
            if (category.equalsIgnoreCase(text(option.getAsJsonObject(), "name"))) {
                for (JsonElement industry : data.getAsJsonArray("categories")) {
                    if (text(industry.getAsJsonObject(), "industryId").equals(text(option.getAsJsonObject(), "industryId"))) {
                        return text(industry.getAsJsonObject(), "name");
                    }
                }
            }
        }
        return "";
    }

    private static List<JsonObject> newestFirst(java.util.stream.Stream<JsonObject> found) {
        List<JsonObject> list = found.map(JsonObject::deepCopy).collect(Collectors.toList());
        list.sort((a, b) -> Long.compare(number(text(b, "JobID")), number(text(a, "JobID"))));
        return list;
    }

    private static <T> List<T> page(List<T> list, Request r) {
        int start = (int) Math.min(number(r.param("start")), list.size());
        return new ArrayList<>(list.subList(start, list.size()));
    }

    /** Whether [min, max] meets the wanted range; a blank bound is open. */
    private static boolean overlaps(String wantedMin, String wantedMax, double min, double max) {
        return (wantedMin.isEmpty() || max >= number(wantedMin)) && (wantedMax.isEmpty() || min <= number(wantedMax));
    }

    private static boolean contains(String value, String wanted) {
        return value.toLowerCase().contains(wanted.trim().toLowerCase());
    }

    /** Whether any of the comma-separated wanted names is among the comma-separated values (a blank wish matches). */
    private static boolean anyOf(String wanted, String values) {
        List<String> have = list(values.toLowerCase());
        return list(wanted).isEmpty() || list(wanted.toLowerCase()).stream().anyMatch(have::contains);
    }

    private static List<String> list(String commaSeparated) {
        return Arrays.stream(commaSeparated.split(",")).map(String::trim).filter(s -> !s.isEmpty() && !s.equals("null"))
                .collect(Collectors.toList());
    }

    /** The digits of a text before any decimal point as a number (e.g. "5 Years" -> 5), 0 when none. */
    private static long number(String value) {
        String digits = value == null ? "" : value.replaceAll("\\..*", "").replaceAll("[^0-9]", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
