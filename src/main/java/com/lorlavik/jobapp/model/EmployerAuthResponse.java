/*
 * Carries the employer account data the server returns, including an access token, OTP fields,
 * chat allowance and profile counters. Gson fills the annotated fields of the response and of its
 * nested EmployerAuth object. Both types implement Serializable so the whole result can go through
 * Java serialization. EmployerAuth is an inner class and its instances hold a reference to the
 * enclosing response, so that response is written out with it.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployerAuthResponse implements Serializable{
    @SerializedName("code")
    @Expose
    private Integer code;

    /**
     * Returns null when the reply has no employerDetails key.
     */
    public EmployerAuth getEmployerDetails() {
        return employerDetails;
    }

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("employerDetails")
    @Expose
    private EmployerAuth employerDetails;
    public String message;

    /**
     * Returns a boxed Integer that is null when the key is absent. A comparison such as getCode()
     * == 200 unboxes it and throws NullPointerException in that case.
     */
    public Integer getCode() {
        return code;
    }

    /**
     * Because this is a non-static inner class, serialising it also writes the enclosing response.
     * That only works because the outer class implements Serializable too.
     */
    public class EmployerAuth implements Serializable{
        @SerializedName("CompanyId")
        @Expose
        private String companyId;
        @SerializedName("CompanyRecruiterName")
        @Expose
        private String companyRecruiterName;
        @SerializedName("CompanyRecruiterDesignation")
        @Expose
        private String companyRecruiterDesignation;
        @SerializedName("CompanyRecruiterEmail")
        @Expose
        private String companyRecruiterEmail;
        @SerializedName("CompanyRecruiterMobileNo")
        @Expose
        private String companyRecruiterMobileNo;
        @SerializedName("Category")
        @Expose
        private String category;
        @SerializedName("Industry")
        @Expose
        private String industry;
        @SerializedName("CompanyName")
        @Expose
        private String companyName;
        @SerializedName("CompanyLogo")
        @Expose
        private String companyLogo;
        @SerializedName("CompanyAddr")
        @Expose
        private String companyAddr;
        @SerializedName("AccessToken")
        @Expose
        private String accessToken;
        @SerializedName("CompanyState")
        @Expose
        private String companyState;
        @SerializedName("CompanyCity")
        @Expose
        private String companyCity;
        @SerializedName("CompanyURL")
        @Expose
        private String companyURL;
        @SerializedName("CompanyLatitude")
        @Expose
        private String companyLatitude;
        @SerializedName("CompanyLongitude")
        @Expose
        private String companyLongitude;
        @SerializedName("Company_otp")
        @Expose
        private String companyOtp;
        @SerializedName("isNewUser")
        @Expose
        private Boolean isNewUser;
        @SerializedName("OtpVerficationStatus")
        @Expose
        private String otpVerficationStatus;

        /**
         * The count arrives as text. Callers must parse it, e.g. "5" through Integer.parseInt
         * gives 5, and that call throws on null or on non-numeric text.
         */
        @SerializedName("RemainingChatCount")
        @Expose
        private String RemainingChatCount;

        /**
         * A primitive boolean, so a reply without ProfileCompleted leaves it false. An incomplete
         * profile and a missing flag therefore look the same.
         */
        @SerializedName("ProfileCompleted")
        @Expose
        private boolean profileCompleted;

        @SerializedName("InviteStatus")
        @Expose
        private String inviteStatus;

        public String getRemainingChatCount() {
            return RemainingChatCount;
        }

        public boolean isProfileCompleted() {
            return profileCompleted;
        }

        public String getInviteStatus() {
            return inviteStatus;
        }

        public String Status;

        public String InviteCode;

        public String ProfileViews;
        public String ImageViews;
        public String MapViews;

        public String FoundedYear;
        public String EmpCount;

        public String getAccessToken() {
            return accessToken;
        }

        public String getCategory() {
            return category;
        }


        public String getCompanyAddr() {
            return companyAddr;
        }

        public String getCompanyCity() {
            return companyCity;
        }

        public String getCompanyId() {
            return companyId;
        }

        public String getCompanyLatitude() {
            return companyLatitude;
        }

        public String getCompanyLogo() {
            return companyLogo;
        }

        public String getCompanyLongitude() {
            return companyLongitude;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCompanyOtp() {
            return companyOtp;
        }

        public String getCompanyRecruiterDesignation() {
            return companyRecruiterDesignation;
        }

        public String getCompanyRecruiterEmail() {
            return companyRecruiterEmail;
        }

        public String getCompanyRecruiterMobileNo() {
            return companyRecruiterMobileNo;
        }

        public String getCompanyRecruiterName() {
            return companyRecruiterName;
        }

        public String getCompanyState() {
            return companyState;
        }

        public String getCompanyURL() {
            return companyURL;
        }

        public String getIndustry() {
            return industry;
        }
    }

}
