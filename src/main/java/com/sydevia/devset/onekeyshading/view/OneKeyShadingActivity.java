/*
 * Shows one switch for the device's one-key video mask, backed by a config manager that reads,
 * caches and writes the config and reports back through this activity's callbacks. The switch
 * stays disabled until the first read arrives. A tap flips the cached bean and saves it, and a
 * failed save flips it back. The manager is created and released under the same key, the class
 * name.
 */
package com.sydevia.devset.onekeyshading.view;

import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.OPOneKeyMaskVideoBean;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.alarm.push.DeviceConfigManager;
import app.base.BaseActivity;
import app.config.ConfigCallback;

/**
 * One-key video mask: a switch that reads and writes the device's General.OneKeyMaskVideo.
 */
public class OneKeyShadingActivity extends BaseActivity implements ConfigCallback {

    private static final String CONFIG = "General.OneKeyMaskVideo";

    private DeviceConfigManager configManager;
    private ListSelectItem maskSwitch;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_one_key_shading);
        XTitleBar titleBar = findViewById(R.id.one_key_shading_title);
        titleBar.setLeftClick(this::finish);
        maskSwitch = findViewById(R.id.lsi_one_key_mask);
        maskSwitch.setOnClickListener(this);
        // Enabled in onConfigResult once a bean is cached, so taps before the read cannot save.
        maskSwitch.setEnabled(false);
        configManager = DeviceConfigManager.create(this, OneKeyShadingActivity.class.getName(), getDevId(), this);
        configManager.refreshConfig(CONFIG, 0, OPOneKeyMaskVideoBean.class, true);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.lsi_one_key_mask) {
            // The cached bean is changed in place before saveConfig, which is why a failed save
            // has to flip it back.
            OPOneKeyMaskVideoBean bean = (OPOneKeyMaskVideoBean) configManager.getConfig(CONFIG);
            if (bean != null) {
                bean.setEnable(!bean.isEnable());
                configManager.saveConfig(CONFIG, 0, true);
            }
        }
    }

    @Override
    public void onConfigResult(String name, int type) {
        // Callbacks for other config names are ignored.
        if (!CONFIG.equals(name)) {
            return;
        }
        OPOneKeyMaskVideoBean bean = (OPOneKeyMaskVideoBean) configManager.getConfig(CONFIG);
        if (bean != null) {
            maskSwitch.setEnabled(true);
            maskSwitch.setRightImage(bean.isEnable() ? 1 : 0);
        }
        // A read result only refreshes the switch, while a set result also confirms with a toast.
        if (type == DeviceConfigManager.TYPE_SET) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onConfigFailed(String name, int type) {
        if (!CONFIG.equals(name)) {
            return;
        }
        OPOneKeyMaskVideoBean bean = (OPOneKeyMaskVideoBean) configManager.getConfig(CONFIG);
        // A failed read has nothing to undo and only reports the failure.
        if (type == DeviceConfigManager.TYPE_SET && bean != null) {
            // The device kept the old state: the cached bean goes back to it.
            bean.setEnable(!bean.isEnable());
            Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, FunSDK.TS("Get_Config_Failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDestroy() {
        // Released under the same key that was given to create.
        configManager.release(OneKeyShadingActivity.class.getName());
        super.onDestroy();
    }
}
