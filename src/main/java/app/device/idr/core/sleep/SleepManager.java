/*
 * Sends one DevSleep at a time. sending holds the device in flight, and only its DEV_SLEEP result,
 * whatever its code, frees the slot and sends the next queued device. All methods are synchronized
 * because requests come from callers while results come through OnFunSDKResult. Example: start A,
 * start B, then start A again sends A, queues B and ignores the third call; A's result sends B,
 * and B's result posts QUEUE_EMPTY.
 */
package app.device.idr.core.sleep;

import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayDeque;
import java.util.Deque;

import app.device.idr.core.log.LogUtil;

/**
 * Queue of doorbells to send to sleep, one sleep command at a time. start(sn) queues a device,
 * stop(sn) takes it off the queue while its command has not gone out. Each time the queue runs
 * empty, "IDRSleepService_QUEUE_EMPTY" is posted on the EventBus.
 */
public class SleepManager implements IFunSDKResult {
    public static final String QUEUE_EMPTY = "IDRSleepService_QUEUE_EMPTY";

    private final Deque<String> queue = new ArrayDeque<>();
    private String sending;
    private int userId;

    public SleepManager() {
        userId = FunSDK.GetId(userId, this);
    }

    public synchronized void start(String sn) {
        // A device already in flight or already queued is not added twice.
        if (sn == null || sn.equals(sending) || queue.contains(sn)) {
            return;
        }
        queue.addLast(sn);
        sendNext();
    }

    public synchronized void stop(String sn) {
        queue.remove(sn);
        // Posts whenever nothing is in flight and the queue is empty, even if sn was never queued.
        if (sending == null && queue.isEmpty()) {
            EventBus.getDefault().post(QUEUE_EMPTY);
        }
    }

    public synchronized void release() {
        queue.clear();
        // With sending cleared, a late result for the old device matches nothing.
        sending = null;
        FunSDK.UnRegUser(userId);
    }

    private void sendNext() {
        if (sending != null) {
            return;
        }
        sending = queue.pollFirst();
        if (sending == null) {
            EventBus.getDefault().post(QUEUE_EMPTY);
            return;
        }
        LogUtil.e("sleep " + sending);
        FunSDK.DevSleep(userId, sending, 0);
    }

    @Override
    public synchronized int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what == EUIMSG.DEV_SLEEP && msgContent != null && msgContent.str != null
                && msgContent.str.equals(sending)) {
            LogUtil.e("sleep " + sending + " result " + msg.arg1);
            sending = null;
            sendNext();
        }
        return 0;
    }
}
