/*
 * Shows and toggles a device's kitchen streaming setting and lists the SIP server parameters read
 * through SunshineKitchenPresenter. onActivityCreated finds the views, binds listeners and then
 * creates the presenter from the "devId" intent extra in initData. Presenter callbacks
 * onConfigResult and onSyncResult close the progress shown by the session helper and update the
 * UI. The switch sends enable or disable requests, and the test row copies a play URL built from
 * the device id to the clipboard.
 */
package com.sydevia.devset.ext.aliele.view;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import app.main.devset.ext.aliele.presenter.SunshineKitchenPresenter;
import app.main.devset.ext.aliele.view.SunshineKitchenView;
import app.base.BaseActivity;

public class SunshineKitchenSetActivity extends BaseActivity implements SunshineKitchenView {

    /**
     * Null until initData runs; listeners bound earlier only reach it on user action, after
     * creation has finished.
     */
    public SunshineKitchenPresenter presenter;

    public XTitleBar titleBar;
    public ListSelectItem kitchenSwitch;
    public ListSelectItem serverNoItem;
    public ListSelectItem serverDnsItem;
    public ListSelectItem serverIpItem;
    public ListSelectItem serverPortItem;
    public ListSelectItem deviceNoItem;
    public ListSelectItem localPortItem;
    public ListSelectItem connectPwdItem;
    public ListSelectItem gb28181TestItem;
    public LinearLayout kitchenLayout;

    @Override
    public void onConfigResult(boolean success) {
        // Closes the progress shown in initData, onSyncData or the switch click.
        getSessionHelper().dismiss();

        // A failing getter is only logged, so rows after it keep their previous text.
        try {
            // A successful result shows the switch on and the SIP rows, and hides the switch's
            // bottom line while the rows below it are visible.
            kitchenSwitch.setRightImage(success?1:0);//是否开启
            kitchenSwitch.setShowBottomLine(!success);
            kitchenLayout.setVisibility(success?View.VISIBLE:View.GONE);

            serverNoItem.setRightText(presenter.getSipServerNo());//编号
            serverDnsItem.setRightText(presenter.getSipServerDns());//域名
            serverIpItem.setRightText(presenter.getSipServerIp());//ip
            serverPortItem.setRightText(presenter.getSipServerPort());//端口
            deviceNoItem.setRightText(presenter.getSipDeviceNo());//设备号
            localPortItem.setRightText(presenter.getSipLocalPort());//本地端口
            connectPwdItem.setRightText(presenter.getSipConnectPwd());//注册密码

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSyncResult(boolean result) {
        getSessionHelper().dismiss();
        if (result) {
            Toast.makeText(SunshineKitchenSetActivity.this, FunSDK.TS("TR_Synchronous_Data_S"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(SunshineKitchenSetActivity.this, FunSDK.TS("TR_Synchronous_Data_F"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onResultCode(int resultCode) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views must be found before listeners are bound, and both before initData, which writes
        // the test row's tip.
        setContentView(R.layout.activity_ext_aliele_sunshine_kitchen_set);
        initViews();
        bindListeners();
        initData();
    }

    @Override
    public void onSyncData() {
        getSessionHelper().showText(FunSDK.TS("TR_Synchronous_Data"));
        // Synchronising is done by sending an enable request again; the outcome is reported in
        // onSyncResult.
        presenter.setKitchenEnable(true);
    }

    public final void initData() {
        Intent intent = getIntent();
        // Without an intent there is no device id, so the screen closes before any presenter
        // exists.
        if (intent == null) {
            finish();
            return;
        }

        // Progress stays up until a presenter callback dismisses it.
        getSessionHelper().show();
        String mDeviceId = intent.getStringExtra("devId");

        presenter = new SunshineKitchenPresenter(mDeviceId, this);

        // The device id is placed into the test URL through the %s slot; the result is shown as
        // the row's tip and copied on click.
        String url = String.format("https://live.service.example/ele/%s?type=play", mDeviceId);
        gb28181TestItem.setTip(url);
    }

    public final void initViews() {
        titleBar = findViewById(R.id.dev_set_sunshine_kitchen_title);
        kitchenSwitch = findViewById(R.id.lis_sunshine_kitchen_switch);
        kitchenLayout = findViewById(R.id.ll_sunshine_kitchen);
        serverNoItem = findViewById(R.id.lis_sip_server_no);
        serverDnsItem = findViewById(R.id.lis_sip_server_dns);
        serverIpItem = findViewById(R.id.lis_sip_server_ip);
        serverPortItem = findViewById(R.id.lis_sip_server_port);
        connectPwdItem = findViewById(R.id.lis_sip_conncet_pwd);
        deviceNoItem = findViewById(R.id.lis_sip_device_no);
        localPortItem = findViewById(R.id.lis_sip_local_port);
        gb28181TestItem = findViewById(R.id.lis_gb28181_test);
    }

    public final void bindListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        // Forwards taps on the switch image to the row's click handler, so both paths share one
        // toggle logic.
        kitchenSwitch.setOnRightClick(new ListSelectItem.OnRightClickListener() {
            @Override
            public void onRightClick(ListSelectItem item, View view) {
                kitchenSwitch.performClick();
            }
        });

        kitchenSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSessionHelper().show();
                // A right value of 1 sends an enable request and shows the SIP rows; any other
                // value sends a disable request and hides them.
                if(kitchenSwitch.getRightValue() == 1){
                    kitchenLayout.setVisibility(View.VISIBLE);
                    kitchenSwitch.setShowBottomLine(false);

                    presenter.setKitchenEnable(true);
                }else{
                    kitchenLayout.setVisibility(View.GONE);
                    kitchenSwitch.setShowBottomLine(true);

                    presenter.setKitchenEnable(false);
                }
            }
        });

        gb28181TestItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // When the clipboard service is unavailable, nothing is copied and no message
                // appears.
                if (cm != null) {
                    cm.setText(gb28181TestItem.getTip());
                    Toast.makeText(SunshineKitchenSetActivity.this, FunSDK.TS("TR_Copy_Success"), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // SDK results are not handled here; the method returns 0 for every message.
        return 0;
    }

    @Override
    public Context getContext() {
        return this;
    }

}
