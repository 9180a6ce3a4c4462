/*
 * Shows two NumberPickers (0 to 23 and 0 to 59) in a plain Dialog at the bottom of its window.
 * setTime or setCurrentTime store the start time, which is read only in onCreateDialog. OK stores
 * the wheel values, formats them as two digits and calls every listener that is set,
 * timePickListener first, then dismisses.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

import java.util.Locale;

/**
 * An hour and minute picker shown from the bottom. The picked time goes back as two-digit texts,
 * to a DateNumberPickDialog.OnDatePickListener (date fields empty, type 0) or to an OnPickListener
 * with this dialog's pick id.
 */
public class TimePickBottomDialog extends DialogFragment {
    private int hour;
    private int minute;
    /**
     * Passed back only to the OnPickListener; the OnDatePickListener always gets type 0.
     */
    private int pickId;
    private DateNumberPickDialog.OnDatePickListener timePickListener;
    private DateNumberPickDialog.OnPickListener pickListener;

    public void setOnTimePickListener(DateNumberPickDialog.OnDatePickListener listener) {
        timePickListener = listener;
    }

    public void setOnPickListener(DateNumberPickDialog.OnPickListener listener) {
        pickListener = listener;
    }

    public void setPickId(int pickId) {
        this.pickId = pickId;
    }

    public void setCurrentTime(int hour, int minute) {
        setTime(hour, minute);
    }

    public void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(requireContext());
        wheels.setGravity(Gravity.CENTER);
        NumberPicker hourPicker = picker(23, hour);
        NumberPicker minutePicker = picker(59, minute);
        wheels.addView(hourPicker);
        wheels.addView(minutePicker);
        root.addView(wheels);
        Button ok = new Button(requireContext());
        ok.setText(FunSDK.TS("OK"));
        // Storing the picked values makes a second showing start at this pick.
        ok.setOnClickListener(v -> {
            hour = hourPicker.getValue();
            minute = minutePicker.getValue();
            // Example: 7 and 5 become "07" and "05"; Locale.US keeps the digits ASCII.
            String h = String.format(Locale.US, "%02d", hour);
            String m = String.format(Locale.US, "%02d", minute);
            if (timePickListener != null) {
                // The date fields are empty strings, since this dialog picks no date.
                timePickListener.onDatePicked("", "", "", h, m, 0);
            }
            if (pickListener != null) {
                pickListener.onPicked("", "", "", h, m, pickId);
            }
            dismiss();
        });
        root.addView(ok);
        dialog.setContentView(root);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }

    private NumberPicker picker(int max, int value) {
        NumberPicker picker = new NumberPicker(requireContext());
        picker.setMinValue(0);
        picker.setMaxValue(max);
        // Start values outside 0..max are clamped: hour 25 shows as 23, minute -1 as 0.
        picker.setValue(Math.max(0, Math.min(max, value)));
        return picker;
    }
}
