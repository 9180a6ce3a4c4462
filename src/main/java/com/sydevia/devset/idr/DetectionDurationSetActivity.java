/*
 * Edits one PIR detection time period on a device: an on/off switch, a start–end time and a set of
 * weekdays. The caller passes the current values through start(), loadIntentData shows them and
 * then fetches the device's "Alarm.PIR" config. Once OnFunSDKResult has parsed that config, each
 * change from the switch or from the time and week pickers is written into timeSection, and
 * saveConfig sends the whole config back. No save happens until the fetch has succeeded, because
 * edits go into the fetched object. On leaving, returnResult hands the edited values back to the
 * caller under the same extra keys that start() used.
 */
package com.sydevia.devset.idr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;

public class DetectionDurationSetActivity extends BaseActivity {
    public boolean enabled;
    /**
     * Row 0 holds the start time and row 1 the end time, each as {hour, minute}. The rows are
     * replaced by the arrays read from intents, so their length depends on the sender.
     */
    public int[][] sectionTimes = new int[2][2];
    public int weekMask;

    public ListSelectItem enableItem;
    public ListSelectItem startEndTimeItem;
    public ListSelectItem weekItem;

    public AlarmInfoBean alarmInfo;
    /**
     * Points into alarmInfo, so edits made through it change the object that saveConfig sends.
     */
    public AlarmInfoBean.PirTimeSections.PirTimeSection timeSection;

