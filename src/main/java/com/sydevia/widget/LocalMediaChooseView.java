/*
 * Builds a horizontal bar of a device Spinner and a date TextView, and tells the listener the
 * current choice whenever either changes. setChooseType lists the subfolders of the photo or video
 * root as devices after an All entry. It reselects the previously chosen device when that device
 * is still there. A tap on the date opens a date picker, and a long press resets the filter to all
 * days. The updating flag keeps the selection made during a spinner rebuild from being reported as
 * a user choice.
 */
package com.sydevia.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lib.FunSDK;
import com.mobile.main.MyApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Filter bar above a local media grid: a device choice (all devices, or one device folder of the
 * media root) and a day choice (all days, or one picked day). Each change reports the chosen day
 * (0 for all days) and the chosen devices (null for all) to the listener.
 */
public class LocalMediaChooseView extends LinearLayout {

    public interface OnMediaChoosedListener {
        /**
         * @param id  start of the chosen day in ms, 0 for all days
         * @param map chosen device serial numbers as keys (null for all devices)
         */
        void onMediaChoosed(long id, HashMap<String, String> map);
    }

    private final Spinner deviceSpinner;
    private final TextView dateText;
    /**
     * Folder names in the order listFiles returned them; spinner position p shows devices.get(p -
     * 1), with position 0 being All.
     */
    private final List<String> devices = new ArrayList<>();
    private OnMediaChoosedListener listener;
    /** 2 photos, 1 videos */
    private int chooseType;
    /**
     * Start of the picked day in ms, local time, or 0 for all days.
     */
    private long selectedDate;
    /**
     * True from the spinner rebuild in setChooseType until a posted task clears it, so that the
     * rebuild's selection events are not passed on.
     */
    private boolean updating;

    public LocalMediaChooseView(Context context) {
        this(context, null);
    }

    public LocalMediaChooseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        deviceSpinner = new Spinner(context);
        addView(deviceSpinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dateText = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        dateText.setPadding(padding, padding, padding, padding);
        addView(dateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shows the All label, since no day is picked yet.
        showDate();
        deviceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!updating) {
                    notifyChoice();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        dateText.setOnClickListener(v -> pickDate());
        // A long press clears the day filter and reports at once, even when no day was set.
        dateText.setOnLongClickListener(v -> {
            selectedDate = 0;
            showDate();
            notifyChoice();
            return true;
        });
    }

    public void setOnMediaChoosedListener(OnMediaChoosedListener listener) {
        this.listener = listener;
    }

    /** Sets which media root the device choice lists (2 photos, 1 videos) and reloads it. */
    public void setChooseType(int type) {
        this.chooseType = type;
        String root = type == 2 ? MyApplication.getImagePath() : MyApplication.getVideoPath();
        // Read before the list is cleared, while spinner positions still match the old device
        // list.
        String chosen = chosenDevice();
        devices.clear();
        // A missing root, or a folder listFiles cannot read, gives no entries, leaving only All.
        File[] dirs = root == null ? null : new File(root).listFiles();
        if (dirs != null) {
            for (File dir : dirs) {
                if (dir.isDirectory()) {
                    devices.add(dir.getName());
                }
            }
        }
        List<String> labels = new ArrayList<>();
        labels.add(FunSDK.TS("All"));
        labels.addAll(devices);
        updating = true;
        deviceSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, labels));
        // E.g. if the chosen device is now third in the new list, index 2 selects spinner position
        // 3; if it is gone, All is selected.
        int index = chosen == null ? -1 : devices.indexOf(chosen);
        deviceSpinner.setSelection(index < 0 ? 0 : index + 1, false);
        // Cleared in a posted task because the spinner may report the new selection after this
        // method returns.
        deviceSpinner.post(() -> updating = false);
    }

    public int getChooseType() {
        return chooseType;
    }

    private String chosenDevice() {
        int position = deviceSpinner.getSelectedItemPosition();
        // A position past the end of the list gives null, the same as All.
        return position > 0 && position - 1 < devices.size() ? devices.get(position - 1) : null;
    }

    private void pickDate() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the chosen day, or on today when all days are chosen.
        if (selectedDate != 0) {
            calendar.setTimeInMillis(selectedDate);
        }
        new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            Calendar chosen = Calendar.getInstance();
            // clear() zeroes the time fields, so the stored value is the very start of the picked
            // day in the default time zone.
            chosen.clear();
            chosen.set(year, month, day);
            selectedDate = chosen.getTimeInMillis();
            showDate();
            notifyChoice();
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showDate() {
        dateText.setText(selectedDate == 0 ? FunSDK.TS("All")
                : new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(selectedDate)));
    }

    private void notifyChoice() {
        if (listener == null) {
            return;
        }
        HashMap<String, String> map = null;
        String device = chosenDevice();
        if (device != null) {
            map = new HashMap<>();
            // The device name is both key and value; the listener reads the keys.
            map.put(device, device);
        }
        listener.onMediaChoosed(selectedDate, map);
    }
}
