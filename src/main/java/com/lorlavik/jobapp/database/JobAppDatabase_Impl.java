package com.lorlavik.jobapp.database;

import androidx.room.g_2;
import androidx.room.j_2;
import androidx.room.l;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Creates the two tables and checks the on-disk layout against the expected columns. It hands out
 * one DAO of each kind per database instance.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class JobAppDatabase_Impl extends JobAppDatabase {
  private volatile ChatMessageDao _chatMessageDao;

  private volatile ChatUserDao _chatUserDao;

  @Override
  protected b.r.a.c_2 f(androidx.room.a_2 config) {
    final l _openHelper = new l(config, new l.a_2(5) {
      @Override
      public void a(b.r.a.b_2 _db) {
        // These column definitions must match the layout checked in g() below; any difference
        // makes that check fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessages` (`msgId` INTEGER NOT NULL, `chatRoomId` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `msgStatus` INTEGER NOT NULL, `EmpId` TEXT, `UserId` TEXT, `createdAt` TEXT, `media_file` TEXT, `message` TEXT, `UserType` TEXT, `jobId` TEXT, `referenceId` TEXT, `name` TEXT, PRIMARY KEY(`msgId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatUserList` (`chatRoomId` INTEGER NOT NULL, `unReadCount` INTEGER, `EmpId` TEXT, `UserId` TEXT, `createdAt` TEXT, `name` TEXT, `last_message` TEXT, `last_seen` TEXT, `UserName` TEXT, `UserImg` TEXT, PRIMARY KEY(`chatRoomId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The same hash string is passed as the first string to the helper constructor below, so
        // keep the two identical.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '539d3c43505c6a3acde465dc1d640bda')");
      }

      @Override
      public void b(b.r.a.b_2 _db) {
        // Drops both tables first, then passes the handle to each entry in g.
        _db.execSQL("DROP TABLE IF EXISTS `ChatMessages`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatUserList`");
        if (JobAppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = JobAppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) JobAppDatabase_Impl.this.g.get(_i)).b(_db);
          }
        }
      }

      @Override
      protected void c(b.r.a.b_2 _db) {
        if (JobAppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = JobAppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) JobAppDatabase_Impl.this.g.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void d(b.r.a.b_2 _db) {
        // a is assigned before m(_db) and the callbacks run, so both already see it set.
        JobAppDatabase_Impl.this.a = _db;
        JobAppDatabase_Impl.this.m(_db);
        if (JobAppDatabase_Impl.this.g != null) {
          for (int _i = 0, _size = JobAppDatabase_Impl.this.g.size(); _i < _size; _i++) {
            ((j_2.b_2) JobAppDatabase_Impl.this.g.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void f(b.r.a.b_2 _db) {
        androidx.room.s.c_2.a(_db);
      }

      @Override
      protected l.b_2 g(b.r.a.b_2 _db) {
        // Expected ChatMessages layout: 13 columns. true marks the four NOT NULL INTEGER columns
        // and 1 marks msgId, matching the CREATE statement.
        final HashMap<String, androidx.room.s.e_2.a_2> _columnsChatMessages = new HashMap<String, androidx.room.s.e_2.a_2>(13);
        _columnsChatMessages.put("msgId", new androidx.room.s.e_2.a_2("msgId", "INTEGER", true, 1, null, 1));
        _columnsChatMessages.put("chatRoomId", new androidx.room.s.e_2.a_2("chatRoomId", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("messageType", new androidx.room.s.e_2.a_2("messageType", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("msgStatus", new androidx.room.s.e_2.a_2("msgStatus", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("EmpId", new androidx.room.s.e_2.a_2("EmpId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("UserId", new androidx.room.s.e_2.a_2("UserId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("createdAt", new androidx.room.s.e_2.a_2("createdAt", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("media_file", new androidx.room.s.e_2.a_2("media_file", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("message", new androidx.room.s.e_2.a_2("message", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("UserType", new androidx.room.s.e_2.a_2("UserType", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("jobId", new androidx.room.s.e_2.a_2("jobId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("referenceId", new androidx.room.s.e_2.a_2("referenceId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("name", new androidx.room.s.e_2.a_2("name", "TEXT", false, 0, null, 1));
        // The expected layout declares no foreign keys and no indices.
        final HashSet<androidx.room.s.e_2.b_2> _foreignKeysChatMessages = new HashSet<androidx.room.s.e_2.b_2>(0);
        final HashSet<androidx.room.s.e_2.d_2> _indicesChatMessages = new HashSet<androidx.room.s.e_2.d_2>(0);
        final androidx.room.s.e_2 _infoChatMessages = new androidx.room.s.e_2("ChatMessages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        final androidx.room.s.e_2 _existingChatMessages = androidx.room.s.e_2.a(_db, "ChatMessages");
        // On a mismatch the check returns here, so ChatUserList is not examined. The message shows
        // both the expected and the found layout.
        if (! _infoChatMessages.equals(_existingChatMessages)) {
          return new l.b_2(false, "ChatMessages(com.lorlavik.jobapp.database.ChatMessages).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
        final HashMap<String, androidx.room.s.e_2.a_2> _columnsChatUserList = new HashMap<String, androidx.room.s.e_2.a_2>(10);
        _columnsChatUserList.put("chatRoomId", new androidx.room.s.e_2.a_2("chatRoomId", "INTEGER", true, 1, null, 1));
        _columnsChatUserList.put("unReadCount", new androidx.room.s.e_2.a_2("unReadCount", "INTEGER", false, 0, null, 1));
        _columnsChatUserList.put("EmpId", new androidx.room.s.e_2.a_2("EmpId", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("UserId", new androidx.room.s.e_2.a_2("UserId", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("createdAt", new androidx.room.s.e_2.a_2("createdAt", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("name", new androidx.room.s.e_2.a_2("name", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("last_message", new androidx.room.s.e_2.a_2("last_message", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("last_seen", new androidx.room.s.e_2.a_2("last_seen", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("UserName", new androidx.room.s.e_2.a_2("UserName", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("UserImg", new androidx.room.s.e_2.a_2("UserImg", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.s.e_2.b_2> _foreignKeysChatUserList = new HashSet<androidx.room.s.e_2.b_2>(0);
        final HashSet<androidx.room.s.e_2.d_2> _indicesChatUserList = new HashSet<androidx.room.s.e_2.d_2>(0);
        final androidx.room.s.e_2 _infoChatUserList = new androidx.room.s.e_2("ChatUserList", _columnsChatUserList, _foreignKeysChatUserList, _indicesChatUserList);
        final androidx.room.s.e_2 _existingChatUserList = androidx.room.s.e_2.a(_db, "ChatUserList");
        if (! _infoChatUserList.equals(_existingChatUserList)) {
          return new l.b_2(false, "ChatUserList(com.lorlavik.jobapp.database.ChatUserList).\n"
                  + " Expected:\n" + _infoChatUserList + "\n"
                  + " Found:\n" + _existingChatUserList);
        }
        // Reached only when both tables match.
        return new l.b_2(true, null);
      }

      // Nothing to prepare before a migration.
      @Override
      public void e(b.r.a.b_2 _db) {
      }
    }, "539d3c43505c6a3acde465dc1d640bda", "fc2d5bcb0929790a537be1bf9364f52e");
    // The helper config is built from config.b, config.c and the open helper above. config.a then
    // creates the helper that is returned.
    final b.r.a.c_2.b_2.a_2 _sqliteConfigBuilder = b.r.a.c_2.b_2.a(config.b);
    _sqliteConfigBuilder.c(config.c);
    _sqliteConfigBuilder.b(_openHelper);
    final b.r.a.c_2.b_2 _sqliteConfig = _sqliteConfigBuilder.a();
    final b.r.a.c_2 _helper = config.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected g_2 e() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both tables are listed, with no shadow tables and no views.
    return new g_2(this, _shadowTablesMap, _viewTables, "ChatMessages","ChatUserList");
  }

  // Double-checked lazy creation. The volatile field lets the fast path skip the lock, and the
  // second null check inside synchronized stops two threads from each creating a DAO.
  @Override
  public ChatMessageDao chatMessageDao() {
    if (_chatMessageDao != null) {
      return _chatMessageDao;
    } else {
      synchronized(this) {
        if(_chatMessageDao == null) {
          _chatMessageDao = new ChatMessageDao_Impl(this);
        }
        return _chatMessageDao;
      }
    }
  }

  @Override
  public ChatUserDao chatUserDao() {
    if (_chatUserDao != null) {
      return _chatUserDao;
    } else {
      synchronized(this) {
        if(_chatUserDao == null) {
          // The user DAO is a ChatUserListDaoImpl.
          _chatUserDao = new ChatUserListDaoImpl(this);
        }
        return _chatUserDao;
      }
    }
  }
}
