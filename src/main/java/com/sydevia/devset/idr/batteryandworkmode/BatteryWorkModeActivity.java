/*
 * Shows a device's current work mode and battery level and lets the user switch between two modes.
 * onActivityCreated sets the layout, binds the views, builds the presenter and the battery session
 * helper, asks the presenter to load the mode, and then wires the click listeners. The
 * WorkModeView callbacks update the screen: onWorkModeLoaded marks the chosen mode and fills in
 * the threshold tip, showError handles failures, and showLoading/hideLoading drive the session
 * helper's dialog. The modeChanged flag tells showError whether the failure came from the first
 * load or from a mode change. Battery readings arrive on their own through batteryListener, and
 * the helper is released in onDestroy.
 */
package com.sydevia.devset.idr.batteryandworkmode;

import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.idr.WorkModeBean;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.device.workmode.WorkModeContract;
import app.device.workmode.WorkModePresenter;
import app.device.workmode.WorkModeView;
import app.sdk.device.helper.session.CloudSessionHelper;
import app.sdk.device.api.handler.PlatformSettings;

/**
 * @Description 修改工作模式及电池余量的展示页面
 **/
public class BatteryWorkModeActivity extends BaseActivity implements WorkModeView {
    /**
     * Assigned in initPresenter; createPresenter also replaces it with a new instance whenever it
     * is called.
     */
    public WorkModeContract presenter;
    /**
     * Delivers battery readings to batteryListener; initPresenter creates it and onDestroy
     * releases it.
     */
    public CloudSessionHelper workModeHelper;
    public XTitleBar titleBar;
    public TextView batteryRemainingLabel;
    public TextView batteryPercentText;
    public TextView chargingText;
    public TextView normalModeTip;
    public RelativeLayout liveModeLayout;
    public RelativeLayout alarmModeLayout;
    public ImageView alarmModeSelectIcon;
    public ImageView liveModeSelectIcon;

