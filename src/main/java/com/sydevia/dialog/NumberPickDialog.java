/*
 * Shows two NumberPickers with the same range side by side and a CheckBox inside an AlertDialog.
 * setRange must come before the dialog is built, because picker() reads minValue and maxValue only
 * then; both wheels start at minValue. Confirm passes both values and the box state to the
 * OnNumberPickListener, while cancel only closes.
 */
package com.sydevia.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;

import app.main.listener.OnNumberPickListener;

/**
 * Dialog picking two numbers in a range (for example the rows and columns of a split view) and a
 * switch; confirm hands them to the OnNumberPickListener.
 */
public class NumberPickDialog extends DialogFragment {

    /**
     * Both default to 1, so without setRange the wheels hold only the value 1.
     */
    private int minValue = 1;
    private int maxValue = 1;
    private boolean flag;
    private OnNumberPickListener listener;

    /** Both numbers range from minValue to maxValue; flag is the switch's first state. */
    public void setRange(int minValue, int maxValue, boolean flag) {
        // The arguments may come in either order: setRange(4, 1, false) stores the range 1..4.
        this.minValue = Math.min(minValue, maxValue);
        this.maxValue = Math.max(minValue, maxValue);
        this.flag = flag;
    }

    public void setOnNumberPickListener(OnNumberPickListener listener) {
        this.listener = listener;
    }

    private NumberPicker picker() {
        NumberPicker p = new NumberPicker(requireContext());
        p.setMinValue(minValue);
        p.setMaxValue(maxValue);
        p.setValue(minValue);
        // Without wrapping, scrolling past the maximum stops there instead of jumping back to the
        // minimum.
        p.setWrapSelectorWheel(false);
        return p;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout(requireContext());
        content.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(requireContext());
        row.setGravity(Gravity.CENTER);
        final NumberPicker first = picker();
        final NumberPicker second = picker();
        row.addView(first);
        row.addView(second);
        final CheckBox check = new CheckBox(requireContext());
        check.setChecked(flag);
        content.addView(row);
        content.addView(check);
        // AlertDialog closes itself after either button; the negative button has no listener, so
        // cancelling reports nothing.
        return new AlertDialog.Builder(requireContext())
                .setView(content)
                .setPositiveButton(FunSDK.TS("confirm"), (d, w) -> {
                    if (listener != null) {
                        listener.onNumberPicked(first.getValue(), second.getValue(), check.isChecked());
                    }
                })
                .setNegativeButton(FunSDK.TS("cancel"), null)
                .create();
    }
}
