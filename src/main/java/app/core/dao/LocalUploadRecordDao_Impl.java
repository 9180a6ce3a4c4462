/*
 * Each write acquires a shared prepared statement, binds its values, and runs it between
 * beginTransaction, setTransactionSuccessful and endTransaction. The statement is released in
 * finally so it can be reused. Reads build a RoomSQLiteQuery and go through query, which maps each
 * cursor row into a LocalUploadRecord. Progress and state updates share executeUpdate. stopAll and
 * resetRunning share setStateWhere, which moves rows out of two old states into one new state.
 * Every method first asserts that it is not inside a suspending transaction.
 */
package app.core.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.app.state.UploadState;
import com.sydevia.data.LocalUploadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Room implementation of LocalUploadRecordDao over the LocalUploadRecord table created by
 * LocalUploadRecordDataBase_Impl. Every value is bound as a parameter.
 */
public final class LocalUploadRecordDao_Impl implements LocalUploadRecordDao {
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR REPLACE statement; the nine placeholders follow the column
     * order in createQuery.
     */
    private final EntityInsertionAdapter<LocalUploadRecord> __insertionAdapterOfLocalUploadRecord;

    private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

    private final SharedSQLiteStatement __preparedStmtOfUpdateState;

    private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

    /**
     * One statement serves both bulk switches: the new state and time are bound first, then the
     * two states to match.
     */
    private final SharedSQLiteStatement __preparedStmtOfSetStateWhere;

