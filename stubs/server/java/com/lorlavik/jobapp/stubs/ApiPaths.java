package com.lorlavik.jobapp.stubs;

/**
 * Paths of the endpoints the API stand-in answers, as the app's network/ApiUrls builds them
 * (base URL + path). Kept here so the stand-in compiles without the app's classes.
 */
public final class ApiPaths {

    public static final String APP_CONFIG = "api/app-config";
    public static final String JOB_SEEKER_LOGIN = "api/job-seeker/login";
    public static final String EMPLOYER_LOGIN = "api/employer/login";
    public static final String VERIFY_OTP = "api/job-seeker/verify-otp";
    public static final String VERIFY_OTP_EMPLOYER = "api/employer/verify-otp";
    public static final String RESEND_OTP = "api/job-seeker/resend-otp";
    public static final String RESEND_OTP_EMPLOYER = "api/employer/resend-otp";
    public static final String CHANGE_NUMBER_EMPLOYEE = "api/job-seeker/change-number";
    public static final String CHANGE_NUMBER_EMPLOYER = "api/employer/change-number";
    public static final String DEVICE_INFO = "api/device-info";
    public static final String ONLINE_STATUS = "api/online-status";
    public static final String UPDATE_STATUS = "api/update-status";
    public static final String USER_STATUS = "api/user-status";
    public static final String JOB_SEEKER_PROFILE_URL = "api/job-seeker/register";
    public static final String UPDATE_PROFILE_URL = "api/job-seeker/update-profile";
    public static final String JOB_LIST = "api/jobs";
    public static final String SEARCH_JOB_LIST = "api/jobs/search";
    public static final String JOB_DETAILS_URL = "api/jobs/details";
    public static final String JOB_DETAILS_COMPANY_URL = "api/jobs/company-details";
    public static final String EMPLOYER_LIST = "api/employers";
    public static final String EMPLOYER_DETAILS = "api/employers/details";
    public static final String EMPLOYER_JOBS = "api/employers/jobs";
    public static final String VISIT_COUNT = "api/employers/visit";
    public static final String PHOTO_LIST = "api/employers/photos";
    public static final String PROFILE_VIEW = "api/employers/profile-view";
    public static final String UPLOAD_PHOTO = "api/employers/photos/upload";
    public static final String DELETE_PHOTO = "api/employers/photos/delete";
    public static final String ADD_REVIEW = "api/reviews/add";
    public static final String REVIEW_LIST = "api/reviews";
    public static final String USER_REVIEW_LIST = "api/reviews/user";
    public static final String NOTIFICATION_LIST = "api/notifications";
    public static final String INSIGHT = "api/insight";
    public static final String RECEIPTS_URL = "api/receipts";
    public static final String PAYMENT_VERIFY = "api/payment/verify";
    public static final String REC_REGISTER_URL = "api/employer/register";
    public static final String EMPLOYER_PROFILE = "api/employer/profile";
    public static final String POST_JOB = "api/employer/jobs/post";
    public static final String UPDATE_JOB = "api/employer/jobs/update";
    public static final String DELETE_JOB_URL = "api/employer/jobs/delete";
    public static final String MY_JOB_LIST = "api/employer/jobs";
    public static final String CANDIDATE_LIST = "api/employer/candidates";
    public static final String SEARCH_CANDIDATE_LIST = "api/employer/candidates/search";
    public static final String CANDIDATE_DETAILS = "api/employer/candidates/details";
    public static final String GALLERY_LIST = "api/employer/gallery";
    public static final String GALLERY_UPLOAD = "api/employer/gallery/upload";
    public static final String GALLERY_DELETE = "api/employer/gallery/delete";
    public static final String GET_REVIEWS = "api/employer/reviews";
    public static final String MESSAGE_LIST = "api/chat/list";
    public static final String CHAT_MESSAGES = "api/chat/messages";
    public static final String SEND_MESSAGE = "api/chat/send";
    public static final String DELETE_MESSAGE = "api/chat/delete";
    public static final String CHAT_STATUS = "api/chat/status";
    public static final String BLOCK_STATUS = "api/chat/block-status";
    public static final String BLOCK_USER = "api/chat/block";
    public static final String UNBLOCK_USER = "api/chat/unblock";
    /** The receipt file (app-config "receiptUrl"). */
    public static final String RECEIPT_DOWNLOAD = "api/receipts/download";
    /** Files the stand-in keeps (uploads), served at FILES + folder/name. */
    public static final String FILES = "files/";

    private ApiPaths() {
    }
}
