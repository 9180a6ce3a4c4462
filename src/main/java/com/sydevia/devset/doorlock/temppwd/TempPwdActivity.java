/*
 * Lets the user edit a door lock's temporary password (code, start time, end time and use count),
 * sends it to the device and shares the saved values as text. onInitLayout builds views and a
 * placeholder bean. onLoginResult asks the presenter for the stored password, and
 * onTempPasswordResult replaces the bean and fills the views. Edits flow into passwdBean through
 * the password listener, the time picker callback and the count field. The OK click (also
 * triggered by password confirm) validates, then calls presenter.setTempPassword, and
 * onSaveSuccess shares a summary.
 */
package com.sydevia.devset.doorlock.temppwd;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.widget.PasswordView;

import app.main.devset.base.BaseMvpActivity;
import app.main.devset.doorlock.DoorLockTimeUtils;
import app.main.devset.doorlock.temppwd.TempPwdPresenter;
import app.main.devset.doorlock.temppwd.TempPwdPresenterImpl;
import app.main.devset.doorlock.temppwd.TempPwdView;
import app.misc.ShareHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TempPwdActivity extends BaseMvpActivity<TempPwdPresenter> implements TempPwdView {

    public PasswordView passwordView;
    public LinearLayout validTimeLayout;
    public LinearLayout invalidTimeLayout;
    public TextView validTimeText;
    public TextView invalidTimeText;
    public EditText validCountEdit;
    public BtnColorBK okButton;

    public DateNumberPickDialog timePickDialog;
    /**
     * Single shared bean that every listener writes into and that is sent on save;
     * onTempPasswordResult swaps in a new instance, so no other reference to the old one should be
     * kept.
     */
    public DoorLockBean.TempPasswdBean passwdBean;
    public String deviceId;
    public int channelId;

    @Override
    public void onResultCode(int i) {
        // okButton and both time rows use this activity as click listener (set in initViews), so
        // all three clicks arrive here by view id.
        if (i == R.id.ok) {
            if (isInputValid()) {
                // parseInt is reached only after isInputValid has rejected an empty count field.
                passwdBean.VaildNum = Integer.parseInt(validCountEdit.getText().toString());
                presenter.setTempPassword(deviceId, channelId, passwdBean);
            }
        } else if (i == R.id.valid_time_ll) {
            // Guards against a double tap adding the same dialog fragment a second time.
            if (timePickDialog.isAdded())
                return;
            timePickDialog.setTimeType(0);
            // The picker starts from the currently stored time, split by parseTime into five
            // fields that go to setTime in order.
            int[] values = DoorLockTimeUtils.parseTime(passwdBean.StartTime);
            timePickDialog.setTime(values[0], values[1], values[2], values[3], values[4]);
            timePickDialog.show(getSupportFragmentManager(), "numberPickDialog");
        } else if (i == R.id.invalid_time_ll) {
            if (timePickDialog.isAdded())
                return;
            timePickDialog.setTimeType(1);
            int[] values = DoorLockTimeUtils.parseTime(passwdBean.EndTime);
            timePickDialog.setTime(values[0], values[1], values[2], values[3], values[4]);
            timePickDialog.show(getSupportFragmentManager(), "numberPickDialog");
        }

    }

    // keeps the valid count within 1..60000
    public TextWatcher validCountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s.toString()))
                return;
            int validValue = Integer.parseInt(s.toString());
            if (validValue <= 0) {
                validCountEdit.removeTextChangedListener(validCountWatcher);
                validCountEdit.setText("1");
                validCountEdit.addTextChangedListener(validCountWatcher);
            }
            if (validValue > 60000) {
                validCountEdit.removeTextChangedListener(validCountWatcher);
                validCountEdit.setText("60000");
                validCountEdit.addTextChangedListener(validCountWatcher);
            }
        }
    };

    public PasswordView.PasswordListener passwordListener = new PasswordView.PasswordListener() {
        @Override
        public void onPasswordChange(String pwd) {
            // Keeps the bean in step with every keystroke, so the value sent on save is always the
            // latest input.
            passwdBean.Passwd = pwd;
        }

        @Override
        public void onPasswordInput(String pwd, boolean isPwdValid) {

        }

        @Override
        public void onPasswordConfirm(String pwd, boolean isPwdValid) {
            // Routes confirmation through the OK click path, so the same validation and save run
            // as for a button press.
            okButton.performClick();
        }

        @Override
        public void onBack() {
            // Calls the base class back handling directly, skipping any onBackPressed override in
            // this class.
            TempPwdActivity.super.onBackPressed();
        }
    };

    public DateNumberPickDialog.OnTimeSelectListener timeSelectListener = new DateNumberPickDialog.OnTimeSelectListener() {
        @Override
        public void onTimeSelected(String year, String month, String day, String hour, String minute, int tag) {
            // Tag 0 is the start time and tag 1 the end time. Each is stored in the
            // formatTime(true, ...) form on the bean and shown in the formatTime(false, ...) form.
            if (tag == 0) {
                passwdBean.StartTime = DoorLockTimeUtils.formatTime(true, year, month,
                        day, hour, minute);
                validTimeText.setText(DoorLockTimeUtils.formatTime(false, year,
                        month, day, hour, minute));
            } else if (tag == 1) {
                passwdBean.EndTime = DoorLockTimeUtils.formatTime(true, year, month,
                        day, hour, minute);
                invalidTimeText.setText(DoorLockTimeUtils.formatTime(false, year,
                        month, day, hour, minute));
            }
        }
    };

    /**
     * Checks completeness first, then orders the two times by comparing getDateKey, then
     * getTimeKey. A smaller start date key or, on equal dates, a smaller start time key passes.
     * Equal getMinuteKey values get their own message, and every other case (for example, start
     * date key greater than end) falls through to the end-before-start message and returns false.
     */
    public final boolean isInputValid() {
        if (!passwordView.isInputComplete() || TextUtils.isEmpty(validCountEdit.getText().toString()) || TextUtils.isEmpty(passwdBean.StartTime) ||
                TextUtils.isEmpty(passwdBean.EndTime)) {
            Toast.makeText(this, FunSDK.TS("Input_Not_Complete"), Toast.LENGTH_LONG).show();
            return false;
        }

        int[] startTime = DoorLockTimeUtils.parseTime(passwdBean.StartTime);
        int[] endTime = DoorLockTimeUtils.parseTime(passwdBean.EndTime);

        if (DoorLockTimeUtils.getDateKey(startTime) < DoorLockTimeUtils.getDateKey(endTime)) {
            return true;
        } else if (DoorLockTimeUtils.getDateKey(startTime) == DoorLockTimeUtils.getDateKey(endTime)){
            if (DoorLockTimeUtils.getTimeKey(startTime) < DoorLockTimeUtils.getTimeKey(endTime)) {
                return true;
            } else if (DoorLockTimeUtils.getMinuteKey(startTime) == DoorLockTimeUtils.getMinuteKey(endTime)) {
                Toast.makeText(this, FunSDK.TS("config_failure_closetime_same"), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        Toast.makeText(this, FunSDK.TS("End_Time_Greater_Than_Begin_Time"), Toast.LENGTH_LONG).show();
        return false;
    }

    @Override
    public TempPwdPresenter createPresenter() {
        return new TempPwdPresenterImpl(this, this);
    }

    @Override
    public void onInitLayout() {
        super.onInitLayout();
        setContentView(R.layout.doorlock_temp_pwd_act);
        deviceId = getDevId();
        channelId = DataCenter.getInstance().getChannelIndex();

        passwdBean = new DoorLockBean.TempPasswdBean();
        // Placeholder values that stay in use only until onTempPasswordResult replaces the bean.
        passwdBean.StartTime = "2018-01-01 00:00:00";
        passwdBean.EndTime = "2019-01-01 00:00:00";
        // A count of 0 written into the field would be raised to 1 by validCountWatcher.
        passwdBean.VaildNum = 0;
        initViews();
    }

    public final void initViews() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                TempPwdActivity.this.finish();
            }
        });

        passwordView = findViewById(R.id.pwd_view);
        validTimeLayout = findViewById(R.id.valid_time_ll);
        invalidTimeLayout = findViewById(R.id.invalid_time_ll);
        validTimeText = findViewById(R.id.valid_time);
        invalidTimeText = findViewById(R.id.invalid_time);
        validCountEdit = findViewById(R.id.valid_count);
        okButton = findViewById(R.id.ok);

        // Requires this activity to be the click listener that dispatches to onResultCode.
        validTimeLayout.setOnClickListener(this);
        invalidTimeLayout.setOnClickListener(this);
        passwordView.setPasswordListener(passwordListener);

        // setFlags replaces all paint flags with underline only, so anti-aliasing is switched back
        // on right after.
        validTimeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        invalidTimeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        validTimeText.getPaint().setAntiAlias(true);
        invalidTimeText.getPaint().setAntiAlias(true);

        // A single dialog instance serves both time rows; the isAdded checks in onResultCode
        // depend on this sharing.
        timePickDialog = new DateNumberPickDialog();
        timePickDialog.setCancelable(true);
        timePickDialog.setOnTimeSelectListener(timeSelectListener);

        okButton.setOnClickListener(this);
        validCountEdit.addTextChangedListener(validCountWatcher);
    }

    @Override
    public void onLoginResult(boolean isSuccess) {
        // Fetches the stored temporary password once login succeeds; the answer arrives in
        // onTempPasswordResult.
        presenter.getTempPassword(deviceId, channelId);
    }

    @Override
    public void onConnectStateChanged(boolean isReconnect) {
        super.onConnectStateChanged(isReconnect);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Restores device id and channel saved by onSaveInstanceState before the base class
        // continues creation with them.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("devId");
            channelId = savedInstanceState.getInt("chn");
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("devId", deviceId);
        outState.putInt("chn", channelId);
    }

    /**
     * 动态密码返回值
     */
    @Override
    public void onTempPasswordResult(DoorLockBean.TempPasswdBean passwdBean) {
        // With no stored password, the defaults are an empty code, a count of 0 and a window from
        // now to one hour later, for example 10:00:00 to 11:00:00.
        if (passwdBean == null) {
            passwdBean = new DoorLockBean.TempPasswdBean();
            Calendar calendar = Calendar.getInstance();
            passwdBean.VaildNum = 0;
            passwdBean.Passwd = "";
            passwdBean.StartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 3600 * 1000);
            passwdBean.EndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        }
        // Replaces the shared bean, so later edits and saves act on the loaded values.
        this.passwdBean = passwdBean;
        passwordView.setPassword(passwdBean.Passwd + "");
        validCountEdit.setText(passwdBean.VaildNum + "");
        // Round-trips each stored time through parseTime so the labels use the same display format
        // as timeSelectListener.
        String validTime = DoorLockTimeUtils.formatTimeValues(false, DoorLockTimeUtils.parseTime(passwdBean.StartTime));
        String invalidTime = DoorLockTimeUtils.formatTimeValues(false, DoorLockTimeUtils.parseTime(passwdBean.EndTime));
        validTimeText.setText(validTime);
        invalidTimeText.setText(invalidTime);
    }

    /**
     * 写入密码
     */
    @Override
    public void onSaveSuccess() {
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();

        // Builds the text from the displayed labels and field, so it matches what the user sees;
        // the four label:value lines are separated by newlines.
        StringBuilder sb = new StringBuilder();
        sb.append(FunSDK.TS("Temporary_Password")).append(":").append(passwdBean.Passwd).append("\n")
        .append(FunSDK.TS("Start_Time_Of_Effective_Period")).append(":").append(validTimeText.getText()).append("\n")
                .append(FunSDK.TS("End_Time_Of_Effective_Period")).append(":").append(invalidTimeText.getText()).append("\n")
                .append(FunSDK.TS("Effective_Count")).append(":").append(validCountEdit.getText());

        ShareHelper.getInstance(this).shareText(sb.toString());
    }
}
