/*
 * Models a chat list response that Gson reads from JSON: a status code, an error flag and a list
 * of chat summaries, each tied to a chat room id. Each summary combines annotated private fields
 * read through getters with public fields that Gson matches by their exact names, such as
 * last_message and unReadCount.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MessageListResponse {

    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("error")
    @Expose
    private Boolean error;
    /**
     * Null rather than empty when the JSON has no messageList key.
     */
    @SerializedName("messageList")
    @Expose
    private List<MessageListResponse.ChatSummary> messageList = null;

    public Integer getCode() {
        return code;
    }

    public List<ChatSummary> getMessageList() {
        return messageList;
    }

    /**
     * Non-static inner class and, unlike the job models, not Serializable.
     */
    public class ChatSummary  {

        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("chatRoomId")
        @Expose
        private Integer chatRoomId;
        @SerializedName("createdAt")
        @Expose
        private String createdAt;
        @SerializedName("UserId")
        @Expose
        private String userId;
        @SerializedName("EmpId")
        @Expose
        private String empId;

        /**
         * No SerializedName or Expose: Gson uses the field names as keys, so the JSON must match
         * their exact case, and a Gson that requires Expose skips them.
         */
        public String UserName;
        public String Category;
        public String UserImg;
        public String Designation;
        public String Role;
        public String JobStatus;
        public String City;
        public String last_message;
        public String last_seen;
        /**
         * Integer, so a missing count stays null rather than 0.
         */
        public Integer unReadCount;



        public Integer getChatRoomId() {
            return chatRoomId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getEmpId() {
            return empId;
        }

        public String getName() {
            return name;
        }

        public String getUserId() {
            return userId;
        }

        @Override
        public String toString() {
            // Joins name, UserName, last_message and last_seen with single spaces, and any null
            // part prints as the word null.
            return name +" "+ UserName + " " + last_message+" "+last_seen;
        }
    }
}
