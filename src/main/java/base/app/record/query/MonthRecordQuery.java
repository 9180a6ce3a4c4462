/*
 * query builds an OPSCalendarMonth for the target month, registers with FunSDK when needed and
 * sends the device command or the cloud search, tagged with a sequence number. OnFunSDKResult
 * fills that same month object from the matching reply, unregisters and calls the listener.
 * Because month and querySeq are shared, a newer query replaces the month an older reply would
 * fill.
 */
package base.app.record.query;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;

import java.util.Calendar;

import app.codec.ByteCodec;

/**
 * Asks which days of a month hold recordings of a device's channel: on the device's storage card
 * (the OPSCalendar command) or in its cloud storage (the cloud month search). The answer goes once
 * to the listener, with the month asked and its days ("yyyyMMdd" keys of the record map).
 */
public class MonthRecordQuery implements IFunSDKResult {

    /** Where the recordings are looked for. */
    public static final int SOURCE_DEVICE = 0;
    public static final int SOURCE_CLOUD = 1;

    public interface MonthRecordListener {
        /** success false: the query failed (month then holds no days). */
        void onResult(boolean success, OPSCalendarMonth month);
    }

    private final String devId;
    private final int channel;
    private MonthRecordListener listener;
    private OPSCalendarMonth month;
    /**
     * The FunSDK registration id, where 0 means not registered. Each accepted result unregisters,
     * so the next query registers again.
     */
    private int userId;
    /**
     * Goes up by one for each query; only the reply carrying the latest value is answered.
     */
    private int querySeq;

    public MonthRecordQuery(String devId, int channel) {
        this.devId = devId;
        this.channel = channel;
    }

    public void setListener(MonthRecordListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for the month of calendar moved by monthOffset months, from the device's card
     * (SOURCE_DEVICE) or its cloud storage (SOURCE_CLOUD).
     */
    public void query(Calendar calendar, int source, int monthOffset) {
        // Cloned so the caller's calendar is not moved; null means now. For example, January with
        // offset -3 gives October of the previous year.
        Calendar c = (Calendar) (calendar == null ? Calendar.getInstance() : calendar.clone());
        c.add(Calendar.MONTH, monthOffset);
        month = new OPSCalendarMonth();
        month.setEvent("*");
        month.setFileType("h264");
        month.setRev("");
        month.setYear(c.get(Calendar.YEAR));
        // Calendar months count from 0, so adding 1 gives 1 to 12.
        month.setMonth(c.get(Calendar.MONTH) + 1);
        if (userId == 0) {
            userId = FunSDK.RegUser(this);
        }
        querySeq++;
        if (source == SOURCE_CLOUD) {
            // The cloud search starts at midnight on the month's first day.
            int start = FunSDK.ToTimeType(new int[]{c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1, 0, 0, 0});
            CloudDirectory.SearchMediaByMoth(userId, devId, channel, "Main", start, querySeq);
        } else {
            FunSDK.DevCmdGeneral(userId, devId, 1446, "OPSCalendar", channel, 10 * 1000,
                    month.getSendMsg().getBytes(), -1, querySeq);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.DEV_CMD && msg.what != EUIMSG.CLOUD_MONTH) {
            return 0;
        }
        // A reply to an earlier query is dropped. A reply without content passes this check and
        // ends as a failure.
        if (msgContent != null && msgContent.seq != querySeq) {
            return 0;
        }
        boolean success = false;
        // A negative arg1 is an SDK error; success then stays false and the month has no days.
        if (msg.arg1 >= 0 && month != null && msgContent != null) {
            if (msg.what == EUIMSG.DEV_CMD) {
                success = msgContent.pData != null
                        && month.parseJson(ByteCodec.decodeCString(msgContent.pData, "UTF-8"));
            } else {
                month.setRecordMap(new CloudMediaDatesBean().parseJson(msgContent.str));
                success = true;
            }
        }
        // Runs after every accepted reply, whether it succeeded or failed.
        FunSDK.UnRegUser(userId);
        userId = 0;
        if (listener != null) {
            listener.onResult(success, month);
        }
        return 0;
    }
}
