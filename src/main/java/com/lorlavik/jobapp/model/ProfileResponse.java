/*
 * Maps one server reply to a code, an optional message and a single Profile, which callers read
 * through getters once Gson has filled the fields by reflection. Each private field takes its
 * value from the JSON key named in its @SerializedName, not from its Java name. A field can
 * therefore be renamed without changing what is read, but editing a key string changes it. Profile
 * is read-only to callers except for jobStatus, which has a setter, and the public CandDOB and
 * InviteCode fields. Both classes implement Serializable, so a reply and its Profile can be
 * written whole with Java serialization.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson fills this from the job seeker's login, profile and change-number replies. The user sits
 * under "data"; absent keys leave fields null.
 */
public class ProfileResponse implements Serializable {
    /**
     * An Integer, not an int, so a reply without "code" leaves null here and getCode returns null;
     * unboxing that into an int would throw.
     */
    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("data")
    @Expose
    private Profile data;
    public String message;

    public Integer getCode() {
        return code;
    }

    public Profile getData() {
        return data;
    }

    /**
     * The job seeker. The job status is sent and stored as the notice period.
     */
    public static class Profile implements Serializable {
        @SerializedName("CandId")
        @Expose
        private String userId;

        @SerializedName("AccessToken")
        @Expose
        private String accessToken;

        @SerializedName("CandName")
        @Expose
        private String name;

        @SerializedName("CandMobile")
        @Expose
        private String mobile;

        @SerializedName("CandProfileImage")
        @Expose
        private String profileImage;

        @SerializedName("CandDesignation")
        @Expose
        private String designation;

        @SerializedName("CandIndustry")
        @Expose
        private String industry;

        @SerializedName("CandCategory")
        @Expose
        private String category;

        @SerializedName("CandRole")
        @Expose
        private String role;

        @SerializedName("CandQualification")
        @Expose
        private String qualification;

        @SerializedName("CandExperience")
        @Expose
        private String experience;

        @SerializedName("CandExpectSalary")
        @Expose
        private String salary;

        @SerializedName("CandPrefLocation")
        @Expose
        private String location;

        @SerializedName("CandLanguages")
        @Expose
        private String languages;

        @SerializedName("CandKeySkills")
        @Expose
        private String keySkills;

        @SerializedName("CandNoticePeriod")
        @Expose
        private String jobStatus;

        @SerializedName("InviteStatus")
        @Expose
        private String inviteStatus;

        /**
         * A primitive boolean, so a reply without "ProfileCompleted" reads as false rather than
         * null.
         */
        @SerializedName("ProfileCompleted")
        @Expose
        private boolean profileCompleted;

        public String CandDOB;
        public String InviteCode;

        public String getUserId() {
            return userId;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public String getName() {
            return name;
        }

        public String getMobile() {
            return mobile;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getDesignation() {
            return designation;
        }

        public String getIndustry() {
            return industry;
        }

        public String getCategory() {
            return category;
        }

        public String getRole() {
            return role;
        }

        public String getQualification() {
            return qualification;
        }

        public String getExperience() {
            return experience;
        }

        public String getSalary() {
            return salary;
        }

        /**
         * Returns the field filled from the CandPrefLocation key.
         */
        public String getPreferredLocations() {
            return location;
        }

        public String getLanguages() {
            return languages;
        }

        public String getKeySkills() {
            return keySkills;
        }

        public String getJobStatus() {
            return jobStatus;
        }

        public String getInviteStatus() {
            return inviteStatus;
        }

        /**
         * The only setter in Profile; the value replaces the one read from CandNoticePeriod, and
         * Gson writes it back under that key if the Profile is serialized.
         */
        public void setJobStatus(String jobStatus) {
            this.jobStatus = jobStatus;
        }

        public boolean isProfileCompleted() {
            return profileCompleted;
        }
    }
}
