/*
 * Models a notification list response that Gson reads from JSON: a status code, an error flag, a
 * count and a list of notification items. The item type is a static nested class, so unlike the
 * inner classes of the other list models it holds no reference to an outer response and can be
 * created without one. Every item value, the timestamp included, is a String, so any time parsing
 * or type matching happens in the caller.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NotificationListResponse implements Serializable {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("listCount")
    @Expose
    private Integer listCount;
    /**
     * Null rather than empty when the JSON has no notificationList key, so iterating it directly
     * can throw.
     */
    @SerializedName("notificationList")
    @Expose
    private List<NotificationItem> notificationList = null;

    public Integer getCode() {
        return code;
    }

    public List<NotificationItem> getNotificationList() {
        return notificationList;
    }


    public static class NotificationItem {

        @SerializedName("image")
        @Expose
        private String image;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("userId")
        @Expose
        private String userId;
        @SerializedName("userType")
        @Expose
        private String userType;
        /**
         * The JSON carries both Id and notificationId as separate keys; they are stored in
         * different fields.
         */
        @SerializedName("Id")
        @Expose
        private String id;
        @SerializedName("notificationId")
        @Expose
        private String notificationId;
        @SerializedName("timestamp")
        @Expose
        private String timestamp;
        @SerializedName("title")
        @Expose
        private String title;
        @SerializedName("type")
        @Expose
        private String type;

        /**
         * Getters return the parsed strings unchanged, or null for a key the JSON did not send.
         */
        public String getImage() {
            return image;
        }

        public String getMessage() {
            return message;
        }

        public String getNotificationId() {
            return notificationId;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public String getTitle() {
            return title;
        }

        public String getType() {
            return type;
        }

        public String getUserId() {
            return userId;
        }
    }

}
