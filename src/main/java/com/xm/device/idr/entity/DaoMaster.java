/*
 * Entry point for the local database. It creates or drops the three tables by calling each DAO's
 * static methods, and registers the DAO classes so their configurations go into daoConfigMap. It
 * then hands out DaoSession objects built from that map. OpenHelper creates the tables when the
 * database file is first made at schema version 5. DevOpenHelper adds an upgrade step that drops
 * every table and creates them again. The usual path is: open helper, then writable database, then
 * DaoMaster, then newSession.
 */
package com.xm.device.idr.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed both to the superclass and to the open helpers. Raising it makes the helper run
     * onUpgrade on an existing database that has a lower stored version.
     */
    public static final int SCHEMA_VERSION = 5;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        CallRecordDao.createTable(db, ifNotExists);
        CallRecordNewDao.createTable(db, ifNotExists);
        ShowAlarmNotificationInfoDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        CallRecordDao.dropTable(db, ifExists);
        CallRecordNewDao.dropTable(db, ifExists);
        ShowAlarmNotificationInfoDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade!
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        org.greenrobot.greendao.database.Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        // DaoSession looks up each config in daoConfigMap by DAO class, so every DAO the session
        // builds must be registered here first.
        registerDaoClass(CallRecordDao.class);
        registerDaoClass(CallRecordNewDao.class);
        registerDaoClass(ShowAlarmNotificationInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // The Session scope means entities loaded by key within one session are reused as the same
        // objects inside that session.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * A helper class to manage database creation and upgrade.
     */
    public static abstract class OpenHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(org.greenrobot.greendao.database.Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // ifNotExists is false because onCreate runs only for a new database file, where no
            // table exists yet.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade!
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every row in all three tables is lost on any version change. onCreate then rebuilds
            // the tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
