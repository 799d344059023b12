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

    private ApiPaths() {
    }
}
