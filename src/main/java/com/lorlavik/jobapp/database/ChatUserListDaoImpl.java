/*
 * Maps ChatUser objects to rows of the ChatUserList table and back for Room. The constructor
 * builds reusable statement adapters once. Each adapter pairs an SQL string with a bind method
 * that copies ChatUser getters into numbered placeholders. The public methods then run those
 * adapters, or one-off queries, against the shared RoomDatabase. Writes run inside a transaction
 * that commits only when setTransactionSuccessful is reached, and reads walk a Cursor column by
 * column into fresh ChatUser objects; updates match rows by chatRoomId.
 */
package com.lorlavik.jobapp.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class ChatUserListDaoImpl implements ChatUserDao {
        /**
         * The database that every statement and query in this class runs against; each adapter
         * below is bound to it in the constructor.
         */
        private final RoomDatabase __db;
        /**
         * Compiles the INSERT once and reuses it for each insertUser call.
         */
        private final EntityInsertionAdapter<ChatUser> __insertionAdapterOfUser;
        /**
         * Holds the UPDATE used by updateUser, which matches rows by chatRoomId.
         */
        private final EntityDeletionOrUpdateAdapter<ChatUser> __updateAdapterOfUser;
        /**
         * Shared precompiled statement for deleteAllUsers; each use must acquire it and release it
         * afterwards so the next call can reuse it.
         */
        private final SharedSQLiteStatement __preparedStmtOfDeleteAllUser;

        public ChatUserListDaoImpl(RoomDatabase __db) {
            this.__db = __db;
            this.__insertionAdapterOfUser = new EntityInsertionAdapter<ChatUser>(__db) {
                @Override
                public String createQuery() {
                    // OR ABORT makes SQLite abort this statement and raise an error on a
                    // constraint conflict, so the enclosing transaction in insertUser rolls back
                    // instead of committing. The ten columns are listed in the same order as the
                    // placeholders bound below.
                    return "INSERT OR ABORT INTO `ChatUserList` (`chatRoomId`,`unReadCount`,`EmpId`,`UserId`,`createdAt`,`name`,`last_message`,`last_seen`,`UserName`,`UserImg`) VALUES (?,?,?,?,?,?,?,?,?,?)";
                }

                @Override
                public void bind(SupportSQLiteStatement stmt, ChatUser value) {
                    // chatRoomId is bound as a primitive with no null branch, while every other
                    // column may be null and is then bound as SQL NULL. Placeholder numbers start
                    // at 1 and must match the column list in createQuery.
                    stmt.bindLong(1, value.getChatRoomId());
                    // unReadCount is a nullable Integer; binding NULL rather than 0 keeps a
                    // missing count distinct from a zero count when the row is read back.
                    if (value.getUnReadCount() == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindLong(2, value.getUnReadCount());
                    }

                    if (value.getEmpId() == null) {
                        stmt.bindNull(3);
                    } else {
                        stmt.bindString(3, value.getEmpId());
                    }

                    if (value.getUserId() == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindString(4, value.getUserId());
                    }

                    if (value.getCreatedAt() == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, value.getCreatedAt());
                    }

                    if (value.getName() == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, value.getName());
                    }

                    if (value.getLastMessage() == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, value.getLastMessage());
                    }

                    if (value.getLastSeen() == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, value.getLastSeen());
                    }

                    if (value.getUserName() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, value.getUserName());
                    }

                    if (value.getUserImg() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, value.getUserImg());
                    }

                }
            };
            new EntityDeletionOrUpdateAdapter<ChatUser>(__db) {
                @Override
                public String createQuery() {
                    return "DELETE FROM `ChatUserList` WHERE `chatRoomId` = ?";
                }

                @Override
                public void bind(SupportSQLiteStatement stmt, ChatUser value) {
                    stmt.bindLong(1, value.getChatRoomId());
                }
            };
            this.__updateAdapterOfUser = new EntityDeletionOrUpdateAdapter<ChatUser>(__db) {
                @Override
                public String createQuery() {
                    // chatRoomId appears in both SET and WHERE and gets the same value in each, so
                    // the row keeps its key while every other column is overwritten, with NULL
                    // wherever the getter returns null.
                    return "UPDATE OR ABORT `ChatUserList` SET `chatRoomId` = ?,`unReadCount` = ?,`EmpId` = ?,`UserId` = ?,`createdAt` = ?,`name` = ?,`last_message` = ?,`last_seen` = ?,`UserName` = ?,`UserImg` = ? WHERE `chatRoomId` = ?";
                }

                @Override
                public void bind(SupportSQLiteStatement stmt, ChatUser value) {
                    stmt.bindLong(1, value.getChatRoomId());
                    if (value.getUnReadCount() == null) {
                        stmt.bindNull(2);
                    } else {
                        stmt.bindLong(2, value.getUnReadCount());
                    }

                    if (value.getEmpId() == null) {
                        stmt.bindNull(3);
                    } else {
                        stmt.bindString(3, value.getEmpId());
                    }

                    if (value.getUserId() == null) {
                        stmt.bindNull(4);
                    } else {
                        stmt.bindString(4, value.getUserId());
                    }

                    if (value.getCreatedAt() == null) {
                        stmt.bindNull(5);
                    } else {
                        stmt.bindString(5, value.getCreatedAt());
                    }

                    if (value.getName() == null) {
                        stmt.bindNull(6);
                    } else {
                        stmt.bindString(6, value.getName());
                    }

                    if (value.getLastMessage() == null) {
                        stmt.bindNull(7);
                    } else {
                        stmt.bindString(7, value.getLastMessage());
                    }

                    if (value.getLastSeen() == null) {
                        stmt.bindNull(8);
                    } else {
                        stmt.bindString(8, value.getLastSeen());
                    }

                    if (value.getUserName() == null) {
                        stmt.bindNull(9);
                    } else {
                        stmt.bindString(9, value.getUserName());
                    }

                    if (value.getUserImg() == null) {
                        stmt.bindNull(10);
                    } else {
                        stmt.bindString(10, value.getUserImg());
                    }

                    // Placeholder 11 fills the WHERE clause from the same object, so a user with
                    // chatRoomId 7 updates only the row whose chatRoomId is 7; if no row has 7,
                    // nothing changes.
                    stmt.bindLong(11, value.getChatRoomId());
                }
            };
            this.__preparedStmtOfDeleteAllUser = new SharedSQLiteStatement(__db) {
                @Override
                public String createQuery() {
                    // SQLite ignores case in table names, so chatuserlist names the same
                    // ChatUserList table used above. With no WHERE clause, every row is removed.
                    return "DELETE FROM chatuserlist";
                }
            };
        }

        @Override
        public void updateUser(ChatUser user) {
            // Room throws here if a suspending transaction is active on this database, before any
            // work starts.
            this.__db.assertNotSuspendingTransaction();
            // The update gets its own transaction: endTransaction commits only if
            // setTransactionSuccessful was reached, so an exception from handle rolls the change
            // back.
            this.__db.beginTransaction();

            try {
                // handle binds the user and runs the UPDATE; a user whose chatRoomId matches no
                // row changes nothing and raises no error.
                this.__updateAdapterOfUser.handle(user);
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }

        }

        @Override
        public long insertUser(ChatUser user) {
            this.__db.assertNotSuspendingTransaction();
            this.__db.beginTransaction();

            long id;
            try {
                // insertAndReturnId gives back the SQLite rowid of the new row. If the insert
                // throws, for example on a conflict under OR ABORT, the transaction rolls back and
                // the exception propagates, so no id is returned.
                id = this.__insertionAdapterOfUser.insertAndReturnId(user);
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
            }

            return id;
        }

        @Override
        public List<ChatUser> getUsersByRoom(int chatRoomId) {
            // acquire takes a pooled query object sized for one argument; it must be released in
            // the finally block so the pool can hand it out again.
            RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chatuserlist WHERE chatRoomId=?", 1);
            _statement.bindLong(1, chatRoomId);
            this.__db.assertNotSuspendingTransaction();
            // false returns the cursor as is rather than a copy, and null means no cancellation
            // signal; the cursor stays open until the finally block.
            Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

            try {
                // Column positions are looked up once, by name, before the loop.
                // getColumnIndexOrThrow throws if the result lacks any of these columns, so a
                // schema mismatch fails here instead of reading the wrong column.
                int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomId");
                int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
                int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "EmpId");
                int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
                int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
                int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
                int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
                int _cursorIndexOfUserImg = CursorUtil.getColumnIndexOrThrow(_cursor, "UserImg");
                // Pre-sized to the row count; a room with no rows yields an empty list, never
                // null.
                List<ChatUser> _result = new ArrayList(_cursor.getCount());

                while(_cursor.moveToNext()) {
                    ChatUser _item = new ChatUser();
                    _item.setChatRoomId(_cursor.getInt(_cursorIndexOfChatRoomId));
                    Integer _tmpUnReadCount;
                    // Cursor.getInt returns 0 for SQL NULL, so this check is what keeps a stored
                    // NULL as a null Integer instead of turning it into 0.
                    if (_cursor.isNull(_cursorIndexOfUnReadCount)) {
                        _tmpUnReadCount = null;
                    } else {
                        _tmpUnReadCount = _cursor.getInt(_cursorIndexOfUnReadCount);
                    }

                    _item.setUnReadCount(_tmpUnReadCount);
                    // getString returns null for a NULL column, so the text fields need no
                    // separate check.
                    _item.setEmpId(_cursor.getString(_cursorIndexOfEmpId));
                    _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                    _item.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
                    _item.setName(_cursor.getString(_cursorIndexOfName));
                    _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
                    _item.setLastSeen(_cursor.getString(_cursorIndexOfLastSeen));
                    _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
                    _item.setUserImg(_cursor.getString(_cursorIndexOfUserImg));
                    _result.add(_item);
                }

                return _result;
            } finally {
                // The cursor is closed before the query object is released, both on normal return
                // and when an exception is thrown.
                _cursor.close();
                _statement.release();
            }
        }

        @Override
        public List<ChatUser> getAllUsers() {
            // Same mapping as getUsersByRoom, but with no WHERE clause and no arguments, so
            // acquire gets a count of 0 and every row in the table is returned.
            RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chatuserlist", 0);
            this.__db.assertNotSuspendingTransaction();
            Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);

            try {
                int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatRoomId");
                int _cursorIndexOfUnReadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unReadCount");
                int _cursorIndexOfEmpId = CursorUtil.getColumnIndexOrThrow(_cursor, "EmpId");
                int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "UserId");
                int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
                int _cursorIndexOfLastSeen = CursorUtil.getColumnIndexOrThrow(_cursor, "last_seen");
                int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "UserName");
                int _cursorIndexOfUserImg = CursorUtil.getColumnIndexOrThrow(_cursor, "UserImg");
                List<ChatUser> _result = new ArrayList(_cursor.getCount());

                while(_cursor.moveToNext()) {
                    ChatUser _item = new ChatUser();
                    _item.setChatRoomId(_cursor.getInt(_cursorIndexOfChatRoomId));
                    Integer _tmpUnReadCount;
                    if (_cursor.isNull(_cursorIndexOfUnReadCount)) {
                        _tmpUnReadCount = null;
                    } else {
                        _tmpUnReadCount = _cursor.getInt(_cursorIndexOfUnReadCount);
                    }

                    _item.setUnReadCount(_tmpUnReadCount);
                    _item.setEmpId(_cursor.getString(_cursorIndexOfEmpId));
                    _item.setUserId(_cursor.getString(_cursorIndexOfUserId));
                    _item.setCreatedAt(_cursor.getString(_cursorIndexOfCreatedAt));
                    _item.setName(_cursor.getString(_cursorIndexOfName));
                    _item.setLastMessage(_cursor.getString(_cursorIndexOfLastMessage));
                    _item.setLastSeen(_cursor.getString(_cursorIndexOfLastSeen));
                    _item.setUserName(_cursor.getString(_cursorIndexOfUserName));
                    _item.setUserImg(_cursor.getString(_cursorIndexOfUserImg));
                    _result.add(_item);
                }

                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }

        @Override
        public void deleteAllUsers() {
            this.__db.assertNotSuspendingTransaction();
            // The shared statement is acquired before the transaction begins and given back in the
            // finally block after it ends, so it is returned even if the delete fails.
            SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAllUser.acquire();
            this.__db.beginTransaction();

            try {
                // executeUpdateDelete returns the number of rows removed, and this method does not
                // use it; deleting from an empty table is not an error.
                _stmt.executeUpdateDelete();
                this.__db.setTransactionSuccessful();
            } finally {
                this.__db.endTransaction();
                this.__preparedStmtOfDeleteAllUser.release(_stmt);
            }

        }
    }
