/*
 * Shows and edits a device's wired network settings. On creation it inflates the layout, binds
 * each address row's embedded edit field, asks the presenter for the current configuration and
 * wires up the title bar and DHCP switch. The presenter answers through onGetResult, which copies
 * its values into the fields and locks the address fields while DHCP is on. The title bar's right
 * button pushes every field's text back into the presenter and saves, and onSaveResult closes the
 * screen on success. A progress indicator is shown before each request and dismissed in both
 * result callbacks.
 */
package com.sydevia.devset.wbs.wired.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XMEditText;
import com.ui.controls.XTitleBar;

import app.base.ChannelActivity;
import app.feature.setting.network.wired.presenter.DevWiredNetworkPresenter;
import app.feature.setting.network.wired.view.DevWiredNetworkView;
import com.tbruyelle.rxpermissions2.Permission;

public class DevWiredNetWorkSettingActivity extends ChannelActivity<DevWiredNetworkPresenter> implements DevWiredNetworkView {
    public ListSelectItem lsi_ip_address;
    public ListSelectItem lsi_sub_mask;
    public ListSelectItem lsi_gate_way;
    public ListSelectItem lsi_dns;
    public ListSelectItem lsi_spare_dns;
    public ListSelectItem lsi_mac;
    public ListSelectItem lsi_dhcp_enable;

    public XMEditText et_ip_address;
    public XMEditText et_sub_mask;
    public XMEditText et_gate_way;
    public XMEditText et_dns;
    public XMEditText et_spare_dns;
    public XMEditText et_mac;

    public XTitleBar xb_dev_wired_network_set;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // findViews must run before initListeners and onGetResult, because both dereference the
        // view fields it assigns.
        setContentView(R.layout.activity_dev_wired_network_set);
        findViews();
        loadConfig();
        initListeners();
    }

    @Override
    public DevWiredNetworkPresenter createPresenter() {
        return new DevWiredNetworkPresenter(this);
    }

    /**
     * The indicator shown here is dismissed in onGetResult whether or not the request succeeded.
     */
    public final void loadConfig() {
        getSessionHelper().show();
        presenter.requestConfig();
    }

    public final void initListeners() {
        xb_dev_wired_network_set.setLeftClick(this::finish);
        // Save copies all six fields, including the read-only MAC, into the presenter before
        // saveConfig, so the saved config is what is on screen; the indicator stays up until
        // onSaveResult.
        xb_dev_wired_network_set.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                getSessionHelper().show();
                presenter.setIpAddress(et_ip_address.getEditText());
                presenter.setSubMask(et_sub_mask.getEditText());
                presenter.setGateWay(et_gate_way.getEditText());
                presenter.setDns(et_dns.getEditText());
                presenter.setSpareDns(et_spare_dns.getEditText());
                presenter.setMac(et_mac.getEditText());
                presenter.saveConfig();
            }
        });
        lsi_dhcp_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch: state 1 becomes 0 and anything else becomes 1, and the new
                // state is then pushed to the presenter as a boolean, which the lines below read
                // back.
                lsi_dhcp_enable.setSwitchState(lsi_dhcp_enable.getSwitchState() == 1 ? 0 : 1);
                presenter.setDhcpEnable(lsi_dhcp_enable.getSwitchState() == 1);
                // Addresses are only editable while DHCP is off
                et_ip_address.setEditable(!presenter.isDhcpEnable());
                et_sub_mask.setEditable(!presenter.isDhcpEnable());
                et_gate_way.setEditable(!presenter.isDhcpEnable());
                et_dns.setEditable(!presenter.isDhcpEnable());
                et_spare_dns.setEditable(!presenter.isDhcpEnable());
            }
        });
    }

    /**
     * Every row's editor has the same id et_item_right_input, so each is looked up inside its own
     * row's right extra view; a lookup on the whole layout would return the first match for every
     * row.
     */
    public final void findViews() {
        xb_dev_wired_network_set = findViewById(R.id.xb_dev_wired_network_set);
        lsi_dhcp_enable = findViewById(R.id.lsi_dhcp_enable);
        lsi_ip_address = findViewById(R.id.lsi_ip_address);
        et_ip_address = lsi_ip_address.getRightExtraView().findViewById(R.id.et_item_right_input);
        lsi_sub_mask = findViewById(R.id.lsi_sub_mask);
        et_sub_mask = lsi_sub_mask.getRightExtraView().findViewById(R.id.et_item_right_input);
        lsi_gate_way = findViewById(R.id.lsi_gate_way);
        et_gate_way = lsi_gate_way.getRightExtraView().findViewById(R.id.et_item_right_input);
        lsi_dns = findViewById(R.id.lsi_dns);
        et_dns = lsi_dns.getRightExtraView().findViewById(R.id.et_item_right_input);
        lsi_spare_dns = findViewById(R.id.lsi_spare_dns);
        et_spare_dns = lsi_spare_dns.getRightExtraView().findViewById(R.id.et_item_right_input);
        lsi_mac = findViewById(R.id.lsi_mac);
        et_mac = lsi_mac.getRightExtraView().findViewById(R.id.et_item_right_input);
    }

    /**
     * Result codes are ignored; this screen reacts only through onGetResult and onSaveResult.
     */
    @Override
    public void onResultCode(int code) {

    }

    @Override
    public void onSaveResult(boolean success) {
        getSessionHelper().dismiss();
        if(success){
            finish();
        }
    }

    @Override
    public void onGetResult(boolean success) {
        getSessionHelper().dismiss();
        if(success){
            et_ip_address.setEditText(presenter.getIpAddress());
            et_sub_mask.setEditText(presenter.getSubMask());
            et_gate_way.setEditText(presenter.getGateWay());
            et_dns.setEditText(presenter.getDns());
            et_spare_dns.setEditText(presenter.getSpareDns());
            et_mac.setEditText(presenter.getMac());
            lsi_dhcp_enable.setSwitchState(presenter.isDhcpEnable() ? 1 : 0);
            et_ip_address.setEditable(!presenter.isDhcpEnable());
            et_sub_mask.setEditable(!presenter.isDhcpEnable());
            et_gate_way.setEditable(!presenter.isDhcpEnable());
            et_dns.setEditable(!presenter.isDhcpEnable());
            et_spare_dns.setEditable(!presenter.isDhcpEnable());
            et_mac.setEditable(false);
        }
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
