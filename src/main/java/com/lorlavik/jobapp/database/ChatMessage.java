/*
 * Plain holder for one row of the ChatMessages table. ChatMessageDao_Impl fills a new instance
 * through the setters for every row it reads, and reads the getters back, field by field, when it
 * binds an insert. Nothing here checks values: ints stay 0 and strings stay null until set, and a
 * null string is stored as SQL NULL.
 */
package com.lorlavik.jobapp.database;

public class ChatMessage {

    /**
     * Primary key of ChatMessages; an insert with an msgId already stored replaces that row.
     */
    private int msgId;
    private int chatRoomId;
    private int messageType;
    /**
     * Read back by getUnsentMessages() when it equals 1, and removed by deleteSentByRoom() when it
     * equals 0.
     */
    private int msgStatus;
    private String empId;
    private String userId;
    private String createdAt;
    /**
     * Stored in the media_file column; getMedia() and getMediaFile() both return it.
     */
    private String mediaFile;
    private String message;
    private String userType;
    private String jobId;
    private String referenceId;
    private String name;

    /**
     * Sits apart from the other setters but works the same way; its value goes to the UserType
     * column.
     */
    public void setUserType(String userType) {
        this.userType = userType;
    }
    public int getChatRoomId() {
        return chatRoomId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getEmpId() {
        return empId;
    }

    public String getJobId() {
        return jobId;
    }

    public String getMedia() {
        return mediaFile;
    }

    public String getMediaFile() {
        return mediaFile;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageType() {
        return messageType;
    }

    public int getMsgId() {
        return msgId;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public String getName() {
        return name;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserType() {
        return userType;
    }

    public void setChatRoomId(int chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
