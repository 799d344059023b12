/*
 * Maps a review list reply to a status code, a total count, the list of ReviewData under data and
 * six rating summary strings, all filled by Gson. Callers read the code through getStatus, the
 * list through getData and the summary fields directly.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Gson fills this from a review list reply: the reviews and the rating summary. rating1..rating5
 * are the counts of 1..5 star reviews and ratingAvg the average, all as text.
 */
public class ReviewResponse implements Serializable {
    @SerializedName("code")
    @Expose
    private Integer code;

    /**
     * A primitive int, so a reply without totalCount gives 0, while a missing data key leaves
     * getData returning null.
     */
    @SerializedName("totalCount")
    @Expose
    private int totalCount;

    @SerializedName("data")
    @Expose
    private List<ReviewData> data;

    public String rating1;
    public String rating2;
    public String rating3;
    public String rating4;
    public String rating5;
    public String ratingAvg;

    public Integer getStatus() {
        return code;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<ReviewData> getData() {
        return data;
    }

    /**
     * One review. date is "yyyy-MM-dd"; rating is a number as text.
     */
    public static class ReviewData implements Serializable {
        @SerializedName("name")
        @Expose
        private String name;

        @SerializedName("profileImage")
        @Expose
        private String profileImage;

        @SerializedName("rating")
        @Expose
        private String rating;

        @SerializedName("description")
        @Expose
        private String description;

        @SerializedName("date")
        @Expose
        private String date;

        /**
         * Filled the same way as the rating fields, from the key "designation"; it has no getter.
         */
        public String designation;

        public String getName() {
            return name;
        }

        public String getProfileImage() {
            return profileImage;
        }

        public String getRating() {
            return rating;
        }

        public String getDescription() {
            return description;
        }

        public String getDate() {
            return date;
        }
    }
}
