/*
 * Maps ShowAlarmNotificationInfo to one SQLite row through greenDAO, with the alarm id text as the
 * key instead of the row id. The column order is fixed in three places that must agree: the CREATE
 * TABLE statement, the Properties ordinals, and the bind indexes and cursor offsets. Bind indexes
 * start at 1 and cursor offsets at 0.
 */
package com.xm.device.idr.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "SHOW_ALARM_NOTIFICATION_INFO" (columns: ALARM_ID key, DEV_SN, TIME).
 */
public class ShowAlarmNotificationInfoDao extends AbstractDao<ShowAlarmNotificationInfo, String> {

    public static final String TABLENAME = "SHOW_ALARM_NOTIFICATION_INFO";

    public ShowAlarmNotificationInfoDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public ShowAlarmNotificationInfoDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists does nothing instead of
        // raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The primary key refuses a second row with the same ALARM_ID and any row without an alarm
        // id.
        db.execSQL("CREATE TABLE " + constraint + "\"SHOW_ALARM_NOTIFICATION_INFO\" (" +
                "\"ALARM_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: alarmID
                "\"DEV_SN\" TEXT," + // 1: devSN
                "\"TIME\" TEXT);"); // 2: time
    }

    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SHOW_ALARM_NOTIFICATION_INFO\"");
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, ShowAlarmNotificationInfo entity) {
        // Cleared first so that a null field is written as NULL instead of the previous entity's
        // value. Index 1 is ALARM_ID, 2 is DEV_SN and 3 is TIME.
        stmt.clearBindings();
        if (entity.getAlarmID() != null) {
            stmt.bindString(1, entity.getAlarmID());
        }
        if (entity.getDevSN() != null) {
            stmt.bindString(2, entity.getDevSN());
        }
        if (entity.getTime() != null) {
            stmt.bindString(3, entity.getTime());
        }
    }

    @Override
    public final void bindValues(SQLiteStatement stmt, ShowAlarmNotificationInfo entity) {
        // Binds exactly as the DatabaseStatement overload does, but for a raw SQLiteStatement; the
        // two must change together.
        stmt.clearBindings();
        if (entity.getAlarmID() != null) {
            stmt.bindString(1, entity.getAlarmID());
        }
        if (entity.getDevSN() != null) {
            stmt.bindString(2, entity.getDevSN());
        }
        if (entity.getTime() != null) {
            stmt.bindString(3, entity.getTime());
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the column at offset, the first of the entity's columns.
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    public ShowAlarmNotificationInfo readEntity(Cursor cursor, int offset) {
        // Reads the three columns from offset onward in table order, turning SQL NULL into a Java
        // null.
        return new ShowAlarmNotificationInfo(
                cursor.isNull(offset) ? null : cursor.getString(offset),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public void readEntity(Cursor cursor, ShowAlarmNotificationInfo entity, int offset) {
        entity.setAlarmID(cursor.isNull(offset) ? null : cursor.getString(offset));
        entity.setDevSN(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTime(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    public final String updateKeyAfterInsert(ShowAlarmNotificationInfo entity, long rowId) {
        // The key is the alarm id text, so the rowid returned by the insert is ignored.
        return entity.getAlarmID();
    }

    @Override
    public String getKey(ShowAlarmNotificationInfo entity) {
        return entity == null ? null : entity.getAlarmID();
    }

    @Override
    public boolean hasKey(ShowAlarmNotificationInfo entity) {
        // Unlike getKey, this expects a non-null entity.
        return entity.getAlarmID() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        /**
         * Ordinals 0 to 2 follow the column order, and AlarmID is the only property marked as the
         * primary key.
         */
        public final static Property AlarmID = new Property(0, String.class, "alarmID", true, "ALARM_ID");
        public final static Property DevSN = new Property(1, String.class, "devSN", false, "DEV_SN");
        public final static Property Time = new Property(2, String.class, "time", false, "TIME");
    }
}
