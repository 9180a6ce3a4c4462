/*
 * Runs an Android screen for a device's work mode. It asks the presenter to load the settings and
 * shows them as a choice between low-power and smart mode. When the chosen mode supports it, it
 * also shows a no-sleep period with an on/off switch, a time range and a weekday repeat. Every
 * click handler and result handler edits the one loaded bean in modeBean. The title bar's right
 * action hands that bean to the presenter to save, and the presenter's onSaved callback closes the
 * screen.
 */
package com.sydevia.devset.idr.workmode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lib.FunSDK;
import com.lib.sdk.bean.idr.WorkModeBean;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.devset.StartEndTimeSetActivity;
import com.sydevia.devset.WeekSelectActivity;

import app.main.devset.base.BaseActivity;
import app.devconfig.workmode.WorkModePresenter;
import app.devconfig.workmode.WorkModePresenterImpl;
import app.devconfig.workmode.WorkModeView;

public class WorkModeActivity extends BaseActivity<WorkModePresenter> implements WorkModeView {

    private XTitleBar titleBar;
    private ListSelectItem lowPowerItem;//低功耗模式
    private ListSelectItem smartModeItem;//智能模式
    private LinearLayout timeLayout;//无休眠时间布局
    private ListSelectItem noSleepItem;//无休眠时间开启关闭
    private ListSelectItem timeItem;//无休眠时间段
    private ListSelectItem repeatItem;//无休眠重复

    /**
     * Stays null until onWorkModeLoaded runs. The listeners check for null, so clicks before
     * loading only change the mode icons.
     */
    private WorkModeBean modeBean;

    @Override
    public WorkModePresenter createPresenter() {
        return new WorkModePresenterImpl(this);
    }

    @Override
    public void refresh(boolean isManual) {
        // isManual is ignored, so every refresh reloads from the device.
        loadWorkMode();
    }

    private void loadWorkMode() {
        // The progress display is shown here before the presenter call, which reports back through
        // onWorkModeLoaded.
        getSessionHelper().show();
        presenter.loadWorkMode(getDevId(), -1);
    }

