/*
 * Gson fills code and candidateList from the reply. Each Candidate is a flat record of strings.
 * Candidate.toString builds the text the list search uses, and getImage is the only getter whose
 * name differs from its JSON key.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Reply of the candidate list and candidate search endpoints. Absent keys leave the boxed code and
 * the list null.
 */
public class CandidateListResponse {

    /**
     * Boxed, so a reply without code gives null, and unboxing that into an int throws
     * NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer code;

    /**
     * Gson builds a new list from the JSON array, so an empty array gives an empty list, not null.
     */
    @SerializedName("candidateList")
    @Expose
    private List<Candidate> candidateList = null;

    public Integer getCode() {
        return code;
    }

    public List<Candidate> getCandidateList() {
        return candidateList;
    }

    /**
     * One job seeker. Serializable, because a card passes it whole to the detail screen.
     */
    public static class Candidate implements Serializable {

        /**
         * Kept out of toString, so it is not part of the searchable text.
         */
        @SerializedName("userId")
        @Expose
        private String userId;

        @SerializedName("firstName")
        @Expose
        private String firstName;

        @SerializedName("lastName")
        @Expose
        private String lastName;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("category")
        @Expose
        private String category;

        @SerializedName("industry")
        @Expose
        private String industry;

        @SerializedName("role")
        @Expose
        private String role;

        @SerializedName("jobStatus")
        @Expose
        private String jobStatus;

        @SerializedName("location")
        @Expose
        private String location;

        /**
         * Experience and salary arrive as strings and stay as text; any arithmetic on them needs
         * parsing first.
         */
        @SerializedName("experience")
        @Expose
        private String experience;

        @SerializedName("salary")
        @Expose
        private String salary;

        /**
         * Held as the one string the reply sends, not split into a list.
         */
        @SerializedName("languages")
        @Expose
        private String languages;

        @SerializedName("qualification")
        @Expose
        private String qualification;

        @SerializedName("skill")
        @Expose
        private String skill;

        /**
         * Photo URL, read by the card and the detail screen as getImage.
         */
        @SerializedName("profileImage")
        @Expose
        private String profileImage;

        public String getUserId() {
            return userId;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getTitle() {
            return title;
        }

        public String getCategory() {
            return category;
        }

        public String getIndustry() {
            return industry;
        }

        public String getRole() {
            return role;
        }

        public String getJobStatus() {
            return jobStatus;
        }

        public String getLocation() {
            return location;
        }

        public String getExperience() {
            return experience;
        }

        public String getSalary() {
            return salary;
        }

        public String getLanguages() {
            return languages;
        }

        public String getQualification() {
            return qualification;
        }

        public String getSkill() {
            return skill;
        }

        public String getImage() {
            return profileImage;
        }

        /**
         * The list search matches against this text.
         */
        @Override
        public String toString() {
            // Every field except userId and profileImage goes in with its label, and an absent
            // field is written as the word null. For example, title "Driver" with a null location
            // produces ",title = 'Driver'" and ",location = 'null'". The labels are part of the
            // searchable text too.
            return
                    "Candidate{" +
                            "firstName = '" + firstName + '\'' +
                            ",lastName = '" + lastName + '\'' +
                            ",title = '" + title + '\'' +
                            ",category = '" + category + '\'' +
                            ",industry = '" + industry + '\'' +
                            ",role = '" + role + '\'' +
                            ",jobStatus = '" + jobStatus + '\'' +
                            ",location = '" + location + '\'' +
                            ",experience = '" + experience + '\'' +
                            ",salary = '" + salary + '\'' +
                            ",languages = '" + languages + '\'' +
                            ",qualification = '" + qualification + '\'' +
                            ",skill = '" + skill + '\'' +
                            "}";
        }
    }
}
