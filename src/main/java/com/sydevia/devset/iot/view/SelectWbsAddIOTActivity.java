/*
 * Lets the user choose one of their devices before the IoT add guide starts. loadDeviceList reads
 * the accessory details passed in the launch intent. It lists only devices that are online, are of
 * a type DeviceTypeUtil supports and allow config changes. The next button makes the chosen device
 * current in DataCenter and forwards the same details to AddIOTGuideActivity, and when that guide
 * returns RESULT_OK this page closes too.
 */
package com.sydevia.devset.iot.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;

import app.misc.DeviceTypeUtil;
import app.main.devset.iot.adapter.WbsAdapter;
import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class SelectWbsAddIOTActivity extends BaseActivity {
    public RecyclerView wbsList;
    public BtnColorBK nextButton;
    public WbsAdapter wbsAdapter;
    public String connType;
    public String brand, deviceType, model, sceneName, sensor;

    @Override
    public void onResultCode(int resultCode) {
        // Only the next button is handled. Nothing happens before the adapter exists, and with no
        // device selected a toast is shown instead of moving on.
        if (resultCode != R.id.btn_select_wbs_next) {
            return;
        }
        if (this.wbsAdapter != null) {
            SDBDeviceInfo sDBDeviceInfo = this.wbsAdapter.getSelectedDevice();
            if (sDBDeviceInfo == null) {
                Toast.makeText(this, FunSDK.TS("TR_Select_a_device"), Toast.LENGTH_SHORT).show();
                return;
            }
            DataCenter.getInstance().setCurrentDevId(sDBDeviceInfo.getSN());
            Intent intent2 = new Intent(this, AddIOTGuideActivity.class);
            // The extras keep the key names they were read under, so the guide receives the same
            // conType, brand, type, sensor, model and sceneName values.
            intent2.putExtra("conType", this.connType);
            intent2.putExtra("brand", this.brand);
            intent2.putExtra("type", this.deviceType);
            intent2.putExtra("sensor", this.sensor);
            intent2.putExtra("model", this.model);
            intent2.putExtra("sceneName", this.sceneName);
            // Started with request code 1, but onActivityResult checks only the result code.
            startActivityForResult(intent2, 1);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        setContentView(R.layout.activity_select_wbs_add_iot);
        XTitleBar titleBar = findViewById(R.id.xb_select_wbs_title);
        this.wbsList = findViewById(R.id.rv_wbs_list);
        this.nextButton = findViewById(R.id.btn_select_wbs_next);
        titleBar.setLeftClick(this::finish);
        this.nextButton.setOnClickListener(this);
        loadDeviceList();
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. When the guide finishes with it, this page closes with the
        // quick slide animation.
        if (resultCode == -1) {
            finish();
            overridePendingTransition(R.anim.quick_right_in, R.anim.quick_left_out);
        }
    }

    public final void loadDeviceList() {
        Intent intent = getIntent();
        // Without a launch intent there are no details to forward, so the page closes.
        if (intent == null) {
            finish();
            return;
        }
        this.connType = intent.getStringExtra("conType");
        this.brand = intent.getStringExtra("brand");
        this.deviceType = intent.getStringExtra("type");
        this.sensor = intent.getStringExtra("sensor");
        this.model = intent.getStringExtra("model");
        this.sceneName = intent.getStringExtra("sceneName");
        List<SDBDeviceInfo> arrayList = new ArrayList<>();
        for (SDBDeviceInfo sDBDeviceInfo : DataCenter.getInstance().getDeviceInfos()) {
            // A device is offered only if it is online, its st_7_nType is supported and it allows
            // config changes. If no device passes, the list is empty.
            if (sDBDeviceInfo.isOnline && DeviceTypeUtil.isSupported(sDBDeviceInfo.st_7_nType) && sDBDeviceInfo.hasPermissionModifyConfig()) {
                arrayList.add(sDBDeviceInfo);
            }
        }
        this.wbsAdapter = new WbsAdapter(arrayList);
        this.wbsList.setAdapter(this.wbsAdapter);
        this.wbsList.setLayoutManager(new LinearLayoutManager(this));
    }
}
