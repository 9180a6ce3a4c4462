/*
 * Edits the human-detection rule of one channel. On creation it reads Detect.HumanDetection from
 * the device and keeps the decoded HumanDetectionBean with its rule type and direction. The stored
 * points are drawn on AlertSetPreviewFragment once the preview has a size. The buttons switch
 * between a line (type 0) and an area (type 1), open the direction dialog, undo or clear the
 * drawing, or save. Saving writes type, direction and points back into the same bean and sends it,
 * and a successful answer closes the screen with RESULT_OK.
 */
package com.sydevia.devset.alert.view;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.HumanDetectionBean;
import com.lib.sdk.bean.smartanalyze.Points;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;

import java.util.List;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/**
 * Draws the human-detection alert rule of the current channel over its live picture
 * (AlertSetPreviewFragment): a line with its crossing direction (DirectionSelectDialog) or an area.
 * The rule is read from and saved to the device's Detect.HumanDetection; saving returns RESULT_OK.
 */
public class AlertSetActivity extends BaseActivity implements DirectionSelectDialog.DirectionChangeListener {

    private static final String CONFIG = "Detect.HumanDetection";

    private AlertSetPreviewFragment preview;
    private View revokeButton;
    private View directionButton;
    private HumanDetectionBean humanDetection;
    /**
     * Taken from DataCenter and never below 0. The read and the write both use this channel.
     */
    private int channel;
    /**
     * 0 means a line and 1 an area. Only a line has a crossing direction, which is why the
     * direction button follows this value.
     */
    private int ruleType;
    private int direction;
    /** The stored rule was put on the drawing (once the preview has its size). */
    private boolean ruleShown;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_alert_set);
        XTitleBar titleBar = findViewById(R.id.alert_set_title);
        titleBar.setLeftClick(this::finish);
        titleBar.setTitleText(FunSDK.TS("TR_Rule_Setting"));
        revokeButton = findViewById(R.id.btn_alert_revoke);
        directionButton = findViewById(R.id.btn_alert_direction);
        for (int id : new int[]{R.id.btn_alert_line, R.id.btn_alert_area, R.id.btn_alert_direction,
                R.id.btn_alert_revoke, R.id.btn_alert_clear, R.id.btn_alert_save}) {
            findViewById(id).setOnClickListener(this);
        }
        preview = new AlertSetPreviewFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.alert_set_preview, preview).commit();
        // A negative channel index becomes channel 0.
        channel = Math.max(0, DataCenter.getInstance().getChannelIndex());
        getSessionHelper().show();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG, 1024, channel, 8000, 0);
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_alert_line || id == R.id.btn_alert_area) {
            ruleType = id == R.id.btn_alert_line ? 0 : 1;
            preview.setGeometryType(ruleType);
            directionButton.setEnabled(ruleType == 0);
        } else if (id == R.id.btn_alert_direction) {
            DirectionSelectDialog dialog = new DirectionSelectDialog();
            // The dialog opens on the current direction and reports the new one through
            // onDirectionSelected.
            dialog.setSelectedDirection(direction);
            dialog.setDirectionChangeListener(this);
            dialog.show(getSupportFragmentManager(), "direction");
        } else if (id == R.id.btn_alert_revoke) {
            preview.revertShape();
        } else if (id == R.id.btn_alert_clear) {
            preview.clearShape();
        } else if (id == R.id.btn_alert_save) {
            save();
        }
    }

    @Override
    public void onDirectionSelected(int directionIndex) {
        direction = directionIndex;
        preview.setDirection(directionIndex);
    }

    /** Called by the preview: whether a change of the drawing can be taken back. */
    public void setRevokeEnabled(boolean enabled) {
        revokeButton.setEnabled(enabled);
    }

    /** Called by the preview once its picture has its size: the stored rule is drawn on it. */
    public void onPreviewLayoutChanged() {
        // The config answer and the preview layout can arrive in either order, and whichever comes
        // second does the drawing. ruleShown stops later layout calls from replacing what the user
        // has drawn since.
        if (ruleShown || humanDetection == null) {
            return;
        }
        ruleShown = true;
        preview.setGeometryType(ruleType);
        preview.setDirection(direction);
        directionButton.setEnabled(ruleType == 0);
        List<Points> points = humanDetection.getRulePoints();
        if (points != null) {
            // The whole stored list is passed together with its size.
            preview.restorePoints(points, points.size());
        }
    }

    private void save() {
        // Saving before the config has been read does nothing, because there is no bean to fill
        // in.
        if (humanDetection == null) {
            return;
        }
        humanDetection.setRuleType(ruleType);
        humanDetection.setRuleDirection(direction);
        humanDetection.setRulePoints(preview.getPoints());
        // Every save turns on display of the rule, whatever it was before.
        humanDetection.setShowRule(true);
        getSessionHelper().show();
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG,
                HandleConfigData.getSendData(HandleConfigData.getFullName(CONFIG, channel), "0x1", humanDetection),
                channel, 8000, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Answers for other configs are ignored and leave the indicator as it is.
        if (!CONFIG.equals(msgContent.str)) {
            return 0;
        }
        getSessionHelper().dismiss();
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            HandleConfigData<Object> data = new HandleConfigData<>();
            if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), HumanDetectionBean.class)) {
                Object obj = data.getObj();
                // The answer may be a list, and then its first element is used. An empty list
                // stays a list and fails the next check.
                if (obj instanceof List && !((List<?>) obj).isEmpty()) {
                    obj = ((List<?>) obj).get(0);
                }
                if (obj instanceof HumanDetectionBean) {
                    humanDetection = (HumanDetectionBean) obj;
                    ruleType = humanDetection.getRuleType();
                    direction = humanDetection.getRuleDirection();
                    // The rule is drawn now only if the preview is already laid out. Otherwise the
                    // preview's own layout callback draws it later.
                    if (preview.shapeView != null && preview.shapeView.getWidth() > 0) {
                        onPreviewLayoutChanged();
                    }
                }
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
            // The result is set before finish, so the caller sees RESULT_OK only after the device
            // accepted the rule.
            setResult(RESULT_OK);
            finish();
        }
        return 0;
    }
}
