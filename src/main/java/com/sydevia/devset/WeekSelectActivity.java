package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;

import java.util.Calendar;

import app.base.BaseActivity;

/**
 * Picks the days of the week a schedule repeats on. A week mask has bit 0 for Sunday up to bit 6
 * for Saturday. In: "WeekMask", "FirstDay" (Calendar.SUNDAY or Calendar.MONDAY: the day the list
 * starts with). Out (RESULT_OK): "WeekMask".
 */
public class WeekSelectActivity extends BaseActivity {
    private static final String[] DAY_KEYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    private static final int EVERY_DAY = 0x7F;

    private ListView dayList;
    /** Day (0 Sunday ... 6 Saturday) shown on each row. */
    private int[] rowDays = new int[7];

    public static void startForResult(Activity activity, int weekMask, int requestCode) {
        startForResult(activity, weekMask, Calendar.SUNDAY, requestCode);
    }

    public static void startForResult(Activity activity, int weekMask, int firstDay, int requestCode) {
        Intent intent = new Intent(activity, WeekSelectActivity.class);
        intent.putExtra("WeekMask", weekMask);
        intent.putExtra("FirstDay", firstDay);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The days of a week mask as text: every day, none, or the days' names. */
    public static String getWeekText(int weekMask) {
        if ((weekMask & EVERY_DAY) == EVERY_DAY) {
            return FunSDK.TS("Every_Day");
        }
        if ((weekMask & EVERY_DAY) == 0) {
            return FunSDK.TS("Never");
        }
        StringBuilder text = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            if ((weekMask & (1 << day)) != 0) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append(FunSDK.TS(DAY_KEYS[day]));
            }
        }
        return text.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_week_select);
        int weekMask = getIntent().getIntExtra("WeekMask", 0);
        int firstDay = getIntent().getIntExtra("FirstDay", Calendar.SUNDAY) - Calendar.SUNDAY;
        String[] names = new String[7];
        for (int row = 0; row < 7; row++) {
            rowDays[row] = (firstDay + row) % 7;
            names[row] = FunSDK.TS(DAY_KEYS[rowDays[row]]);
        }
        dayList = findViewById(R.id.week_list);
        dayList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        dayList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        for (int row = 0; row < 7; row++) {
            dayList.setItemChecked(row, (weekMask & (1 << rowDays[row])) != 0);
        }
        findViewById(R.id.week_back).setOnClickListener(this);
        findViewById(R.id.week_save).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.week_back) {
            finish();
        } else if (viewId == R.id.week_save) {
            int weekMask = 0;
            for (int row = 0; row < 7; row++) {
                if (dayList.isItemChecked(row)) {
                    weekMask |= 1 << rowDays[row];
                }
            }
            Intent data = new Intent();
            data.putExtra("WeekMask", weekMask);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
