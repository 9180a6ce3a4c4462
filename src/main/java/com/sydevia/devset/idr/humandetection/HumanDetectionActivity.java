/*
 * Shows and edits the human-detection settings of one device channel: an alarm switch, a detection
 * duration on a seek bar, sensitivity and alarm-type spinners, two time sections (each with a
 * start/end time and a week mask) and a detect switch. Loading starts in requestDetectionData,
 * which asks the presenter for the config. The presenter then fills the screen through view
 * callbacks such as setDuration, setSensitivity, setAlarmType, showTimeSections and
 * showDetectSwitch. Each user change stores its value in the presenter and then calls
 * saveDetectionConfig, which sends the alarm switch and the duration. The time and week pickers
 * are opened for a result with request codes 1 to 4, which onActivityResult handles. initLayout
 * must create the views and the time arrays before any callback fills them.
 */
package com.sydevia.devset.idr.humandetection;

import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HumanDetectionBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;

import app.devicelist.share.StreamTracker;
import app.main.devset.base.BaseActivity;
import app.devset.mvp.detection.DetectionPresenter;
import app.devset.mvp.detection.DetectionPresenterImpl;
import app.devset.mvp.detection.DetectionView;
import app.misc.DeviceTypeUtil;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HumanDetectionActivity extends BaseActivity<DetectionPresenter> implements DetectionView {
    public ListSelectItem lsiDetectionAlarm;
    public ListSelectItem lsiDetectionDuration;
    public ListSelectItem lsiTimeSectionOne;
    public ListSelectItem lsiStartEndTimeOne;
    public ListSelectItem lsiTimeSectionTwo;
    public ListSelectItem lsiStartEndTimeTwo;
    public ListSelectItem lsiWeekOne;
    public ListSelectItem lsiWeekTwo;
    public ListSelectItem lsiAlarmType;
    public ListSelectItem lsiSensitivity;
    public ExtraSpinner<Integer> alarmTypeSpinner;
    public ExtraSpinner<Integer> sensitivitySpinner;
    // Selectable detection durations in seconds
    public float[] durations = {0.6f, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 15, 20, 25, 30, 40,
            50, 60, 70, 80, 90, 100, 120, 140, 160, 180};
    // [0] = start {hour, minute}, [1] = end {hour, minute}
    public int[][] timeOne;
    /**
     * Same layout as timeOne, for section two. Both arrays are allocated in initTimeArrays.
     * showTimeSections fills them, and onActivityResult replaces their rows with the arrays
     * returned in the intent.
     */
    public int[][] timeTwo;
    /**
     * Week mask of section one, taken from the device in showTimeSections or from the picker
     * result with code 3. It is passed unchanged to presenter.setSectionOne and
     * WeekSelectActivity.getWeekText.
     */
    public int weekMaskOne;
    public int weekMaskTwo;

    public ListSelectItem lsiDetectSwitch;
    /**
     * Created in initLayout only for tracked device types and null otherwise, so onResume and
     * onStop check it before use.
     */
    public StreamTracker streamTracker;

    /**
     * Dispatches clicks on the right-hand control of the items by identity comparison with the
     * fields. The fields must therefore be assigned in initViews before any click arrives.
     */
    public ListSelectItem.OnRightClickListener onRightClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem listSelectItem, View view) {
            if (listSelectItem == lsiDetectionAlarm) {
                // A right value of 1 counts as on; the block of alarm settings is shown only then.
                setViewVisibility(R.id.detection_alarm_ll, (lsiDetectionAlarm.getRightValue() == 1) ? View.VISIBLE : View.GONE);
                saveDetectionConfig();
            } else if (listSelectItem == lsiTimeSectionOne) {
                if(lsiTimeSectionOne.getRightValue() == 1) {
                    lsiStartEndTimeOne.setVisibility(View.VISIBLE);
                    lsiWeekOne.setVisibility(View.VISIBLE);
                } else {
                    lsiStartEndTimeOne.setVisibility(View.GONE);
                    lsiWeekOne.setVisibility(View.GONE);
                }
                // Sends section one to the presenter before saving. The text passed is the
                // "start-end" string set by showTimeSections or onActivityResult.
                presenter.setSectionOne(lsiTimeSectionOne.getRightValue() == 1, lsiStartEndTimeOne.getRightText(), weekMaskOne);
                saveDetectionConfig();
            } else if (listSelectItem == lsiTimeSectionTwo) {
                if(lsiTimeSectionTwo.getRightValue() == 1) {
                    lsiStartEndTimeTwo.setVisibility(View.VISIBLE);
                    lsiWeekTwo.setVisibility(View.VISIBLE);
                } else {
                    lsiStartEndTimeTwo.setVisibility(View.GONE);
                    lsiWeekTwo.setVisibility(View.GONE);
                }
                presenter.setSectionTwo(lsiTimeSectionTwo.getRightValue() == 1, lsiStartEndTimeTwo.getRightText(), weekMaskTwo);
                saveDetectionConfig();
            } else if (listSelectItem == lsiStartEndTimeOne || listSelectItem == lsiStartEndTimeTwo
                    || listSelectItem == lsiWeekOne || listSelectItem == lsiWeekTwo){
                // Right clicks on the time and week items take the same path as clicks on the item
                // body.
                onItemClicked(listSelectItem.getId());
            } else if (listSelectItem == lsiDetectSwitch) {
                // The detect switch is saved on its own through saveDetection, behind a loading
                // dialog, and not through saveDetectionConfig.
                presenter.setDetectSwitch(lsiDetectSwitch.getRightValue() == 1);
                getLoadingDialog().show(FunSDK.TS("Saving"));
                presenter.saveDetection(getDevId(), getChnId());
            }
        }
    };

    @Override
    public void onItemClicked(int id) {
        // Toggles the seek bar shown under the duration item.
        if (id == R.id.detection_duration) {
            lsiDetectionDuration.refreshExtra();
        } else if (id == R.id.pir_start_end_time_one) {
            // Request code 1 matches case 1 in onActivityResult. The current start row and end row
            // open the picker at the stored times.
            StartEndTimeSetActivity.startForResult(this,getDevId() , timeOne[0], timeOne[1], 1);
        } else if (id == R.id.pir_start_end_time_two) {
            StartEndTimeSetActivity.startForResult(this,getDevId() , timeTwo[0], timeTwo[1], 2);
        } else if (id == R.id.pir_week_one) {
            // Request codes 3 and 4 match the week cases in onActivityResult.
            WeekSelectActivity.startForResult(this, weekMaskOne, 2,3);
        } else if (id == R.id.pir_week_two) {
            WeekSelectActivity.startForResult(this, weekMaskTwo, 2,4);
        }
    }

    @Override
    public DetectionPresenter createPresenter() {
        return new DetectionPresenterImpl(this);
    }

    @Override
    public void setAlarmEnabled(boolean enabled) {
        // The item is always enabled here, because initViews disables it until data arrives. The
        // enabled argument only sets the switch image and whether the alarm settings block is
        // shown.
        lsiDetectionAlarm.setEnabled(true);
        lsiDetectionAlarm.setRightImage(enabled ? 1 : 0);
        setViewVisibility(R.id.detection_alarm_ll, enabled ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDuration(float duration) {
        lsiDetectionDuration.setVisibility(View.VISIBLE);
        lsiSensitivity.setShowTopLine(true);
        lsiDetectionDuration.setEnabled(true);
        //设置SeekBar进度events
        SeekBar seekBar = lsiDetectionDuration.getExtraSeekbar();
        // A maximum of length minus one (25) makes each progress value a direct index into
        // durations.
        seekBar.setMax(durations.length - 1);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The config is saved once, when the drag ends, and not on every progress step.
                saveDetectionConfig();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the first value has a fractional part
                if (progress == 0) {
                    // For example, progress 0 shows 0.6 followed by the translated suffix, while
                    // progress 3 is cast to int and shows 3.
                    lsiDetectionDuration.setRightText(durations[progress] + FunSDK.TS("s"));
                } else {
                    lsiDetectionDuration.setRightText((int) durations[progress] + FunSDK.TS("s"));
                }
            }
        });
        // The device value is mapped to the nearest listed value at or above it, so 2.5 gives
        // index 3 (value 3).
        int index = getDurationIndex(duration);
        // The text is also set explicitly below, because the listener does not fire when the
        // progress is unchanged.
        seekBar.setProgress(index);
        if (index == 0) {
            lsiDetectionDuration.setRightText(durations[index] + FunSDK.TS("s"));
        } else {
            lsiDetectionDuration.setRightText((int) durations[index] + FunSDK.TS("s"));
        }
    }

    @Override
    public void setSensitivity(int sensitivity) {
        // 2. 设置灵敏度
        initSensitivitySpinner();
        // Selects the item whose value equals the device sensitivity, then copies its label onto
        // the item.
        sensitivitySpinner.setValue(sensitivity);
        lsiSensitivity.setRightText(sensitivitySpinner.getSelectedName());
    }

    /**
     * Walks the list with a holds the previous entry and returns the first j where previous <
     * duration <= durations[j]. For 1.5, j=1 fails (1.5 > 1) and j=2 matches, so it returns index
     * 2 (value 2). Zero, negative values and anything above 180 fall through to index 0.
     */
    public final int getDurationIndex(float duration) {
        float a = 0;
        for (int j = 0; j < durations.length; j++) {
            if (duration > a && duration <= durations[j]) {
                return j;
            }
            a = durations[j];
        }
        return 0;
    }

    /**
     * Must run before showTimeSections or onItemClicked, both of which index into these arrays;
     * initLayout calls it right after initViews.
     */
    public final void initTimeArrays() {
        timeOne = new int[2][2];
        timeTwo = new int[2][2];
    }

    public final void initAlarmTypeSpinner() {
        lsiAlarmType.setVisibility(View.VISIBLE);
        alarmTypeSpinner = lsiAlarmType.getExtraSpinner();
        // Labels pair with the values 1 to 4 by position, and the chosen value goes to
        // presenter.setAlarmType.
        alarmTypeSpinner.initData(new String[]{FunSDK.TS("TR_PIR_Alarm"),
                FunSDK.TS("TR_Microwave_Alarm"),
                FunSDK.TS("TR_Sensitive_Trigger"),
                FunSDK.TS("TR_Precise_Trigger")},
                new Integer[]{1, 2, 3, 4});
        // A selection shows its label, keeps the spinner open, stores the value in the presenter
        // and saves.
        alarmTypeSpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int oldIndex, String itemText, Integer itemValue) {
                lsiAlarmType.setRightText(itemText);
                lsiAlarmType.setExtraShown(true);
                presenter.setAlarmType(itemValue);
                saveDetectionConfig();
            }
        });
        // Tapping the row toggles the spinner under it.
        lsiAlarmType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lsiAlarmType.refreshExtra();
            }
        });
    }

    /**
     * Called from setSensitivity on each load, so the data and listener are set again every time.
     * Values 1 to 5 pair with the labels by position.
     */
    public final void initSensitivitySpinner() {
        lsiSensitivity.setVisibility(View.VISIBLE);
        sensitivitySpinner = lsiSensitivity.getExtraSpinner();
        sensitivitySpinner.initData(new String[]{FunSDK.TS("TR_Low"),
                FunSDK.TS("TR_Medium_Low"),
                FunSDK.TS("TR_Medium"),
                FunSDK.TS("TR_Medium_High"),
                FunSDK.TS("TR_High")},
                new Integer[]{1, 2, 3, 4, 5});
        // Same flow as the alarm-type spinner: show the label, store the level in the presenter,
        // then save.
        sensitivitySpinner.setOnExtraSpinnerItemListener((oldIndex, itemText, itemValue) -> {
            lsiSensitivity.setRightText(itemText);
            lsiSensitivity.setExtraShown(true);
            presenter.setSensitivityLevel(itemValue);
            saveDetectionConfig();
        });
        lsiSensitivity.setOnClickListener(view -> lsiSensitivity.refreshExtra());
    }

    @Override
    public void showTimeSections(AlarmInfoBean.PirTimeSections timeSections) {
        // Both section rows are shown even when timeSections is null; their contents are filled
        // only for sections that are present.
        lsiTimeSectionOne.setVisibility(View.VISIBLE);
        lsiTimeSectionTwo.setVisibility(View.VISIBLE);
        if (timeSections != null) {
            if (timeSections.PirTimeSectionOne != null) {
                lsiTimeSectionOne.setRightImage(timeSections.PirTimeSectionOne.Enable ? 1 : 0);
                lsiStartEndTimeOne.setVisibility(timeSections.PirTimeSectionOne.Enable ? View.VISIBLE : View.GONE);
                lsiWeekOne.setVisibility(timeSections.PirTimeSectionOne.Enable ? View.VISIBLE : View.GONE);
                // The text is built from the raw device strings, for example "08:00-18:00".
                String timeStr1 = timeSections.PirTimeSectionOne.StartTime + "-" +
                        timeSections.PirTimeSectionOne.EndTime;
                lsiStartEndTimeOne.setRightText(timeStr1);
                // Parsing fills timeOne so the picker opens at the current times. A ParseException
                // is only logged, and the rows keep their earlier values. If the start parses but
                // the end fails, only the start row changes.
                SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                try {
                    Date start = format.parse(timeSections.PirTimeSectionOne.StartTime);
                    if (start != null) {
                        // Hours and minutes of the parsed "HH:mm" value become row 0 as {hour,
                        // minute}.
                        timeOne[0][0] = start.getHours();
                        timeOne[0][1] = start.getMinutes();
                    }
                    Date end = format.parse(timeSections.PirTimeSectionOne.EndTime);
                    if (end != null) {
                        timeOne[1][0] = end.getHours();
                        timeOne[1][1] = end.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The mask is stored before its text is shown so that later saves and picker
                // launches use it.
                weekMaskOne = timeSections.PirTimeSectionOne.WeekMask;
                lsiWeekOne.setRightText(WeekSelectActivity.getWeekText(weekMaskOne));
            }

            if (timeSections.PirTimeSectionTwo != null) {
                lsiTimeSectionTwo.setRightImage(timeSections.PirTimeSectionTwo.Enable ? 1 : 0);
                lsiStartEndTimeTwo.setVisibility(timeSections.PirTimeSectionTwo.Enable ? View.VISIBLE : View.GONE);
                lsiWeekTwo.setVisibility(timeSections.PirTimeSectionTwo.Enable ? View.VISIBLE : View.GONE);
                String timeStr2 = timeSections.PirTimeSectionTwo.StartTime + "-" +
                        timeSections.PirTimeSectionTwo.EndTime;
                lsiStartEndTimeTwo.setRightText(timeStr2);
                // Same parsing as section one, writing into timeTwo.
                SimpleDateFormat formatTwo = new SimpleDateFormat("HH:mm");
                try {
                    Date start = formatTwo.parse(timeSections.PirTimeSectionTwo.StartTime);
                    if (start != null) {
                        timeTwo[0][0] = start.getHours();
                        timeTwo[0][1] = start.getMinutes();
                    }
                    Date end = formatTwo.parse(timeSections.PirTimeSectionTwo.EndTime);
                    if (end != null) {
                        timeTwo[1][0] = end.getHours();
                        timeTwo[1][1] = end.getMinutes();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Stored for use by setSectionTwo and the week picker with code 4.
                weekMaskTwo = timeSections.PirTimeSectionTwo.WeekMask;
                lsiWeekTwo.setRightText(WeekSelectActivity.getWeekText(weekMaskTwo));
            }
        }
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // The layout must be set before initViews looks up the items, and initTimeArrays must run
        // before any data callback.
        setContentView(R.layout.idrset_human_detection_act);
        initViews();
        initTimeArrays();
        // The device's net type decides whether a stream tracker is needed for this screen.
        if (DeviceTypeUtil.isTrackedDeviceType(DataCenter.getInstance().getDeviceNetType(getDevId()))) {
            lsiTimeSectionOne.setShowTopLine(false);
            streamTracker = new StreamTracker();
        }
    }

    @Override
    public void onLoadContent(boolean isSuccess) {
        super.onLoadContent(isSuccess);
    }

    @Override
    public void requestDetectionData(boolean isSuccess) {
        // The loaded data returns through the view callbacks, not as a return value.
        presenter.loadConfig(getDevId(), getChnId());
    }

    /**
     * Only the alarm switch and the duration are passed here; the alarm type, sensitivity and
     * sections reach the presenter through its setters before this runs. Progress 0, for example,
     * sends 0.6.
     */
    public final void saveDetectionConfig() {
        float duration = durations[lsiDetectionDuration.getExtraSeekbar().getProgress()];
        presenter.saveParams(getDevId(), getChnId(), lsiDetectionAlarm.getRightValue() == 1, duration);
    }

    @Override
    public void onSaveSuccess(String title) {
        // The title argument is not used; a fixed translated message is shown.
        Toast.makeText(HumanDetectionActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
    }

    public final void initViews() {
        XTitleBar mTitleBar = findViewById(R.id.dev_set_title);
        mTitleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        lsiDetectionAlarm = findViewById(R.id.detection_alarm);
        lsiDetectionDuration = findViewById(R.id.detection_duration);
        lsiTimeSectionOne = findViewById(R.id.pir_time_section_one);
        lsiTimeSectionOne.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "1");
        lsiTimeSectionTwo = findViewById(R.id.pir_time_section_two);
        lsiTimeSectionTwo.setTitle(FunSDK.TS("PIR_Detect_Time_Period") + "2");
        lsiStartEndTimeOne = findViewById(R.id.pir_start_end_time_one);
        lsiStartEndTimeTwo = findViewById(R.id.pir_start_end_time_two);
        lsiWeekOne = findViewById(R.id.pir_week_one);
        lsiWeekTwo = findViewById(R.id.pir_week_two);
        lsiAlarmType = findViewById(R.id.lsi_pir_alarm_type);
        lsiSensitivity = findViewById(R.id.detection_sensitive);

        // Clicks on these items are handled by the activity itself.
        lsiDetectionDuration.setOnClickListener(this);
        lsiWeekOne.setOnClickListener(this);
        lsiWeekTwo.setOnClickListener(this);
        lsiStartEndTimeTwo.setOnClickListener(this);
        lsiStartEndTimeOne.setOnClickListener(this);

        //监听
        lsiDetectionAlarm.setEnabled(false);
        // Kept disabled until setAlarmEnabled and setDuration enable them after loading.
        lsiDetectionDuration.setEnabled(false);
        lsiDetectionAlarm.setOnRightClick(onRightClickListener);

        // The time-section switches and the week items share the right-click dispatcher.
        lsiTimeSectionOne.setOnRightClick(onRightClickListener);
        lsiTimeSectionTwo.setOnRightClick(onRightClickListener);
        lsiWeekOne.setOnRightClick(onRightClickListener);
        lsiWeekTwo.setOnRightClick(onRightClickListener);

        // Assigned last, so showDetectSwitch checks it for null.
        lsiDetectSwitch = findViewById(R.id.lsi_detect_switch);
        lsiDetectSwitch.setOnRightClick(onRightClickListener);
    }

    @Override
    public void showDetectSwitch(boolean isShow, HumanDetectionBean data) {
        if (lsiDetectSwitch != null) {
            lsiDetectSwitch.setVisibility(isShow ? View.VISIBLE : View.GONE);
            if (data != null) {
                // The switch image is set only when data is given; otherwise the row's visibility
                // still changes.
                lsiDetectSwitch.setRightImage(data.isEnable() ? 1 : 0);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    // The intent arrays replace the rows. The text is rebuilt only when both are
                    // present, for example {8,5} and {18,0} give "08:05-18:00".
                    timeOne[0] = data.getIntArrayExtra("startTime");
                    timeOne[1] = data.getIntArrayExtra("endTime");
                    if (timeOne[0] != null && timeOne[1] != null) {
                        String timeStr = String.format("%02d:%02d-%02d:%02d",
                                timeOne[0][0], timeOne[0][1], timeOne[1][0], timeOne[1][1]);
                        lsiStartEndTimeOne.setRightText(timeStr);
                    }
                    presenter.setSectionOne(lsiTimeSectionOne.getRightValue() == 1, lsiStartEndTimeOne.getRightText(), weekMaskOne);
                    saveDetectionConfig();
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // Same handling as case 1, for section two.
                    timeTwo[0] = data.getIntArrayExtra("startTime");
                    timeTwo[1] = data.getIntArrayExtra("endTime");
                    if (timeTwo[0] != null && timeTwo[1] != null) {
                        String timeStr = String.format("%02d:%02d-%02d:%02d",
                                timeTwo[0][0], timeTwo[0][1], timeTwo[1][0], timeTwo[1][1]);
                        lsiStartEndTimeTwo.setRightText(timeStr);
                    }
                    presenter.setSectionTwo(lsiTimeSectionTwo.getRightValue() == 1, lsiStartEndTimeTwo.getRightText(), weekMaskTwo);
                    saveDetectionConfig();
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // Falls back to 0 when the result carries no mask.
                    weekMaskOne = data.getIntExtra("WeekMask", 0);
                    lsiWeekOne.setRightText(WeekSelectActivity.getWeekText(weekMaskOne));
                    presenter.setSectionOne(lsiTimeSectionOne.getRightValue() == 1, lsiStartEndTimeOne.getRightText(), weekMaskOne);
                    saveDetectionConfig();
                }
                break;
            case 4:
                if (resultCode == RESULT_OK) {
                    // Same handling as case 3, for section two.
                    weekMaskTwo = data.getIntExtra("WeekMask", 0);
                    lsiWeekTwo.setRightText(WeekSelectActivity.getWeekText(weekMaskTwo));
                    presenter.setSectionTwo(lsiTimeSectionTwo.getRightValue() == 1, lsiStartEndTimeTwo.getRightText(), weekMaskTwo);
                    saveDetectionConfig();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tracking runs while the screen is resumed, only for tracked device types.
        if (streamTracker != null) {
            streamTracker.startTracking(getDevId(), getChnId());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the tracking started in onResume.
        if (streamTracker != null) {
            streamTracker.stopTracking();
        }
    }

    @Override
    public void setAlarmType(int alarmType) {
        // The spinner is set up before the value is applied, since setValue looks up the label
        // among the spinner's values.
        initAlarmTypeSpinner();
        alarmTypeSpinner.setValue(alarmType);
        lsiAlarmType.setRightText(alarmTypeSpinner.getSelectedName());
    }
}
