/*
 * Models a job details response that Gson reads from JSON: an Integer status code and one nested
 * object with the job's attributes. The nested object's fields map to capitalized JSON keys such
 * as JobID and MinSalary. Every job attribute, including experience and salary bounds, is kept as
 * an unparsed String, so callers do any numeric conversion themselves. Each field carries Expose,
 * so the class still parses when the Gson instance is built to include only exposed fields.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class JobDetailsResponse implements Serializable {

    /**
     * Integer rather than int, so it stays null when the key is missing, and unboxing it for a
     * comparison would then throw a NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer code;

    /**
     * Null when the JSON has no jobDetails key or holds null there, so callers must check it
     * before reading any job attribute.
     */
    @SerializedName("jobDetails")
    @Expose
    private JobDetails jobDetails;

    public Integer getCode() {
        return code;
    }

    public JobDetails getJobDetails() {
        return jobDetails;
    }


    /**
     * Non-static inner class, so each instance holds a reference to an enclosing
     * JobDetailsResponse, and Java serialization writes that outer instance too; this works only
     * because the outer class is also Serializable.
     */
    public class JobDetails implements Serializable {

        @SerializedName("JobID")
        @Expose
        private String jobID;
        @SerializedName("EmployerID")
        @Expose
        private String employerID;
        @SerializedName("JobCategory")
        @Expose
        private String jobCategory;
        @SerializedName("JobRole")
        @Expose
        private String jobRole;
        @SerializedName("JobTitle")
        @Expose
        private String jobTitle;
        @SerializedName("JobDesignation")
        @Expose
        private String jobDesignation;
        @SerializedName("JobLocation")
        @Expose
        private String jobLocation;
        /**
         * Experience and salary bounds are plain strings, so a value such as "2" must be parsed
         * before it can be compared, and nothing here checks that the minimum is below the
         * maximum.
         */
        @SerializedName("MinExperience")
        @Expose
        private String minExperience;
        @SerializedName("MaxExperience")
        @Expose
        private String maxExperience;
        @SerializedName("MinSalary")
        @Expose
        private String minSalary;
        @SerializedName("MaxSalary")
        @Expose
        private String maxSalary;
        @SerializedName("JobDescription")
        @Expose
        private String jobDescription;
        @SerializedName("JobType")
        @Expose
        private String jobType;
        @SerializedName("KeySkills")
        @Expose
        private String keySkills;
        @SerializedName("PostedIp")
        @Expose
        private String postedIp;
        /**
         * The JSON key is lowercase posteddate, unlike the capitalized keys around it, so the
         * annotation must keep that exact spelling or the field stays null.
         */
        @SerializedName("posteddate")
        @Expose
        private String posteddate;
        /**
         * The key is CompanyURL in upper case while the field is companyUrl, so the annotation
         * value, not the field name, decides which key Gson reads.
         */
        @SerializedName("CompanyURL")
        @Expose
        private String companyUrl;
        @SerializedName("SalaryType")
        @Expose
        private String salaryType;
        @SerializedName("Status")
        @Expose
        private String status;
        @SerializedName("JobIndustry")
        @Expose
        private String jobIndustry;
        @SerializedName("JobUGQualification")
        @Expose
        private String jobUGQualification;
        @SerializedName("JobPGQualification")
        @Expose
        private String jobPGQualification;
        @SerializedName("JobPostPgQualification")
        @Expose
        private String jobPostPgQualification;
        @SerializedName("JobRef")
        @Expose
        private String jobRef;


        /**
         * Getters return the parsed values unchanged; any of them is null when its key was missing
         * from the JSON.
         */
        public String getCompanyUrl() {
            return companyUrl;
        }

        public String getEmployerID() {
            return employerID;
        }

        public String getJobCategory() {
            return jobCategory;
        }

        public String getJobDescription() {
            return jobDescription;
        }

        public String getJobDesignation() {
            return jobDesignation;
        }

        public String getJobID() {
            return jobID;
        }

        public String getJobIndustry() {
            return jobIndustry;
        }

        public String getJobLocation() {
            return jobLocation;
        }

        public String getJobPGQualification() {
            return jobPGQualification;
        }

        public String getJobPostPgQualification() {
            return jobPostPgQualification;
        }

        public String getJobRole() {
            return jobRole;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public String getJobType() {
            return jobType;
        }

        public String getJobUGQualification() {
            return jobUGQualification;
        }

        public String getKeySkills() {
            return keySkills;
        }

        public String getMaxExperience() {
            return maxExperience;
        }

        public String getMaxSalary() {
            return maxSalary;
        }

        public String getMinExperience() {
            return minExperience;
        }

        public String getMinSalary() {
            return minSalary;
        }

        public String getPosteddate() {
            return posteddate;
        }

        public String getSalaryType() {
            return salaryType;
        }

        public String getJobRef() {
            return jobRef;
        }
    }
}
