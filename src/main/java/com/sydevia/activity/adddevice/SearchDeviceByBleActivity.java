/*
 * onActivityCreated copies the DevicePojo entries of the "dataList" extra into a
 * DeviceSearchAdapter. The adapter reports taps back to onItemClick, because this activity is its
 * listener. onItemClick routes by network type and leaves this screen open, so back returns to the
 * list.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.MsgContent;
import com.mobile.lite.R;
import com.sydevia.data.DevicePojo;

import java.io.Serializable;
import java.util.List;

import app.base.BaseActivity;
import app.core.device.search.DeviceSearchAdapter;

/**
 * The devices found for adding (extra "dataList": List of DevicePojo), to pick one: a Bluetooth
 * device goes on to its network setup (RouteSettingActivity), a LAN device is added by serial
 * (SnAddDevActivity).
 */
public class SearchDeviceByBleActivity extends BaseActivity implements DeviceSearchAdapter.OnItemClickListener {

    @Override
    @SuppressWarnings("unchecked")
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_device_by_ble);
        RecyclerView list = findViewById(R.id.rv_search_device_by_ble);
        list.setLayoutManager(new LinearLayoutManager(this));
        DeviceSearchAdapter adapter = new DeviceSearchAdapter(this);
        adapter.setOnItemClickListener(this);
        list.setAdapter(adapter);
        // A missing extra, or one that is not a List, leaves the list empty; entries of any other
        // type are skipped.
        Serializable extra = getIntent().getSerializableExtra("dataList");
        if (extra instanceof List) {
            for (Object o : (List<Object>) extra) {
                if (o instanceof DevicePojo) {
                    adapter.addData((DevicePojo) o);
                }
            }
        }
    }

    @Override
    public void onItemClick(int position, DevicePojo pojo) {
        // Only BLE_NET_TYPE goes to network setup, with the whole pojo and isBle true; every other
        // type is added by its device id.
        if (pojo.getNetWorkType() == DevicePojo.BLE_NET_TYPE) {
            Intent intent = new Intent(this, RouteSettingActivity.class);
            intent.putExtra("devicePojo", pojo);
            intent.putExtra("isBle", true);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, SnAddDevActivity.class);
            intent.putExtra("devId", pojo.getDeviceId());
            startActivity(intent);
        }
    }

    @Override
    public void onResultCode(int id) {
        // The home (up) button closes the screen.
        if (id == android.R.id.home) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
