/*
 * Runs every ChatMessageDao call as SQL on the ChatMessages table of the database passed in. The
 * constructor prepares an insert adapter and two shared delete statements once. Each call then
 * acquires what it needs, binds its arguments, runs it and releases it in finally. insertMessage
 * binds all thirteen ChatMessage fields, getUnsentMessages and getMessagesByRoom rebuild
 * ChatMessage objects from cursor rows, and the two deletes bind a single id. The unquoted
 * chatmessages in the hand-written SQL reaches the same table, because SQLite table names ignore
 * case.
 */
package com.lorlavik.jobapp.database;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes wrap the statement in beginTransaction(), setTransactionSuccessful() and endTransaction(); reads map each cursor row to a new ChatMessage.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatMessageDao_Impl implements ChatMessageDao {
  // JobAppDatabase_Impl builds one instance of this class through chatMessageDao() and passes
  // itself in; every transaction and query here goes through it.
  private final RoomDatabase database;

  // Reused for every insertMessage call: it compiles the INSERT OR REPLACE once and binds a
  // ChatMessage into it each time.
  private final androidx.room.EntityInsertionAdapter<ChatMessage> insertionAdapter;

  // Compiled DELETE reused across deleteSentByRoom calls; acquire() hands out the cached statement
  // and release() returns it.
  private final SharedSQLiteStatement deleteSentStatement;

  // Same reuse, for deleteMessageById.
  private final SharedSQLiteStatement deleteByIdStatement;

  // Only builds the adapters and statements; no SQL runs until a DAO method is called.
  public ChatMessageDao_Impl(RoomDatabase database) {
    this.database = database;
    // Anonymous adapter: createQuery() gives the SQL, and bind() copies one ChatMessage into its
    // placeholders each time insertMessage runs.
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ChatMessage>(database) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an insert with an existing msgId overwrite that row instead of failing
        // on the primary key; the thirteen placeholders follow the column list order that bind()
        // fills.
        return "INSERT OR REPLACE INTO `ChatMessages` (`msgId`,`chatRoomId`,`messageType`,`msgStatus`,`EmpId`,`UserId`,`createdAt`,`media_file`,`message`,`UserType`,`jobId`,`referenceId`,`name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChatMessage value) {
        // The four int fields always bind as numbers, so a field that was never set is stored as
        // 0; positions 1 to 4 match msgId, chatRoomId, messageType and msgStatus.
        stmt.bindLong(1, value.getMsgId());
        stmt.bindLong(2, value.getChatRoomId());
        stmt.bindLong(3, value.getMessageType());
        stmt.bindLong(4, value.getMsgStatus());
        // bindString does not take null, so each nullable text field is checked and bound as SQL
        // NULL instead; positions 5 to 13 follow EmpId through name in the column list.
        if (value.getEmpId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmpId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedAt());
        }
        if (value.getMediaFile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMediaFile());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMessage());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserType());
        }
        if (value.getJobId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getJobId());
        }
        if (value.getReferenceId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReferenceId());
        }
        if (value.getName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getName());
        }
      }
    };
    // The delete and update adapters are built but not kept.
    new androidx.room.EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
      @Override
      public String createQuery() {
        return "DELETE FROM `ChatMessages` WHERE `msgId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChatMessage value) {
        stmt.bindLong(1, value.getMsgId());
      }
    };
    new androidx.room.EntityDeletionOrUpdateAdapter<ChatMessage>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `ChatMessages` SET `msgId` = ?,`chatRoomId` = ?,`messageType` = ?,`msgStatus` = ?,`EmpId` = ?,`UserId` = ?,`createdAt` = ?,`media_file` = ?,`message` = ?,`UserType` = ?,`jobId` = ?,`referenceId` = ?,`name` = ? WHERE `msgId` = ?";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ChatMessage value) {
        stmt.bindLong(1, value.getMsgId());
        stmt.bindLong(2, value.getChatRoomId());
        stmt.bindLong(3, value.getMessageType());
        stmt.bindLong(4, value.getMsgStatus());
        if (value.getEmpId() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getEmpId());
        }
        if (value.getUserId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getUserId());
        }
        if (value.getCreatedAt() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCreatedAt());
        }
        if (value.getMediaFile() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMediaFile());
        }
        if (value.getMessage() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMessage());
        }
        if (value.getUserType() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserType());
        }
        if (value.getJobId() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getJobId());
        }
        if (value.getReferenceId() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getReferenceId());
        }
        if (value.getName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getName());
        }
        stmt.bindLong(14, value.getMsgId());
      }
    };
    this.deleteSentStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes only the rows of one room whose msgStatus is 0; rows with status 1, which
        // getUnsentMessages() picks up, stay.
        final String query = "DELETE FROM chatmessages WHERE msgStatus=0 AND chatRoomId = ?";
        return query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // msgId is the primary key, so at most one row matches.
        final String query = "DELETE FROM chatmessages WHERE msgId = ?";
        return query;
      }
    };
  }

  // Returns how many rows the delete removed: for example 3 when room 7 holds three rows with
  // msgStatus 0.
  @Override
  public int deleteSentByRoom(final int roomId) {
    // The statement is taken from deleteSentStatement and handed back with release() in finally, whether
    // the delete returns or throws.
    database.assertNotSuspendingTransaction();
    // If another caller holds the cached statement at the same moment, acquire() compiles a new
    // one instead of sharing it.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteSentStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, roomId);
    // beginTransaction() runs after binding and before the try. setTransactionSuccessful() is reached
    // only when executeUpdateDelete returns, and endTransaction() always runs. The result is 0 when no row in the room matches.
    database.beginTransaction();
    try {
      // executeUpdateDelete() returns the number of rows the DELETE changed.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteSentStatement.release(_stmt);
    }
  }

  @Override
  public List<ChatMessage> getUnsentMessages() {
    // msgStatus=1 marks a message still to be sent; rows with any other status are left out.
    final String _sql = "SELECT * FROM chatmessages WHERE msgStatus=1";
    // The second argument is the number of bound arguments, 0 here because the filter is a literal
    // in the SQL; release() in finally hands the query object back to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    // The cursor is closed and release() called in finally, even when mapping a row throws.
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before the loop; getColumnIndexOrThrow throws
      // if the result has no column of that name.
      final int _cursorIndexOfMsgId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfChatRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomId");
      final int _cursorIndexOfMessageType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
      final int _cursorIndexOfEmpId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EmpId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMediaFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_file");
      final int _cursorIndexOfMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfUserType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "UserType");
      final int _cursorIndexOfJobId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
      final int _cursorIndexOfReferenceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "referenceId");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // Sized to the row count; an empty result gives an empty list, never null.
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      // Rows arrive in no stated order because the query has no ORDER BY, so callers that need an
      // order must sort.
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        // The int columns are NOT NULL, so getInt() reads a stored value here.
        _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
        _item.setChatRoomId(_cursor.getInt(_cursorIndexOfChatRoomId));
        _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMsgStatus(_cursor.getInt(_cursorIndexOfMsgStatus));
        final String _tmpEmpId;
        // getString() returns null for SQL NULL, so a field stored as null comes back as null.
        _tmpEmpId = _cursor.getString(_cursorIndexOfEmpId);
        _item.setEmpId(_tmpEmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpMediaFile;
        _tmpMediaFile = _cursor.getString(_cursorIndexOfMediaFile);
        _item.setMediaFile(_tmpMediaFile);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _item.setUserType(_tmpUserType);
        final String _tmpJobId;
        _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
        _item.setJobId(_tmpJobId);
        final String _tmpReferenceId;
        _tmpReferenceId = _cursor.getString(_cursorIndexOfReferenceId);
        _item.setReferenceId(_tmpReferenceId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same pattern as the deletes: setTransactionSuccessful() only after insertAndReturnId() returns,
  // and endTransaction() in finally.
  @Override
  public long insertMessage(final ChatMessage message) {
    // Returns the rowid SQLite gives the row. Because msgId is the table's INTEGER primary key,
    // that rowid is the msgId itself: inserting a message with msgId 15 returns 15, and replacing
    // an existing msgId returns that same id.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // If the insert throws, setTransactionSuccessful() is skipped, so endTransaction() rolls
      // back and nothing is written.
      long _result = insertionAdapter.insertAndReturnId(message);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  // Returns 1 when a row with that msgId existed and was deleted, and 0 otherwise, since msgId is
  // the primary key.
  @Override
  public int deleteMessageById(final int msgId) {
    database.assertNotSuspendingTransaction();
    // Borrowed from deleteByIdStatement and handed back in finally after the transaction ends, as
    // in deleteSentByRoom.
    final androidx.sqlite.db.SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, msgId);
    database.beginTransaction();
    try {
      // A failure here skips setTransactionSuccessful(), so endTransaction() rolls the delete
      // back.
      final int _result = _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
      deleteByIdStatement.release(_stmt);
    }
  }

  @Override
  public List<ChatMessage> getMessagesByRoom(final int roomId) {
    // Ascending msgId returns a room's messages from lowest to highest id: for example 4, 9, 12.
    final String _sql = "SELECT * FROM chatmessages WHERE chatRoomId = ? ORDER BY msgId ASC";
    // The 1 declares the single placeholder, which the next lines bind to roomId.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, roomId);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
    try {
      // Column lookup and row mapping repeat getUnsentMessages() one for one, so a column added to
      // ChatMessage must be added in both methods and in the insert binding.
      final int _cursorIndexOfMsgId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgId");
      final int _cursorIndexOfChatRoomId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomId");
      final int _cursorIndexOfMessageType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "messageType");
      final int _cursorIndexOfMsgStatus = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "msgStatus");
      final int _cursorIndexOfEmpId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "EmpId");
      final int _cursorIndexOfUserId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
      final int _cursorIndexOfCreatedAt = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
      final int _cursorIndexOfMediaFile = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "media_file");
      final int _cursorIndexOfMessage = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfUserType = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "UserType");
      final int _cursorIndexOfJobId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "jobId");
      final int _cursorIndexOfReferenceId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "referenceId");
      final int _cursorIndexOfName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChatMessage> _result = new ArrayList<ChatMessage>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatMessage _item;
        _item = new ChatMessage();
        _item.setMsgId(_cursor.getInt(_cursorIndexOfMsgId));
        _item.setChatRoomId(_cursor.getInt(_cursorIndexOfChatRoomId));
        _item.setMessageType(_cursor.getInt(_cursorIndexOfMessageType));
        _item.setMsgStatus(_cursor.getInt(_cursorIndexOfMsgStatus));
        final String _tmpEmpId;
        _tmpEmpId = _cursor.getString(_cursorIndexOfEmpId);
        _item.setEmpId(_tmpEmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final String _tmpCreatedAt;
        _tmpCreatedAt = _cursor.getString(_cursorIndexOfCreatedAt);
        _item.setCreatedAt(_tmpCreatedAt);
        final String _tmpMediaFile;
        _tmpMediaFile = _cursor.getString(_cursorIndexOfMediaFile);
        _item.setMediaFile(_tmpMediaFile);
        final String _tmpMessage;
        _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        _item.setMessage(_tmpMessage);
        final String _tmpUserType;
        _tmpUserType = _cursor.getString(_cursorIndexOfUserType);
        _item.setUserType(_tmpUserType);
        final String _tmpJobId;
        _tmpJobId = _cursor.getString(_cursorIndexOfJobId);
        _item.setJobId(_tmpJobId);
        final String _tmpReferenceId;
        _tmpReferenceId = _cursor.getString(_cursorIndexOfReferenceId);
        _item.setReferenceId(_tmpReferenceId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        _result.add(_item);
      }
      // An unknown roomId returns an empty list.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
