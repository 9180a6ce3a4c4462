/*
 * Builds five number wheels in code (year 1970 to 2100, month, day, hour, minute) and reports the
 * choice as text. setTime stores start values in values and, once the wheels exist, pushes them
 * through applyValues. applyValues clamps each value into its wheel's range, then updateDayRange
 * trims the day wheel to the length of the month shown. Changes on the year and month wheels call
 * updateDayRange again, so the day range always follows the shown month. The OK button copies the
 * wheels back into values, calls the OnTimeSelectListener with timeType, then dismisses; the other
 * two interfaces declared here are used by the bottom pickers.
 */
package com.sydevia.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date and time picker (year, month, day, hour, minute wheels) shown as a dialog fragment. The
 * picked values go back as two-digit texts ("2024", "03", "09", "07", "05") with the time type
 * the caller set, so one dialog can serve several fields.
 */
public class DateNumberPickDialog extends DialogFragment {

    /** The picked date and time; tag is the time type set with setTimeType. */
    public interface OnTimeSelectListener {
        void onTimeSelected(String year, String month, String day, String hour, String minute, int tag);
    }

    /** The picked date and time under the name of the screens that pick by type. */
    public interface OnDatePickListener {
        void onDatePicked(String year, String month, String day, String hour, String minute, int type);

        /** Several entries of a list were chosen (their ids). */
        void onItemsSelected(int[] ids);
    }

    /** The picked date and time under the name of the screens that pick by dialog id. */
    public interface OnPickListener {
        void onPicked(String year, String month, String day, String hour, String minute, int pickDialogId);
    }

    /**
     * Passed back unchanged as the tag of onTimeSelected; 0 until setTimeType runs.
     */
    private int timeType;
    /**
     * Year, month (1..12), day, hour and minute in that order, the same index as each wheel in
     * pickers and each row of ranges.
     */
    private final int[] values = new int[5];
    /**
     * False until setTime runs; onCreateDialog then seeds values from the current time.
     */
    private boolean timeSet;
    private OnTimeSelectListener timeSelectListener;
    /**
     * Null before onCreateDialog and after onDestroyView; setTime checks it, so values set while
     * no wheels exist are kept and applied when the dialog is built.
     */
    private NumberPicker[] pickers;

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public int getTimeType() {
        return timeType;
    }

    /** The values the wheels start at; month is 1..12. */
    public void setTime(int year, int month, int day, int hour, int minute) {
        values[0] = year;
        values[1] = month;
        values[2] = day;
        values[3] = hour;
        values[4] = minute;
        timeSet = true;
        if (pickers != null) {
            applyValues();
        }
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.timeSelectListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar months count from 0, so the +1 keeps values[1] in 1..12. Calling setTime here
        // also sets timeSet, so a dialog shown again starts at the last pick instead of now.
        if (!timeSet) {
            Calendar c = Calendar.getInstance();
            setTime(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        }
        Dialog dialog = new Dialog(requireContext());
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(requireContext());
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setGravity(Gravity.CENTER);
        // The 31 of the day wheel is only a ceiling; updateDayRange lowers it to the real length
        // of the month.
        int[][] ranges = {{1970, 2100}, {1, 12}, {1, 31}, {0, 23}, {0, 59}};
        pickers = new NumberPicker[5];
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = new NumberPicker(requireContext());
            picker.setMinValue(ranges[i][0]);
            picker.setMaxValue(ranges[i][1]);
            // Only year and month change how many days the month has (February in a leap year), so
            // only their wheels re-run updateDayRange.
            if (i == 0 || i == 1) {
                picker.setOnValueChangedListener((p, oldVal, newVal) -> updateDayRange());
            }
            pickers[i] = picker;
            wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // Runs after every wheel exists, since applyValues and updateDayRange read pickers[0] to
        // pickers[2].
        applyValues();
        root.addView(wheels);
        Button ok = new Button(requireContext());
        ok.setText(FunSDK.TS("ok"));
        ok.setOnClickListener(v -> {
            // Reads the wheels rather than trusting values, which hold only what setTime gave; the
            // copy also makes a later showing start at this pick.
            for (int i = 0; i < pickers.length; i++) {
                values[i] = pickers[i].getValue();
            }
            if (timeSelectListener != null) {
                timeSelectListener.onTimeSelected(String.valueOf(values[0]), twoDigits(values[1]), twoDigits(values[2]),
                        twoDigits(values[3]), twoDigits(values[4]), timeType);
            }
            // Dismiss comes after the callback, so the listener runs while the fragment is still
            // shown.
            dismiss();
        });
        root.addView(ok);
        dialog.setContentView(root);
        return dialog;
    }

    private void applyValues() {
        for (int i = 0; i < pickers.length; i++) {
            NumberPicker picker = pickers[i];
            // Clamps into the wheel's range first: a year of 1960 shows as 1970, a minute of 75 as
            // 59, and a day of 31 stays 31 here until updateDayRange cuts it.
            picker.setValue(Math.max(picker.getMinValue(), Math.min(picker.getMaxValue(), values[i])));
        }
        // Example: setTime(2023, 2, 31, 0, 0) puts 31 on the day wheel, then this sets its maximum
        // to 28 and NumberPicker lowers the shown day to 28.
        updateDayRange();
    }

    /** The day wheel ends on the last day of the month picked. */
    private void updateDayRange() {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so the calendar holds only the date set next; the
        // month is 0-based, hence the -1. Example: 2024 and 2 give 29 days, 2023 and 2 give 28.
        c.clear();
        c.set(pickers[0].getValue(), pickers[1].getValue() - 1, 1);
        pickers[2].setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    private static String twoDigits(int value) {
        // Locale.US keeps the digits ASCII on any device locale; 5 becomes "05", and values of two
        // or more digits are unchanged.
        return String.format(Locale.US, "%02d", value);
    }

    @Override
    public void onDestroyView() {
        // Dropping the wheels with the view makes later setTime calls only store their values.
        pickers = null;
        super.onDestroyView();
    }
}
