/*
 * Reads General.TimingSleep through a DeviceConfigManager registered under this class's name. The
 * switch stays disabled until the first read arrives, and then its right image shows whether the
 * device sleeps. A tap sets the manual wake-up flag from the sleeping state and saves it. A
 * successful save triggers a fresh read so the switch follows the device's new state. A failure of
 * either kind shows a toast, and onDestroy releases the manager under the same name.
 */
package com.sydevia.devset.timingsleep.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.TimingSleepBean;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.alarm.push.DeviceConfigManager;
import app.base.BaseActivity;
import app.config.ConfigCallback;

/**
 * Timed sleep: shows whether the device is sleeping now (General.TimingSleep); the switch asks a
 * sleeping device to wake up by hand, or lets an awake one go back to its sleep schedule.
 */
public class TimingSleepActivity extends BaseActivity implements ConfigCallback {

    private static final String CONFIG = "General.TimingSleep";

    private DeviceConfigManager configManager;
    private ListSelectItem sleepSwitch;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_timing_sleep);
        XTitleBar titleBar = findViewById(R.id.timing_sleep_title);
        titleBar.setLeftClick(this::finish);
        sleepSwitch = findViewById(R.id.lsi_timing_sleep);
        sleepSwitch.setOnClickListener(this);
        // Disabled until a read has filled the config, so a tap cannot act on a config that is
        // still missing.
        sleepSwitch.setEnabled(false);
        // The class name is the key that onDestroy passes to release.
        configManager = DeviceConfigManager.create(this, TimingSleepActivity.class.getName(), getDevId(), this);
        configManager.refreshConfig(CONFIG, 0, TimingSleepBean.class, true);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.lsi_timing_sleep) {
            TimingSleepBean bean = (TimingSleepBean) configManager.getConfig(CONFIG);
            if (bean != null) {
                // A sleeping device gets true, which asks it to wake; an awake one gets false,
                // which hands it back to its schedule.
                bean.setManualWakeUp(bean.isInSleeping());
                configManager.saveConfig(CONFIG, 0, true);
            }
        }
    }

    @Override
    public void onConfigResult(String name, int type) {
        // Results for any other config are ignored.
        if (!CONFIG.equals(name)) {
            return;
        }
        if (type == DeviceConfigManager.TYPE_SET) {
            // The sleep state follows the wake-up request: read it back.
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            configManager.refreshConfig(CONFIG, 0, TimingSleepBean.class, true);
            return;
        }
        TimingSleepBean bean = (TimingSleepBean) configManager.getConfig(CONFIG);
        if (bean != null) {
            sleepSwitch.setEnabled(true);
            // Image 1 means sleeping and image 0 means awake.
            sleepSwitch.setRightImage(bean.isInSleeping() ? 1 : 0);
        }
    }

    @Override
    public void onConfigFailed(String name, int type) {
        if (CONFIG.equals(name)) {
            Toast.makeText(this, FunSDK.TS(type == DeviceConfigManager.TYPE_SET ? "Save_Failed" : "Get_Config_Failed"),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDestroy() {
        configManager.release(TimingSleepActivity.class.getName());
        super.onDestroy();
    }
}
