/*
 * start cancels any pending tick, sets the count and posts tick one second later. tick decrements
 * the count and then either posts itself again or ends through finishCountdown, which reset also
 * uses. All posting goes through the main-looper handler. Detaching only cancels the tick and does
 * not report the end.
 */
package com.sydevia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.core.ui.account.BindingViewCallback;

/**
 * The "get code" button with its resend countdown: start(seconds) reports the start, then each
 * second the seconds left, and the end at 0; reset() stops a running countdown and reports its end.
 */
public class CountDownView extends AppCompatTextView {

    public final Handler handler = new Handler(Looper.getMainLooper());
    public BindingViewCallback listener;
    public int secondsLeft;
    public boolean running;

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // The decrement comes first: start(60) reports 60 at once, then 59 down to 1, and the
            // next tick reaches 0 and finishes instead of reporting 0.
            secondsLeft--;
            if (secondsLeft <= 0) {
                finishCountdown();
                return;
            }
            if (listener != null) {
                listener.onCountdownTick(secondsLeft);
            }
            handler.postDelayed(this, 1000L);
        }
    };

    public CountDownView(Context context) {
        super(context);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setXMCountDownListener(BindingViewCallback listener) {
        this.listener = listener;
    }

    public void start(int seconds) {
        // Removing a pending tick first lets start restart a running countdown without leaving two
        // ticks.
        handler.removeCallbacks(tick);
        secondsLeft = seconds;
        running = true;
        if (listener != null) {
            // onTabsDisabled is called at the start, before the first count is reported.
            listener.onTabsDisabled();
            listener.onCountdownTick(secondsLeft);
        }
        handler.postDelayed(tick, 1000L);
    }

    public void reset() {
        // Does nothing when idle, so the end is not reported twice.
        if (running) {
            finishCountdown();
        }
    }

    public boolean isRunning() {
        return running;
    }

    private void finishCountdown() {
        handler.removeCallbacks(tick);
        running = false;
        secondsLeft = 0;
        if (listener != null) {
            listener.onCountdownFinish();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
