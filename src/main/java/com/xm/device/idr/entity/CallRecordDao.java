/*
 * Maps CallRecord objects to the CALL_RECORD table through greenDAO's AbstractDao, with the alarm
 * ID as a Long key stored in the SQLite "_id" integer primary key. createTable and dropTable run
 * the schema SQL and are called by DaoMaster. bindValues writes an entity into a prepared
 * statement for insert or update, and readKey and the two readEntity methods read a cursor row
 * back. Column positions are fixed in this order: devSN, key, answered flag, time, user name. The
 * statement indexes, the cursor offsets and the Properties ordinals all depend on that order.
 */
package com.xm.device.idr.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.DatabaseStatement;

/**
 * DAO for table "CALL_RECORD".
 */
public class CallRecordDao extends AbstractDao<CallRecord, Long> {

    public static final String TABLENAME = "CALL_RECORD";

    public CallRecordDao(org.greenrobot.greendao.internal.DaoConfig config) {
        super(config);
    }

    public CallRecordDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(org.greenrobot.greendao.database.Database db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of making the statement
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CALL_RECORD\" (" +
                "\"DEV_SN\" TEXT," + // 0: devSN
                "\"_id\" INTEGER PRIMARY KEY ," + // 1: alarmID
                "\"IS_ANSWERED\" INTEGER NOT NULL ," + // 2: isAnswered
                "\"TIME\" TEXT," + // 3: time
                "\"USER_NAME\" TEXT);");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(org.greenrobot.greendao.database.Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CALL_RECORD\"";
        db.execSQL(sql);
    }

    @Override
    public final void bindValues(DatabaseStatement stmt, CallRecord entity) {
        // Statements are reused across entities. Clearing first makes each null field below go in
        // as SQL NULL rather than keeping the previous entity's value.
        stmt.clearBindings();

        String devSN = entity.getDevSN();
        if (devSN != null) {
            stmt.bindString(1, devSN);
        }

        Long alarmID = entity.getAlarmID();
        // A null key is left unbound, so SQLite picks the rowid for the INTEGER PRIMARY KEY
        // column. updateKeyAfterInsert then copies that value back to the entity.
        if (alarmID != null) {
            stmt.bindLong(2, alarmID);
        }
        // The column is NOT NULL, so the flag is always bound: 1 for true and 0 for false.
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
     * Does the same binding as the method above, for the platform SQLiteStatement type. Any change
     * to one must be made to both.
     */
    @Override
    public final void bindValues(SQLiteStatement stmt, CallRecord entity) {
        stmt.clearBindings();

        String devSN = entity.getDevSN();
        if (devSN != null) {
            stmt.bindString(1, devSN);
        }

        Long alarmID = entity.getAlarmID();
        if (alarmID != null) {
            stmt.bindLong(2, alarmID);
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
    public Long readKey(Cursor cursor, int offset) {
        // The key is the second column, so it sits at offset + 1, counted from where this entity's
        // columns start in the cursor.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    @Override
    public CallRecord readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor, for example 0 for a
        // plain query. At offset + 2, any nonzero short reads as true.
        CallRecord entity = new CallRecord( //
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // devSN
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // alarmID
                cursor.getShort(offset + 2) != 0, // isAnswered
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // userName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CallRecord entity, int offset) {
        entity.setDevSN(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setAlarmID(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIsAnswered(cursor.getShort(offset + 2) != 0);
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUserName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    @Override
    public final Long updateKeyAfterInsert(CallRecord entity, long rowId) {
        // rowId is the value SQLite assigned to "_id", so the entity gets its key without another
        // query.
        entity.setAlarmID(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CallRecord entity) {
        if (entity != null) {
            return entity.getAlarmID();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CallRecord entity) {
        // A null alarm ID means the entity has not been stored yet, or was built without a key.
        return entity.getAlarmID() != null;
    }

    @Override
    public final boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Properties of entity CallRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first constructor argument is the column ordinal and must match the column order in
         * createTable. Only AlarmID is marked as the primary key.
         */
        public final static Property DevSN = new Property(0, String.class, "devSN", false, "DEV_SN");
        public final static Property AlarmID = new Property(1, Long.class, "alarmID", true, "_id");
        public final static Property IsAnswered = new Property(2, boolean.class, "isAnswered", false, "IS_ANSWERED");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        public final static Property UserName = new Property(4, String.class, "userName", false, "USER_NAME");
    }

}
