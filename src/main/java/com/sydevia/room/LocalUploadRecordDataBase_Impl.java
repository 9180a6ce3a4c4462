/*
 * Concrete Room database for the single LocalUploadRecord table. createOpenHelper supplies a
 * version 1 delegate that creates, drops, opens and validates the schema, and wraps it in the
 * configured SQLite open helper. The invalidation tracker watches that one table, clearAllTables
 * empties it, and getUploadRecordDao hands out one DAO per database object.
 */
package com.sydevia.room;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;

import app.core.dao.LocalUploadRecordDao;
import app.core.dao.LocalUploadRecordDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Schema of the single table LocalUploadRecord, keyed by path. The CREATE TABLE, the column map in
 * onValidateSchema and the identity hash must be changed together.
 */
public final class LocalUploadRecordDataBase_Impl extends LocalUploadRecordDataBase {
    /**
     * Volatile, so that the unlocked check in getUploadRecordDao sees a fully built DAO.
     */
    public volatile LocalUploadRecordDao uploadRecordDao;

    @Override
    public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 1 goes to RoomOpenHelper.Delegate. The hash inserted into room_master_table must equal the first
        // string passed after this callback.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // path is the TEXT primary key, so each file path has at most one row. offset and
                // uid are the only nullable columns, and isBigFile is stored as INTEGER.
                db.execSQL("CREATE TABLE IF NOT EXISTS `LocalUploadRecord` (`path` TEXT NOT NULL, `state` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `isBigFile` INTEGER NOT NULL, `offset` INTEGER, `fileType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `uid` TEXT, PRIMARY KEY(`path`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Row 42 holds the schema identity hash, which RoomOpenHelper compares on open to
                // detect a schema that does not match.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6655a3c1e7045e824b3128b8e69fcfc7')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // The table is dropped before onDestructiveMigration is called on each callback, in list order.
                db.execSQL("DROP TABLE IF EXISTS `LocalUploadRecord`");
                // mCallbacks is null when no callbacks were added to the builder, hence the check
                // before each loop.
                if (LocalUploadRecordDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = LocalUploadRecordDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        LocalUploadRecordDataBase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(final SupportSQLiteDatabase db) {
                // These callbacks run only when the database file is first created, after
                // createAllTables.
                if (LocalUploadRecordDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = LocalUploadRecordDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        LocalUploadRecordDataBase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // db is stored in mDatabase before the invalidation tracker is initialised and the callbacks run.
                LocalUploadRecordDataBase_Impl.this.mDatabase = db;
                LocalUploadRecordDataBase_Impl.this.internalInitInvalidationTracker(db);
                if (LocalUploadRecordDataBase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = LocalUploadRecordDataBase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        LocalUploadRecordDataBase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Removes full-text sync triggers before a migration; this schema declares no
                // full-text tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsLocalUploadRecord = new HashMap<String, TableInfo.Column>(9);
                // Each column gives its name, SQL type, not-null flag, primary-key position (1 for
                // path, 0 elsewhere), default value (none) and declaration source. These must
                // match the CREATE TABLE statement.
                _columnsLocalUploadRecord.put("path", new TableInfo.Column("path", "TEXT", true, 1, null, 1));
                _columnsLocalUploadRecord.put("state", new TableInfo.Column("state", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("isBigFile", new TableInfo.Column("isBigFile", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("offset", new TableInfo.Column("offset", "INTEGER", false, 0, null, 1));
                _columnsLocalUploadRecord.put("fileType", new TableInfo.Column("fileType", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("uid", new TableInfo.Column("uid", "TEXT", false, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLocalUploadRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLocalUploadRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLocalUploadRecord = new TableInfo("LocalUploadRecord", _columnsLocalUploadRecord, _foreignKeysLocalUploadRecord, _indicesLocalUploadRecord);
                // Reads the real table from the file. Any difference in columns, foreign keys or
                // indices fails validation, and the message carries both the expected and the
                // found descriptions.
                final TableInfo _existingLocalUploadRecord = TableInfo.read(db, "LocalUploadRecord");
                if (!_infoLocalUploadRecord.equals(_existingLocalUploadRecord)) {
                    return new RoomOpenHelper.ValidationResult(false, "LocalUploadRecord(com.sydevia.data.LocalUploadRecord).\n"
                            + " Expected:\n" + _infoLocalUploadRecord + "\n"
                            + " Found:\n" + _existingLocalUploadRecord);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "6655a3c1e7045e824b3128b8e69fcfc7", "8719ac419d4533ae72754ba4240a7f8f");
        final SupportSQLiteOpenHelper.Configuration.Builder sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
        sqliteConfigBuilder.name(configuration.name);
        sqliteConfigBuilder.callback(_openCallback);
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = sqliteConfigBuilder.build();
        // The factory from the builder configuration creates the helper, so the file name and
        // callback above apply to whichever SQLite implementation it provides.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    public InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so only LocalUploadRecord is tracked for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "LocalUploadRecord");
    }

    @Override
    public void clearAllTables() {
        // Room throws if this runs on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `LocalUploadRecord`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes changes into the main file
            // and VACUUM shrinks it. VACUUM is skipped while an outer transaction is open, because
            // SQLite rejects it inside a transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public LocalUploadRecordDao getUploadRecordDao() {
        // Fast path without locking. Inside the lock the field is checked again, so two threads
        // never create two DAOs.
        if (uploadRecordDao != null) {
            return uploadRecordDao;
        } else {
            synchronized(this) {
                if(uploadRecordDao == null) {
                    uploadRecordDao = new LocalUploadRecordDao_Impl(this);
                }
                return uploadRecordDao;
            }
        }
    }
}
