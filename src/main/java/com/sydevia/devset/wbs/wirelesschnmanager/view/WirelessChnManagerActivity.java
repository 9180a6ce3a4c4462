/*
 * Lets the user pick a device's wireless region and channel and toggle automatic channel
 * selection, saving through the presenter after each change. Creation inflates the layout, binds
 * the rows with the title-bar and auto-channel listeners, then requests the configuration. The
 * region and channel spinners are built only in onGetResult, once the presenter can supply their
 * names and values. Every change shows a progress indicator and calls saveConfig. onSaveResult
 * dismisses it and either toasts success or, when auto channel was switched on, offers to reboot
 * the device, with isRebootNeed carrying that state between the two.
 */
package com.sydevia.devset.wbs.wirelesschnmanager.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.MainActivity;

import app.base.ChannelActivity;
import app.dialog.DialogHelper;
import app.feature.setting.network.wirelesschn.presenter.WirelessChnManagerPresenter;
import app.feature.setting.network.wirelesschn.view.WirelessChnManagerView;
import com.tbruyelle.rxpermissions2.Permission;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;

public class WirelessChnManagerActivity extends ChannelActivity<WirelessChnManagerPresenter> implements WirelessChnManagerView {

    public ListSelectItem lsi_area;
    public ExtraSpinner<Integer> lsi_area_spinner;
    public ListSelectItem lsi_auto_chn;
    public ListSelectItem lsi_wireless_chn;
    public ExtraSpinner<Integer> lsi_wireless_chn_spinner;

    public com.ui.controls.XTitleBar xb_wireless_chn_manager;

