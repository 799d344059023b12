/*
 * Carries one employer's company profile as Gson reads it, with the recruiter and company fields
 * in a nested EmployerDetails object. View counters and company facts sit in public fields read
 * directly, while the annotated fields are reached through getters. Both types implement
 * Serializable, and the inner object is written together with its enclosing response.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmployerDetailsResponse implements Serializable{
    @SerializedName("code")
    @Expose
    private Integer code;

    /**
     * Returns null when the reply has no employerDetails key.
     */
    public EmployerDetails getEmployerDetails() {
        return employerDetails;
    }

    @SerializedName("employerDetails")
    @Expose
    private EmployerDetails employerDetails;

    /**
     * A non-static inner class, so each instance keeps a reference to the response that created
     * it. Java serialization writes that response along with it.
     */
    public class EmployerDetails implements Serializable{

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

        @SerializedName("CompanyAddr")
        @Expose
        private String companyAddr;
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
        @SerializedName("CompanyLogo")
        @Expose
        private String companyLogo;


        /**
         * These fields are unannotated and matched by exact field name. The key here must be
         * "totalViews" with a lowercase t, while the others start with a capital letter. All of
         * them hold text, so parse them before doing any arithmetic.
         */
        public String totalViews;
        public String ImageViews;
        public String MapViews;

        public String FoundedYear;
        public String EmpCount;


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

        public String getCompanyRecruiterDesignation() {
            return companyRecruiterDesignation;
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


    }


}
