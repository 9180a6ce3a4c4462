/*
 * Lets the user pick days of the week as a seven-bit mask and returns it. It also offers
 * getWeekText, which turns a mask into readable text for other screens. startForResult passes the
 * incoming mask and a select mode. onActivityCreated builds one check box per day in DAY_KEYS
 * order, checked from the mask bits. Saving rebuilds the mask from the boxes in the same order, so
 * mask bit n, dayBoxes[n] and DAY_KEYS[n] must stay aligned.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

/**
 * Picks the days of the week a schedule repeats on: a week mask, bit 0 Sunday to bit 6 Saturday
 * (extra "WeekMask" in and out). With select mode 2 at least one day must be chosen.
 */
public class WeekSelectActivity extends BaseActivity {

    /**
     * Index n is the day of mask bit n. The strings also serve as translation keys for FunSDK.TS.
     */
    private static final String[] DAY_KEYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    private final CheckBox[] dayBoxes = new CheckBox[7];
    /**
     * Only the value 2 changes behaviour here, by requiring at least one day. Any other value
     * allows an empty mask.
     */
    private int selectMode;

    public static void startForResult(Activity activity, int weekMask, int selectMode, int requestCode) {
        Intent intent = new Intent(activity, WeekSelectActivity.class);
        intent.putExtra("WeekMask", weekMask);
        intent.putExtra("selectMode", selectMode);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, int weekMask, int requestCode) {
        // Select mode 0 allows saving with no day chosen.
        startForResult(activity, weekMask, 0, requestCode);
    }

    /** Every day, working days, weekend, or the days one by one. */
    public static String getWeekText(int weekMask) {
        // Bits above the seventh are ignored. 0x7F is all seven bits, 0x3E is bits 1 to 5 (Monday
        // to Friday) and 0x41 is bits 0 and 6 (Sunday and Saturday).
        int mask = weekMask & 0x7F;
        if (mask == 0x7F) {
            return FunSDK.TS("Every_Day");
        } else if (mask == 0x3E) {
            return FunSDK.TS("Work_Day");
        } else if (mask == 0x41) {
            return FunSDK.TS("Weekend");
        } else if (mask == 0) {
            return FunSDK.TS("Never");
        }
        StringBuilder text = new StringBuilder();
        // Other masks list the chosen days from Sunday onward, separated by spaces. For example,
        // 0x05 (bits 0 and 2) gives the texts for Sunday and Tuesday.
        for (int day = 0; day < 7; day++) {
            if ((mask & (1 << day)) != 0) {
                text.append(text.length() > 0 ? " " : "").append(FunSDK.TS(DAY_KEYS[day]));
            }
        }
        return text.toString();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_week_select);
        XTitleBar titleBar = findViewById(R.id.week_select_title);
        titleBar.setLeftClick(this::finish);
        selectMode = getIntent().getIntExtra("selectMode", 0);
        int weekMask = getIntent().getIntExtra("WeekMask", 0);
        LinearLayout days = findViewById(R.id.ll_week_days);
        for (int day = 0; day < 7; day++) {
            CheckBox box = new CheckBox(this);
            box.setText(FunSDK.TS(DAY_KEYS[day]));
            // Bits above 6 in the incoming mask have no box, so saving again drops them.
            box.setChecked((weekMask & (1 << day)) != 0);
            days.addView(box);
            dayBoxes[day] = box;
        }
        findViewById(R.id.btn_week_select_save).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id != R.id.btn_week_select_save) {
            return;
        }
        int mask = 0;
        for (int day = 0; day < 7; day++) {
            if (dayBoxes[day].isChecked()) {
                mask |= 1 << day;
            }
        }
        // In mode 2 an empty mask keeps the screen open and sets no result.
        if (selectMode == 2 && mask == 0) {
            Toast.makeText(this, FunSDK.TS("TR_Select_One_Day_At_Least"), Toast.LENGTH_SHORT).show();
            return;
        }
        Intent data = new Intent();
        data.putExtra("WeekMask", mask);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
