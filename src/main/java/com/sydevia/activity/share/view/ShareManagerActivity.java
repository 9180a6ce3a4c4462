/*
 * Lists the names of the user's own devices from DataCenter and opens UserQueryActivity for the
 * tapped device.
 */
package com.sydevia.activity.share.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;

import java.util.ArrayList;
import java.util.List;

import app.base.BaseActivity;

/**
 * Sharing management from the me tab: the user's own devices (not those shared with the user);
 * a tap opens the sharing of that device (UserQueryActivity).
 */
public class ShareManagerActivity extends BaseActivity {

    /**
     * Kept in the same order as the names given to the adapter, so a list position indexes this
     * list directly.
     */
    private final List<SDBDeviceInfo> devices = new ArrayList<>();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_share_manager);
        XTitleBar titleBar = findViewById(R.id.share_manager_title);
        titleBar.setTitleText(FunSDK.TS("Share_Management"));
        titleBar.setLeftClick(this::finish);
        ListView listView = findViewById(R.id.lv_share_devices);
        List<String> names = new ArrayList<>();
        List<SDBDeviceInfo> all = DataCenter.getInstance().getDeviceInfos();
        if (all != null) {
            for (SDBDeviceInfo info : all) {
                // Null entries and devices shared with the user are left out of both lists.
                if (info != null && !info.isSharedDev()) {
                    devices.add(info);
                    names.add(info.getDevName());
                }
            }
        }
        // simple_list_item_1 shows each name as a single line of text.
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, UserQueryActivity.class);
            // The tapped device's serial is passed as devId.
            intent.putExtra("devId", devices.get(position).getSN());
            startActivity(intent);
        });
    }

    @Override
    public void onResultCode(int result) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }
}
