/*
 * Holds a chat-message reply as Gson parses it: each @SerializedName field is filled from the JSON
 * key it names, and every element of the message list becomes a ChatMessage. Callers read messages
 * through getMessageList and the ChatMessage getters. The setters and the pre-built messageItem
 * let code fill in a message by hand.
 */
package com.lorlavik.jobapp.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChatMessageResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("error")
    @Expose
    private Boolean error;

    /**
     * Returns null, not an empty list, when the reply has no messageList key, so check for null
     * before looping.
     */
    public List<ChatMessage> getMessageList() {
        return messageList;
    }

    @SerializedName("messageList")
    @Expose
    private List<ChatMessage> messageList = null;

    public ChatMessage messageItem = new ChatMessage();

    public class ChatMessage {

        @SerializedName("msgId")
        @Expose
        private Integer msgId;
        @SerializedName("chatRoomId")
        @Expose
        private Integer chatRoomId;
        /**
         * These keys are capitalised (UserId, EmpId, UserType) while their neighbours are camel
         * case. The annotation must match the server's spelling exactly, or the field stays null.
         */
        @SerializedName("UserId")
        @Expose
        private String userId;
        @SerializedName("EmpId")
        @Expose
        private String empId;
        @SerializedName("UserType")
        @Expose
        private String userType;
        @SerializedName("message")
        @Expose
        private String message;
        @SerializedName("media_file")
        @Expose
        private String mediaFile;
        @SerializedName("createdAt")
        @Expose
        private String createdAt;

        /**
         * Has no annotation, so under default Gson it is filled only if the reply has a
         * "messageType" key. Otherwise it stays 0 until code sets it.
         */
        public int messageType;


        public Integer getChatRoomId() {
            return chatRoomId;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getEmpId() {
            return empId;
        }

        public String getMediaFile() {
            return mediaFile;
        }

        public String getMessage() {
            return message;
        }

        public Integer getMsgId() {
            return msgId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserType() {
            return userType;
        }

        public void setChatRoomId(Integer chatRoomId) {
            this.chatRoomId = chatRoomId;
        }

        public void setCreatedAt(String createdAt) {
            this.createdAt = createdAt;
        }

        public void setEmpId(String empId) {
            this.empId = empId;
        }

        public void setMediaFile(String mediaFile) {
            this.mediaFile = mediaFile;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMsgId(Integer msgId) {
            this.msgId = msgId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public void setUserType(String userType) {
            this.userType = userType;
        }

    }
}
