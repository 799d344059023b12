/*
 * Holds the employer id, job id, job title and user id that Gson fills from JSON keys of the same
 * names; the fields have no setters, so values come only from parsing.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.SerializedName;

public class JobChatInfo {


    @SerializedName("empId")
    private String empId;


    @SerializedName("jobTitle")
    private String jobTitle;

    @SerializedName("jobId")
    private String jobId;

    @SerializedName("userId")
    private String userId;

    public String getEmpId() {
        return empId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getUserId() {
        return userId;
    }
}
