/*
 * Implements JobAppDatabase: it creates, checks and drops the ChatMessages and ChatUserList
 * tables, and hands out one lazily built DAO of each kind. Room calls createOpenHelper() while
 * building the database. The delegate inside it runs createAllTables() and onCreate() for a new
 * file and checks the schema through onValidateSchema(). On open, it stores the database handle
 * and starts the invalidation tracker. The DAO getters use double-checked locking on volatile
 * fields, so concurrent callers share one instance.
 */
package com.lorlavik.jobapp.database;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class JobAppDatabase_Impl extends JobAppDatabase {
  // volatile so that a DAO assigned inside the synchronized block is seen fully built by threads
  // that read it without locking.
  private volatile ChatMessageDao _chatMessageDao;

  private volatile ChatUserDao _chatUserDao;

  @Override
  protected androidx.sqlite.db.SupportSQLiteOpenHelper createOpenHelper(androidx.room.DatabaseConfiguration config) {
    // 5 is the schema version. The first hash string is the one createAllTables() writes into
    // room_master_table, and it is passed here so that RoomOpenHelper can compare it with the
    // stored value when the file is opened.
    final RoomOpenHelper _openHelper = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // These column definitions must match the layout checked in onValidateSchema() below; any difference
        // makes that check fail.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatMessages` (`msgId` INTEGER NOT NULL, `chatRoomId` INTEGER NOT NULL, `messageType` INTEGER NOT NULL, `msgStatus` INTEGER NOT NULL, `EmpId` TEXT, `UserId` TEXT, `createdAt` TEXT, `media_file` TEXT, `message` TEXT, `UserType` TEXT, `jobId` TEXT, `referenceId` TEXT, `name` TEXT, PRIMARY KEY(`msgId`))");
        // chatRoomId is this table's primary key, so it holds one row per room id; unReadCount is
        // its only nullable INTEGER column.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `ChatUserList` (`chatRoomId` INTEGER NOT NULL, `unReadCount` INTEGER, `EmpId` TEXT, `UserId` TEXT, `createdAt` TEXT, `name` TEXT, `last_message` TEXT, `last_seen` TEXT, `UserName` TEXT, `UserImg` TEXT, PRIMARY KEY(`chatRoomId`))");
        // The identity hash lives in the row with id 42, and INSERT OR REPLACE on that id keeps it
        // to a single row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '539d3c43505c6a3acde465dc1d640bda')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Drops both tables first, then passes the handle to each entry in mCallbacks.
        _db.execSQL("DROP TABLE IF EXISTS `ChatMessages`");
        _db.execSQL("DROP TABLE IF EXISTS `ChatUserList`");
        // mCallbacks can be null when no callbacks were registered, hence the check before each
        // loop.
        if (JobAppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JobAppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) JobAppDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after the tables are first created and passes the new database to every registered
      // callback's onCreate.
      @Override
      protected void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        if (JobAppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JobAppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) JobAppDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // mDatabase is assigned before internalInitInvalidationTracker(_db) and the callbacks run, so both already see it set.
        JobAppDatabase_Impl.this.mDatabase = _db;
        JobAppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (JobAppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = JobAppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) JobAppDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      // Before a migration runs, clears Room's full-text search sync triggers through DBUtil.
      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected layout of each table and compares it with the layout found in the
      // file; the first table that differs ends the check with a failed result that shows both
      // layouts.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsChatMessages = new HashMap<String, androidx.room.util.TableInfo.Column>(13);
        // Column arguments: name, SQL type, NOT NULL flag, position in the primary key (1 for
        // msgId, 0 for every other column), no default value, and a trailing flag that is 1 for
        // every column.
        _columnsChatMessages.put("msgId", new androidx.room.util.TableInfo.Column("msgId", "INTEGER", true, 1, null, 1));
        _columnsChatMessages.put("chatRoomId", new androidx.room.util.TableInfo.Column("chatRoomId", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("messageType", new androidx.room.util.TableInfo.Column("messageType", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("msgStatus", new androidx.room.util.TableInfo.Column("msgStatus", "INTEGER", true, 0, null, 1));
        _columnsChatMessages.put("EmpId", new androidx.room.util.TableInfo.Column("EmpId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("UserId", new androidx.room.util.TableInfo.Column("UserId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("createdAt", new androidx.room.util.TableInfo.Column("createdAt", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("media_file", new androidx.room.util.TableInfo.Column("media_file", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("message", new androidx.room.util.TableInfo.Column("message", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("UserType", new androidx.room.util.TableInfo.Column("UserType", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("jobId", new androidx.room.util.TableInfo.Column("jobId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("referenceId", new androidx.room.util.TableInfo.Column("referenceId", "TEXT", false, 0, null, 1));
        _columnsChatMessages.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        // The expected layout lists no foreign keys and no indices.
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysChatMessages = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesChatMessages = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoChatMessages = new androidx.room.util.TableInfo("ChatMessages", _columnsChatMessages, _foreignKeysChatMessages, _indicesChatMessages);
        // TableInfo.read() reads the columns, foreign keys and indices of the table as it exists
        // in the file.
        final androidx.room.util.TableInfo _existingChatMessages = androidx.room.util.TableInfo.read(_db, "ChatMessages");
        // A false result marks the file invalid to RoomOpenHelper; the message carries both the
        // expected and the found layouts.
        if (! _infoChatMessages.equals(_existingChatMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatMessages(com.lorlavik.jobapp.database.ChatMessages).\n"
                  + " Expected:\n" + _infoChatMessages + "\n"
                  + " Found:\n" + _existingChatMessages);
        }
        // ChatUserList is checked the same way with its ten columns; chatRoomId is its only
        // primary-key column.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsChatUserList = new HashMap<String, androidx.room.util.TableInfo.Column>(10);
        _columnsChatUserList.put("chatRoomId", new androidx.room.util.TableInfo.Column("chatRoomId", "INTEGER", true, 1, null, 1));
        _columnsChatUserList.put("unReadCount", new androidx.room.util.TableInfo.Column("unReadCount", "INTEGER", false, 0, null, 1));
        _columnsChatUserList.put("EmpId", new androidx.room.util.TableInfo.Column("EmpId", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("UserId", new androidx.room.util.TableInfo.Column("UserId", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("createdAt", new androidx.room.util.TableInfo.Column("createdAt", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("name", new androidx.room.util.TableInfo.Column("name", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("last_message", new androidx.room.util.TableInfo.Column("last_message", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("last_seen", new androidx.room.util.TableInfo.Column("last_seen", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("UserName", new androidx.room.util.TableInfo.Column("UserName", "TEXT", false, 0, null, 1));
        _columnsChatUserList.put("UserImg", new androidx.room.util.TableInfo.Column("UserImg", "TEXT", false, 0, null, 1));
        final HashSet<androidx.room.util.TableInfo.ForeignKey> _foreignKeysChatUserList = new HashSet<androidx.room.util.TableInfo.ForeignKey>(0);
        final HashSet<androidx.room.util.TableInfo.Index> _indicesChatUserList = new HashSet<androidx.room.util.TableInfo.Index>(0);
        final androidx.room.util.TableInfo _infoChatUserList = new androidx.room.util.TableInfo("ChatUserList", _columnsChatUserList, _foreignKeysChatUserList, _indicesChatUserList);
        final androidx.room.util.TableInfo _existingChatUserList = androidx.room.util.TableInfo.read(_db, "ChatUserList");
        if (! _infoChatUserList.equals(_existingChatUserList)) {
          return new RoomOpenHelper.ValidationResult(false, "ChatUserList(com.lorlavik.jobapp.database.ChatUserList).\n"
                  + " Expected:\n" + _infoChatUserList + "\n"
                  + " Found:\n" + _existingChatUserList);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }

      // Nothing to prepare before a migration.
      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }
    }, "539d3c43505c6a3acde465dc1d640bda", "fc2d5bcb0929790a537be1bf9364f52e");
    // The helper config is built from config.context, config.name and the open helper above. config.sqliteOpenHelperFactory then
    // creates the helper that is returned.
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openHelper);
    final androidx.sqlite.db.SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    final androidx.sqlite.db.SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // The tracker watches both tables so that observers learn of changes; no shadow tables or views
  // are registered.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ChatMessages","ChatUserList");
  }

  // Deletes every row of both tables in one transaction and keeps the tables themselves.
  @Override
  public void clearAllTables() {
    // Room's main-thread check runs before any database work.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `ChatMessages`");
      _db.execSQL("DELETE FROM `ChatUserList`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint moves logged pages into the main file,
      // and the returned cursor is closed at once.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a transaction is still
      // open, for example when clearAllTables() is called within an outer transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // The first check skips locking once the DAO exists; the second, inside synchronized(this),
  // stops two threads from both building one.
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
          // Built the same way as in chatMessageDao(), with this database passed to
          // ChatUserListDaoImpl.
          _chatUserDao = new ChatUserListDaoImpl(this);
        }
        return _chatUserDao;
      }
    }
  }
}
