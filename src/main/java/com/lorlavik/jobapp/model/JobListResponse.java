/*
 * Models a job list response that Gson reads from JSON: a status code, an error flag, two counts
 * and a list of job listings. Only the code and the list are reachable through getters. Each
 * listing combines annotated private fields read through getters with three public fields that
 * Gson matches by their field names. Unlike the job details model, JobID, EmployerID and
 * MaxExperience are Integers here, while MinExperience stays a String.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class JobListResponse implements Serializable {

    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("error")
    @Expose
    private Boolean error;

    /**
     * Both counts are Integers and stay null when missing; their keys differ in case, listCount
     * versus TotalCount, and each annotation must match exactly.
     */
    @SerializedName("listCount")
    @Expose
    private Integer listCount;

    @SerializedName("TotalCount")
    @Expose
    private Integer totalCount;

    /**
     * Starts as null, so when the JSON lacks jobList, getJobList returns null rather than an empty
     * list and callers must check before iterating.
     */
    @SerializedName("jobList")
    @Expose
    private List<JobListing> jobList = null;

    public Integer getCode() {
        return code;
    }

    public List<JobListing> getJobList() {
        return jobList;
    }

    /**
     * Non-static inner class, so Java serialization of a listing also writes its enclosing
     * response, which is why both classes are Serializable.
     */
    public class JobListing implements Serializable {

        /**
         * Integer fields: Gson converts numeric JSON values, but a non-numeric string such as
         * "abc" makes parsing of the whole response fail.
         */
        @SerializedName("JobID")
        @Expose
        private Integer jobID;

        @SerializedName("EmployerID")
        @Expose
        private Integer employerID;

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
         * MinExperience is a String while MaxExperience is an Integer, so comparing the two bounds
         * requires parsing the minimum first.
         */
        @SerializedName("MinExperience")
        @Expose
        private String minExperience;

        @SerializedName("MaxExperience")
        @Expose
        private Integer maxExperience;

        @SerializedName("MinSalary")
        @Expose
        private String minSalary;

        @SerializedName("MaxSalary")
        @Expose
        private String maxSalary;

        @SerializedName("JobDescription")
        @Expose
        private String jobDescription;

        @SerializedName("JobUGQualification")
        @Expose
        private String jobUGQualification;

        @SerializedName("JobPGQualification")
        @Expose
        private String jobPGQualification;

        @SerializedName("JobPostPgQualification")
        @Expose
        private String jobPostPgQualification;

        @SerializedName("posteddate")
        @Expose
        private String posteddate;

        @SerializedName("companyLogo")
        @Expose
        private String companyLogo;

        /**
         * These public fields have no SerializedName, so Gson reads the keys JobIndustry,
         * KeySkills and SalaryType from the field names, and renaming a field changes its key;
         * they also lack Expose, so a Gson built to require Expose leaves them null.
         */
        public String JobIndustry;

        public String KeySkills;
        public String SalaryType;

        public String getCompanyLogo() {
            return companyLogo;
        }

        public Integer getJobID() {
            return jobID;
        }

        public String getJobLocation() {
            return jobLocation;
        }

        public String getJobRole() {
            return jobRole;
        }

        public String getJobTitle() {
            return jobTitle;
        }

        public Integer getMaxExperience() {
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

        @Override
        public String toString() {
            // Joins most fields for logging, with String values in single quotes and numbers bare;
            // a null value prints as null, so a listing with jobID 7 and no title gives "jobID=7,
            // ..., jobTitle='null', ...". JobIndustry and KeySkills are not included.
            return "jobID=" + jobID +
                    ", employerID=" + employerID +
                    ", jobCategory='" + jobCategory + '\'' +
                    ", jobRole='" + jobRole + '\'' +
                    ", jobTitle='" + jobTitle + '\'' +
                    ", jobDesignation='" + jobDesignation + '\'' +
                    ", jobLocation='" + jobLocation + '\'' +
                    ", minExperience='" + minExperience + '\'' +
                    ", maxExperience=" + maxExperience +
                    ", minSalary='" + minSalary + '\'' +
                    ", maxSalary='" + maxSalary + '\'' +
                    ", jobDescription='" + jobDescription + '\'' +
                    ", jobUGQualification='" + jobUGQualification + '\'' +
                    ", jobPGQualification='" + jobPGQualification + '\'' +
                    ", jobPostPgQualification='" + jobPostPgQualification + '\'' +
                    ", posteddate='" + posteddate + '\'' +
                    ", companyLogo='" + companyLogo + '\'' +
                    ", SalaryType='" + SalaryType + '\'' + "}";

        }
    }
}
