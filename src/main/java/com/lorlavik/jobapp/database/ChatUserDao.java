/*
 * Operations on ChatUser rows; JobAppDatabase.chatUserDao() hands out one lazily built
 * implementation.
 */
package com.lorlavik.jobapp.database;

import java.util.List;

public interface ChatUserDao {

    long insertUser(ChatUser user);

    List<ChatUser> getAllUsers();

    void deleteAllUsers();

    List<ChatUser> getUsersByRoom(int roomId);

    void updateUser(ChatUser user);
}
