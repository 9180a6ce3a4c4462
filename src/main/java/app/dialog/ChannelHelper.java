/*
 * Dialog that counts the seconds since start, showing them as mm:ss. A self-rescheduling Runnable
 * on the main thread adds one second each time it runs. The running flag and removeCallbacks stop
 * it. By default the close button calls stop, but a close listener replaces that entirely. cancel
 * also goes through stop, so the clock never keeps running after the dialog goes away.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.FunSDK;

import java.util.Locale;

/**
 * Dialog shown while the device's intelligent alert (siren / light) runs: the time it has run and
 * a close button (the close listener decides what closing does). start shows it and starts the
 * clock; stop and cancel end it.
 */
public class ChannelHelper extends Dialog {

    private final TextView timeText;
    private final Button closeButton;
    /**
     * Bound to the main looper, so tick always updates the text view on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private int seconds;
    private View.OnClickListener closeListener;

    /**
     * Each run queues the next one a second later, for as long as running stays true.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Ends the chain if running was cleared before this run.
            if (!running) {
                return;
            }
            seconds++;
            showTime();
            handler.postDelayed(this, 1000);
        }
    };

    public ChannelHelper(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText(FunSDK.TS("TR_Intelligent_Alert_Running"));
        title.setTextColor(Color.BLACK);
        timeText = new TextView(context);
        timeText.setGravity(Gravity.CENTER);
        closeButton = new Button(context);
        closeButton.setText(FunSDK.TS("close"));
        // With a close listener set, the dialog no longer stops itself; the listener must call
        // stop or cancel.
        closeButton.setOnClickListener(v -> {
            if (closeListener != null) {
                closeListener.onClick(v);
            } else {
                stop();
            }
        });
        content.addView(title);
        content.addView(timeText);
        content.addView(closeButton);
        setContentView(content);
        showTime();
    }

    private void showTime() {
        // For example, 125 seconds shows "02:05". Minutes are not capped, so 6000 seconds shows
        // "100:00". Locale.US keeps the digits ASCII.
        timeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }

    public boolean isRunning() {
        return running;
    }

    /** Shows the dialog and counts the time from 0. */
    public void start() {
        // Removing a queued tick first means a repeated start cannot run two chains and count two
        // seconds per second.
        handler.removeCallbacks(tick);
        seconds = 0;
        running = true;
        showTime();
        show();
        // The first increment comes one second after the dialog opens, so 00:00 shows for that
        // second.
        handler.postDelayed(tick, 1000);
    }

    /** Ends the alert display: the clock stops and the dialog closes. */
    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void cancel() {
        // Back-key and outside-touch cancels also stop the clock before the default cancel runs.
        stop();
        super.cancel();
    }
}
