/*
 * Shows and edits a device's do-not-disturb settings: a master toggle that reveals a group of
 * option rows (breath lamp, call, push, deep sleep) plus a time-range row. The setXChecked,
 * setXVisible and showTimeRange callbacks fill the screen from loaded config. showTimeRange also
 * stores startTime, endTime and interDay, which the time picker and saveSettings reuse. Tapping
 * the time row opens StartEndTimeSetActivity, and its result in onActivityResult updates the range
 * and saves. Every toggle or range change calls saveSettings, which sends all values and full
 * begin/end timestamps to the presenter. devId is read in initLayout and re-read when the device
 * changes.
 */
package com.sydevia.devset.idr.nodisturb;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.StartEndTimeSetActivity;

import app.main.devset.base.BaseActivity;
import app.xworld.devset.idr.nodisturb.NoDisturbBasePresenter;
import app.xworld.devset.idr.nodisturb.NoDisturbView;
import app.xworld.devset.idr.nodisturb.NoDisturbPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class NoDisturbActivity extends BaseActivity<NoDisturbBasePresenter> implements NoDisturbView,CompoundButton.OnCheckedChangeListener {

    public String devId;
    public ListSelectItem managerItem;
    public ListSelectItem timeItem;
    public ListSelectItem breathLampItem;
    public ListSelectItem callItem;
    public ListSelectItem pushItem;
    public ListSelectItem deepSleepItem;

    /**
     * Each array is an [hour, minute] pair, and both stay null until a range is loaded or picked.
     * interDay is true when the end time falls on the day after the start.
     */
    public int[] startTime;
    public int[] endTime;
    public boolean interDay;


    @Override
    public void setBreathLampVisible(boolean visible) {
        breathLampItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public NoDisturbBasePresenter createPresenter() {
        return new NoDisturbPresenter(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public void setCallChecked(boolean checked) {
        callItem.setRightImage(checked?1:0);
    }

    public final void initViews() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        managerItem = findViewById(R.id.no_disturb_manager);
        timeItem = findViewById(R.id.no_disturb_time);
        breathLampItem = findViewById(R.id.ls_breath_lamp);
        callItem = findViewById(R.id.ls_call);
        pushItem = findViewById(R.id.ls_push);
        deepSleepItem = findViewById(R.id.ls_deep_sleep);

        // The new right value decides whether the option group is shown before the whole config is
        // saved.
        managerItem.setOnRightClick((listSelectItem, flag) -> {
            setViewVisibility(R.id.ll_no_disturb_item,
                    listSelectItem.getRightValue() == 1 ? View.VISIBLE : View.GONE);
            saveSettings();
        });

        breathLampItem.setOnRightClick((listSelectItem, flag) -> saveSettings());

        callItem.setOnRightClick((listSelectItem, flag) -> saveSettings());

        pushItem.setOnRightClick((listSelectItem, flag) -> saveSettings());

        deepSleepItem.setOnRightClick((listSelectItem, flag) -> saveSettings());
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartEndTimeSetActivity.startForResult(NoDisturbActivity.this,
                        devId,
                        startTime,
                        endTime,
                        true);
            }
        });
        // The master toggle starts off until setManagerChecked applies the loaded value.
        managerItem.setRightImage(0);
    }

    @Override
    public void setPushChecked(boolean checked) {
        pushItem.setRightImage(checked?1:0);
    }

    public final void saveSettings() {

        // With no known range, empty strings are sent as both begin and end.
        String beginTimeStr = "";
        String endTimeStr = "";
        if (startTime != null && endTime != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Times are stamped onto the current date. For example, a start of [22,30], an end of
            // [6,0] and interDay true give a begin of today 22:30:00 and an end of tomorrow
            // 06:00:00; seconds stay 0 for the end too because they were set once above.
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY ,startTime[0]);
            c.set(Calendar.MINUTE ,startTime[1]);
            c.set(Calendar.SECOND ,0);
            beginTimeStr = sdf.format(c.getTime());
            if (interDay) {
                // The default lenient Calendar rolls the last day of a month over into the next
                // month.
                c.set(Calendar.DATE, c.get(Calendar.DATE)+1);
            }
            c.set(Calendar.HOUR_OF_DAY ,endTime[0]);
            c.set(Calendar.MINUTE ,endTime[1]);
            endTimeStr = sdf.format(c.getTime());
        }

        presenter.saveNoDisturbConfig(devId,
                managerItem.getRightValue()==1,
                breathLampItem.getRightValue()==1,
                callItem.getRightValue()==1,
                pushItem.getRightValue()==1,
                deepSleepItem.getRightValue()==1,
                beginTimeStr,
                endTimeStr);
    }

    /**
     * Turns "HH:mm" into [hour, minute], so "07:05" gives [7,5]. It returns null for an empty
     * string or one without exactly two parts, and throws NumberFormatException for non-numeric
     * parts.
     */
    public final int[] parseTime(String s) {
        int[] time = null;
        if (!TextUtils.isEmpty(s)) {
            String[] sp = s.split(":");
            if (sp != null && sp.length == 2) {
                time = new int[2];
                time[0] = Integer.parseInt(sp[0]);
                time[1] = Integer.parseInt(sp[1]);
            }
        }
        return time;
    }

    /**
     * to hide or show call settings.
     */
    @Override
    public void setCallVisible(boolean visible){
        callItem.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setManagerChecked(boolean checked) {
        managerItem.setRightImage(checked?1:0);
        setViewVisibility(R.id.ll_no_disturb_item,checked ? View.VISIBLE:View.GONE);
    }

    @Override
    public void showTimeRange(String begin, String end) {
        // Input like begin "… 22:00:00" and end "… 07:00:00" one day later displays "22:00-07:00"
        // plus the translated Next_Day note. interDay compares only the day of the month.
        if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end)) {

            SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat dFormat = new SimpleDateFormat("HH:mm");
            StringBuffer sb = new StringBuffer();
            try {
                Date beginDate = sFormat.parse(begin);
                Date endDate = sFormat.parse(end);
                String beginStr = dFormat.format(beginDate);
                String endStr = dFormat.format(endDate);
                sb.append(beginStr)
                        .append("-")
                        .append(endStr);
                interDay = beginDate.getDate() != endDate.getDate();
                if (interDay) {
                    sb.append("(")
                            .append(FunSDK.TS("Next_Day"))
                            .append(")");
                }

                startTime = parseTime(beginStr);
                endTime = parseTime(endStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            timeItem.setRightText(sb.toString());
        } else {
            timeItem.setRightText(FunSDK.TS("No_Set"));
        }
    }

    @Override
    public void showSaveSuccess() {
        Toast.makeText(this,FunSDK.TS("Save_Success"),Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the start/end time picker
        if (requestCode == 241) {
            // A cancelled picker leaves the stored range and the row text untouched.
            if (resultCode == RESULT_OK) {
                startTime = data.getIntArrayExtra("startTime");
                endTime = data.getIntArrayExtra("endTime");
                interDay = data.getBooleanExtra("interDay",false);
                if (startTime != null && endTime != null) {
                    // For example, [23,0] and [6,30] display as "23:00-06:30".
                    String noDisturbDesc = String.format("%02d:%02d-%02d:%02d", startTime[0],startTime[1],endTime[0],endTime[1]);
                    if (interDay) {
                        noDisturbDesc += ("(" + FunSDK.TS("Next_Day") + ")");
                    }
                    timeItem.setRightText(noDisturbDesc);
                }

                // Saves even when the picker returned no arrays; then the stored times are null
                // and empty time strings are sent.
                saveSettings();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void setDeepSleepChecked(boolean checked) {
        deepSleepItem.setRightImage(checked?1:0);
    }

    @Override
    public void setBreathLampChecked(boolean checked) {
        breathLampItem.setRightImage(checked?1:0);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.idrset_no_disturb_act);
        devId = getDevId();
        initViews();
    }

    @Override
    public void onDeviceChanged(boolean changed) {
        super.onDeviceChanged(changed);
        // Later saves and requests go to the newly selected device.
        devId = getDevId();
    }

    @Override
    public void requestConfig(boolean refresh) {
        // The refresh flag is ignored; the same request is sent every time.
        presenter.getConfig(devId,0);
    }
}
