package com.sydevia.room;

import d.a0.a.g_2;
import d.a0.a.h_2;
import d.y.c0;
import d.y.j0;
import d.y.t0;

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
 * g and the identity hash must be changed together.
 */
public final class LocalUploadRecordDataBase_Impl extends LocalUploadRecordDataBase {
    public volatile LocalUploadRecordDao uploadRecordDao;

    @Override
    public h_2 f(c0 configuration) {
        // Version 1 goes to t0.a. The hash inserted into room_master_table must equal the first
        // string passed after this callback.
        final t0 _openCallback = new t0(configuration, new t0.a(1) {
            @Override
            public void a(final g_2 db) {
                // path is the text primary key. offset and uid are the only columns that may hold
                // null.
                db.execSQL("CREATE TABLE IF NOT EXISTS `LocalUploadRecord` (`path` TEXT NOT NULL, `state` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `isBigFile` INTEGER NOT NULL, `offset` INTEGER, `fileType` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `uid` TEXT, PRIMARY KEY(`path`))");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6655a3c1e7045e824b3128b8e69fcfc7')");
            }

            @Override
            public void b(final g_2 db) {
                // The table is dropped before b is called on each entry of f, in list order.
                db.execSQL("DROP TABLE IF EXISTS `LocalUploadRecord`");
                if (LocalUploadRecordDataBase_Impl.this.f != null) {
                    for (int _i = 0, _size = LocalUploadRecordDataBase_Impl.this.f.size(); _i < _size; _i++) {
                        LocalUploadRecordDataBase_Impl.this.f.get(_i).b(db);
                    }
                }
            }

            @Override
            public void c(final g_2 db) {
                if (LocalUploadRecordDataBase_Impl.this.f != null) {
                    for (int _i = 0, _size = LocalUploadRecordDataBase_Impl.this.f.size(); _i < _size; _i++) {
                        LocalUploadRecordDataBase_Impl.this.f.get(_i).a(db);
                    }
                }
            }

            @Override
            public void d(final g_2 db) {
                // db is stored in a_4 before r(db) and the entries of f run.
                LocalUploadRecordDataBase_Impl.this.a_4 = db;
                LocalUploadRecordDataBase_Impl.this.r(db);
                if (LocalUploadRecordDataBase_Impl.this.f != null) {
                    for (int _i = 0, _size = LocalUploadRecordDataBase_Impl.this.f.size(); _i < _size; _i++) {
                        LocalUploadRecordDataBase_Impl.this.f.get(_i).c(db);
                    }
                }
            }

            @Override
            public void e(final g_2 db) {
            }

            @Override
            public void f(final g_2 db) {
                d.y.a1.c_2.a(db);
            }

            @Override
            public t0.b g(final g_2 db) {
                // Capacity 9 matches the nine columns.
                final HashMap<String, d.y.a1.g_2.a> _columnsLocalUploadRecord = new HashMap<String, d.y.a1.g_2.a>(9);
                // Each entry mirrors the CREATE TABLE: offset and uid alone get false, as the only
                // columns without NOT NULL. path alone gets 1 next, as the sole primary key.
                _columnsLocalUploadRecord.put("path", new d.y.a1.g_2.a("path", "TEXT", true, 1, null, 1));
                _columnsLocalUploadRecord.put("state", new d.y.a1.g_2.a("state", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("progress", new d.y.a1.g_2.a("progress", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("isBigFile", new d.y.a1.g_2.a("isBigFile", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("offset", new d.y.a1.g_2.a("offset", "INTEGER", false, 0, null, 1));
                _columnsLocalUploadRecord.put("fileType", new d.y.a1.g_2.a("fileType", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("createTime", new d.y.a1.g_2.a("createTime", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("updateTime", new d.y.a1.g_2.a("updateTime", "INTEGER", true, 0, null, 1));
                _columnsLocalUploadRecord.put("uid", new d.y.a1.g_2.a("uid", "TEXT", false, 0, null, 1));
                final HashSet<d.y.a1.g_2.b> _foreignKeysLocalUploadRecord = new HashSet<d.y.a1.g_2.b>(0);
                final HashSet<d.y.a1.g_2.d_2> _indicesLocalUploadRecord = new HashSet<d.y.a1.g_2.d_2>(0);
                final d.y.a1.g_2 _infoLocalUploadRecord = new d.y.a1.g_2("LocalUploadRecord", _columnsLocalUploadRecord, _foreignKeysLocalUploadRecord, _indicesLocalUploadRecord);
                final d.y.a1.g_2 _existingLocalUploadRecord = d.y.a1.g_2.a(db, "LocalUploadRecord");
                // Any difference from the table actually found returns false, with the expected
                // and found descriptions. Only an exact match returns true.
                if (!_infoLocalUploadRecord.equals(_existingLocalUploadRecord)) {
                    return new t0.b(false, "LocalUploadRecord(com.sydevia.data.LocalUploadRecord).\n"
                            + " Expected:\n" + _infoLocalUploadRecord + "\n"
                            + " Found:\n" + _existingLocalUploadRecord);
                }
                return new t0.b(true, null);
            }
        }, "6655a3c1e7045e824b3128b8e69fcfc7", "8719ac419d4533ae72754ba4240a7f8f");
        final h_2.b.a sqliteConfigBuilder = h_2.b.a(configuration.b);
        sqliteConfigBuilder.c(configuration.c);
        sqliteConfigBuilder.b(_openCallback);
        final h_2.b _sqliteConfig = sqliteConfigBuilder.a();
        final h_2 _helper = configuration.a.a(_sqliteConfig);
        return _helper;
    }

    @Override
    public j0 e() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new j0(this, _shadowTablesMap, _viewTables, "LocalUploadRecord");
    }

    @Override
    public List<d.y.z0.b> h(final Map<Class<? extends d.y.z0.a>, d.y.z0.a> autoMigrationSpecs) {
        // No auto migrations: this list is empty, and so is the set from l.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends d.y.z0.a>> l() {
        final HashSet<Class<? extends d.y.z0.a>> _autoMigrationSpecsSet = new HashSet<Class<? extends d.y.z0.a>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public Map<Class<?>, List<Class<?>>> m() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO's converters are registered under the DAO class.
        _typeConvertersMap.put(LocalUploadRecordDao.class, LocalUploadRecordDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public LocalUploadRecordDao getUploadRecordDao() {
        // The DAO is built once per database, under a lock on this. The volatile read skips
        // locking after the first creation.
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
