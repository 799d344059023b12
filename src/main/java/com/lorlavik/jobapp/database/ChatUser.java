/*
 * Plain holder for one chat list entry. Its fields line up with the ChatUserList columns:
 * lastMessage, lastSeen, userName and userImg match last_message, last_seen, UserName and UserImg.
 * The accessors only store and return values, and toString() joins four of them.
 */
package com.lorlavik.jobapp.database;

public class ChatUser {

/**
 * Matches the column that is ChatUserList's primary key.
 */
private int chatRoomId;
/**
 * Boxed so it can stay null, like the nullable unReadCount column; a caller that unboxes it must
 * handle null first.
 */
private Integer unReadCount;
private String empId;
private String userId;
private String createdAt;
private String name;
private String lastMessage;
private String lastSeen;
private String userName;
private String userImg;
public int getChatRoomId() {
    return chatRoomId;
}

public String getCreatedAt() {
    return createdAt;
}

public String getEmpId() {
    return empId;
}

public String getLastMessage() {
    return lastMessage;
}

public String getLastSeen() {
    return lastSeen;
}

public String getName() {
    return name;
}

public Integer getUnReadCount() {
    return unReadCount;
}

public String getUserId() {
    return userId;
}

public String getUserImg() {
    return userImg;
}

public String getUserName() {
    return userName;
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

public void setLastMessage(String lastMessage) {
    this.lastMessage = lastMessage;
}

public void setLastSeen(String lastSeen) {
    this.lastSeen = lastSeen;
}

public void setName(String name) {
    this.name = name;
}

public void setUnReadCount(Integer unReadCount) {
    this.unReadCount = unReadCount;
}

public void setUserId(String userId) {
    this.userId = userId;
}

public void setUserImg(String userImg) {
    this.userImg = userImg;
}

public void setUserName(String userName) {
    this.userName = userName;
}

@Override
public String toString() {
    // The text the message tabs' search matches: absent fields print as "null".
    return name + " " + userName + " " + lastMessage + " " + lastSeen;
}
}
