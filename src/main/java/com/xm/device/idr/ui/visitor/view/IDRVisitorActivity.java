/*
 * Shows an incoming doorbell call. The launch helper packs the push details into an Intent.
 * onActivityCreated reads the device id and the intercom flag from it to set the title and to show
 * or hide the answer button, and onResultCode acts on the two buttons. Answering hands the device
 * to MonitorActivity and closes this screen, so going back does not return to the call.
 */
package com.xm.device.idr.ui.visitor.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.activity.monitor.view.MonitorActivity;

import app.base.BaseActivity;

/**
 * The call screen of a doorbell alarm pushed to the app (a visitor at the door): names the
 * device; answering opens its live view, hanging up closes the screen. Answering needs the
 * intercom permission.
 */
public class IDRVisitorActivity extends BaseActivity {

    public String devId;

    public static void startVisitorActivity(Context context, String devId, String syncId, String msgId,
                                            String appContext, String appType, boolean intercom) {
        Intent intent = new Intent(context, IDRVisitorActivity.class);
        // Needed to start an activity from a context that is not an Activity, which Android
        // otherwise refuses.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("devId", devId);
        intent.putExtra("syncId", syncId);
        intent.putExtra("msgId", msgId);
        intent.putExtra("appContext", appContext);
        intent.putExtra("appType", appType);
        intent.putExtra("intercom", intercom);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_idr_visitor);
        devId = getIntent().getStringExtra("devId");
        SDBDeviceInfo device = DataCenter.getInstance().findDeviceInfo(devId);
        TextView title = findViewById(R.id.tv_visitor_title);
        // Falls back to the raw device id when DataCenter has no entry for it.
        title.setText(device != null ? device.getDevName() : devId);
        View answer = findViewById(R.id.btn_visitor_answer);
        // Without the intercom extra the answer button stays hidden, leaving only hang-up.
        answer.setVisibility(getIntent().getBooleanExtra("intercom", false) ? View.VISIBLE : View.GONE);
        answer.setOnClickListener(this);
        findViewById(R.id.btn_visitor_hangup).setOnClickListener(this);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_visitor_answer) {
            Intent intent = new Intent(this, MonitorActivity.class);
            // MonitorActivity takes four slots; this device fills the first, and the rest stay
            // empty.
            intent.putExtra("devIds", new String[]{devId, null, null, null});
            SDBDeviceInfo device = DataCenter.getInstance().findDeviceInfo(devId);
            // Type 0 is sent when DataCenter no longer knows the device.
            intent.putExtra("devTypes", new int[]{device != null ? device.st_7_nType : 0, 0, 0, 0});
            intent.putExtra("fromActivity", IDRVisitorActivity.class.getSimpleName());
            startActivity(intent);
            // Removes the call screen once the live view has been started.
            finish();
        } else if (id == R.id.btn_visitor_hangup) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // No SDK results are handled on this screen; it always returns 0.
        return 0;
    }
}
