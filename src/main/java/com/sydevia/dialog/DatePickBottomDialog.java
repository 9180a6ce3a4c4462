/*
 * Wraps a platform DatePicker and an OK button in a plain Dialog placed at the bottom of its
 * window. setDate stores the start date, which onCreateDialog converts to the picker's 0-based
 * month; OK reads the picker back into the fields, calls the OnPickListener with empty hour and
 * minute and pickId, then dismisses.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

import java.util.Locale;

/**
 * A year, month and day picker shown from the bottom. The picked date goes back to the
 * OnPickListener as texts (month and day two digits, month 1..12) with this dialog's pick id.
 */
public class DatePickBottomDialog extends DialogFragment {
    /**
     * All 0 until setDate runs; the month is kept as 1..12 outside the picker.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Passed back as pickDialogId so one listener can tell several date fields apart.
     */
    private int pickId;
    private DateNumberPickDialog.OnPickListener pickListener;

    public void setOnPickListener(DateNumberPickDialog.OnPickListener listener) {
        pickListener = listener;
    }

    public void setPickId(int pickId) {
        this.pickId = pickId;
    }

    /** The date shown first; month is 1..12. */
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        DatePicker picker = new DatePicker(requireContext());
        // DatePicker months run 0..11, hence month - 1; the max calls turn an unset month (0) into
        // January and an unset day (0) into 1.
        picker.updateDate(year, Math.max(0, month - 1), Math.max(1, day));
        root.addView(picker);
        Button ok = new Button(requireContext());
        ok.setText(FunSDK.TS("OK"));
        ok.setOnClickListener(v -> {
            year = picker.getYear();
            // The +1 brings the month back to 1..12; storing the fields makes a second showing
            // start at this pick.
            month = picker.getMonth() + 1;
            day = picker.getDayOfMonth();
            if (pickListener != null) {
                // Hour and minute go out as empty strings, since this dialog picks no time.
                // Example: 9 March 2024 is sent as "2024", "03", "09".
                pickListener.onPicked(String.valueOf(year), String.format(Locale.US, "%02d", month),
                        String.format(Locale.US, "%02d", day), "", "", pickId);
            }
            dismiss();
        });
        root.addView(ok);
        dialog.setContentView(root);
        // The gravity is set only when the dialog has a window.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        return dialog;
    }
}