    /**
     * These extra keys are the ones loadIntentData reads and returnResult writes back, so a caller
     * can pass a returned result straight into the next launch.
     */
    public static void start(Activity activity, boolean enable, int[] startTime, int[] endTime, int weekMask, int requestCode) {
        Intent intent = new Intent(activity, DetectionDurationSetActivity.class);
        intent.putExtra("enable", enable);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        intent.putExtra("weekMaskOne", weekMask);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_detection_duration_set);
        initViews();
        loadIntentData();
    }

    @Override
    public void onResultCode(int resultCode) {
        // Request code 1 matches the time branch of onActivityResult; the week branch there
        // handles code 3.
        if (resultCode == R.id.pir_start_end_time_one) {
            StartEndTimeSetActivity.startForResult(this, getDevId(), sectionTimes[0], sectionTimes[1], 1);
        } else if (resultCode == R.id.pir_week_one) {
            WeekSelectActivity.startForResult(this, weekMask, 2, 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                sectionTimes[0] = data.getIntArrayExtra("startTime");
                sectionTimes[1] = data.getIntArrayExtra("endTime");
                // Both arrays must be present, because the label reads index 0 and 1 of each.
                if (sectionTimes[0] != null && sectionTimes[1] != null) {
                    // For start {8, 5} and end {17, 30}, the label is "08:05-17:30", which splits
                    // into "08:05" and "17:30" for the config fields.
                    String section = String.format("%02d:%02d-%02d:%02d", sectionTimes[0][0], sectionTimes[0][1], sectionTimes[1][0],  sectionTimes[1][1]);
                    startEndTimeItem.setRightText(section);
                    String[] parts = section.split("-");
                    if (parts.length == 2 && timeSection != null) {
                        timeSection.StartTime = parts[0];
                        timeSection.EndTime = parts[1];
                    }
                    // The label is updated even before the config arrives, but nothing is sent
                    // until timeSection exists.
                    if (timeSection != null) {
                        saveConfig();
                    }
                }
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // A missing "WeekMask" extra reads as 0.
                weekMask = data.getIntExtra("WeekMask", 0);
                weekItem.setRightText(WeekSelectActivity.getWeekText(weekMask));
                if (timeSection != null) {
                    timeSection.WeekMask = weekMask;
                    saveConfig();
                }
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG:
                // Only the "Alarm.PIR" reply closes the loading dialog that queryConfig opened. If
                // parsing fails, alarmInfo stays null and later edits are not saved.
                if (StringUtils.contrast(msgContent.str, "Alarm.PIR")) {
                    getSessionHelper().dismiss();
                    HandleConfigData<AlarmInfoBean> data = new HandleConfigData<>();
                    if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), AlarmInfoBean.class)) {
                        alarmInfo = data.getObj();
                        timeSection = alarmInfo.PirTimeSection.PirTimeSectionOne;
                    }
                }
                break;
            case EUIMSG.DEV_SET_CONFIG:
                getSessionHelper().dismiss();
                // A negative arg1 marks a failed save; the shared error helper reports it.
                if (msg.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                } else if (StringUtils.contrast(msgContent.str, "Alarm.PIR")) {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
        }
        return 0;
    }

    public final void queryConfig() {
        getSessionHelper().show();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.PIR", 1024, 0, 8000, 0);
    }

    public final void saveConfig() {
        getSessionHelper().showWithMessage(FunSDK.TS("Saving"));
        // Serializes the whole alarmInfo, including edits made through timeSection, which is why
        // every caller first checks that the config has loaded.
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.PIR",
                HandleConfigData.getSendData(BaseActivity.withChannel("Alarm.PIR", 0), "0x01", alarmInfo),
                0, 8000, 0);
    }

    public final void loadIntentData() {
        Intent intent = getIntent();
        try {
            enabled = intent.getBooleanExtra("enable", false);
            // If either time extra is missing, indexing it below throws. The catch then closes the
            // screen without querying the device.
            sectionTimes[0] = intent.getIntArrayExtra("startTime");
            sectionTimes[1] = intent.getIntArrayExtra("endTime");
            weekMask = intent.getIntExtra("weekMaskOne", 0);
            enableItem.setRightImage(enabled ? 1 : 0);
            String section = String.format("%02d:%02d-%02d:%02d", sectionTimes[0][0], sectionTimes[0][1], sectionTimes[1][0], sectionTimes[1][1]);
            startEndTimeItem.setRightText(section);
            weekItem.setRightText(WeekSelectActivity.getWeekText(weekMask));
            // Visibility follows the switch value just set, so the time and week rows show only
            // when the period is enabled.
            if (enableItem.getRightValue() == 1) {
                startEndTimeItem.setVisibility(View.VISIBLE);
                weekItem.setVisibility(View.VISIBLE);
            } else {
                startEndTimeItem.setVisibility(View.GONE);
                weekItem.setVisibility(View.GONE);
            }
            // The device config is fetched only to have an object to save into; its reply does not
            // change the rows shown here.
            queryConfig();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    public final void initViews() {
        XTitleBar titleBar = findViewById(R.id.xb_duration_set);
        titleBar.setLeftClick(() -> returnResult());
        enableItem = findViewById(R.id.pir_time_section_one);
        enableItem.setTitle(FunSDK.TS("PIR_Detect_Time_Period"));
        startEndTimeItem = findViewById(R.id.pir_start_end_time_one);
        weekItem = findViewById(R.id.pir_week_one);
        enableItem.setOnRightClick(itemClickListener);
        startEndTimeItem.setOnRightClick(itemClickListener);
        weekItem.setOnRightClick(itemClickListener);
        enableItem.setOnClickListener(this);
        startEndTimeItem.setOnClickListener(this);
        weekItem.setOnClickListener(this);
    }

    public final void returnResult() {
        Intent intent = new Intent();
        // The enable flag is read from the switch rather than from the enabled field, which is not
        // updated after loading.
        intent.putExtra("enable", enableItem.getRightValue() == 1);
        intent.putExtra("startTime", sectionTimes[0]);
        intent.putExtra("endTime", sectionTimes[1]);
        intent.putExtra("weekMaskOne", weekMask);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Before the config has loaded, no result is set, so the caller receives the default
        // canceled result.
        if (alarmInfo != null) {
            returnResult();
        }
        super.onBackPressed();
    }

    public ListSelectItem.OnRightClickListener itemClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View rightView) {
            // Toggling the switch shows or hides the time and week rows. Once the config is
            // loaded, it also saves the new Enable flag at once.
            if (item == enableItem) {
                if (enableItem.getRightValue() == 1) {
                    startEndTimeItem.setVisibility(View.VISIBLE);
                    weekItem.setVisibility(View.VISIBLE);
                } else {
                    startEndTimeItem.setVisibility(View.GONE);
                    weekItem.setVisibility(View.GONE);
                }
                if (alarmInfo != null) {
                    timeSection.Enable = enableItem.getRightValue() == 1;
                    saveConfig();
                }
            } else if (item == startEndTimeItem || item == weekItem) {
                // The row's view id is passed as the result code so that onResultCode can pick
                // which picker to open.
                onResultCode(item.getId());
            }
        }
    };
}
