/*
 * Shows the device's time as it runs. setDevSysTime stores a device time together with the
 * elapsed-realtime moment it was given, and refresh adds the time elapsed since then. startTiming
 * posts a runnable that refreshes every second until the view is detached.
 */
package com.ui.controls;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Shows a device's clock: set from the device's time, then kept running second by second. */
public class TimeTextView extends AppCompatTextView {
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    private long devTime;
    private long setAt;
    private boolean timing;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            refresh();
            if (timing) {
                postDelayed(this, 1000);
            }
        }
    };

    public TimeTextView(Context context) {
        this(context, null);
    }

    public TimeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The device's time (ms since 1970) at this moment. */
    public void setDevSysTime(long timeMs) {
        devTime = timeMs;
        // elapsedRealtime keeps counting in sleep and does not change when the phone's clock is
        // set, so the shown time advances on its own.
        setAt = SystemClock.elapsedRealtime();
    }

    /** Shows the device's time now. */
    public void refresh() {
        // Zero means no device time has been set yet, so the text is left as it is.
        if (setAt == 0) {
            return;
        }
        setText(format.format(new Date(devTime + SystemClock.elapsedRealtime() - setAt)));
    }

    /** Keeps the shown time running until the view goes. */
    public void startTiming() {
        timing = true;
        // Removing the runnable first stops repeated startTiming calls from running several tick
        // chains at once.
        removeCallbacks(tick);
        post(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing the flag stops a tick that is already running from posting itself again.
        timing = false;
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
