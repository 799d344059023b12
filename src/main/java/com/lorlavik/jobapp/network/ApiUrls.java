/*
 * Holds every server address as a public static String, each joined once from BASE_URL and a fixed
 * path during class initialisation. Because the joins happen then, jobapp.api.url must be set
 * before this class is first touched. Reassigning BASE_URL later changes none of the addresses
 * already built. The fields are not final, so any code may replace one at run time. MAPS_URL
 * stands apart and is joined with nothing here.
 */
package com.lorlavik.jobapp.network;

/**
 * Addresses of the app's API. Every address is built from one base URL, read from the system
 * property "jobapp.api.url" (default http://localhost:8080/).
 */
public class ApiUrls {

    /**
     * Paths are appended with no separator, so a value given in jobapp.api.url must end in "/";
     * without it the base runs into each path, as in ...8080api/app-config.
     */
    public static String BASE_URL = System.getProperty("jobapp.api.url", "http://localhost:8080/");
    /** Google's web APIs (place autocomplete, geocoding): system property "jobapp.maps.url". */
    public static String MAPS_URL = System.getProperty("jobapp.maps.url", "https://maps.googleapis.com/");

    // App start and sign in.
    public static String APP_CONFIG = BASE_URL + "api/app-config";
    /**
     * Job seeker and employer flows use parallel addresses, with the same action under
     * api/job-seeker/ and api/employer/.
     */
    public static String JOB_SEEKER_LOGIN = BASE_URL + "api/job-seeker/login";
    public static String EMPLOYER_LOGIN = BASE_URL + "api/employer/login";
    public static String verifyOtpUrl = BASE_URL + "api/job-seeker/verify-otp";
    public static String verifyOtpEmployerUrl = BASE_URL + "api/employer/verify-otp";
    public static String resendOtpUrl = BASE_URL + "api/job-seeker/resend-otp";
    public static String resendOtpEmployerUrl = BASE_URL + "api/employer/resend-otp";
    /**
     * CHANGE_NUMBER_EMPLOYEE is the job seeker's address, paired with CHANGE_NUMBER_EMPLOYER.
     */
    public static String CHANGE_NUMBER_EMPLOYEE = BASE_URL + "api/job-seeker/change-number";
    public static String CHANGE_NUMBER_EMPLOYER = BASE_URL + "api/employer/change-number";
    public static String DEVICE_INFO = BASE_URL + "api/device-info";
    public static String ONLINE_STATUS = BASE_URL + "api/online-status";
    public static String UPDATE_STATUS = BASE_URL + "api/update-status";
    public static String USER_STATUS = BASE_URL + "api/user-status";

    // Job seeker.
    public static String JOB_SEEKER_PROFILE_URL = BASE_URL + "api/job-seeker/register";
    /**
     * Registration (JOB_SEEKER_PROFILE_URL) and later profile edits go to separate addresses.
     */
    public static String UPDATE_PROFILE_URL = BASE_URL + "api/job-seeker/update-profile";
    public static String JOB_LIST = BASE_URL + "api/jobs";
    public static String SEARCH_JOB_LIST = BASE_URL + "api/jobs/search";
    public static String JOB_DETAILS_URL = BASE_URL + "api/jobs/details";
    public static String JOB_DETAILS_COMPANY_URL = BASE_URL + "api/jobs/company-details";
    /**
     * Addresses under api/employers (plural) serve the job seeker's view of employers, while the
     * employer's own endpoints sit under api/employer (singular), so the two prefixes are not
     * interchangeable.
     */
    public static String EMPLOYER_LIST = BASE_URL + "api/employers";
    public static String EMPLOYER_DETAILS = BASE_URL + "api/employers/details";
    public static String EMPLOYER_JOBS = BASE_URL + "api/employers/jobs";
    public static String VISIT_COUNT = BASE_URL + "api/employers/visit";
    public static String PHOTO_LIST = BASE_URL + "api/employers/photos";
    public static String PROFILE_VIEW = BASE_URL + "api/employers/profile-view";
    /**
     * These photo addresses sit under api/employers/photos, apart from the employer's gallery
     * addresses below.
     */
    public static String UPLOAD_PHOTO = BASE_URL + "api/employers/photos/upload";
    public static String DELETE_PHOTO = BASE_URL + "api/employers/photos/delete";
    public static String ADD_REVIEW = BASE_URL + "api/reviews/add";
    public static String REVIEW_LIST = BASE_URL + "api/reviews";
    public static String USER_REVIEW_LIST = BASE_URL + "api/reviews/user";
    public static String NOTIFICATION_LIST = BASE_URL + "api/notifications";
    public static String INSIGHT = BASE_URL + "api/insight";
    public static String RECEIPTS_URL = BASE_URL + "api/receipts";
    public static String PAYMENT_VERIFY = BASE_URL + "api/payment/verify";

    // Employer.
    public static String REC_REGISTER_URL = BASE_URL + "api/employer/register";
    public static String EMPLOYER_PROFILE = BASE_URL + "api/employer/profile";
    public static String POST_JOB = BASE_URL + "api/employer/jobs/post";
    public static String UPDATE_JOB = BASE_URL + "api/employer/jobs/update";
    public static String DELETE_JOB_URL = BASE_URL + "api/employer/jobs/delete";
    public static String MY_JOB_LIST = BASE_URL + "api/employer/jobs";
    public static String CANDIDATE_LIST = BASE_URL + "api/employer/candidates";
    public static String SEARCH_CANDIDATE_LIST = BASE_URL + "api/employer/candidates/search";
    public static String CANDIDATE_DETAILS = BASE_URL + "api/employer/candidates/details";
    public static String GALLERY_LIST = BASE_URL + "api/employer/gallery";
    public static String GALLERY_UPLOAD = BASE_URL + "api/employer/gallery/upload";
    public static String GALLERY_DELETE = BASE_URL + "api/employer/gallery/delete";
    /**
     * GET_REVIEWS is the employer-side review address, separate from REVIEW_LIST and
     * USER_REVIEW_LIST under api/reviews.
     */
    public static String GET_REVIEWS = BASE_URL + "api/employer/reviews";

    // Chat.
    public static String MESSAGE_LIST = BASE_URL + "api/chat/list";
    /**
     * The chat addresses carry no job-seeker or employer segment, so both user types use the same
     * ones.
     */
    public static String CHAT_MESSAGES = BASE_URL + "api/chat/messages";
    public static String SEND_MESSAGE = BASE_URL + "api/chat/send";
    public static String DELETE_MESSAGE = BASE_URL + "api/chat/delete";
    public static String CHAT_STATUS = BASE_URL + "api/chat/status";
    public static String BLOCK_STATUS = BASE_URL + "api/chat/block-status";
    public static String BLOCK_USER = BASE_URL + "api/chat/block";
    public static String UNBLOCK_USER = BASE_URL + "api/chat/unblock";
}
