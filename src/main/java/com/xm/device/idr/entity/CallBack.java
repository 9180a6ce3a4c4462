/*
 * Each hook only records which outcome came last, so getOutcome gives the latest of the four.
 */
package com.xm.device.idr.entity;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Outcome of waking a low-power device (doorbell): started, succeeded (the result, e.g. 1 =
 * awake), failed with a code, or an SDK error. The base keeps the outcome (getOutcome); callers
 * override what they handle.
 */
public abstract class CallBack<T> {

    public static final int STARTED = 0;
    public static final int SUCCEEDED = 1;
    public static final int FAILED = 2;
    public static final int ERROR = 3;

    /**
     * -1 matches none of the four constants and means no hook has run; an override that skips the
     * super call leaves this unchanged.
     */
    private int outcome = -1;

    public void onStartWakeUp() {
        outcome = STARTED;
    }

    public void onSuccess(T result) {
        outcome = SUCCEEDED;
    }

    public void onFail(int errCode) {
        outcome = FAILED;
    }

    public void onError(Message msg, MsgContent content) {
        outcome = ERROR;
    }

    public int getOutcome() {
        return outcome;
    }
}