    public LocalUploadRecordDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLocalUploadRecord = new EntityInsertionAdapter<LocalUploadRecord>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `LocalUploadRecord` (`path`,`state`,`progress`,`isBigFile`,`offset`,`fileType`,`createTime`,`updateTime`,`uid`) VALUES (?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LocalUploadRecord value) {
                // path and uid may be null and are bound as SQL NULL; the primitive columns are
                // bound directly.
                if (value.path == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.path);
                }
                stmt.bindLong(2, value.state);
                stmt.bindLong(3, value.progress);
                // The boolean is stored as 1 or 0 and read back in query as true when nonzero.
                stmt.bindLong(4, value.isBigFile ? 1 : 0);
                // offset is a Long, so an unknown offset is kept as NULL rather than 0.
                if (value.offset == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, value.offset);
                }
                stmt.bindLong(6, value.fileType);
                stmt.bindLong(7, value.createTime);
                stmt.bindLong(8, value.updateTime);
                if (value.uid == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.uid);
                }
            }
        };
        this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE `LocalUploadRecord` SET `progress` = ?, `updateTime` = ? WHERE `path` = ?";
            }
        };
        this.__preparedStmtOfUpdateState = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE `LocalUploadRecord` SET `state` = ?, `updateTime` = ? WHERE `path` = ?";
            }
        };
        this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `LocalUploadRecord` WHERE `path` = ?";
            }
        };
        this.__preparedStmtOfSetStateWhere = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE `LocalUploadRecord` SET `state` = ?, `updateTime` = ? WHERE `state` = ? OR `state` = ?";
            }
        };
    }

    @Override
    public void insert(LocalUploadRecord record) {
        // Room throws here if this blocking call is made inside a coroutine transaction.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfLocalUploadRecord.insert(record);
            // Without this mark, endTransaction rolls the insert back.
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<LocalUploadRecord> queryByPath(String path) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM `LocalUploadRecord` WHERE `path` = ?", 1);
        if (path == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, path);
        }
        return query(_statement);
    }

    @Override
    public List<LocalUploadRecord> queryByStates(int... states) {
        StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("SELECT * FROM `LocalUploadRecord` WHERE `state` IN (");
        // A null array still gets one placeholder, bound to NULL; since state IN (NULL) is never
        // true, no rows come back.
        final int _inputSize = states == null ? 1 : states.length;
        // For states {1, 3} this yields IN (?,?) and binds 1 and 3 as arguments 1 and 2, with
        // results ordered oldest createTime first.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(") ORDER BY `createTime`");
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _inputSize);
        if (states == null) {
            _statement.bindNull(1);
        } else {
            int _argIndex = 1;
            for (int _item : states) {
                _statement.bindLong(_argIndex, _item);
                _argIndex++;
            }
        }
        return query(_statement);
    }

    @Override
    public void updateProgress(String path, int progress) {
        // Binds progress, the current time and the path through the shared helper.
        executeUpdate(__preparedStmtOfUpdateProgress, progress, path);
    }

    @Override
    public void updateState(String path, int state) {
        executeUpdate(__preparedStmtOfUpdateState, state, path);
    }

    @Override
    public void deleteByPath(String path) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPath.acquire();
        if (path == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, path);
        }
        __db.beginTransaction();
        try {
            // A path that matches no row deletes nothing and raises no error.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            // Released after the transaction ends, on success or failure, so the shared statement
            // is free for the next call.
            __preparedStmtOfDeleteByPath.release(_stmt);
        }
    }

    @Override
    public void stopAll() {
        // Every row in STATE_UPLOAD becomes STATE_STOP; the old state is passed twice because the
        // statement always matches two.
        setStateWhere(UploadState.STATE_STOP.getValue(), UploadState.STATE_UPLOAD.getValue(), UploadState.STATE_UPLOAD.getValue());
    }

    @Override
    public void resetRunning() {
        // Rows in STATE_STOP or STATE_ERROR go back to STATE_UPLOAD.
        setStateWhere(UploadState.STATE_UPLOAD.getValue(), UploadState.STATE_STOP.getValue(), UploadState.STATE_ERROR.getValue());
    }

    private void setStateWhere(int newState, int oldState1, int oldState2) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfSetStateWhere.acquire();
        _stmt.bindLong(1, newState);
        // Argument order follows the SQL: new state, updateTime, then the two states matched by
        // OR.
        _stmt.bindLong(2, System.currentTimeMillis());
        _stmt.bindLong(3, oldState1);
        _stmt.bindLong(4, oldState2);
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfSetStateWhere.release(_stmt);
        }
    }

    /**
     * Statements passed here must have the shape SET column = ?, updateTime = ? WHERE path = ?,
     * since values are bound by position.
     */
    private void executeUpdate(SharedSQLiteStatement statement, int value, String path) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = statement.acquire();
        _stmt.bindLong(1, value);
        _stmt.bindLong(2, System.currentTimeMillis());
        if (path == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, path);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            statement.release(_stmt);
        }
    }

    private List<LocalUploadRecord> query(RoomSQLiteQuery _statement) {
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Columns are looked up by name, so the SELECT * column order does not matter; a
            // missing column throws.
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
            final int _cursorIndexOfIsBigFile = CursorUtil.getColumnIndexOrThrow(_cursor, "isBigFile");
            final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
            final int _cursorIndexOfFileType = CursorUtil.getColumnIndexOrThrow(_cursor, "fileType");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
            final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
            final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
            // Sized to the row count so the list does not grow while it fills.
            final List<LocalUploadRecord> _result = new ArrayList<LocalUploadRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                // A NULL offset is read back as null, matching how bind stores it.
                final Long _tmpOffset = _cursor.isNull(_cursorIndexOfOffset) ? null : _cursor.getLong(_cursorIndexOfOffset);
                final LocalUploadRecord _item = new LocalUploadRecord(
                        _cursor.getString(_cursorIndexOfPath),
                        _cursor.getInt(_cursorIndexOfState),
                        _cursor.getInt(_cursorIndexOfProgress),
                        _cursor.getInt(_cursorIndexOfIsBigFile) != 0,
                        _tmpOffset,
                        _cursor.getLong(_cursorIndexOfCreateTime),
                        _cursor.getLong(_cursorIndexOfUpdateTime),
                        _cursor.getInt(_cursorIndexOfFileType));
                // uid is not a constructor argument and is set after construction.
                _item.uid = _cursor.getString(_cursorIndexOfUid);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the query returned to Room's pool even when mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
