/*
 * Sets a start and an end time of day with two 24-hour pickers and hands them back to the caller.
 * Both startForResult variants build the intent through start, which carries the device id, the
 * initial times and the endAfterStart flag. onActivityCreated reads these back into the pickers
 * and the field. Saving compares the two times in minutes since midnight and refuses a range that
 * runs into the next day when endAfterStart is set. Otherwise it returns both times and the
 * interDay flag with RESULT_OK.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TimePicker;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

/**
 * Picks the start and end of a daily time range (extras "startTime" / "endTime", {hour, minute},
 * in and out). An end not after the start means the range runs into the next day ("interDay" in
 * the result); when the caller requires the end after the start, such a range is refused.
 */
public class StartEndTimeSetActivity extends BaseActivity {

    /** Request code of the variant without one. */
    public static final int REQUEST_CODE = 241;

    private TimePicker startPicker;
    private TimePicker endPicker;
    /**
     * Read from the intent. A missing extra counts as true, so a caller that does not send it gets
     * the stricter check.
     */
    private boolean endAfterStart;

    /** The range must end after it starts. */
    public static void startForResult(Activity activity, String devId, int[] start, int[] end, int requestCode) {
        // This variant always requires the end to be after the start, and the caller chooses the
        // request code.
        start(activity, devId, start, end, true, requestCode);
    }

    /** With endAfterStart false the range may run into the next day; the answer comes as 241. */
    public static void startForResult(Activity activity, String devId, int[] start, int[] end, boolean endAfterStart) {
        start(activity, devId, start, end, endAfterStart, REQUEST_CODE);
    }

    private static void start(Activity activity, String devId, int[] start, int[] end, boolean endAfterStart, int requestCode) {
        Intent intent = new Intent(activity, StartEndTimeSetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("startTime", start);
        intent.putExtra("endTime", end);
        intent.putExtra("endAfterStart", endAfterStart);
        // The answer comes back to the caller's onActivityResult under requestCode, as startTime,
        // endTime and interDay.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_end_time_set);
        XTitleBar titleBar = findViewById(R.id.start_end_time_title);
        titleBar.setLeftClick(this::finish);
        startPicker = findViewById(R.id.tp_start_time);
        endPicker = findViewById(R.id.tp_end_time);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        endAfterStart = getIntent().getBooleanExtra("endAfterStart", true);
        show(startPicker, getIntent().getIntArrayExtra("startTime"));
        show(endPicker, getIntent().getIntArrayExtra("endTime"));
        findViewById(R.id.btn_start_end_time_save).setOnClickListener(this);
    }

    /**
     * Index 0 is the hour and index 1 the minute. A null or shorter array leaves the picker at its
     * own current time.
     */
    private static void show(TimePicker picker, int[] time) {
        if (time != null && time.length >= 2) {
            picker.setHour(time[0]);
            picker.setMinute(time[1]);
        }
    }

    @Override
    public void onResultCode(int id) {
        if (id != R.id.btn_start_end_time_save) {
            return;
        }
        int[] start = {startPicker.getHour(), startPicker.getMinute()};
        int[] end = {endPicker.getHour(), endPicker.getMinute()};
        // Example: a start of 22:00 is 1320 minutes and an end of 06:00 is 360, so 360 <= 1320 and
        // interDay is true. Equal times such as 08:00 to 08:00 also count as running into the next
        // day.
        boolean interDay = end[0] * 60 + end[1] <= start[0] * 60 + start[1];
        // When the caller requires an ordered range, the screen stays open with a hint and no
        // result is set.
        if (interDay && endAfterStart) {
            Toast.makeText(this, FunSDK.TS("TR_End_Time_Must_After_Start_Time"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("startTime", start);
        data.putExtra("endTime", end);
        // The flag is returned even when false, so the caller does not need to compare the times
        // again.
        data.putExtra("interDay", interDay);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