    private void bindListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                presenter.saveWorkMode(getDevId(), -1, modeBean);
            }
        });
        lowPowerItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two mode items act as a radio pair: right image 1 marks the selected one and
                // 0 the other. Mode type 0 is low power and 1 is smart, matching the checks in
                // onWorkModeLoaded.
                lowPowerItem.setRightImage(1);
                smartModeItem.setRightImage(0);
                if (modeBean != null) {
                    modeBean.setModeType(0);
                }
                // Rechecks whether the newly chosen mode supports a time setting, so the no-sleep
                // block appears or hides as the mode changes.
                refreshNoSleepView();
            }
        });
        smartModeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lowPowerItem.setRightImage(0);
                smartModeItem.setRightImage(1);
                if (modeBean != null) {
                    modeBean.setModeType(1);
                }
                refreshNoSleepView();
            }
        });
        timeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeBean != null) {
                    StartEndTimeSetActivity.startForResult(WorkModeActivity.this, getDevId(), modeBean.getStartTimeBySelMode(), modeBean.getEndTimeBySelMode(), false);
                }
            }
        });
        repeatItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeBean!=null){
                    // The weekday picker gets 255, and onActivityResult reads results with request
                    // code 255 as a week mask.
                    WeekSelectActivity.startForResult(WorkModeActivity.this, modeBean.getWeekMaskBySelMode(), 255);
                }
            }
        });
        noSleepItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeBean != null) {
                   // Flips the enable flag for the selected mode, then reads it back so the icon
                   // shows the bean's state rather than a guess.
                   modeBean.setEnableBySelMode(!modeBean.isEnableBySelMode());
                   noSleepItem.setRightImage(modeBean.isEnableBySelMode() ? 1 : 0);
                }
            }
        });
    }

    private void findViews() {
        titleBar = findViewById(R.id.xb_work_mode);
        lowPowerItem = findViewById(R.id.lsi_low_power_mode);
        noSleepItem = findViewById(R.id.lsi_no_sleep_period);
        repeatItem = findViewById(R.id.lsi_repeat);
        smartModeItem = findViewById(R.id.lsi_smart_mode);
        timeItem = findViewById(R.id.lsi_time);
        timeLayout = findViewById(R.id.ll_work_mode);
    }

    @Override
    public void onWorkModeLoaded(WorkModeBean bean) {
        this.modeBean = bean;
        if (bean != null) {
            //显示当前工作模式
            lowPowerItem.setVisibility(View.VISIBLE);
            smartModeItem.setVisibility(View.VISIBLE);
            // A mode type other than 0 or 1 leaves both icons as they were.
            if (bean.getModeType() == 0) {
                //低功耗模式
                lowPowerItem.setRightImage(1);
                smartModeItem.setRightImage(0);
            } else if (bean.getModeType() == 1) {
                //智能模式
                lowPowerItem.setRightImage(0);
                smartModeItem.setRightImage(1);
            }
            refreshNoSleepView();
        } else {
            // Without a bean both mode items are hidden; the no-sleep block's visibility is left
            // unchanged.
            lowPowerItem.setVisibility(View.GONE);
            smartModeItem.setVisibility(View.GONE);
        }
    }

    private void refreshNoSleepView(){
        // An exception thrown while reading the bean is printed and swallowed, so the views may be
        // left only partly updated.
        try {
            if (modeBean != null) {
                //显示无休眠时间设置模块
                int modeType = modeBean.getModeType();
                if (modeBean.isSupportTimeSet(modeType)) {
                    timeLayout.setVisibility(View.VISIBLE);
                    WorkModeBean.NoSleepTimeSection timeSection = modeBean.getNoSleepTimeSection();
                    if (timeSection != null) {
                        noSleepItem.setRightImage(timeSection.isEnable() ? 1 : 0);
                        // Shows the section's start and end times joined with "-" as the bean
                        // returns them, unlike the HH:MM formatting used after a time pick.
                        String time = timeSection.getStartTime() + "-" + timeSection.getEndTime();
                        timeItem.setRightText(time);
                        String weekRep = WeekSelectActivity.getWeekText(timeSection.getWeekMask());
                        repeatItem.setRightText(weekRep);
                    }
                } else {
                    timeLayout.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initLayout(Bundle savedInstanceState) {
        // The base class setup runs before the layout is set. findViews must run before
        // bindListeners because the listeners use the view fields.
        super.initLayout(savedInstanceState);
        setContentView(R.layout.activity_work_mode);
        findViews();
        bindListeners();
    }

    @Override
    public void onSaved() {
        // The presenter calls this after a successful save, which closes the screen.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 255:
                // The result code is not checked here, so any returned data is applied. A missing
                // WeekMask extra counts as 0.
                if (data != null) {
                    try {
                        int weekMask = data.getIntExtra("WeekMask", 0);
                        if (modeBean!=null){
                            modeBean.setWeekMaskBySelMode(weekMask);
                        }
                        String weekRep = WeekSelectActivity.getWeekText(weekMask);
                        repeatItem.setRightText(weekRep);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 241:
                // Only RESULT_OK applies a time pick, and the bean is updated before the text.
                if (resultCode == RESULT_OK) {
                    int[] start = data.getIntArrayExtra("startTime");
                    int[] end = data.getIntArrayExtra("endTime");
                    if (modeBean!=null) {
                        modeBean.setStartTimeBySelMode(start);
                        modeBean.setEndTimeBySelMode(end);
                    }

                    boolean interDay = data.getBooleanExtra("interDay", false);
                    if (start != null && end != null) {
                        // Element 0 is read as the hour and element 1 as the minute. For example,
                        // start {8,0} and end {22,30} give "08:00-22:30", followed by the
                        // translated Next_Day text in parentheses when interDay is true.
                        String time = String.format("%02d:%02d-%02d:%02d", start[0], start[1], end[0], end[1]);
                        if (interDay) {
                            time = time + "(" + FunSDK.TS("Next_Day") + ")";
                        }
                        timeItem.setRightText(time);
                    }
                }
                break;
        }
    }
}
