/*
 * Keeps one greenDAO session to the call-record database and answers per-device queries through
 * it. The session is opened lazily and reused as long as calls pass contexts of the same
 * application; the query filters on serial and start time and sorts by time.
 */
package app.device.idr.db.helper;

import android.content.Context;

import com.xm.device.idr.entity.CallRecordNew;
import com.xm.device.idr.entity.CallRecordNewDao;
import com.xm.device.idr.entity.DaoMaster;
import com.xm.device.idr.entity.DaoSession;

import java.util.List;

/**
 * Reads the doorbell call records kept in the app's call-record database (greenDAO,
 * CallRecordNew): the calls of a device from a time on.
 */
public final class CallRecordDao {

    public static final String DB_NAME = "idr_call_record.db";

    private static DaoSession session;
    private static Context sessionContext;

    private CallRecordDao() {
    }

    /**
     * Synchronized so that concurrent first queries open only one session; context must not be
     * null.
     */
    private static synchronized DaoSession session(Context context) {
        // one session per application: a new application (a new process) opens the database anew
        if (session == null || sessionContext != context.getApplicationContext()) {
            sessionContext = context.getApplicationContext();
            session = DaoMaster.newDevSession(sessionContext, DB_NAME);
        }
        return session;
    }

    /** The calls of devId at or after startTime ("yyyy-MM-dd HH:mm:ss"), oldest first. */
    public static List<CallRecordNew> queryRecords(Context context, String devId, String startTime) {
        // Time is compared as text, which matches time order only because the fixed-width,
        // zero-padded format sorts the same way, so startTime must use exactly that format.
        return session(context).getCallRecordNewDao().queryBuilder()
                .where(CallRecordNewDao.Properties.DevSN.eq(devId), CallRecordNewDao.Properties.Time.ge(startTime))
                .orderAsc(CallRecordNewDao.Properties.Time)
                .list();
    }
}
