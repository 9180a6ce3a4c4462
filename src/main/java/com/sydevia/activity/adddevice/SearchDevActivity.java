/*
 * search starts an SDK LAN search lasting SEARCH_TIMEOUT_MS and shows a "searching" note. The
 * result arrives as SEARCH_DEVICE in OnFunSDKResult, which unpacks the raw structs, drops the
 * devices DataCenter already has and passes the rest to the adapter. found and the adapter's list
 * hold the same items in the same order, so a tap's position indexes found. The again button runs
 * search again.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;

import java.util.ArrayList;
import java.util.List;

import app.adapter.SearchDeviceAdapter;
import app.base.BaseActivity;
import app.codec.ByteCodec;

/**
 * Searches the phone's Wi-Fi (LAN) for devices and lists those not yet in the account; tapping
 * one adds it by its serial number (SnAddDevActivity).
 */
public class SearchDevActivity extends BaseActivity {

    private static final int SEARCH_TIMEOUT_MS = 5000;

    private SearchDeviceAdapter adapter;
    private final List<SDK_CONFIG_NET_COMMON_V2> found = new ArrayList<>();
    private TextView emptyView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_search_dev);
        ListView listView = findViewById(R.id.lv_search_dev);
        emptyView = findViewById(R.id.tv_search_dev_empty);
        adapter = new SearchDeviceAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // This position is valid for found only because the adapter was given a copy of it in
            // the same order.
            SDK_CONFIG_NET_COMMON_V2 net = found.get(position);
            Intent intent = new Intent(this, SnAddDevActivity.class);
            // st_14_sSn is a byte field; it is decoded to the text SnAddDevActivity expects as
            // devId.
            intent.putExtra("devId", ByteCodec.decodeUtf8Text(net.st_14_sSn));
            startActivity(intent);
        });
        findViewById(R.id.btn_search_dev_again).setOnClickListener(this);
        search();
    }

    private void search() {
        emptyView.setText(FunSDK.TS("Searching"));
        emptyView.setVisibility(View.VISIBLE);
        FunSDK.DevSearchDevice(getFunSdkUserId(), SEARCH_TIMEOUT_MS, 0);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_search_dev_again) {
            search();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.what != EUIMSG.SEARCH_DEVICE) {
            return 0;
        }
        // Each reply replaces the previous results.
        found.clear();
        // arg2 is the number of structs in pData; a negative value counts as 0, and then nothing
        // is unpacked.
        int count = Math.max(0, msg.arg2);
        if (count > 0 && msgContent.pData != null) {
            // unpackObjects fills objects that already exist, so every slot is created first.
            SDK_CONFIG_NET_COMMON_V2[] nets = new SDK_CONFIG_NET_COMMON_V2[count];
            for (int i = 0; i < count; i++) {
                nets[i] = new SDK_CONFIG_NET_COMMON_V2();
            }
            ByteCodec.unpackObjects(nets, msgContent.pData);
            for (SDK_CONFIG_NET_COMMON_V2 net : nets) {
                // Devices are compared by their decoded serial, the same key used when adding.
                if (!DataCenter.getInstance().containsDevice(ByteCodec.decodeUtf8Text(net.st_14_sSn))) {
                    found.add(net);
                }
            }
        }
        // The adapter gets a new list rather than found itself.
        adapter.setDevices(new ArrayList<>(found));
        adapter.notifyDataSetChanged();
        emptyView.setText(FunSDK.TS("TR_No_Device_Found"));
        // The text changes to "none found" but is shown only when the list is empty.
        emptyView.setVisibility(found.isEmpty() ? View.VISIBLE : View.GONE);
        return 0;
    }
}