    /**
     * Set to true once the user picks a mode and never reset; showError uses it to tell a failed
     * first load from a failed change.
     */
    public boolean modeChanged = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_battery_work_mode);

        // Views are bound first so the fields that the presenter callbacks and batteryListener
        // write to are already set when loading starts.
        initViews();
        initPresenter();
        initListeners();
    }

    public final void initListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        // Both rows use this activity as their click listener; their view ids are the codes that
        // onResultCode checks.
        liveModeLayout.setOnClickListener(this);
        alarmModeLayout.setOnClickListener(this);
    }

    @Override
    public void onResultCode(int code) {
        // The alarm row requests mode 0 and the live row requests mode 1, which matches
        // updateModeSelection. The flag is set before the request so that an error reply counts as
        // a failed change.
        if (code == R.id.rl_alarm_recording_mode) {
            modeChanged = true;
            presenter.setWorkMode(0);
        } else if (code == R.id.rl_live_recording_mode) {
            modeChanged = true;
            presenter.setWorkMode(1);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Returns 0 without acting on the message.
        return 0;
    }

    @Override
    public void showError(Message msg, MsgContent ex, String devSn) {
        // Before any change, an error means the config could not be read, so the screen shows a
        // toast and closes.
        if (!modeChanged) {
            Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // 正在充电不允许修改工作模式
        if (msg.arg1 == -70184) {
            Toast.makeText(this, FunSDK.TS("TR_Charging_Tips"), Toast.LENGTH_LONG).show();
        } else {
            // Any other error goes to the shared helper along with the message's what and arg1
            // codes and the text in ex.str.
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, ex.str, true);
        }
    }

    @Override
    public void onWorkModeLoaded(WorkModeBean data) {
        // Null data leaves the screen unchanged.
        if (null != data) {
            updateModeSelection(data.getModeType());
            int threshold = data.getPowerThreshold();
            String enoughTips = FunSDK.TS("TR_Live_Recording_Mode_Tips");
            showPowerThresholdTips(enoughTips, threshold);
        }
    }

    @Override
    public void hideLoading() {
        // Loading is over, so the dialog is closed.
        getSessionHelper().dismiss();
        // Restores cancellation once the dialog is dismissed.
        getSessionHelper().setCancelable(true);
    }

    @Override
    public void showLoading(boolean cancelable, String text) {
        // The cancelable and text arguments are ignored.
        getSessionHelper().show();
    }

    public WorkModeContract createPresenter() {
        return presenter = new WorkModePresenter(getDevId(), getChannel(), this);
    }

    public final void initPresenter() {
        presenter = new WorkModePresenter(getDevId(), getChannel(), this);
        workModeHelper = new CloudSessionHelper(this, 21, getDevId());
        workModeHelper.setBatteryListener(batteryListener);
        presenter.stop();
        presenter.loadWorkMode();
    }

    public final void initViews() {
        titleBar = findViewById(R.id.battery_working_mode_title);
        batteryRemainingLabel = findViewById(R.id.tv_battery_remaining);
        batteryRemainingLabel.setText(FunSDK.TS("TR_Battery_Remaining") + ":");
        batteryPercentText = findViewById(R.id.tv_battery_percent);

        chargingText = findViewById(R.id.tv_charging);
        normalModeTip = findViewById(R.id.tv_normal_working_mode_tip);
        liveModeLayout = findViewById(R.id.rl_live_recording_mode);
        alarmModeLayout = findViewById(R.id.rl_alarm_recording_mode);
        alarmModeSelectIcon = findViewById(R.id.iv_alarm_mode_select);
        liveModeSelectIcon = findViewById(R.id.iv_live_mode_select);
    }

    /**
     * 用实际的电量阈值替换提示文字中的 60% 并高亮显示
     */
    public final void showPowerThresholdTips(String text, int threshold) {
        // A limit of -1 keeps trailing empty pieces, so a tip that ends in "60%" still splits into
        // two parts. If "60%" appears more than once, only the first two pieces are used.
        String[] split = text.split("60%", -1);
        // When the tip has no "60%", it is shown as-is with no highlight.
        if (split.length < 2) {
            normalModeTip.setText(text);
            return;
        }
        String thresholdText = String.valueOf(threshold) + "%";
        SpannableString spannableString = new SpannableString(split[0] + thresholdText + split[1]);
        ForegroundColorSpan colorSpan =
                new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.theme_color));
        // The highlight starts where the first piece ends. For example, with split[0] = "Above "
        // and threshold 30, it covers "30%" at indices 6 to 9.
        spannableString.setSpan(colorSpan, split[0].length(), split[0].length() + thresholdText.length(),
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        normalModeTip.setText(spannableString);
    }

    /**
     * Battery callback from workModeHelper; it writes to view fields, so initViews must have run
     * first.
     */
    public PlatformSettings.BatteryListener batteryListener = new PlatformSettings.BatteryListener() {
        @Override
        public void onBatteryInfo(int type, int chargeState, int level, int percent) {
            // 充电状态为 1 时显示充电标识
            boolean isCharging = chargeState == 1;
            // A charge state of 1 shows the charging label. Any other value hides it with GONE, so
            // it takes no space.
            int chargingVisible = isCharging ? View.VISIBLE : View.GONE;
            chargingText.setVisibility(chargingVisible);
            batteryPercentText.setVisibility(View.VISIBLE);
            // A percent of 85 is shown as "85%".
            batteryPercentText.setText(String.valueOf(percent) + "%");

            String defaultText = FunSDK.TS("TR_Battery_Remaining") + ":" + percent + "%";
            SpannableString spannableString = new SpannableString(defaultText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getApplicationContext().getResources().getColor(R.color.theme_color));
            // The span starts just after the first ':' and runs to the end, so it covers the
            // percentage part, such as "85%".
            spannableString.setSpan(colorSpan, defaultText.indexOf(":") + 1,
                    defaultText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
    };

    public final void updateModeSelection(int workMode) {
        // Mode 1 marks the live row; every other value, including 0, marks the alarm row.
        if (workMode == 1) {
            liveModeSelectIcon.setImageResource(R.drawable.correct_sel);
            alarmModeSelectIcon.setImageResource(R.drawable.correct_nor);
        } else {
            liveModeSelectIcon.setImageResource(R.drawable.correct_nor);
            alarmModeSelectIcon.setImageResource(R.drawable.correct_sel);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy; workModeHelper must be non-null here, so initPresenter must
        // have run.
        workModeHelper.release();
    }
}
