/*
 * Shows and edits a device's light-related settings: the status lamp and voice tip switches, the
 * light type or garden-light switch with brightness, the image-based day/night sensitivity, and
 * the notify (breath) lamp. queryConfigs asks the device for two to four JSON configs, chosen
 * partly by device ability flags, and counts them in pendingRequests. Each DEV_GET_CONFIG reply in
 * OnFunSDKResult decrements that count, parses its config into a field and calls the matching
 * update method, which reveals only the rows the device supports and hides the empty view. Each
 * user change edits the parsed object in place and sends the whole object back. DEV_SET_CONFIG
 * replies close the saving dialog and report success or an error.
 */
package com.sydevia.devset.idr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.FbExtraStateCtrlBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LP4GLedParameterBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.idr.NotifyLightBean;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;

import app.codec.ByteCodec;
import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class LightSettingActivity extends BaseActivity {
    public ListSelectItem lampItem;
    public ListSelectItem voiceItem;
    public ListSelectItem lightTypeItem;
    public ListSelectItem sensibilityItem;
    public ExtraSpinner<Integer> lightTypeSpinner;
    public XTitleBar titleBar;

    public ListSelectItem breathLampItem;

    public ListSelectItem gardenLightItem;
    public SeekBar brightnessSeekBar;
    public LinearLayout seekBarLayout;

    /**
     * These hold the parsed configs. Each stays null until its reply arrives, and each edit path
     * checks its object before saving.
     */
    public CameraParamBean cameraParam;
    public LP4GLedParameterBean ledParam;
    public NotifyLightBean notifyLight;

    public FbExtraStateCtrlBean stateCtrl;

    public SeekBar dncSeekBar;

    /**
     * Number of config queries still awaiting a reply; the loading dialog is dismissed when it
     * reaches 0.
     */
    public AtomicInteger pendingRequests;

    public static void start(Context context) {
        context.startActivity(new Intent(context, LightSettingActivity.class));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_light);
        initViews();
        queryConfigs();
    }

    @Override
    public void onResultCode(int resultCode) {
        // Each switch flips its shown state first and then copies that state into stateCtrl, so
        // the saved value is the row's new state. Nothing happens until FbExtraStateCtrl has
        // loaded.
        if (resultCode == R.id.set_open_lamp) {
            if (stateCtrl != null) {
                lampItem.setSwitchState(lampItem.getSwitchState() == 1 ? 0 : 1);
                stateCtrl.setIson(lampItem.getSwitchState());
                saveStateCtrl();
            }
        } else if (resultCode == R.id.set_open_voice) {
            if (stateCtrl != null) {
                voiceItem.setSwitchState(voiceItem.getSwitchState() == 1 ? 0 : 1);
                stateCtrl.setPlayVoiceTip(voiceItem.getSwitchState());
                saveStateCtrl();
            }
        } else if (resultCode == R.id.lsi_light || resultCode == R.id.lsi_dev_image_sensibility) {
            // Nothing to do for these items here
        } else if (resultCode == R.id.adv_breath_lamp) {
            // This switch sends its config inline rather than through a helper; the reply closes
            // the saving dialog in OnFunSDKResult.
            if (notifyLight != null) {
                getSessionHelper().showWithMessage(FunSDK.TS("Saving"));
                breathLampItem.setSwitchState(breathLampItem.getSwitchState() == 1 ? 0 : 1);
                notifyLight.setEnable(breathLampItem.getSwitchState() == 1);
                FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Consumer.NotifyLight",
                        HandleConfigData.getSendData(HandleConfigData.getFullName("Consumer.NotifyLight", -1),
                                "0x01", notifyLight), -1, 8000, 0);
            }
        } else if (resultCode == R.id.lsi_garden_light_switch) {
            // The row flips first and, when the device supports brightness, shows or hides the
            // brightness bar. Type 2 means on and 1 means off, so switching on saves type 2.
            gardenLightItem.setSwitchState(gardenLightItem.getSwitchState() == 1 ? 0 : 1);
            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportLowPowerSetBrightness") > 0) {
                seekBarLayout.setVisibility(gardenLightItem.getSwitchState() == 1 ? View.VISIBLE : View.GONE);
                gardenLightItem.setShowBottomLine(gardenLightItem.getSwitchState() == 1);
            }
            if(ledParam != null) {
                ledParam.setType(gardenLightItem.getSwitchState() == 1 ? 2 : 1);
                saveLedParam();
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG:
                // Every reply, failed or not, counts down; with two queries pending, the dialog
                // closes only after the second reply.
                if (pendingRequests.decrementAndGet() == 0) {
                    getSessionHelper().dismiss();
                }
                // A failed "Camera.Param" query is ignored without a message, leaving cameraParam
                // null so updateDncView never runs. Any other failure closes the dialog and shows
                // an error.
                if (msg.arg1 < 0) {
                    if (!StringUtils.contrast(msgContent.str, "Camera.Param")) {
                        getSessionHelper().dismiss();
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    }
                } else {
                    if (StringUtils.contrast(msgContent.str, "FbExtraStateCtrl")) {
                        HandleConfigData<FbExtraStateCtrlBean> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), FbExtraStateCtrlBean.class)) {
                            if (data.getObj() instanceof FbExtraStateCtrlBean) {
                                FbExtraStateCtrlBean orig = (FbExtraStateCtrlBean) data.getObj();
                                stateCtrl = orig;
                                updateStatusViews();
                            }
                        }
                    } else if (StringUtils.contrast(msgContent.str, "Dev.LP4GLedParameter")) {
                        HandleConfigData<LP4GLedParameterBean> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), LP4GLedParameterBean.class)) {
                            ledParam = data.getObj();
                            updateLightViews();
                        }
                    } else if (StringUtils.contrast(msgContent.str, "Camera.Param")) {
                        HandleConfigData<CameraParamBean> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), CameraParamBean.class)) {
                            // The parser may return either a list or a single object for this
                            // config. From a list only the first entry is used, and an empty list
                            // leaves cameraParam unchanged.
                            if (data.getObj() instanceof List) {
                                List<CameraParamBean> params = (List<CameraParamBean>) data.getObj();
                                if (params != null && params.size() > 0) {
                                    cameraParam = params.get(0);
                                }
                            } else {
                                cameraParam = (CameraParamBean) data.getObj();
                            }
                            if (cameraParam != null) {
                                updateDncView();
                            }
                        }
                    } else if (StringUtils.contrast(msgContent.str, "Consumer.NotifyLight")) {
                        HandleConfigData<NotifyLightBean> data = new HandleConfigData<>();
                        if (data.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), NotifyLightBean.class)) {
                            notifyLight = data.getObj();
                            // The breath lamp row becomes visible only once this config has parsed
                            // to a non-null object.
                            if(notifyLight != null) {
                                hideEmptyView();
                                breathLampItem.setVisibility(View.VISIBLE);
                                breathLampItem.setSwitchState(notifyLight.isEnable() ? 1 : 0);
                            }
                        }
                    }
                }
                break;
            case EUIMSG.DEV_SET_CONFIG:
                if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    // Only replies for the four configs this screen writes close the saving dialog
                    // and show the success toast.
                    if (StringUtils.contrast(msgContent.str, "Dev.LP4GLedParameter")
                            || StringUtils.contrast(msgContent.str, "Camera.Param")
                            || StringUtils.contrast(msgContent.str, "Consumer.NotifyLight")
                            || StringUtils.contrast(msgContent.str, "FbExtraStateCtrl")) {
                        getSessionHelper().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
        return 0;
    }

    public final void saveStateCtrl() {
        getSessionHelper().showWithMessage(FunSDK.TS("Saving"));
        // Unlike the other configs, this name is sent without a channel suffix.
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "FbExtraStateCtrl",
                HandleConfigData.getSendData("FbExtraStateCtrl", "0x01", stateCtrl), -1, 8000, 0);
    }

    public final void saveLedParam() {
        getSessionHelper().showWithMessage(FunSDK.TS("Saving"));
        // Sends the whole ledParam, so type and brightness changes go out together.
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Dev.LP4GLedParameter",
                HandleConfigData.getSendData(
                        BaseActivity.withChannel("Dev.LP4GLedParameter", -1),
                        "0x01", ledParam), -1, 8000, 0);
    }

    public final void initViews() {
        lampItem = findViewById(R.id.set_open_lamp);
        voiceItem = findViewById(R.id.set_open_voice);
        lightTypeItem = findViewById(R.id.lsi_light);
        sensibilityItem = findViewById(R.id.lsi_dev_image_sensibility);
        breathLampItem = findViewById(R.id.adv_breath_lamp);
        gardenLightItem = findViewById(R.id.lsi_garden_light_switch);
        seekBarLayout = findViewById(R.id.ll_light_seekbar);
        brightnessSeekBar = findViewById(R.id.light_seekbar);

        lampItem.setOnClickListener(this);
        voiceItem.setOnClickListener(this);
        lightTypeItem.setOnClickListener(this);
        breathLampItem.setOnClickListener(this);
        gardenLightItem.setOnClickListener(this);

        titleBar = findViewById(R.id.xtb_title);
        // Back in the title bar first closes an open spinner or seek bar through canExit; the
        // screen finishes only when none is shown.
        titleBar.setLeftClick(() -> {
            if (canExit()) {
                finish();
            }
        });

        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is shifted by one: progress 0 stores brightness 1, and the value is
                // capped at 100. updateLightViews applies the reverse, so brightness 1 shows as
                // progress 0.
                if (ledParam != null) {
                    ledParam.setBrightness(Math.min(progress + 1, 100));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Brightness is stored on every move but sent only when the drag ends, giving one
                // save per gesture.
                if (ledParam != null) {
                    saveLedParam();
                }
            }
        });
    }

    public final void hideEmptyView() {
        findViewById(R.id.iv_empty).setVisibility(View.GONE);
    }

    public final void updateLightViews() {
        hideEmptyView();
        // Devices with the double-light-to-lighting ability get the garden light switch and an
        // optional brightness bar. Other devices get the light type spinner instead, so only one
        // of the two controls is set up.
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportLowPowerDoubleLightToLightingSwitch") > 0) {
            findViewById(R.id.garden_light_layout).setVisibility(View.VISIBLE);
            // Type 2 shows as on; any other type shows as off.
            int switchState = ledParam.getType() == 2 ? 1 : 0;
            gardenLightItem.setSwitchState(switchState);
            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportLowPowerSetBrightness") > 0) {
                brightnessSeekBar.setProgress(Math.max(ledParam.getBrightness() - 1, 0));
                seekBarLayout.setVisibility(switchState == 0 ? View.GONE : View.VISIBLE);
                gardenLightItem.setShowBottomLine(switchState != 0);
            } else {
                seekBarLayout.setVisibility(View.GONE);
            }
        } else {
            lightTypeItem.setVisibility(View.VISIBLE);
            lightTypeSpinner = lightTypeItem.getExtraSpinner();
            if (lightTypeSpinner != null) {
                // Spinner value 1 is black-and-white vision and value 2 is spotlight, matching
                // ledParam's type values.
                lightTypeSpinner.initData(
                        new String[]{FunSDK.TS("TR_BW_Vision"), FunSDK.TS("TR_Spotlight_Vision")},
                        new Integer[]{1, 2});
                lightTypeItem.setOnClickListener(v -> lightTypeItem.refreshExtra());
                lightTypeSpinner.setValue(ledParam.getType());
                // Type 1 shows the infrared label rather than the spinner's own text; any other
                // type leaves the right text unset.
                if (ledParam.getType() == 1) {
                    lightTypeItem.setRightText(FunSDK.TS("TR_Infrared_Light"));
                } else if (ledParam.getType() == 2) {
                    lightTypeItem.setRightText(FunSDK.TS("TR_Spotlight_Vision"));
                }
                lightTypeSpinner.setOnExtraSpinnerItemListener(
                        new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
                            @Override
                            public void onItemSelected(int position, String text, Integer value) {
                                if (ledParam != null) {
                                    ledParam.setType(value);
                                    saveLedParam();
                                }
                                lightTypeItem.setRightText(text);
                                lightTypeItem.setExtraShown(true);
                            }
                        });
            }
        }
    }

    public final void updateStatusViews() {
        // Each row is shown only if its ability flag is positive. The empty view is hidden as soon
        // as either row is shown.
        if (stateCtrl != null) {
            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportStatusLed") > 0) {
                lampItem.setVisibility(View.VISIBLE);
                lampItem.setSwitchState(stateCtrl.getIson());
                hideEmptyView();
            } else {
                lampItem.setVisibility(View.GONE);
            }
            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportCloseVoiceTip") > 0) {
                voiceItem.setVisibility(View.VISIBLE);
                voiceItem.setSwitchState(stateCtrl.getPlayVoiceTip());
                hideEmptyView();
            } else {
                voiceItem.setVisibility(View.GONE);
            }
        }
    }

    public final void updateDncView() {
        // Reads cameraParam.DncThr, so it must only run after cameraParam is set, as the caller
        // checks.
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportDNChangeByImage") > 0) {
            hideEmptyView();
            sensibilityItem.setVisibility(View.VISIBLE);
            dncSeekBar = sensibilityItem.getExtraSeekbar();
            dncSeekBar.setOnSeekBarChangeListener(this);
            dncSeekBar.setMax(10);
            // Progress 0..10 maps to DncThr 50..10 in steps of 4
            dncSeekBar.setProgress((50 - cameraParam.DncThr) / 4);
            dncSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // The right text shows the raw progress (0 to 10), not DncThr.
                    sensibilityItem.setRightText("" + progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (cameraParam != null) {
                        getSessionHelper().showWithMessage(FunSDK.TS("Saving"));
                        // This inverts the mapping used to set the progress: progress 5 gives 50 -
                        // 20 = 30. A loaded DncThr of 32 reads as progress 4 by integer division,
                        // so it is saved as 34 once the drag ends.
                        cameraParam.DncThr = 50 - seekBar.getProgress() * 4;
                        // This config uses the screen's channel both in the name suffix and in the
                        // call.
                        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(),
                                "Camera.Param",
                                HandleConfigData.getSendData(
                                        BaseActivity.appendChannelSuffix("Camera.Param"), "0x01",
                                        cameraParam), getChannel(), 8000, 0);
                    }
                }
            });
            // Shows the loaded value, because setProgress ran before the listener that updates
            // this text was attached.
            sensibilityItem.setRightText("" + dncSeekBar.getProgress());
            sensibilityItem.setOnClickListener(v -> sensibilityItem.refreshExtra());
        } else {
            sensibilityItem.setVisibility(View.GONE);
        }
    }

    public final void queryConfigs() {
        // FbExtraStateCtrl and Camera.Param are always requested and the other two only when the
        // device reports the matching ability, so the count runs from 2 to 4. It is incremented
        // before each request is sent.
        pendingRequests = new AtomicInteger();
        AtomicInteger requestCount = new AtomicInteger();
        pendingRequests.set(0);
        pendingRequests.incrementAndGet();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "FbExtraStateCtrl", 1024, -1, 8000, 0);
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/LP4GSupportDoubleLightSwitch") > 0) {
            pendingRequests.incrementAndGet();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Dev.LP4GLedParameter", 1024, -1, 8000, 0);
        }
        pendingRequests.incrementAndGet();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.Param", 1024, getChannel(), 8000, 0);
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportNotifyLight") > 0) {
            pendingRequests.incrementAndGet();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Consumer.NotifyLight", 1024, -1, 8000, 0);
        }
        if(pendingRequests.get() > 0) {
            getSessionHelper().show();
        }
    }

    /**
     * Returns false and keeps the screen open while either the light type spinner or the
     * sensitivity seek bar is expanded.
     */
    public final boolean canExit() {
        if (lightTypeItem.isExtraShown()) {
            lightTypeItem.setExtraShown(true);
            return false;
        }
        if (sensibilityItem.isExtraShown()) {
            sensibilityItem.setExtraShown(true);
            return false;
        }
        return true;
    }
}
