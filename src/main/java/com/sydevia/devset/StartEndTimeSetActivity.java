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

import app.base.BaseActivity;

/**
 * Picks a start and an end time of day. In: "devId", "startTime" and "endTime" ({hour, minute}),
 * "interDay" (an end at or before the start may mean the next day). Out (RESULT_OK):
 * "startTime", "endTime" and "interDay" (the range runs into the next day).
 */
public class StartEndTimeSetActivity extends BaseActivity {
    /** The request code of the pickers opened with startForResult(..., boolean). */
    public static final int REQUEST_CODE = 241;

    private TimePicker startPicker;
    private TimePicker endPicker;
    private boolean interDayAllowed;

    public static void startForResult(Activity activity, String devId, int[] startTime, int[] endTime, boolean interDay) {
        activity.startActivityForResult(intent(activity, devId, startTime, endTime, interDay), REQUEST_CODE);
    }

    public static void startForResult(Activity activity, String devId, int[] startTime, int[] endTime, int requestCode) {
        activity.startActivityForResult(intent(activity, devId, startTime, endTime, false), requestCode);
    }

    private static Intent intent(Activity activity, String devId, int[] startTime, int[] endTime, boolean interDay) {
        Intent intent = new Intent(activity, StartEndTimeSetActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("interDay", interDay);
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_start_end_time_set);
        startPicker = findViewById(R.id.start_time_picker);
        endPicker = findViewById(R.id.end_time_picker);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        interDayAllowed = getIntent().getBooleanExtra("interDay", false);
        showTime(startPicker, getIntent().getIntArrayExtra("startTime"));
        showTime(endPicker, getIntent().getIntArrayExtra("endTime"));
        findViewById(R.id.time_set_back).setOnClickListener(this);
        findViewById(R.id.time_set_save).setOnClickListener(this);
    }

    private static void showTime(TimePicker picker, int[] time) {
        if (time != null && time.length >= 2) {
            picker.setHour(time[0]);
            picker.setMinute(time[1]);
        }
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.time_set_back) {
            finish();
        } else if (viewId == R.id.time_set_save) {
            int[] start = {startPicker.getHour(), startPicker.getMinute()};
            int[] end = {endPicker.getHour(), endPicker.getMinute()};
            boolean endNotAfterStart = end[0] * 60 + end[1] <= start[0] * 60 + start[1];
            if (endNotAfterStart && !interDayAllowed) {
                Toast.makeText(this, FunSDK.TS("TR_Start_Time_Later_Than_End_Time"), Toast.LENGTH_SHORT).show();
                return;
            }
            Intent data = new Intent();
            data.putExtra("startTime", start);
            data.putExtra("endTime", end);
            data.putExtra("interDay", endNotAfterStart);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
