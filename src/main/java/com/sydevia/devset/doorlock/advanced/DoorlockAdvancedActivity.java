/*
 * Shows and edits a door lock's advanced settings: record and capture quality, record type and
 * length, capture priority, wake modes, push interval, and on/off rows for low-battery push and
 * for local saving of captures and recordings. initViews collects the nine spinner rows and their
 * spinners into two parallel lists, fills each spinner with labels and disables every row.
 * initData requests the config, and each DoorlockAdvancedView callback enables, and sometimes
 * reveals, the row it fills. Touched spinner choices and taps on the on/off rows set the modified
 * flag that onBackPressed checks. saveSettings packs the current state into record, capture and
 * power parts of a DoorlockAdvancedSettings and hands it to the presenter.
 */
package com.sydevia.devset.doorlock.advanced;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.widget.SpinnerSelectItem;

import app.main.devset.base.BaseActivity;
import app.core.devset.doorlock.advanced.DoorlockAdvancedPresenter;
import app.core.devset.doorlock.advanced.DoorlockAdvancedPresenterImpl;
import app.core.devset.doorlock.advanced.DoorlockAdvancedSettings;
import app.core.devset.doorlock.advanced.DoorlockAdvancedView;
import app.dialog.DialogHelper;
import app.sdk.device.manager.cache.CacheUtils;

import java.util.ArrayList;
import java.util.List;

public class DoorlockAdvancedActivity extends BaseActivity<DoorlockAdvancedPresenter> implements DoorlockAdvancedView {

    public SpinnerSelectItem recordQualityItem;
    public SpinnerSelectItem recordLengthItem;
    public SpinnerSelectItem recordTypeItem;
    public SpinnerSelectItem captureQualityItem;
    public SpinnerSelectItem capturePriorityItem;
    public SpinnerSelectItem wifiWakeItem;
    public SpinnerSelectItem externalPowerItem;
    public SpinnerSelectItem pushIntervalItem;
    public SpinnerSelectItem pirRecordLengthItem;
    public ListSelectItem lowBatteryPushItem;
    public ListSelectItem captureLocalSaveItem;
    public ListSelectItem recordLocalSaveItem;

    /**
     * This list and spinnerList hold the nine rows and their spinners in the same order, so
     * initViews can disable rows and attach listeners in loops.
     */
    public List<SpinnerSelectItem> spinnerItems;

    public Spinner recordQualitySpinner;
    public Spinner recordLengthSpinner;
    public Spinner recordTypeSpinner;
    public Spinner pirRecordLengthSpinner;
    public Spinner captureQualitySpinner;
    public Spinner capturePrioritySpinner;
    public Spinner wifiWakeSpinner;
    public Spinner externalPowerSpinner;
    public Spinner pushIntervalSpinner;

    public List<Spinner> spinnerList;

