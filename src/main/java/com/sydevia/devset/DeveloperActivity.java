/*
 * Edits a device's push-interval, shutdown, PIR-sensor and breath-lamp settings as raw JSON on a
 * developer settings screen. Loading is a chain: onDataRefresh requests "NetWork.PMS", and each
 * DEV_GET_CONFIG result in OnFunSDKResult fills its field and view, then requests the next config,
 * ending with "System.OpenBreathLamp". User input through the spinners, the seek bar and
 * onResultCode edits those parsed objects in memory only. Saving is a second chain: saveAllConfigs
 * sends "NetWork.PMS", and each DEV_SET_CONFIG result sends the next config until the last one
 * succeeds and the screen closes.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;

import app.alarm.push.AlarmPushManager;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.widget.dialog.loading.LoadingDialog;

public class DeveloperActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    /**
     * Bound to the lamp row, which is only made visible when the device answers the lamp request
     * with Ret 100.
     */
    public CheckBox breathLampCheckBox;
    /**
     * Each config field holds the whole parsed reply, whose settings sit in a nested object under
     * the config's key; it stays null until its load step has succeeded.
     */
    public JSONObject pmsConfig;
    public JSONObject shutDownConfig;
    /**
     * Unlike the other configs, the PIR settings are found under the key named by the reply's own
     * "Name" field, not under a fixed string.
     */
    public JSONObject pirConfig;
    public JSONObject breathLampConfig;
    public TextView pirTimeText;
    public SeekBar pirSeekBar;
    /**
     * Set by onTouch just before a spinner opens, so onItemSelected can tell a user choice from
     * the setSelection calls made while loading.
     */
    public boolean spinnerTouched = false;

    /**
     * Spinner labels are also parsed back into seconds by stripping the "s", so each entry must
     * stay a number followed by "s".
     */
    public String[] pushIntervals = new String[]{"10s", "30s", "120s"};
    public String[] sleepTimes = new String[]{"15s", "30s"};

    public DeveloperActivity() {
        FunSDK.TS("Immediately_execute");
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        // Views must exist before loading starts, because the load results write straight into the
        // spinners, seek bar and check boxes.
        initViews();
        onDataRefresh(true);
    }

    public void initViews() {
        setContentView(R.layout.activity_developer);
        XTitleBar titleBar = findViewById(R.id.developer_title);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                // Starts the save chain; the screen closes only once the final save result
                // arrives.
                saveAllConfigs();
            }
        });

        // The int arrays line up with the label arrays one index per entry.
        initSpinner(R.id.sleep_time, sleepTimes, new int[]{0, 1});
        initSpinner(R.id.message_push_interval, pushIntervals, new int[]{0, 1, 2});

        ((Spinner) findViewById(R.id.sleep_time)).setOnItemSelectedListener(this);
        ((Spinner) findViewById(R.id.message_push_interval)).setOnItemSelectedListener(this);
        // Touch listeners are needed next to the selection listeners because only a touch arms
        // spinnerTouched.
        findViewById(R.id.sleep_time).setOnTouchListener(this);
        findViewById(R.id.message_push_interval).setOnTouchListener(this);

        findViewById(R.id.no_disturb_mode_switch).setOnClickListener(this);
        findViewById(R.id.body_trigger_switch).setOnClickListener(this);

        breathLampCheckBox = findViewById(R.id.checkBoxOpenBreath);
        breathLampCheckBox.setOnClickListener(this);

        // The no-disturb box is the inverse of the locally stored call-view flag and is never sent
        // to the device.
        boolean noCall = AlarmPushManager.isCallViewEnabled(this, getDevId());
        ((CheckBox) findViewById(R.id.no_disturb_mode_switch)).setChecked(!noCall);

        pirTimeText = findViewById(R.id.txtPirTime);
        pirSeekBar = findViewById(R.id.seekBarPirTime);
        // Shows the minimum until the PIR config arrives and moves the seek bar.
        pirTimeText.setText("1s");
        pirSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Progress is zero-based while seconds start at 1, so progress 4 shows "5s".
                pirTimeText.setText((progress + 1) + "s");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dragging before the PIR config has loaded changes only the label.
                if (pirConfig == null) {
                    return;
                }
                JSONObject content = pirConfig.getJSONObject(pirConfig.getString("Name"));
                // Writes the same +1 value as the label, so the saved PIRCheckTime always matches
                // the displayed seconds.
                content.put("PIRCheckTime", Integer.valueOf((seekBar.getProgress() + 1)));
            }
        });
    }

    public final void saveAllConfigs() {
        // The breath-lamp config is not required here, since devices that don't support it leave
        // it null and the save chain skips it.
        if (pmsConfig == null || shutDownConfig == null || pirConfig == null) {
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
            return;
        }

        // configs are saved one after another, each next one from the result of the previous
        LoadingDialog.getInstance(this).show();
        // Only the first set is sent here; OnFunSDKResult sends shutdown, PIR and then the lamp,
        // each after the previous one reports success.
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "NetWork.PMS", pmsConfig.toJSONString(), -1, 8000, 0);
    }

    @Override
    public void onResultCode(int id) {
        JSONObject content;
        switch (id) {
            case R.id.no_disturb_mode_switch:
                // Checked means no-disturb, so a checked box stores call view as disabled,
                // mirroring the inversion made in initViews.
                boolean noCall = !((CheckBox) findViewById(R.id.no_disturb_mode_switch)).isChecked();
                AlarmPushManager.setCallViewEnabled(this, getDevId(), noCall);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                return;
            case R.id.body_trigger_switch:
                if (pirConfig != null) {
                    content = pirConfig.getJSONObject(pirConfig.getString("Name"));
                    // Changes only the in-memory PIR object; the device sees it on the next save.
                    content.put("Enable", Boolean.valueOf(((CheckBox) findViewById(R.id.body_trigger_switch)).isChecked()));
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.checkBoxOpenBreath:
                if (breathLampConfig != null) {
                    content = breathLampConfig.getJSONObject("System.OpenBreathLamp");
                    content.put("OpenLamp", Boolean.valueOf(breathLampCheckBox.isChecked()));
                } else {
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            default:
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> arg0, View arg1, int location, long index) {
        // Ignores selections not preceded by a touch, so the setSelection calls made while loading
        // don't rewrite the configs.
        if (!spinnerTouched) {
            return;
        }

        switch (arg0.getId()) {
            case R.id.sleep_time:
                if (shutDownConfig != null) {
                    // Maps the label back to seconds, e.g. index 1 of sleepTimes gives "30s" and
                    // then 30 for ShutDownMode.
                    int ShutDownMode = Integer.parseInt(sleepTimes[location].replace("s", ""));
                    JSONObject content = shutDownConfig.getJSONObject("System.ManageShutDown");
                    content.put("ShutDownMode", Integer.valueOf(ShutDownMode));
                }
                break;
            case R.id.message_push_interval:
                if (pmsConfig != null) {
                    int PushInterval = Integer.parseInt(pushIntervals[location].replace("s", ""));
                    JSONObject content = pmsConfig.getJSONObject("NetWork.PMS");
                    content.put("PushInterval", Integer.valueOf(PushInterval));
                }
                break;
            case R.id.body_trigger_time:
                if (pirConfig != null) {
                    // first: none, second: 10s
                    int timeValue = 0;
                    // Any index other than 0 or 1 leaves timeValue at 0.
                    if (location == 0) {
                        timeValue = 0;
                    } else if (location == 1) {
                        timeValue = 10;
                    }
                    JSONObject content = pirConfig.getJSONObject(pirConfig.getString("Name"));
                    JSONObject eventHandler = content.getJSONObject("EventHandler");
                    eventHandler.put("EventLatch", Integer.valueOf(timeValue));
                }
                break;
            default:
                break;

        }
        // Resets after each handled selection, so every user change needs a fresh touch.
        spinnerTouched = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {


    }

    @Override
    public boolean onTouch(View view, MotionEvent arg1) {
        // Returns false so the spinner still handles the touch and opens normally.
        switch (view.getId()) {
            case R.id.sleep_time:
            case R.id.message_push_interval:
            case R.id.body_trigger_time:
                spinnerTouched = true;
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 marks a failed SDK call; the dialog is dismissed so a failure at any
        // step ends the chain without leaving the spinner up.
        if (msg.arg1 < 0) {
            LoadingDialog.getInstance(this).dismiss();
            // This one link error turns off push instead of being shown as an error message.
            if (msg.what == EUIMSG.MPS_LINK && msg.arg1 == -221202) {
                AlarmPushManager.disableGooglePush(this);
            } else {
                ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
            }
            return 0;
        }

        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG:
                // Empty data on any get closes the screen, so a partly loaded screen is never left
                // open to be saved.
                if ((msgContent.pData == null) || msgContent.pData.length <= 0) {
                    Toast.makeText(MyApplication.getAppContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    finish();
                    return 0;
                }

                if ("NetWork.PMS".equals(msgContent.str)) {
                    byte[] jsonData = msgContent.pData;
                    if (jsonData == null) {
                        Toast.makeText(MyApplication.getAppContext(), "数据异常", Toast.LENGTH_SHORT).show();
                        finish();
                        return 0;
                    }
                    try {
                        pmsConfig = JSON.parseObject(ByteCodec.decodeUtf8Text(jsonData));
                    } catch (Exception e) {
                        Toast.makeText(MyApplication.getAppContext(), "数据异常", Toast.LENGTH_SHORT).show();
                        finish();
                        return 0;
                    }

                    // The interval is matched against the labels; if nothing matches, the spinner
                    // keeps its current selection.
                    JSONObject json = (JSONObject) pmsConfig.get("NetWork.PMS");
                    int pmsInterval = json.getInteger("PushInterval");
                    for (int i = 0; i < pushIntervals.length; i++) {
                        if (Integer.parseInt(pushIntervals[i].replace("s", "")) == pmsInterval) {
                            ((Spinner) findViewById(R.id.message_push_interval)).setSelection(i);
                            break;
                        }
                    }

                    // Next step of the load chain: the shutdown config.
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "System.ManageShutDown", 1024, -1, 8000, 0);
                    return 0;


                } else if ("System.ManageShutDown".equals(msgContent.str)) {
                    byte[] jsonData = msgContent.pData;
                    shutDownConfig = JSON.parseObject(ByteCodec.decodeUtf8Text(jsonData));

                    // A reply without the expected key stops the chain here, so pirConfig stays
                    // null and saveAllConfigs will refuse to save.
                    if (shutDownConfig.get("System.ManageShutDown") != null) {
                        JSONObject json = (JSONObject) shutDownConfig.get("System.ManageShutDown");
                        int ShutDownMode = json.getInteger("ShutDownMode");
                        for (int i = 0; i < sleepTimes.length; i++) {
                            if (Integer.parseInt(sleepTimes[i].replace("s", "")) == ShutDownMode) {
                                ((Spinner) findViewById(R.id.sleep_time)).setSelection(i);
                                break;
                            }
                        }
                    } else {
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        return 0;
                    }

                    // Next step: the PIR config, requested with a different third-from-last
                    // argument than the other requests.
                    FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.PIR", 1024, 0, 8000, 0);

                } else if ("Alarm.PIR".equals(msgContent.str)) {
                    // The dialog is dismissed before the lamp request because that last step is
                    // optional and may leave breathLampConfig null.
                    LoadingDialog.getInstance(this).dismiss();
                    byte[] jsonData = msgContent.pData;
                    try {
                        pirConfig = JSON.parseObject(ByteCodec.decodeUtf8Text(jsonData));
                        JSONObject content = pirConfig.getJSONObject(pirConfig.getString("Name"));
                        int pirCheckTime = content.getIntValue("PIRCheckTime");
                        // A missing or non-positive check time becomes 10 in both the view and the
                        // JSON, so the seek bar lands on progress 9 and a later save sends 10.
                        if (pirCheckTime <= 0) {
                            pirCheckTime = 10;
                            JSONObject pirContent = pirConfig.getJSONObject(pirConfig.getString("Name"));
                            pirContent.put("PIRCheckTime", Integer.valueOf(10));
                        }
                        pirSeekBar.setProgress(pirCheckTime - 1);
                        // get next config
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "System.OpenBreathLamp", 1024, -1, 8000, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        finish();
                        return 0;
                    }

                } else if ("System.OpenBreathLamp".equals(msgContent.str)) {
                    LoadingDialog.getInstance(this).dismiss();
                    byte[] jsonData = msgContent.pData;
                    try {
                        breathLampConfig = JSON.parseObject(ByteCodec.decodeUtf8Text(jsonData));
                        // A reply with no "Ret" throws on unboxing and is caught below, which
                        // closes the screen.
                        int ret = breathLampConfig.getInteger("Ret");
                        if (ret == 100) {
                            findViewById(R.id.relaLayoutOpenBreath).setVisibility(View.VISIBLE);
                            findViewById(R.id.lineOpenBreath).setVisibility(View.VISIBLE);
                            JSONObject content = (JSONObject) breathLampConfig.get("System.OpenBreathLamp");
                            boolean openLamp = content.getBooleanValue("OpenLamp");
                            breathLampCheckBox.setChecked(openLamp);
                        } else {
                            // Any other Ret marks the lamp as unsupported: the row stays as laid
                            // out and the save chain stops after PIR.
                            breathLampConfig = null;
                            return 0;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        finish();
                        return 0;
                    }

                }


                break;
            case EUIMSG.DEV_SET_CONFIG:
                if ("NetWork.PMS".equals(msgContent.str)) {
                    // Each successful set starts the next one, in the fixed order PMS, shutdown,
                    // PIR, lamp.
                    FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "System.ManageShutDown", shutDownConfig.toJSONString(), -1, 8000, 0);
                } else if ("System.ManageShutDown".equals(msgContent.str)) {
                    FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Alarm.PIR", pirConfig.toJSONString(), 0, 8000, 0);
                } else if ("Alarm.PIR".equals(msgContent.str)) {
                    // Without lamp support, the PIR save is the last step and ends the chain.
                    if (null == breathLampConfig) {
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "System.OpenBreathLamp", breathLampConfig.toJSONString(), -1, 8000, 0);
                    }

                } else if ("System.OpenBreathLamp".equals(msgContent.str)) {
                    LoadingDialog.getInstance(this).dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    public void onDataRefresh(boolean bSucess) {
        // The dialog stays up through the load chain until the PIR reply or an error dismisses it.
        LoadingDialog.getInstance(this).show();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "NetWork.PMS", 1024, -1, 8000, 0);

    }
}
