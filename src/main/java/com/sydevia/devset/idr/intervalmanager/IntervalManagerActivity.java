/*
 * Shows and edits a device's interval capture settings: an on/off switch, a start time, an
 * interval and a set of wake-up modes. requestData asks the presenter for the config, and the
 * IntervalView callbacks fill each row's right-hand text without saving. User changes come back
 * from the time dialog, IntervalTimeSetFragment and CallModeFragment; each updates a row and then
 * calls sendIntervalSettings. That method rebuilds the whole config by parsing the rows' displayed
 * text back into values. The row text is therefore the shared state, and its format must match
 * what the parsers expect.
 */
package com.sydevia.devset.idr.intervalmanager;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.idr.reservation.CallModeFragment;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;

import androidx.fragment.app.FragmentTransaction;

import app.main.devset.base.BaseActivity;
import app.core.devset.idr.interval.IntervalPresenter;
import app.core.devset.idr.interval.IntervalPresenterImpl;
import app.core.devset.idr.interval.IntervalView;
import app.core.devset.idr.interval.OnIntervalTimeSelectListener;
import app.core.devset.idr.reservation.OnWakeUpModeSelectListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class IntervalManagerActivity extends BaseActivity<IntervalPresenter> implements IntervalView, ListSelectItem.OnRightClickListener,
        DateNumberPickDialog.OnDatePickListener, OnWakeUpModeSelectListener, OnIntervalTimeSelectListener {
    public ListSelectItem functionItem; // 间隔抓拍功能
    public ListSelectItem setTimeItem; // 设置时间
    public ListSelectItem intervalItem; //定时间隔
    public ListSelectItem wakeUpModeItem; //唤醒模式
    public TimePickBottomDialog timePickDialog; // 底部滑动时间选择对话框
    public IntervalTimeSetFragment timeSetFragment;
    public CallModeFragment callModeFragment;
    /**
     * Shared by the time dialog, the time callbacks and sendIntervalSettings; [0] is hour of day,
     * [1] is minute. It starts as {0, 0}, so before any time arrives the dialog opens at 00:00.
     */
    public int[] hourMinute = new int[2]; // 存放小时和分钟内容

    @Override
    public IntervalPresenter createPresenter() {
        return new IntervalPresenterImpl(this, this);
    }

    @Override
    public void initLayout(Bundle bundle) {
        super.initLayout(bundle);
        setContentView(R.layout.activity_interval_manager);
        initViews();
    }

    @Override
    public void onSaveResult(boolean isSuccess) {
        super.onSaveResult(isSuccess);
    }

    @Override
    public void requestData(boolean refresh) {
        // Uses the same 0 argument as the saveConfig call in sendIntervalSettings, so reads and
        // writes address the same config.
        presenter.getConfig(getDevId(), 0);
    }

    public final void initViews() {
        XTitleBar xTitleBar = findViewById(R.id.interval_manager_title);
        xTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });

        functionItem = findViewById(R.id.adv_interval_function);
        setTimeItem = findViewById(R.id.ls_interval_settime);
        intervalItem = findViewById(R.id.ls_interval_time);
        wakeUpModeItem = findViewById(R.id.ls_wakeup_mode);
        // Every row sends its right-side control to onRightClick. The three value rows also send
        // whole-row taps to onClick, while functionItem changes only through its switch.
        functionItem.setOnRightClick(this);
        setTimeItem.setOnRightClick(this);
        setTimeItem.setOnClickListener(this);
        intervalItem.setOnRightClick(this);
        intervalItem.setOnClickListener(this);
        wakeUpModeItem.setOnRightClick(this);
        wakeUpModeItem.setOnClickListener(this);
    }

    @Override
    public void onFunctionSupported() {
        functionItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFunctionEnabled(boolean isOpenFunction) {
        // Right image 1 is the on state; onRightClick and sendIntervalSettings read the same value
        // back through getRightValue.
        functionItem.setRightImage(isOpenFunction ? 1 : 0);
        int visibility = isOpenFunction ? View.VISIBLE : View.GONE;
        // The rows under the switch are hidden while the function is off.
        setViewVisibility(R.id.ll_interval_function_item , visibility) ;
    }

    @Override
    public void onRightClick(ListSelectItem listSelectItem, View view) {
        if (listSelectItem == functionItem) {
            // Shows the dependent rows when the switch reads 1 and hides them otherwise, then
            // saves the whole config at once.
            int visibility = functionItem.getRightValue() == 1 ? View.VISIBLE : View.GONE;
            setViewVisibility(R.id.ll_interval_function_item , visibility);
            sendIntervalSettings();
        } else if (listSelectItem == wakeUpModeItem || listSelectItem == intervalItem || listSelectItem == setTimeItem) {
            // A tap on a value row's right control is forwarded as a row click, so it opens the
            // same picker as onClick.
            listSelectItem.performClick();
        }
    }

    @Override
    public void onClick(View v) {
        //定时设置点击事件 设置时间
        if (v == setTimeItem) {
            // The dialog is built once and reused, with the activity itself as its listener.
            if (timePickDialog == null) {
                timePickDialog = new TimePickBottomDialog();
                timePickDialog.setOnTimePickListener(this);
            }
            if (hourMinute == null) {
                Calendar c = Calendar.getInstance();
                timePickDialog.setCurrentTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
            } else {
                // Opens at the last loaded or picked time.
                timePickDialog.setCurrentTime(hourMinute[0], hourMinute[1]);
            }
            timePickDialog.show(getSupportFragmentManager(), "intervalSetTime");
        } else if (v == intervalItem) {
            // The fragment is reused across openings and pushed onto the back stack, so back or
            // its title arrow returns to this screen.
            if (timeSetFragment == null) {
                timeSetFragment = IntervalTimeSetFragment.newInstance();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in,
                    R.anim.quick_right_out);
            transaction.addToBackStack(null);
            transaction.replace(R.id.fragment_container, timeSetFragment, "intervalTimeSetFragment");
            transaction.commit();
            // Converts the row text back to minutes so the list can mark the current choice. For
            // example, 2 followed by the translated hour word gives 120, and unmatched text leaves
            // 0, which marks no row. commit runs later on the main thread, so this value is in
            // place before the list is drawn.
            int intervalTime = 0;
            String this_RequestInitTime = intervalItem.getRightText();
            if (this_RequestInitTime.contains(FunSDK.TS("minute"))) {
                intervalTime = Integer.parseInt(this_RequestInitTime.replace(FunSDK.TS("minute"), ""));
            } else if (this_RequestInitTime.contains(FunSDK.TS("hour"))) {
                intervalTime = Integer.parseInt(this_RequestInitTime.replace(FunSDK.TS("hour"), "")) * 60;
            }
            timeSetFragment.setSelectedValue(intervalTime);
        } else if (v == wakeUpModeItem) {
            if (callModeFragment == null) {
                callModeFragment = CallModeFragment.newInstance();
                callModeFragment.setTitleText(FunSDK.TS("WakeUpMode"));
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out, R.anim.quick_right_in,
                    R.anim.quick_right_out);
            transaction.addToBackStack(null);
            transaction.replace(R.id.fragment_container, callModeFragment, "callModeFragment");
            transaction.commit();
            // Hands the fragment the current slash-joined label that buildWakeUpModeText produced.
            String wakeUpMode = wakeUpModeItem.getRightText();
            callModeFragment.setSelectedMode(wakeUpMode);
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onIntervalTimeSelected(int timeInterval) {
        // Values under 60 display as minutes, others as whole hours by integer division. For
        // example, 30 shows 30 plus the minute word, 120 shows 2 plus the hour word, and 90 would
        // show 1 hour.
        if (timeInterval < 60) {
            intervalItem.setRightText(timeInterval + FunSDK.TS("minute"));
        } else {
            intervalItem.setRightText(timeInterval / 60 + FunSDK.TS("hour"));
        }
        // Each selection saves the full config right away.
        sendIntervalSettings();
    }

    /**
     * Rebuilds the whole config from what the rows currently display and hands it to the
     * presenter. Wake-up modes that are not selected are left out of the bundle rather than stored
     * as false.
     */
    public final void sendIntervalSettings() {
        Bundle settingsBundle = new Bundle();
        settingsBundle.putBoolean("intervalFunctionEnable", functionItem.getRightValue() == 1 ? true : false);
        String timeStr = intervalItem.getRightText();
        // Minute text is checked before hour text, as in onClick, so both parsers must stay in
        // step with the display format used by onIntervalTimeSelected and onIntervalTime.
        if (!StringUtils.isStringNULL(timeStr)) {
            int timeInterval = 0;
            if (timeStr.contains(FunSDK.TS("minute"))) {
                timeInterval = Integer.parseInt(timeStr.replace(FunSDK.TS("minute"), ""));
            } else if (timeStr.contains(FunSDK.TS("hour"))) {
                timeInterval = Integer.parseInt(timeStr.replace(FunSDK.TS("hour"), "")) * 60;
            }
            settingsBundle.putInt("timeInterval", timeInterval);
        }
        String this_RequestInitTime = setTimeItem.getRightText();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Only text that splits into exactly two parts on the colon updates hourMinute; anything
        // else keeps the previous values.
        String[] data = this_RequestInitTime.split(":");
        if (data != null && data.length == 2) {
            hourMinute[0] = Integer.parseInt(data[0]);
            hourMinute[1] = Integer.parseInt(data[1]);
        }
        // The saved time carries today's date with seconds zeroed; for example, 08:30 becomes
        // today's date followed by 08:30:00.
        final Calendar calendar = java.util.Calendar.getInstance();
        calendar.set(java.util.Calendar.HOUR_OF_DAY, hourMinute[0]);
        calendar.set(java.util.Calendar.MINUTE, hourMinute[1]);
        calendar.set(java.util.Calendar.SECOND, 0);
        settingsBundle.putString("intervalSetTime", df.format(calendar.getTime()));
        String wakeUpMode = wakeUpModeItem.getRightText();
        // Modes are recognised by searching the slash-joined text from buildWakeUpModeText for
        // each translated label.
        if (!StringUtils.isStringNULL(wakeUpMode)) {
            if (wakeUpMode.contains(FunSDK.TS("Bell"))) {
                settingsBundle.putBoolean("intervalDoorBellEnable", true);
            }
            if (wakeUpMode.contains(FunSDK.TS("Capture"))) {
                settingsBundle.putBoolean("intervalSnapEnable", true);
            }
            if (wakeUpMode.contains(FunSDK.TS("Alarm_message_push"))) {
                settingsBundle.putBoolean("intervalPushMsgEnable", true);
            }
            if (wakeUpMode.contains(FunSDK.TS("Records"))) {
                settingsBundle.putBoolean("intervalRecordEnable", true);
            }
        }
        presenter.saveConfig(getDevId() , 0 , settingsBundle);
    }

    @Override
    public void onSaveSuccess() {
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onIntervalSetTime(String s) {
        // Keeps only hour and minute from a yyyy-MM-dd HH:mm:ss string; for example, a value
        // ending in 07:05:00 shows 07:05. If parsing fails, the raw string is shown and hourMinute
        // is left as it was.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = df.parse(s);
            hourMinute[0] = date.getHours();
            hourMinute[1] = date.getMinutes();
            s = String.format("%02d:%02d", hourMinute[0], hourMinute[1]);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        setTimeItem.setRightText(s);
    }

    @Override
    public void onIntervalTime(int timeInterval) {
        // Uses the same minute/hour display rule as onIntervalTimeSelected, but does not save.
        int value = 0;
        if (timeInterval < 60) {
            value = timeInterval;
            intervalItem.setRightText(value + FunSDK.TS("minute"));
        } else {
            value = timeInterval / 60;
            intervalItem.setRightText(value + FunSDK.TS("hour"));
        }
    }

    @Override
    public void onWakeUpMode(boolean bAlarmMsg, boolean bRecord, boolean bSnap, boolean bBell) {
        // Parameters arrive in a different order from onWakeUpModeSelected, and both methods pass
        // them on in buildWakeUpModeText's order. This one does not save.
        wakeUpModeItem.setRightText(buildWakeUpModeText(bAlarmMsg, bRecord, bSnap, bBell));
    }

    @Override
    public void onWakeUpModeSelected(boolean bBell, boolean bSnap, boolean bAlarmMsg, boolean bRecord) {
        String text = buildWakeUpModeText(bAlarmMsg, bRecord, bSnap, bBell);
        wakeUpModeItem.setRightText(text);
        sendIntervalSettings();
    }

    @Override
    public void onDatePicked(String year, String month, String day, String hour, String minute, int type) {
        // Only hour and minute are used; for example, 7 and 5 become 07:05, the colon form that
        // sendIntervalSettings splits on.
        hourMinute[0] = Integer.parseInt(hour);
        hourMinute[1] = Integer.parseInt(minute);
        String time = String.format("%02d:%02d", hourMinute[0], hourMinute[1]);
        setTimeItem.setRightText(time);
        sendIntervalSettings();
    }

    @Override
    public void onItemsSelected(int[] ids) {

    }

    /**
     * Joins labels with slashes in the fixed order Bell, Capture, alarm push, Records; for
     * example, bell plus record gives Bell/Records in translated form. No flags give an empty
     * string.
     */
    public final String buildWakeUpModeText(boolean bAlarmMsg, boolean bRecord, boolean bSnap, boolean bBell) {
        StringBuffer buffer = new StringBuffer();
        if (bBell) {
            buffer.append(FunSDK.TS("Bell"));
        }
        if (bSnap) {
            if (buffer.length() > 0) {
                buffer.append("/");
            }
            buffer.append(FunSDK.TS("Capture"));
        }
        if (bAlarmMsg) {
            if (buffer.length() > 0) {
                buffer.append("/");
            }
            buffer.append(FunSDK.TS("Alarm_message_push"));
        }
        if (bRecord) {
            if (buffer.length() > 0) {
                buffer.append("/");
            }
            buffer.append(FunSDK.TS("Records"));
        }
        return buffer.toString();
    }
}