    /**
     * Six quality labels. The quality spinners are restored and saved by position, so an index
     * from 0 to 5 is the value exchanged with the presenter.
     */
    public String[] qualityOptions = {FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"),
            FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best")};

    /**
     * Shared by the record-length and PIR record-length spinners. initViews pairs both with the
     * numbers 5, 10 and 15 in this same order.
     */
    public String[] lengthOptions = {5 + FunSDK.TS("s"), 10 + FunSDK.TS("s"), 15 + FunSDK.TS("s")};

    public String[] recordTypeOptions = {FunSDK.TS("Always_record"), FunSDK.TS("Smart_record")};

    public String[] powerModeOptions = {FunSDK.TS("close"), FunSDK.TS("Auto_model")};

    public String[] wifiWakeOptions = {FunSDK.TS("Wake_with_dev"), FunSDK.TS("Smart_wake")};
    public String[] externalPowerOptions = {FunSDK.TS("Always_wake"), FunSDK.TS("Smart_wake")};

    /**
     * Paired by index with 10, 30 and 120 in initViews, and onPushInterval buckets incoming values
     * against those same numbers.
     */
    public String[] pushIntervalOptions = {10 + FunSDK.TS("s"), 30 + FunSDK.TS("s"), 120 + FunSDK.TS("s")};
    public boolean modified = false;
    /**
     * Set on the first finger-down on any of the nine spinners and never reset. Until then,
     * selections made by the callbacks below do not mark the page modified.
     */
    public boolean touched = false;

    @Override
    public DoorlockAdvancedPresenter createPresenter() {
        return new DoorlockAdvancedPresenterImpl(this, this);
    }

    @Override
    public void initLayout() {
        super.initLayout();
        setContentView(R.layout.doorlock_set_advanced_act);
        initViews();
    }

    public final void initViews() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                saveSettings();
            }
        });

        spinnerItems = new ArrayList<>();
        spinnerItems.add(recordQualityItem = (SpinnerSelectItem) findViewById(R.id.adv_record_quality));
        spinnerItems.add(recordLengthItem = (SpinnerSelectItem) findViewById(R.id.adv_record_length));
        spinnerItems.add(recordTypeItem = (SpinnerSelectItem) findViewById(R.id.adv_record_type));
        spinnerItems.add(captureQualityItem = (SpinnerSelectItem) findViewById(R.id.adv_capture_quality));
        spinnerItems.add(capturePriorityItem = (SpinnerSelectItem) findViewById(R.id.adv_capture_priority));
        spinnerItems.add(wifiWakeItem = (SpinnerSelectItem) findViewById(R.id.adv_wifi_wake));
        spinnerItems.add(externalPowerItem = (SpinnerSelectItem) findViewById(R.id.adv_external_power));
        spinnerItems.add(pushIntervalItem = (SpinnerSelectItem) findViewById(R.id.adv_push_interval));
        spinnerItems.add(pirRecordLengthItem = (SpinnerSelectItem) findViewById(R.id.adv_PIR_record_length));
        lowBatteryPushItem = findViewById(R.id.adv_low_battery_push);
        captureLocalSaveItem = findViewById(R.id.adv_capture_loacl_save);
        recordLocalSaveItem = findViewById(R.id.adv_record_loacl_save);
        LinearLayout captureSet = findViewById(R.id.adv_capture_set);

        spinnerList = new ArrayList<>();
        spinnerList.add(recordQualitySpinner = recordQualityItem.getSpinner());
        spinnerList.add(recordLengthSpinner = recordLengthItem.getSpinner());
        spinnerList.add(recordTypeSpinner = recordTypeItem.getSpinner());
        spinnerList.add(captureQualitySpinner = captureQualityItem.getSpinner());
        spinnerList.add(capturePrioritySpinner = capturePriorityItem.getSpinner());
        spinnerList.add(wifiWakeSpinner = wifiWakeItem.getSpinner());
        spinnerList.add(externalPowerSpinner = externalPowerItem.getSpinner());
        spinnerList.add(pushIntervalSpinner = pushIntervalItem.getSpinner());
        spinnerList.add(pirRecordLengthSpinner = pirRecordLengthItem.getSpinner());

        // Every spinner given null here is read back in saveSettings with getSelectedItemPosition,
        // so its position is the stored value.
        initSpinner(recordQualitySpinner, qualityOptions, null);
        initSpinner(recordLengthSpinner, lengthOptions, new int[]{5, 10, 15});
        initSpinner(recordTypeSpinner, recordTypeOptions, null);
        initSpinner(pirRecordLengthSpinner, lengthOptions, new int[]{5, 10, 15});
        initSpinner(captureQualitySpinner, qualityOptions, null);
        initSpinner(capturePrioritySpinner, powerModeOptions, null);
        initSpinner(wifiWakeSpinner, wifiWakeOptions, null);
        initSpinner(externalPowerSpinner, externalPowerOptions, null);
        initSpinner(pushIntervalSpinner, pushIntervalOptions, new int[]{10, 30, 120});

        // Every row starts disabled. Each is enabled only by the callback that delivers its value,
        // so a row whose callback is never called stays disabled.
        lowBatteryPushItem.setEnabled(false);
        captureLocalSaveItem.setEnabled(false);
        recordLocalSaveItem.setEnabled(false);
        for (int i = 0; i < spinnerItems.size(); i++) {
            spinnerItems.get(i).setEnabled(false);
        }

        for (int i = 0; i < spinnerList.size(); i++) {
            spinnerList.get(i).setOnItemSelectedListener(spinnerSelectListener);
            spinnerList.get(i).setOnTouchListener(spinnerTouchListener);
        }

        // Only the right-hand control of these on/off rows marks an edit. saveSettings later reads
        // their state through getRightValue.
        lowBatteryPushItem.setOnRightClick(itemClickListener);
        recordLocalSaveItem.setOnRightClick(itemClickListener);
        captureLocalSaveItem.setOnRightClick(itemClickListener);

    }

    @Override
    public void showProgress(boolean isShowProgress) {
        super.showProgress(isShowProgress);
    }

    @Override
    public void onViewClick(int id) {
        super.onViewClick(id);
    }

    public AdapterView.OnItemSelectedListener spinnerSelectListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            //仅在用户触摸过下拉框后才视为修改
            if (touched) {
                modified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    public View.OnTouchListener spinnerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touched = true;
            }
            // Returning false leaves the touch unconsumed, so the spinner still opens its
            // dropdown.
            return false;
        }
    };

    public ListSelectItem.OnRightClickListener itemClickListener = new ListSelectItem.OnRightClickListener() {
        @Override
        public void onRightClick(ListSelectItem item, View view) {
            modified = true;
        }
    };

    @Override
    public void onBackPressed() {
        if (modified) {
            // With edits pending, confirming the dialog finishes the screen without calling
            // saveSettings. The cancel action is null, so cancelling keeps the user on the page.
            DialogHelper.showOkCancelDialog(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    public final void saveSettings() {
        DoorlockAdvancedSettings settings = new DoorlockAdvancedSettings();

        settings.recordSettings = new DoorlockAdvancedSettings.RecordSettings();
        // Quality, type, priority and wake modes are sent as selected positions. Record length and
        // push interval are sent as getSpinnerValue of their spinners.
        settings.recordSettings.quality = recordQualitySpinner.getSelectedItemPosition();
        settings.recordSettings.type = recordTypeSpinner.getSelectedItemPosition();
        // Record length is taken from the PIR record-length spinner.
        settings.recordSettings.length = getSpinnerValue(pirRecordLengthSpinner);
        // An on/off row counts as on only when its right value is exactly 1.
        settings.recordSettings.localSave = recordLocalSaveItem.getRightValue() == 1;

        settings.captureSettings = new DoorlockAdvancedSettings.CaptureSettings();
        settings.captureSettings.quality = captureQualitySpinner.getSelectedItemPosition();
        settings.captureSettings.priority = capturePrioritySpinner.getSelectedItemPosition();
        settings.captureSettings.localSave = captureLocalSaveItem.getRightValue() == 1;

        settings.powerSettings = new DoorlockAdvancedSettings.PowerSettings();
        settings.powerSettings.wifiWake = wifiWakeSpinner.getSelectedItemPosition();
        settings.powerSettings.externalPower = externalPowerSpinner.getSelectedItemPosition();
        settings.powerSettings.pushInterval = getSpinnerValue(pushIntervalSpinner);
        settings.powerSettings.lowBatteryPush = lowBatteryPushItem.getRightValue() == 1;

        presenter.setConfig(getDevId(), 0, settings);
    }

    @Override
    public void onSaveSuccess() {
        modified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void showError(Message msg, MsgContent msgContent, String str) {
        super.showError(msg, msgContent, str);

    }

    @Override
    public void initData(boolean isOpenTalkMode) {
        // Only the config request happens here. Every row is filled later through the callbacks
        // below.
        presenter.getConfig(getDevId(), 0);
    }

    @Override
    public void onRecordQuality(int quality) {
        recordQualityItem.setEnabled(true);
        // The incoming number is used directly as the spinner position, so it must lie in 0 to 5
        // to match the six quality labels.
        recordQualitySpinner.setSelection(quality);
    }

    @Override
    public void onRecordType(int type) {
        recordTypeItem.setEnabled(true);
        // The type is also a position, 0 or 1, matching the two record-type labels.
        recordTypeSpinner.setSelection(type);
    }

    @Override
    public void onPirRecordLength(int length) {
        pirRecordLengthItem.setVisibility(View.VISIBLE);
        pirRecordLengthItem.setEnabled(true);
        // Bucketed against 5, 10 and 15: 7 selects 10 s and 12 selects 15 s. Anything above 15
        // keeps the current selection.
        if (length <= 5) {
            pirRecordLengthSpinner.setSelection(0);
        } else if (length <= 10) {
            pirRecordLengthSpinner.setSelection(1);
        } else if (length <= 15) {
            pirRecordLengthSpinner.setSelection(2);
        }
    }

    @Override
    public void onCaptureQuality(int quality) {
        captureQualityItem.setEnabled(true);
        captureQualityItem.setVisibility(View.VISIBLE);
        // The quality is used directly as the position, in 0 to 5, as in onRecordQuality.
        captureQualitySpinner.setSelection(quality);
    }

    @Override
    public void onCapturePriority(int priority) {
        capturePriorityItem.setEnabled(true);
        capturePriorityItem.setVisibility(View.VISIBLE);
        // The priority is a position, 0 or 1, matching the two powerModeOptions labels.
        capturePrioritySpinner.setSelection(priority);
    }

    @Override
    public void onWifiWake(int wifiWake) {
        wifiWakeItem.setEnabled(true);
        wifiWakeItem.setVisibility(View.VISIBLE);
        // The wake mode is a position, 0 or 1, matching the two wifiWakeOptions labels.
        wifiWakeSpinner.setSelection(wifiWake);
    }

    @Override
    public void onPushInterval(int pushInterval) {
        pushIntervalItem.setEnabled(true);
        // Bucketed against 10, 30 and 120: 45 selects 120 s. Values above 120 keep the current
        // selection.
        if (pushInterval <= 10) {
            pushIntervalSpinner.setSelection(0);
        } else if (pushInterval <= 30) {
            pushIntervalSpinner.setSelection(1);
        } else if (pushInterval <= 120) {
            pushIntervalSpinner.setSelection(2);
        }
    }

    @Override
    public void onSdCardStatus(int result) {
        //无SD卡时隐藏录像设置并提示
        if (result <= 0) {
            // The record-type row is enabled but shows a text label in place of its spinner, and
            // the record-length row is removed from the layout. A positive result leaves both rows
            // untouched.
            recordTypeItem.setEnabled(true);
            recordTypeItem.getSpinner().setVisibility(View.GONE);
            recordTypeItem.getTip().setVisibility(View.GONE);
            recordTypeItem.getTvRight().setVisibility(View.VISIBLE);
            recordTypeItem.getTvRight().setText(FunSDK.TS("No_SDcard"));

            recordLengthItem.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCaptureLocalSave(boolean isLocalSave) {
        captureLocalSaveItem.setEnabled(true);
        // Shown as 1 or 0. saveSettings treats a right value of 1 as on.
        captureLocalSaveItem.setRightImage(isLocalSave ? 1 : 0);
    }

    @Override
    public void onRecordLocalSave(boolean isLocalSave) {
        recordLocalSaveItem.setEnabled(true);
        // Shown as 1 or 0, the same encoding used for the capture row above.
        recordLocalSaveItem.setRightImage(isLocalSave ? 1 : 0);
    }

    @Override
    public void onLowBatteryPush(boolean isLowPush) {
        lowBatteryPushItem.setVisibility(View.VISIBLE);
        lowBatteryPushItem.setEnabled(true);
        lowBatteryPushItem.setRightImage(isLowPush ? 1 : 0);
        // The reported value is written to the local cache each time it arrives, not only when the
        // user saves.
        CacheUtils.setLowBatteryPush(this, getDevId(), isLowPush);
    }
}
