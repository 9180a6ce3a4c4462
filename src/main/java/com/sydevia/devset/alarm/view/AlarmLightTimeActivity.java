/*
 * Chooses the alarm light time with a seek bar. The bar runs from 0 to 299, and every value is
 * shifted by MIN_SECONDS, so progress p means p + 1 seconds. The incoming time is clamped into
 * range before it is shown. The label follows the bar through onProgressChanged, and saving
 * returns the shifted value.
 */
package com.sydevia.devset.alarm.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

/**
 * How long the alarm light stays on after an alarm (extra "alarmLightTime", in seconds, 1 to
 * 300). Saving returns RESULT_OK with the chosen time as "alarmLightTime".
 */
public class AlarmLightTimeActivity extends BaseActivity {

    private static final int MIN_SECONDS = 1;
    private static final int MAX_SECONDS = 300;

    private SeekBar timeSeekBar;
    private TextView timeText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alarm_light_time);
        XTitleBar titleBar = findViewById(R.id.alarm_light_time_title);
        titleBar.setLeftClick(this::finish);
        timeText = findViewById(R.id.tv_alarm_light_time);
        timeSeekBar = findViewById(R.id.sb_alarm_light_time);
        // A seek bar starts at 0, so its range is shifted: a max of 299 covers 1 to 300 seconds.
        timeSeekBar.setMax(MAX_SECONDS - MIN_SECONDS);
        int seconds = getIntent().getIntExtra("alarmLightTime", MIN_SECONDS);
        // Examples: 0 or a missing extra becomes 1 second (progress 0), 500 becomes 300 (progress
        // 299), and 60 becomes progress 59.
        timeSeekBar.setProgress(Math.max(MIN_SECONDS, Math.min(MAX_SECONDS, seconds)) - MIN_SECONDS);
        showTime();
        // The listener is attached after the first progress is set, and showTime has already drawn
        // the label.
        timeSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_alarm_light_time_save).setOnClickListener(this);
    }

    private void showTime() {
        timeText.setText((timeSeekBar.getProgress() + MIN_SECONDS) + FunSDK.TS("s"));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        showTime();
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_alarm_light_time_save) {
            Intent data = new Intent();
            // The offset is added back, so the returned time always lies between 1 and 300
            // seconds.
            data.putExtra("alarmLightTime", timeSeekBar.getProgress() + MIN_SECONDS);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
