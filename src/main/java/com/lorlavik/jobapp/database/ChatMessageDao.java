/*
 * Operations on stored chat messages; ChatMessageDao_Impl runs each one against the ChatMessages
 * table.
 */
package com.lorlavik.jobapp.database;

import java.util.List;

public interface ChatMessageDao {

    long insertMessage(ChatMessage message);

    List<ChatMessage> getUnsentMessages();

    int deleteMessageById(int msgId);

    int deleteSentByRoom(int roomId);

    List<ChatMessage> getMessagesByRoom(int roomId);
}