    /**
     * Set when auto channel goes from off to on; nothing in this class resets it to false, so
     * every later successful save in this activity also shows the reboot dialog.
     */
    public boolean isRebootNeed = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // No spinners are created here: onGetResult builds them after the config arrives, so
        // lsi_area_spinner and lsi_wireless_chn_spinner stay null until a successful load.
        setContentView(R.layout.activity_wireless_chn_manager);
        findViews();
        loadConfig();
    }

    @Override
    public WirelessChnManagerPresenter createPresenter() {
        return new WirelessChnManagerPresenter(this);
    }

    /**
     * Fills the area spinner from the presenter's names and values, so it needs loaded
     * configuration; it is called from onGetResult.
     */
    public final void initAreaSpinner(){
        lsi_area_spinner = lsi_area.getExtraSpinner();
        lsi_area_spinner.setData(presenter.getAreaNames(), presenter.getAreaValues());
        lsi_area_spinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int pos, String name, Integer value) {
                try {
                    presenter.setArea(value);
                    Integer[] values = presenter.getChnValues();
                    // The spinner position is discarded and pos is reused as the number of
                    // channels for the new area. Example: if the new area yields 11 channel values
                    // ending in 11 and the current channel is 13, then 11 < 13, so the channel
                    // becomes 11 and the channel spinner is reloaded with the new list. An empty
                    // list makes datas[pos-1] throw, and the catch then skips the save.
                    pos = values.length;
                    Integer[] datas = presenter.getChnValues();
                    // Current channel is beyond the new area's range: pick a new one and refresh the channel list
                    if(datas[pos-1] < presenter.getChn()){
                        presenter.setChn(pos);
                        lsi_wireless_chn_spinner.setValue(pos);
                        lsi_wireless_chn.setRightText(lsi_wireless_chn_spinner.getSelectedName());
                        lsi_wireless_chn_spinner.setData(presenter.getChnNames(), presenter.getChnValues());
                    }
                    // The save runs whether or not the channel was adjusted; the indicator is
                    // dismissed in onSaveResult.
                    getSessionHelper().show();
                    presenter.saveConfig();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs even after an exception, so the label shows the chosen area whether or not
                // it was saved.
                lsi_area.setRightText(lsi_area_spinner.getSelectedName());
                lsi_area.setExtraShown(true);
            }
        });
        lsi_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row only refreshes its extra spinner view; the choice itself is
                // handled by the item listener above.
                lsi_area.refreshExtra();
            }
        });
    }

    /**
     * Without a presenter nothing is requested and the indicator is never shown.
     */
    public final void loadConfig(){
        if(presenter != null){
            getSessionHelper().show();
            presenter.requestConfig();
        }
    }

    public final void findViews(){
        lsi_area = findViewById(R.id.lsi_area);
        lsi_auto_chn = findViewById(R.id.lsi_auto_chn);
        lsi_wireless_chn = findViewById(R.id.lsi_wireless_chn);
        xb_wireless_chn_manager  = findViewById(R.id.xb_wireless_chn_manager);
        xb_wireless_chn_manager.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        lsi_auto_chn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch and enables the manual channel row only while auto channel is
                // off.
                if(lsi_auto_chn.getSwitchState() == 1){
                    lsi_auto_chn.setSwitchState(0);
                    lsi_wireless_chn.setEnabled(true);
                }else{
                    lsi_auto_chn.setSwitchState(1);
                    lsi_wireless_chn.setEnabled(false);
                }
                // isAutoChn still holds the previous value here because setAutoChn runs
                // afterwards, which is how an off-to-on change is detected.
                if(presenter != null){
                    // Turning auto channel on requires a device reboot
                    if(!presenter.isAutoChn()) {
                        if(lsi_auto_chn.getSwitchState() == 1){
                            isRebootNeed = true;
                        }
                    }
                    getSessionHelper().show();
                    presenter.setAutoChn(lsi_auto_chn.getSwitchState() == 1);
                    presenter.saveConfig();
                }

            }
        });
    }

    public final void initChnSpinner(){
        // Like initAreaSpinner, this needs loaded configuration. Picking a channel saves
        // immediately, with the indicator shown until onSaveResult.
        lsi_wireless_chn_spinner = lsi_wireless_chn.getExtraSpinner();
        lsi_wireless_chn_spinner.setData(presenter.getChnNames(), presenter.getChnValues());
        lsi_wireless_chn_spinner.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int pos, String name, Integer value) {

                presenter.setChn(value);
                getSessionHelper().show();
                presenter.saveConfig();
                lsi_wireless_chn.setRightText(lsi_wireless_chn_spinner.getSelectedName());
                lsi_wireless_chn.setExtraShown(true);
            }
        });
        lsi_wireless_chn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lsi_wireless_chn.refreshExtra();
            }
        });

    }

    @Override
    public void onSaveResult(boolean success) {
        getSessionHelper().dismiss();
        if(success){
            if(isRebootNeed){
                DialogHelper.showDialogWithCustomButtons(this,
                        FunSDK.TS("Configure_success_reboot"),
                        FunSDK.TS("cancel"),
                        FunSDK.TS("Device_Reboot"),
                        v -> {
                            finish();
                        },
                        v -> {
                            JSONObject root = new JSONObject();
                            root.put("Action", "Reboot");
                            // The payload is the JSON object {"Action":"Reboot"} wrapped by
                            // HandleConfigData for OPMachine; navigation follows straight after
                            // the call.
                            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1450, "OPMachine", 1024, 8000, HandleConfigData.getSendData("OPMachine", "0x01",root).getBytes(), -1, 0);
                            Toast.makeText(this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                            ((MyApplication) getApplication()).returnToActivity(MainActivity.class.getSimpleName());
                            Intent intent = new Intent(this, MainActivity.class);
                            startActivity(intent);
                        });
            }else{
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onGetResult(boolean success) {
        getSessionHelper().dismiss();
        if(success){
            initAreaSpinner();
            initChnSpinner();
            lsi_wireless_chn_spinner.setValue(presenter.getChn());
            lsi_wireless_chn.setRightText(lsi_wireless_chn_spinner.getSelectedName());
            lsi_area_spinner.setValue(presenter.getArea());
            lsi_area.setRightText(lsi_area_spinner.getSelectedName());
            lsi_auto_chn.setSwitchState(presenter.isAutoChn() ? 1 : 0);
            if(presenter.isAutoChn()){
                lsi_wireless_chn.setEnabled(false);
            }else{
                lsi_wireless_chn.setEnabled(true);
            }
        }
    }

    @Override
    public void onResultCode(int code) {

    }

    @Override
    public boolean shouldTrackStats() {
        return false;
    }

    @Override
    public boolean shouldWakeChannel() {
        return false;
    }

    @Override
    public void onChannelStateChanged(String sn, int msgId, int status, boolean isNVRChn) {

    }

    @Override
    public void onPermissionGranted(Permission item) {

    }

    @Override
    public void onPermissionDenied(Permission item) {

    }

    /**
     * Returns 0 without reading the message or its content.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onSettingsResult(boolean isGranted, Permission item) {

    }
}
