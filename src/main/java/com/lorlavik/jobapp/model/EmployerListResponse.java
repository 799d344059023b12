/*
 * Holds a list of employers returned by the server. Gson turns each element of employerList into
 * an Employer with company, recruiter and location fields. Counters are held in public fields, and
 * toString joins the main text fields for display or matching.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EmployerListResponse implements Serializable{
    /**
     * Unlike the other responses here, the code is read as a String. Compare it with equals,
     * because == on strings checks identity, not content.
     */
    @SerializedName("code")
    @Expose
    private String code;

    /**
     * Returns null, not an empty list, when the reply has no employerList key.
     */
    public List<Employer> getEmployerList() {
        return employerList;
    }

    @SerializedName("employerList")
    @Expose
    private List<Employer> employerList = null;
    @SerializedName("message")
    @Expose
    private String message;


    public class Employer implements Serializable{

        public String ProfileViews;
        public String ImageViews;
        public String MapViews;
        public String totalViews;
        public String totalReviews;


        @SerializedName("CompanyId")
        @Expose
        private String companyId;
        @SerializedName("CompanyLogo")
        @Expose
        private String companyLogo;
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
        /**
         * Here FoundedYear and EmpCount are annotated private fields with getters. Under default
         * Gson they read the same keys as the plain public fields of the same names in the other
         * employer classes.
         */
        @SerializedName("FoundedYear")
        @Expose
        private String FoundedYear;
        @SerializedName("EmpCount")
        @Expose
        private String EmpCount;
        @SerializedName("CompanyLatitude")
        @Expose
        private String companyLatitude;
        @SerializedName("CompanyLongitude")
        @Expose
        private String companyLongitude;

        public String getEmpCount() {
            return EmpCount;
        }

        public String getCategory() {
            return category;
        }

        public String getFoundedYear() {
            return FoundedYear;
        }

        public String getIndustry() {
            return industry;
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

        /**
         * Joins six fields with single spaces in a fixed order: recruiter name, designation,
         * company, city, category, address. A null field prints as the word "null", e.g. a missing
         * designation gives "name null company city category address".
         */
        @Override
        public String toString() {
            return companyRecruiterName + " " + companyRecruiterDesignation + " "
                    + companyName + " " + companyCity + " " + category + " " + companyAddr;
        }




    }

    /**
     * Returns null when the reply has no code key.
     */
    public String getCode() {
        return code;
    }
}
