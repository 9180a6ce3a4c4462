/*
 * Shows the total and free storage of a device and lets the user format it. On creation it asks
 * the device for its StorageInfo config. The answer arrives in OnFunSDKResult, is decoded as a
 * list of StorageInfoBean, and showSpace sums it into the two text views. The format button sends
 * an OPStorageManager operation, and a successful answer calls requestStorageInfo again so the
 * figures show the space after clearing. Every request shows the session progress indicator, and
 * every result dismisses it, errors included.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StorageInfoBean;
import com.mobile.lite.R;
import com.ui.controls.XTitleBar;

import java.util.List;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/**
 * Device storage: total and free space of the device's disks (StorageInfo), and formatting them
 * (OPStorageManager), after which the space is read again.
 */
public class DevStorageSettingActivity extends BaseActivity {

    private TextView totalText;
    private TextView remainText;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_dev_storage_setting);
        XTitleBar titleBar = findViewById(R.id.dev_storage_title);
        titleBar.setLeftClick(this::finish);
        totalText = findViewById(R.id.tv_storage_total);
        remainText = findViewById(R.id.tv_storage_remain);
        findViewById(R.id.btn_storage_format).setOnClickListener(this);
        // The first read starts once the views exist, because showSpace writes into totalText and
        // remainText.
        requestStorageInfo();
    }

    private void requestStorageInfo() {
        // The indicator stays up until OnFunSDKResult dismisses it for whichever answer comes
        // next.
        getSessionHelper().show();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "StorageInfo", 4096, -1, 8000, 0);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_storage_format) {
            // The true argument keeps the keys in insertion order, so the operation is sent as
            // Action, Type, SerialNo.
            JSONObject op = new JSONObject(true);
            op.put("Action", "Clear");
            op.put("Type", "Data");
            op.put("SerialNo", 0);
            getSessionHelper().show();
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "OPStorageManager",
                    HandleConfigData.getSendData("OPStorageManager", op), -1, 20000, 0);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // This runs before any check, so an error or an answer for another config also hides the
        // indicator.
        getSessionHelper().dismiss();
        // A negative arg1 is an error code. It is shown by the error helper and nothing is parsed.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG && "StorageInfo".equals(msgContent.str)) {
            HandleConfigData<Object> data = new HandleConfigData<>();
            // Decoding must succeed and the result must be a list; otherwise the views keep their
            // earlier text.
            if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), StorageInfoBean.class)
                    && data.getObj() instanceof List) {
                showSpace((List<StorageInfoBean>) data.getObj());
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG && "OPStorageManager".equals(msgContent.str)) {
            Toast.makeText(this, FunSDK.TS("Format_Success"), Toast.LENGTH_SHORT).show();
            // The toast appears at once, and the new read then refreshes the totals when its own
            // answer arrives.
            requestStorageInfo();
        }
        return 0;
    }

    /** Sums the partitions of every disk; sizes are in MB. */
    private void showSpace(List<StorageInfoBean> disks) {
        // Example: partitions of 1000 and 500 MB with 200 and 100 MB remaining show Total 1500 MB
        // and Remain 300 MB. Null disks and disks without a partition list add nothing, and an
        // empty list shows 0 MB for both.
        long total = 0;
        long remain = 0;
        for (StorageInfoBean disk : disks) {
            if (disk == null || disk.Partition == null) {
                continue;
            }
            for (StorageInfoBean.Partition part : disk.Partition) {
                total += ByteCodec.parseLongLiteral(part.TotalSpace);
                remain += ByteCodec.parseLongLiteral(part.RemainSpace);
            }
        }
        totalText.setText(FunSDK.TS("Total_Capacity") + ": " + total + " MB");
        remainText.setText(FunSDK.TS("Remain_Capacity") + ": " + remain + " MB");
    }
}
