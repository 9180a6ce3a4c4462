/*
 * Reads the human detection config of one channel, shows its three switches, and writes the whole
 * bean back after each toggle. All device replies come through OnFunSDKResult, filtered by config
 * name: a read stores the bean, a write shows a toast, and both refresh the switches. A failed
 * write triggers a re-read so the screen returns to the device's values. Clicks do nothing until
 * the first read has stored a bean, and turning the rule on opens the alert setup screen,
 * re-reading the config when that returns RESULT_OK.
 */
package com.sydevia.devset.intelligentvigilance.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.HumanDetectionBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;

import java.util.List;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/**
 * Human detection of the current channel (Detect.HumanDetection): on/off, track drawing and rule
 * drawing (a rule is drawn on AlertSetActivity); with extra "is_only_show_rule" only the rule row shows, with extra "detection_title" as
 * the title. Each change is written to the device; leaving returns RESULT_OK with the bean as
 * "HumanDetection" once it was read.
 */
public class IntelligentVigilanceActivity extends BaseActivity {

    private static final String CONFIG = "Detect.HumanDetection";
    /**
     * Request code matched again in onActivityResult.
     */
    private static final int REQUEST_DRAW_RULE = 1;

    private ListSelectItem enableItem;
    private ListSelectItem trackItem;
    private ListSelectItem ruleItem;
    /**
     * Null until the first successful read. It is toggled in place before each write.
     */
    private HumanDetectionBean humanDetection;
    private int channel;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_intelligent_vigilance);
        XTitleBar titleBar = findViewById(R.id.intelligent_vigilance_title);
        titleBar.setLeftClick(this::finish);
        String title = getIntent().getStringExtra("detection_title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        enableItem = findViewById(R.id.lsi_human_detection_enable);
        trackItem = findViewById(R.id.lsi_human_detection_track);
        ruleItem = findViewById(R.id.lsi_human_detection_rule);
        if (getIntent().getBooleanExtra("is_only_show_rule", false)) {
            enableItem.setVisibility(View.GONE);
            trackItem.setVisibility(View.GONE);
        }
        enableItem.setOnClickListener(this);
        trackItem.setOnClickListener(this);
        ruleItem.setOnClickListener(this);
        // A negative channel index, such as -1, is read as channel 0.
        channel = Math.max(0, DataCenter.getInstance().getChannelIndex());
        getSessionHelper().show();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG, 1024, channel, 8000, 0);
    }

    @Override
    public void onResultCode(int id) {
        // Clicks are ignored while the config has not been read, so no empty bean is ever sent.
        if (humanDetection == null) {
            return;
        }
        if (id == R.id.lsi_human_detection_enable) {
            humanDetection.setEnable(!humanDetection.isEnable());
        } else if (id == R.id.lsi_human_detection_track) {
            humanDetection.setShowTrack(!humanDetection.isShowTrack());
        } else if (id == R.id.lsi_human_detection_rule) {
            // Only switching the rule on goes to the drawing screen; switching it off is a plain
            // write below.
            if (!humanDetection.isShowRule()) {
                // The rule is drawn on its own screen, which saves it shown.
                startActivityForResult(new Intent(this, com.sydevia.devset.alert.view.AlertSetActivity.class), REQUEST_DRAW_RULE);
                return;
            }
            humanDetection.setShowRule(false);
        } else {
            // Any other id sends nothing.
            return;
        }
        getSessionHelper().show();
        // The bean already holds the new value, so after a failed write it differs from the device
        // until the re-read in OnFunSDKResult replaces it.
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG,
                HandleConfigData.getSendData(HandleConfigData.getFullName(CONFIG, channel), "0x1", humanDetection),
                channel, 8000, 0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies for other configs or commands are left alone.
        if (!CONFIG.equals(msgContent.str)) {
            return 0;
        }
        getSessionHelper().dismiss();
        // A negative arg1 is a failure code.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            if (msg.what == EUIMSG.DEV_SET_CONFIG && humanDetection != null) {
                // The device kept its values: read them again.
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG, 1024, channel, 8000, 0);
            }
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            HandleConfigData<Object> data = new HandleConfigData<>();
            // The reply may decode to a single bean or to a list, and a non-empty list yields its
            // first element. If neither gives a bean, the previous one is kept.
            if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), HumanDetectionBean.class)) {
                Object obj = data.getObj();
                if (obj instanceof List && !((List<?>) obj).isEmpty()) {
                    obj = ((List<?>) obj).get(0);
                }
                if (obj instanceof HumanDetectionBean) {
                    humanDetection = (HumanDetectionBean) obj;
                }
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        }
        // Runs after a read or after a successful write.
        showValues();
        return 0;
    }

    private void showValues() {
        if (humanDetection == null) {
            return;
        }
        // 1 shows a switch as on, 0 as off.
        enableItem.setRightImage(humanDetection.isEnable() ? 1 : 0);
        trackItem.setRightImage(humanDetection.isShowTrack() ? 1 : 0);
        ruleItem.setRightImage(humanDetection.isShowRule() ? 1 : 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled drawing screen leaves the values as they are.
        if (requestCode == REQUEST_DRAW_RULE && resultCode == RESULT_OK) {
            getSessionHelper().show();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG, 1024, channel, 8000, 0);
        }
    }

    @Override
    public void finish() {
        // If no bean was ever read, the result code is left unset.
        if (humanDetection != null) {
            Intent data = new Intent();
            data.putExtra("HumanDetection", humanDetection);
            setResult(RESULT_OK, data);
        }
        super.finish();
    }
}
