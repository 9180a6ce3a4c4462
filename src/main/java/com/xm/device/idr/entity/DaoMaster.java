package com.xm.device.idr.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import m.b.b.b;
import m.b.b.i.g_2;
import m.b.b.j.d_2;

/**
 * Master of DAO (schema version 5): knows all DAOs.
 */
public class DaoMaster extends b {
    /**
     * Raising this makes DevOpenHelper drop and recreate every table, losing all stored rows.
     */
    public static final int SCHEMA_VERSION = 5;

    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(m.b.b.i.a db, boolean ifNotExists) {
        // A new DAO must be added here, in dropAllTables, in the constructor below and in
        // DaoSession, or its table or DAO will be missing.
        CallRecordDao.createTable(db, ifNotExists);
        CallRecordNewDao.createTable(db, ifNotExists);
        ShowAlarmNotificationInfoDao.createTable(db, ifNotExists);
    }

    /**
     * Drops underlying database table using DAOs.
     */
    public static void dropAllTables(m.b.b.i.a db, boolean ifExists) {
        CallRecordDao.dropTable(db, ifExists);
        CallRecordNewDao.dropTable(db, ifExists);
        ShowAlarmNotificationInfoDao.dropTable(db, ifExists);
    }

    /**
     * WARNING: Drops all table on Upgrade!
     * Convenience method using a {@link DevOpenHelper}.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Goes through DevOpenHelper, so opening an older database version drops all its data.
        m.b.b.i.a db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new g_2(db));
    }

    public DaoMaster(m.b.b.i.a db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CallRecordDao.class);
        registerDaoClass(CallRecordNewDao.class);
        registerDaoClass(ShowAlarmNotificationInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        return new DaoSession(db, d_2.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(d_2 type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * A helper class to manage database creation and upgrade.
     */
    public static abstract class OpenHelper extends m.b.b.i.b {

        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(m.b.b.i.a db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false: on a fresh database the tables are not expected to exist yet.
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
        public void onUpgrade(m.b.b.i.a db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true so tables absent in the old version do not make the drop fail.
            // oldVersion and newVersion are only logged.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
