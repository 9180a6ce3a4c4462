/*
 * Maps CallRecordNew objects to the CALL_RECORD_NEW table through greenDAO's AbstractDao, using
 * the text alarm ID as the key. createTable and dropTable hold the schema SQL that DaoMaster runs.
 * bindValues copies an entity into a prepared statement, and readKey and the two readEntity
 * methods rebuild an entity from a cursor row. Statement indexes 1 to 5, cursor offsets 0 to 4 and
 * the Properties ordinals all follow one column order, so adding or moving a column means changing
 * all of them together.
 */
package com.xm.device.idr.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "CALL_RECORD_NEW".
 */
public class CallRecordNewDao extends AbstractDao<CallRecordNew, String> {

    public static final String TABLENAME = "CALL_RECORD_NEW";

    public CallRecordNewDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public CallRecordNewDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_RECORD_NEW\" (" +
                "\"DEV_SN\" TEXT," + // 0: devSN
                "\"ALARM_ID\" TEXT PRIMARY KEY NOT NULL ," + // 1: alarmID
                "\"IS_ANSWERED\" INTEGER NOT NULL ," + // 2: isAnswered
                "\"TIME\" TEXT," + // 3: time
                "\"USER_NAME\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_RECORD_NEW\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, CallRecordNew entity) {
        // Clearing first keeps the previous entity's values off the reused statement, so a null
        // field below is stored as SQL NULL.
        stmt.clearBindings();

        String devSN = entity.getDevSN();
        if (devSN != null) {
            stmt.bindString(1, devSN);
        }

        String alarmID = entity.getAlarmID();
        if (alarmID != null) {
            stmt.bindString(2, alarmID);
        }
        // Always bound because the column is NOT NULL: true becomes 1 and false becomes 0.
        stmt.bindLong(3, entity.getIsAnswered() ? 1L : 0L);

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
    }

    /**
     * Mirrors the DatabaseStatement version for the platform statement type. Both must bind the
     * same indexes.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CallRecordNew entity) {
        stmt.clearBindings();

        String devSN = entity.getDevSN();
        if (devSN != null) {
            stmt.bindString(1, devSN);
        }

        String alarmID = entity.getAlarmID();
        if (alarmID != null) {
            stmt.bindString(2, alarmID);
        }
        stmt.bindLong(3, entity.getIsAnswered() ? 1L : 0L);

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }

        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(5, userName);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key column is second, so it is read at offset + 1, counted from this entity's first
        // column in the cursor.
        return cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
    }

    @Override
    public CallRecordNew readEntity(Cursor cursor, int offset) {
        // Any nonzero value in the answered column reads as true. A NULL text column gives a null
        // field, not an empty string.
        CallRecordNew entity = new CallRecordNew( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // devSN
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // alarmID
                cursor.getShort(offset + 2) != 0, // isAnswered
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // userName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallRecordNew entity, int offset) {
        entity.setDevSN(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAlarmID(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Writes into an existing entity instead of creating a new one, so the caller's instance
        // is refreshed in place.
        entity.setIsAnswered(cursor.getShort(offset + 2) != 0);
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public final String updateKeyAfterInsert(CallRecordNew entity, long rowId) {
        // The row ID is ignored because the key is the caller-supplied text, which the insert does
        // not change.
        return entity.getAlarmID();
    }

    @Override
    public String getKey(CallRecordNew entity) {
        if (entity != null) {
            return entity.getAlarmID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallRecordNew entity) {
        // True whenever an alarm ID is set, even before the row exists, because the key comes from
        // the caller.
        return entity.getAlarmID() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity CallRecordNew.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property DevSN = new Property(0, String.class, "devSN", false, "DEV_SN");
        /**
         * Marked as the primary key and bound to ALARM_ID, unlike CallRecordDao, whose key column
         * is "_id".
         */
        public final static Property AlarmID = new Property(1, String.class, "alarmID", true, "ALARM_ID");
        public final static Property IsAnswered = new Property(2, boolean.class, "isAnswered", false, "IS_ANSWERED");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
    }

}
