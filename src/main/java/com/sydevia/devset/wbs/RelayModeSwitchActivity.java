/*
 * Reads WIFINVR.BaseStationMode through FunSDK, decodes the JSON into a BaseStationMode, and
 * checks the matching radio button. Each user change writes the whole bean back at once behind a
 * loading dialog. OnFunSDKResult handles both get and set replies, picked out by the config name
 * in msgContent.str. The showing flag marks the check made by code, so the listener does not write
 * back the value it has just read.
 */
package com.sydevia.devset.wbs;

import android.os.Bundle;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.BaseStationMode;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.lite.R;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.codec.ByteCodec;

/**
 * Switches a base station between its modes (WIFINVR.BaseStationMode): 1 relay through the router,
 * 2 relay by the base station itself, 3 base station only (no relay). The mode chosen is written
 * at once.
 */
public class RelayModeSwitchActivity extends BaseActivity {
    private static final String CONFIG = "WIFINVR.BaseStationMode";

    private RadioGroup modeGroup;
    private BaseStationMode mode;
    /**
     * True only while the code itself checks a button after a read.
     */
    private boolean showing;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_relay_mode_switch);
        modeGroup = findViewById(R.id.rg_relay_mode);
        ((RadioButton) findViewById(R.id.rb_relay_router)).setText(FunSDK.TS("TR_Relay_By_Router"));
        ((RadioButton) findViewById(R.id.rb_relay_station)).setText(FunSDK.TS("TR_Relay_By_Base_Station"));
        ((RadioButton) findViewById(R.id.rb_relay_off)).setText(FunSDK.TS("TR_Base_Station_Only"));
        findViewById(R.id.relay_mode_back).setOnClickListener(this);
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Changes made before the first read, while mode is still null, are not sent.
            if (!showing && mode != null) {
                mode.setBaseStaMode(modeOf(checkedId));
                getLoadingDialog().show();
                FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG,
                        HandleConfigData.getSendData(CONFIG, "0x01", mode), -1, 8000, 0);
            }
        });
        getLoadingDialog().show();
        // The dialog shown here is dismissed by the reply in OnFunSDKResult.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), CONFIG, 1024, -1, 8000, 0);
    }

    /**
     * Router maps to 1 and station to 2; any other id, the off button included, maps to 3.
     */
    private static int modeOf(int checkedId) {
        if (checkedId == R.id.rb_relay_router) {
            return 1;
        }
        return checkedId == R.id.rb_relay_station ? 2 : 3;
    }

    /**
     * The inverse of modeOf: any value other than 1 or 2 selects base-station-only, for example 0
     * selects rb_relay_off.
     */
    private static int buttonOf(int baseStaMode) {
        if (baseStaMode == 1) {
            return R.id.rb_relay_router;
        }
        return baseStaMode == 2 ? R.id.rb_relay_station : R.id.rb_relay_off;
    }

    @Override
    public void onResultCode(int viewId) {
        if (viewId == R.id.relay_mode_back) {
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Replies with no content or for another config leave the dialog and the state untouched.
        if (msgContent == null || !CONFIG.equals(msgContent.str)) {
            return 0;
        }
        getLoadingDialog().dismiss();
        // A negative arg1 is an error code and goes to the shared error helper.
        if (msg.arg1 < 0) {
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
        } else if (msg.what == EUIMSG.DEV_GET_CONFIG) {
            HandleConfigData<BaseStationMode> data = new HandleConfigData<>();
            // When decoding fails, mode and the selected button stay as they were.
            if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), BaseStationMode.class)) {
                mode = data.getObj();
                showing = true;
                // Checking the button fires the change listener synchronously, and showing makes
                // it skip the write.
                modeGroup.check(buttonOf(mode.getBaseStaMode()));
                showing = false;
            }
        } else if (msg.what == EUIMSG.DEV_SET_CONFIG) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        }
        return 0;
    }
}
