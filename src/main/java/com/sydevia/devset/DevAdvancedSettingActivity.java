/*
 * Shows and edits a camera device's advanced settings: main-stream encoding (resolution, frame
 * rate, quality, H264 mode), image enhancement, detect-track and its sensitivity, fisheye scene
 * mode, and IR-cut and anti-flicker switches on a panel that is revealed by tapping. Config reads
 * are chained: the Simplify.Encode reply requests EncodeCapability, then SystemInfo, then
 * AVEnc.SmartH264V2. After that the Encode264ability command goes through DeviceConfigManager, and
 * if it fails AVEnc.SmartH264 is requested instead. FunSDK replies arrive in OnFunSDKResult and
 * DeviceConfigManager replies in onConfigResult or onConfigFailed. Both fill shared fields
 * (configHelper, the two SmartH264 JSON objects, cameraParam, encode264Ability), and
 * refreshSettingsView renders those fields. Saves change these cached objects in place and send
 * them whole back to the device.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DetectTrackBean;
import com.lib.sdk.bean.Encode264AbilityBean;
import com.lib.sdk.bean.EncodeCapabilityBean;
import com.lib.sdk.bean.FishEyePlatformBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.HumanDetectionBean;
import com.lib.sdk.bean.NetCommon;
import com.lib.sdk.bean.SimplifyEncodeBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.entity.ResolutionInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.data.ConfigView;
import com.sydevia.devset.wificonnection.WifiConfigActivity;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.config.ConfigCallback;
import app.alarm.push.DeviceConfigManager;
import app.dialog.DialogHelper;
import app.core.encode.RecordConfigCache;
import app.core.fisheye.FishEyeModes;
import app.misc.ConfigManager;
import app.widget.dialog.loading.LoadingDialog;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes input from two sources: FunSDK messages through OnFunSDKResult, and DeviceConfigManager
 * results through the ConfigCallback methods onConfigResult and onConfigFailed.
 */
public class DevAdvancedSettingActivity extends BaseActivity implements ConfigCallback {
    private LinearLayout hideFunctionLayout;
    private ListSelectItem broadTrendsItem;
    private XTitleBar titleBar;
    private ListSelectItem detectTrackSwitch;
    private ListSelectItem sensitivityItem;
    private ExtraSpinner<Integer> sensitivitySpinner;
    private ExtraSpinner<Integer> qualitySpinner;
    private ListSelectItem qualityItem;
    private ListSelectItem resolutionItem;
    private ListSelectItem fpsItem;
    private ListSelectItem encodeItem;
    private SeekBar fpsSeekBar;
    private ListSelectItem wifiItem;
    private ListSelectItem imageEnhancementItem;
    private ListSelectItem sunLightItem;
    private ListSelectItem irCutItem;
    private DeviceConfigManager configManager;
    private ListSelectItem reverseItem;
    private RelativeLayout layoutRoot;
    /**
     * Counts quick taps on the root layout. Ten counted taps reveal the hidden settings; see
     * onResultCode.
     */
    private int clickCount = 0;
    private ExtraSpinner<Integer> resolutionSpinner;
    private ExtraSpinner<Integer> encodeSpinner;
    private RecordConfigCache configHelper;
    /**
     * Encode channel chosen by pickBestEncodeChannel. It stays -1 until a usable channel is found,
     * and refreshSettingsView retries the choice while it is still -1.
     */
    private int encodeChannel = -1;
    /**
     * Anchor time of the current tap burst. Taps within 500 ms of it are counted without moving
     * it.
     */
    private long lastClickTime;

    /**
     * Parsed AVEnc.SmartH264 document. saveSmartH264Config edits it in place and sends it back
     * whole.
     */
    private JSONObject smartH264Json;
    /**
     * Parsed AVEnc.SmartH264V2 document. saveH264PlusConfig edits it in place, so after a save it
     * matches what was sent.
     */
    private JSONObject smartH264PlusJson;
    /**
     * First Camera.Param entry for this channel. While it is null, the IR-cut and anti-flicker
     * clicks do nothing and those rows stay hidden when the panel is unlocked.
     */
    private CameraParamBean cameraParam;
    private Encode264AbilityBean encode264Ability;
    private ArrayList<Integer> maskList;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.devset_advanced);
        bindViews();
        initConfigs();
        setupListeners();
        initConfigRequests();
    }

    /**
     * Clicks on the views given "this" as listener are handled in onResultCode, whose cases match
     * these view ids.
     */
    private void bindViews() {
        titleBar = findViewById(R.id.advanced_set_title);
        sensitivityItem = findViewById(R.id.lis_ad_detect_track_snsitivity);
        detectTrackSwitch = findViewById(R.id.ad_detect_track_switch);
        imageEnhancementItem = findViewById(R.id.image_enhancement);
        resolutionItem = findViewById(R.id.lis_ad_resolution);
        fpsItem = findViewById(R.id.lis_ad_fps);
        qualityItem = findViewById(R.id.lis_ad_quality);
        encodeItem = findViewById(R.id.lis_ad_264_encode);
        wifiItem = findViewById(R.id.lis_wifi_connection);
        sunLightItem = findViewById(R.id.lis_sun_light);
        irCutItem = findViewById(R.id.lsi_ir_cut);
        reverseItem = findViewById(R.id.lis_detect_Reverse);
        hideFunctionLayout = findViewById(R.id.hide_function);
        layoutRoot = findViewById(R.id.layoutRoot);
        broadTrendsItem = findViewById(R.id.lis_ad_broad_trends);
        broadTrendsItem.setOnClickListener(this);
        findViewById(R.id.lis_developer_options).setOnClickListener(this);
        layoutRoot.setOnClickListener(this);
        imageEnhancementItem.setOnClickListener(this);
        // Image enhancement starts hidden, and initConfigs disables it until refreshSettingsView
        // enables it once encode data is loaded.
        imageEnhancementItem.setVisibility(View.GONE);
        // The spinners and seek bar are built before any reply arrives because the reply handlers
        // set their values directly.
        setupSensitivitySpinner();
        setupQualitySpinner();
        setupFpsSeekBar();
    }

    /**
     * Shows a non-cancelable loading dialog and sends the first three reads. Each reply handler
     * dismisses the dialog.
     */
    private void initConfigs() {
        imageEnhancementItem.setEnabled(false);
        configManager = DeviceConfigManager.getInstance(this, DevAdvancedSettingActivity.class.getName(),
                DataCenter.getInstance().getCurrentDevId(), this);
        getSessionHelper().show();
        getSessionHelper().setCancelable(false);
        configHelper = new RecordConfigCache();
        configHelper.configData = new HandleConfigData<>();
        // Starts the encode read chain. Each step's reply in OnFunSDKResult triggers the next
        // request.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(),
                "Simplify.Encode", 1024, -1, 8000, 0);
        // The FishEyePlatform reply arrives in onConfigResult, which fills the scene-mode spinner
        // and then requests Camera.FishEye.
        configManager.sendCommand("FishEyePlatform", 1360,
                HandleConfigData.getSendData("FishEyePlatform", "0x01", null),
                FishEyePlatformBean.class, false);
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(),
                "Camera.Param", 1024, getChannel(), 8000, 0);
    }

    private void setupListeners() {
        // Back is checked against the quality, encode, fps, resolution and sensitivity items, in
        // that order. The first item whose extra panel is shown gets setExtraShown and the
        // activity stays open. Only when no panel is shown does back finish the activity.
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                titleBar.setTitleText(FunSDK.TS("advanced_set"));
                if (qualityItem.isExtraShown()) {
                    qualityItem.setExtraShown(true);
                } else if (encodeItem.isExtraShown()) {
                    encodeItem.setExtraShown(true);
                } else if (fpsItem.isExtraShown()) {
                    fpsItem.setExtraShown(true);
                } else if (resolutionItem.isExtraShown()) {
                    resolutionItem.setExtraShown(true);
                } else if (sensitivityItem.isExtraShown()) {
                    sensitivityItem.setExtraShown(true);
                } else {
                    finish();
                }
            }
        });
        wifiItem.setOnClickListener(this);
        detectTrackSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the switch between 0 and 1, then reads the new value back to decide what
                // to do.
                detectTrackSwitch.setRightImage(detectTrackSwitch.getRightValue() == 0 ? 1 : 0);
                if (detectTrackSwitch.getRightValue() == 1) {
                    HumanDetectionBean humanDectionBean = (HumanDetectionBean) configManager
                            .getConfig("Detect.HumanDetection");
                    // The confirmation dialog appears only when human detection is loaded and
                    // enabled and the device lacks the MotionHumanDection ability. A disabled or
                    // missing HumanDetection config goes straight to the save below.
                    if (humanDectionBean != null && humanDectionBean.isEnable() && !isHumanDetectionSupported()) {
                        DialogHelper.showConfirmDialog(DevAdvancedSettingActivity.this,
                                FunSDK.TS("TR_Detect_Human_And_Detect_Track_To_Open_Track_Tip"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Confirm keeps tracking on, shows the sensitivity row and
                                        // saves.
                                        sensitivityItem.setVisibility(View.VISIBLE);
                                        refreshAdvancedPanel();
                                        saveDetectTrackConfig();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel turns the switch back off before saving, so the
                                        // device keeps tracking disabled.
                                        detectTrackSwitch.setRightImage(0);
                                        saveDetectTrackConfig();
                                    }
                                });
                        // Returns early so nothing is saved until the user answers the dialog.
                        return;
                    }
                    sensitivityItem.setVisibility(View.VISIBLE);
                    refreshAdvancedPanel();
                } else {
                    sensitivityItem.setVisibility(View.GONE);
                }
                // Reached both when turning on without a conflict and when turning off. The switch
                // and sensitivity are written into the cached DetectTrack bean.
                saveDetectTrackConfig();
            }
        });
        // Does nothing until Camera.Param has loaded. It then toggles the switch, copies the new
        // state into IrcutSwap and sends the whole bean.
        irCutItem.setOnClickListener(v -> {
            if (cameraParam == null) {
                return;
            }
            irCutItem.setSwitchState(irCutItem.getSwitchState() == 1 ? 0 : 1);
            cameraParam.IrcutSwap = irCutItem.getSwitchState() == 1 ? 1 : 0;
            sendCameraParamConfig();
        });
        sunLightItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cameraParam == null) {
                    return;
                }
                sunLightItem.setSwitchState(sunLightItem.getSwitchState() == 1 ? 0 : 1);
                // RejectFlicker is held as a hex-literal string. The Camera.Param reply reads it
                // back with parseIntLiteral, so 1 shows the switch as on.
                cameraParam.RejectFlicker =   sunLightItem.getSwitchState() == 1 ?
                        ByteCodec.hexLiteral(1) : ByteCodec.hexLiteral(0);
                sendCameraParamConfig();
            }
        });
        reverseItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(DevAdvancedSettingActivity.this, DevDetectReverseActivity.class);
                DevAdvancedSettingActivity.this.startActivity(mIntent);
            }
        });
    }

    private void initConfigRequests() {
        // Binds the ad_model spinner to the Secene field of Camera.FishEye so configManager can
        // fill and save that field from the view.
        ConfigView funView = new ConfigView(this, R.id.ad_model, "Secene", "Camera.FishEye",
                               CameraFishEyeBean.class);
        configManager.addConfigView(funView);
        // Both results arrive in onConfigResult. SystemFunction decides which optional sections
        // are shown.
        configManager.requestConfig("SystemFunction", -1,
                SystemFunctionBean.class, false);
        configManager.requestConfig("Detect.HumanDetection",
                        DataCenter.getInstance().getChannelIndex(), HumanDetectionBean.class, true);
    }

    @Override
    public void onResultCode(int code) {
        switch (code) {
            case R.id.layoutRoot:
                // Tap-counting example with 100 ms taps, starting long after the last tap. The
                // first tap is more than 2000 ms after lastClickTime, so the count resets to 0 and
                // the anchor moves to that tap. The next four taps raise the count to 4. The tap
                // exactly 500 ms after the anchor is not under 500, so the anchor moves and the
                // count stays 4. Counting continues from there until it reaches 10.
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 500) {
                    clickCount++;
                } else {
                    // Gaps between 500 and 2000 ms keep the count and only move the anchor. Longer
                    // gaps start over.
                    if (now - lastClickTime > 2000) {
                        clickCount = 0;
                    }
                    lastClickTime = now;
                }
                // The equality test fires once. The count is then reset, so another ten counted
                // taps are needed to fire it again.
                if (clickCount == 10) {
                    hideFunctionLayout.setVisibility(View.VISIBLE);
                    // The IR-cut and anti-flicker rows are shown only when Camera.Param was read
                    // successfully.
                    if (cameraParam != null) {
                        irCutItem.setVisibility(View.VISIBLE);
                        sunLightItem.setVisibility(View.VISIBLE);
                    }
                    clickCount = 0;
                    showHiddenSettings();
                }
                break;
            case R.id.lis_wifi_connection:
                // Opens the Wi-Fi setup with the phone's current SSID, formatted, and the current
                // device id.
                String ssid = CommonUtils.formatSsid(ConfigManager.getInstance(this).getCurrentSsid());
                WifiConfigActivity.start(this, ssid, DataCenter.getInstance().getCurrentDevId());
                break;
            case R.id.lis_ad_broad_trends:
                Intent intent = new Intent(this, DevBroadTrendsSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.lis_developer_options:
                startActivity(new Intent(this, DeveloperActivity.class));
                break;
            case R.id.image_enhancement:
                // Right value 1 means enhancement on. saveSmartH264Config writes the inverse,
                // SmartH264 = false.
                imageEnhancementItem.setRightImage(
                        imageEnhancementItem.getRightValue() == 1 ? 0 : 1);
                saveSmartH264Config();
                break;
        }
    }

    /**
     * Called from the tap unlock, the fisheye scene check and setupEncodeSpinner. It shows the
     * other-settings block and the advanced panel.
     */
    private void showHiddenSettings() {
        setViewVisibility2(R.id.rl_other_setting, View.VISIBLE);
        refreshAdvancedPanel();
    }

    /**
     * Shows the advanced scroll view and hides the "no more settings" text. Any section that
     * becomes available calls this.
     */
    private void refreshAdvancedPanel() {
        setViewVisibility2(R.id.sv_advanced, View.VISIBLE);
        setViewVisibility2(R.id.tv_have_no_more_settings, View.GONE);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_SET_CONFIG:
                // This result code closes the page with the reboot-required success message
                // instead of an error.
                if (msg.arg1 == -11401) {
                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Configure_success_reboot"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (msg.arg1 < 0) {
                    getSessionHelper().dismiss();
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    // Only saves to these config names dismiss the dialog and toast success. A
                    // save to any other name leaves the dialog to other handlers.
                    if ("Simplify.Encode".equals(msgContent.str) ||
                            "NetWork.NetCommon".equals(msgContent.str) ||
                            "AVEnc.SmartH264".equals(msgContent.str) ||
                            "AVEnc.SmartH264V2".equals(msgContent.str) ||
                            "Camera.Param".equals(msgContent.str)) {
                        getSessionHelper().dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    }
                }
                break;

            case EUIMSG.DEV_GET_CONFIG:
                // The dialog is dismissed on every read reply. Chained reads continue without
                // showing it again.
                getSessionHelper().dismiss();
                if (msg.arg1 < 0) {
                    // Camera.Param read failures stay silent. cameraParam remains null, so the
                    // IR-cut and anti-flicker controls stay inactive.
                    if (!"Camera.Param".equals(msgContent.str)) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    }
                } else {
                    if (msgContent.pData != null) {
                        // First chain step. It stores the per-channel encode list and requests
                        // EncodeCapability. A parse failure stops the chain with an error toast.
                        if ("Simplify.Encode".equals(msgContent.str)) {
                            if (configHelper.configData.getDataObj(ByteCodec.decodeUtf8Text(
                                    msgContent.pData), SimplifyEncodeBean.class)) {
                                configHelper.encodeList = (List<SimplifyEncodeBean>)
                                        configHelper.configData.getObj();
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(),
                                        "EncodeCapability",
                                        1024, -1, 8000, 0);
                            } else {
                                getSessionHelper().dismiss();
                                Toast.makeText(this, FunSDK.TS("request_data_error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if ("EncodeCapability".equals(msgContent.str)) {
                            // Second chain step. It stores the encode capability, which the
                            // resolution picker needs, and requests SystemInfo.
                            if (configHelper.configData.getDataObj(ByteCodec.decodeUtf8Text(
                                    msgContent.pData), EncodeCapabilityBean.class)) {
                                configHelper.encodeCapability = (EncodeCapabilityBean)
                                        configHelper.configData.getObj();
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(),
                                        "SystemInfo", 1024, -1, 8000, 0);
                            } else {
                                getSessionHelper().dismiss();
                                Toast.makeText(this, FunSDK.TS("request_data_error"),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } else if ("NetWork.NetCommon".equals(msgContent.str)) {
                            // Only stores the parsed network settings. No further request follows.
                            if (configHelper.configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), NetCommon.class)) {
                                configHelper.netCommon = (NetCommon) configHelper.configData.getObj();
                            } else {
                                getSessionHelper().dismiss();
                                Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                            }
                        } else if ("SystemInfo".equals(msgContent.str)) {
                            // Third chain step. It renders the encode controls now, before the
                            // H264 mode data exists, and then requests AVEnc.SmartH264V2 for
                            // channel 0.
                            if (configHelper.configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData),
                                    SystemInfoBean.class)) {
                                configHelper.systemInfo = (SystemInfoBean) configHelper.configData.getObj();
                                refreshSettingsView();
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(),
                                        "AVEnc.SmartH264V2", 4096, 0, 8000, 0);
                                getSessionHelper().dismiss();
                            } else {
                                getSessionHelper().dismiss();
                                Toast.makeText(this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                            }
                        } else if ("AVEnc.SmartH264V2".equals(msgContent.str)) {
                            // Stores the V2 document, then asks for the encode ability through
                            // configManager. Success arrives in onConfigResult. Failure arrives in
                            // onConfigFailed, which falls back to the AVEnc.SmartH264 read.
                            smartH264PlusJson = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
                            configManager.sendCommand("Encode264ability", 1360,
                                    HandleConfigData.getSendData("Encode264ability",
                                            "0x01", null), Encode264AbilityBean.class, false);
                        } else if ("AVEnc.SmartH264".equals(msgContent.str)) {
                            // Fallback path. It stores the older document and re-renders so the
                            // image-enhancement switch reflects SmartH264.
                            smartH264Json = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
                            refreshSettingsView();
                            getSessionHelper().dismiss();
                        } else if ("Camera.Param".equals(msgContent.str)) {
                            // Camera.Param can parse either as a list or as a single object. For a
                            // list only the first entry is used, and an empty list leaves
                            // cameraParam unchanged.
                            HandleConfigData<Object> handleConfig = new HandleConfigData<>();
                            if (handleConfig.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData),
                                    CameraParamBean.class)) {
                                if (handleConfig.getObj() instanceof List) {
                                    List<CameraParamBean> list = (List<CameraParamBean>) handleConfig.getObj();
                                    if (list != null && list.size() > 0) {
                                        cameraParam = list.get(0);
                                    }
                                } else {
                                    cameraParam = (CameraParamBean) handleConfig.getObj();
                                }

                                if (cameraParam != null) {
                                    irCutItem.setSwitchState(cameraParam.IrcutSwap == 1 ? 1 : 0);
                                    sunLightItem.setSwitchState(
                                            ByteCodec.parseIntLiteral(cameraParam.RejectFlicker) == 1 ? 1 : 0);
                                }
                            }
                        }

                    } else {
                        // A successful read with no payload, for any config name, ends the page.
                        Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
                break;
        }
        return 0;
    }

    @Override
    public void onConfigResult(String jsonName, int configType) {
        /* Config fish eye platform */
        if ("FishEyePlatform".equals(jsonName)) {
            // Fills the scene-mode spinner from the platform's mode mask, then reads
            // Camera.FishEye through the bound view so the spinner shows the current scene.
            FishEyePlatformBean config = (FishEyePlatformBean) configManager.getConfig(jsonName);
            setupFishEyeModel(config);
            configManager.requestViewConfig("Camera.FishEye", -1, CameraFishEyeBean.class, true);
        } else if ("Camera.FishEye".equals(jsonName)) {
            CameraFishEyeBean config= (CameraFishEyeBean) configManager.getConfig(
                    "Camera.FishEye");
            // The style row appears only when the device type is not 10, the scene is 10 or 12,
            // and the is_fish_hw preference for this device and channel is true.
            if (config != null && DataCenter.getInstance().getDeviceType() != 10) {
                if ((config.Secene == 10 || config.Secene == 12)
                        && SharedPrefsHelper.getInstance(this)
                        .getBoolean("is_fish_hw" + getDevId() + getChannel(),false)) {
                    findViewById(R.id.ll_model_style).setVisibility(View.VISIBLE);
                    showHiddenSettings();
                }
            }
        } else if (StringUtils.contrast("SystemFunction", jsonName)) {
            SystemFunctionBean systemFunctionBean = (SystemFunctionBean) configManager.getConfig(jsonName);
            if (systemFunctionBean != null) {
                // Detect-track settings are requested only when supported. Otherwise the whole
                // section is hidden.
                if (systemFunctionBean.OtherFunction.SupportDetectTrack) {
                    configManager.requestConfig("Detect.DetectTrack", -1,
                            DetectTrackBean.class, true);
                } else {
                    setViewVisibility2(R.id.ad_detect_track_ll, View.GONE);
                }

                if (systemFunctionBean.OtherFunction.SupportDetectTrackInvertDirection) {
                    setViewVisibility2(R.id.lis_detect_Reverse, View.VISIBLE);
                } else {
                    setViewVisibility2(R.id.lis_detect_Reverse, View.GONE);
                }

                if (systemFunctionBean.OtherFunction.SupportBT) {
                    refreshAdvancedPanel();
                    broadTrendsItem.setVisibility(View.VISIBLE);
                }
            }
        } else if (StringUtils.contrast("Detect.DetectTrack", jsonName)) {
            // Here a configType of 1 is treated as a completed save and toasted. Any result also
            // re-renders the switch and sensitivity from the cached bean.
            if (configType == 1) {
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            }
            Object obj = configManager.getConfig(jsonName);
            if (obj != null && obj instanceof DetectTrackBean) {
                DetectTrackBean detectTrackBean = (DetectTrackBean) obj;
                setViewVisibility2(R.id.ad_detect_track_ll, View.VISIBLE);
                detectTrackSwitch.setRightImage(detectTrackBean.getEnable());
                sensitivitySpinner.setValue(detectTrackBean.getSensitivity());
                sensitivityItem.setRightText(sensitivitySpinner.getSelectedName());
                // Sensitivity is visible only while tracking is enabled, matching the switch click
                // handler.
                sensitivityItem.setVisibility(detectTrackBean.getEnable() == 1 ? View.VISIBLE : View.GONE);
                refreshAdvancedPanel();
            }
        } else if ("Encode264ability".equals(jsonName)) {
            encode264Ability = (Encode264AbilityBean) configManager.getConfig("Encode264ability");
            // Without the ability bean, the encode-mode row is never built.
            if (encode264Ability == null) {
                return;
            }
            // setupEncodeSpinner must run before refreshSettingsView, because the refresh sets
            // encodeSpinner's value from the V2 document and encodeSpinner is null until it is
            // built.
            setupEncodeSpinner();
            refreshSettingsView();
            getSessionHelper().dismiss();
        }

    }

    /**
     * Maps each mask entry to a mode name and value. For example, maskList [0, 2] gives names
     * MODE_NAMES[0] and MODE_NAMES[2] with values 0 and 2. An entry at or beyond the MODE_NAMES
     * length leaves a null name and a value of 0 in that slot.
     */
    private void setupFishEyeModel(FishEyePlatformBean config) {
        if (config != null) {
            maskList = config.getParseMask();
            String models[] = new String[maskList.size()];
            int intModels[] = new int[maskList.size()];
            for (int i = 0; i < maskList.size(); i++) {
                int mask = maskList.get(i);
                if (FishEyeModes.MODE_NAMES.length > mask) {
                    models[i] = FishEyeModes.MODE_NAMES[mask];
                    intModels[i] = mask;
                }
            }
            initSpinner(R.id.ad_model, models, intModels);
            ((Spinner) findViewById(R.id.ad_model)).setOnItemSelectedListener(
                                    new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Any selection saves Camera.FishEye through configManager. If saveConfig
                    // returns false, the loading dialog is dismissed here because no result will
                    // dismiss it.
                    if (!configManager.saveConfig("Camera.FishEye", -1, true)) {
                        LoadingDialog.getInstance(DevAdvancedSettingActivity.this).dismiss();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds the scene view and releases the manager under the same class-name key given to
        // getInstance, before the base teardown.
        configManager.removeConfigView("Camera.FishEye");
        configManager.release(DevAdvancedSettingActivity.class.getName());
        super.onDestroy();
    }

    @Override
    public void onConfigFailed(String jsonName, int configType) {
        System.out.println("println---------->>>>onFailed 111 jsonName: " + jsonName + "  configType: " + configType);
        if ("Camera.FishEye".equals(jsonName)) {
            if (configType == 1) {
                Toast.makeText(this, FunSDK.TS("Switch_Model_F"), Toast.LENGTH_LONG).show();
            }
        } else if ("Encode264ability".equals(jsonName)) {
            // If the encode ability cannot be read, only the older AVEnc.SmartH264 document is
            // requested. encode264Ability stays null, so the encode-mode row is not built.
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "AVEnc.SmartH264", 4096, 0, 8000, 0);
        }
    }

    /**
     * Sensitivity levels map to values 0, 1 and 2. Clicking toggles the picker and the title.
     * Choosing a level restores the title and saves detect-track.
     */
    private void setupSensitivitySpinner() {
        sensitivitySpinner = sensitivityItem.getExtraSpinner();
        if (sensitivitySpinner != null) {
            String[] names1 = {FunSDK.TS("Intelligent_level_Low"), FunSDK.TS("Intelligent_level_Middle"),
                               FunSDK.TS("Intelligent_level_Height")};
            Integer[] values1 = {0, 1, 2};
            sensitivitySpinner.setData(names1, values1);
            sensitivityItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sensitivityItem.refreshExtra();
                    if (sensitivityItem.isExtraShown()) {
                        titleBar.setTitleText(FunSDK.TS("Detect_Track_Snsitivity"));
                    } else {
                        titleBar.setTitleText(FunSDK.TS("advanced_set"));
                    }
                }
            });

            sensitivityItem.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
                @Override
                public void onItemSelected(int index, String name, Integer value) {
                    titleBar.setTitleText(FunSDK.TS("advanced_set"));
                    saveDetectTrackConfig();
                }
            });
        }
    }

    public boolean isHumanDetectionSupported() {
        // Any positive ability value counts as support.
        int ability = FunSDK.GetDevAbility(getDevId(), "AlarmFunction/MotionHumanDection");
        return ability > 0;
    }

    /**
     * Does nothing until Detect.DetectTrack is cached, since instanceof is false for null. The
     * cached bean is changed in place, so later getConfig calls return the edited values.
     */
    private void saveDetectTrackConfig() {
        Object obj = configManager.getConfig("Detect.DetectTrack");
        if (obj instanceof DetectTrackBean) {
            getSessionHelper().show();
            DetectTrackBean detectTrackBean = (DetectTrackBean) obj;
            detectTrackBean.setEnable(detectTrackSwitch.getRightValue());
            detectTrackBean.setSensitivity(sensitivitySpinner.getSelectedValue());
            configManager.saveConfig("Detect.DetectTrack", -1, false);
        }
    }

    /**
     * Quality values run from 1 to 6 and are written straight into MainFormat and ExtraFormat
     * Quality. The row stays disabled until refreshSettingsView enables it. Choosing a value saves
     * the encode config.
     */
    private void setupQualitySpinner() {
        qualitySpinner = qualityItem.getExtraSpinner();
        String[] names = {FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"), FunSDK.TS("Good"),
                FunSDK.TS("Better"), FunSDK.TS("Best")};
        Integer[] values = {1, 2, 3, 4, 5, 6};
        qualitySpinner.setData(names, values);
        qualityItem.setEnable(false);
        qualityItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qualityItem.refreshExtra();
            }
        });
        qualityItem.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int index, String name, Integer value) {
                saveEncodeConfig();
            }
        });
    }

    /**
     * Starts with a single option, the current main resolution. The full allowed list is built
     * only when the picker is opened. Because refreshSettingsView calls this on each refresh, the
     * list and listeners are rebuilt each time.
     */
    private void setupResolutionSpinner() {
        String[] names = new String[1];
        Integer[] values = new Integer[1];
        names[0] = getResolutionName(ResolutionInfo.GetIndex(configHelper.currentEncode.MainFormat.Video.Resolution));
        values[0] = ResolutionInfo.GetIndex(configHelper.currentEncode.MainFormat.Video.Resolution);
        resolutionSpinner = resolutionItem.getExtraSpinner();
        resolutionSpinner.setData(names, values);
        resolutionItem.setRightText(resolutionSpinner.getSelectedName());
        resolutionItem.setEnable(true);
        resolutionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the allowed resolutions only when opening the picker and once the
                // capability has loaded. The encode power comes from the first
                // MaxEncodePowerPerChannel entry, limited for encodeChannel. That power, the node
                // ability and the current fps (progress + 1) then give a bitmask of allowed
                // resolution indices.
                if (!resolutionItem.isExtraShown() && configHelper.encodeCapability != null) {
                    int encodePower = ByteCodec.parseIntLiteral(
                            configHelper.encodeCapability.MaxEncodePowerPerChannel[0]);
                    int maxPower = configHelper.getMaxEncodePower(encodePower, encodeChannel);
                    long nodeAbility = configHelper.getNodeAbility();
                    int maxValue = fpsSeekBar.getProgress() + 1;
                    int maxResolution = configHelper.getResolutionMask(maxPower, maxValue, nodeAbility);
                    updateResolutionOptions(maxResolution);
                }
                resolutionItem.refreshExtra();
            }
        });

        resolutionSpinner.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int index, String name, Integer value) {
                // Limits the frame-rate slider to what the chosen resolution allows. Progress is
                // fps minus 1, so a maximum of 25 fps gives setMax(24).
                int maxValue = configHelper.getMaxFps(value);
                fpsSeekBar.setMax(maxValue - 1);
                resolutionItem.setRightText(name);
                resolutionItem.setExtraShown(true);
                saveEncodeConfig();
            }
        });
    }

    /**
     * Scans every usable node bit and, within each node, every usable channel bit. It keeps the
     * channel with the lowest compress rate in encodeChannel. For example, channels 1 and 3 with
     * rates 8 and 4 leave encodeChannel at 3. If no bit is set, encodeChannel stays -1. The return
     * value is always 0, and the choice is read from the field.
     */
    private int pickBestEncodeChannel() {
        long nodeAbility = configHelper.getNodeAbility();
        int minPower = 0; // store compress rate for least condition
        for (int i = 0; i < RecordConfigCache.MAX_COUNT; i++) {
            if (0 == ((1 << i) & nodeAbility)) { // node not useful
                continue;
            }
            long encodeChannelTemp = configHelper.getChannelMask(i);
            for (int j = 0; j < RecordConfigCache.MAX_COUNT; j++) {
                if (0 == ((1 << j) & encodeChannelTemp)) { // channel not useful
                    continue;
                }
                // A minPower of 0 means nothing has been chosen yet, so the first usable channel
                // is always taken.
                if (0 == minPower || minPower > configHelper.getCompressRate(j)) {
                    minPower = configHelper.getCompressRate(j);
                    encodeChannel = j;
                }
            }
        }
        return 0;
    }

    private void setupFpsSeekBar() {
        fpsSeekBar = fpsItem.getExtraSeekbar();
        fpsSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is zero-based. Progress 14 shows 15 followed by the localized frame
                // unit.
                fpsItem.setRightText((progress + 1) + FunSDK.TS("f"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saves only when the drag ends, so one change is sent per drag instead of one per
                // step.
                saveEncodeConfig();
            }
        });
        fpsItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fpsItem.refreshExtra();
            }
        });
    }

    /**
     * Renders the cached config into the views. Any exception, such as an empty encodeList or a
     * JSON field missing from a SmartH264 document, is caught. The remaining steps, including the
     * H264 mode display, are then skipped.
     */
    private void refreshSettingsView(){
        try {
            configHelper.currentEncode = configHelper.encodeList.get(0);
            if (configHelper.currentEncode != null) {
                setupResolutionSpinner();
                encodeItem.setEnable(true);
                qualityItem.setEnable(true);
                imageEnhancementItem.setEnabled(true);
                fpsSeekBar.setEnabled(true);
                // Converts fps to zero-based progress. FPS 25 becomes progress 24.
                fpsSeekBar.setProgress(configHelper.currentEncode.MainFormat.Video.FPS - 1);
                fpsItem.setVisibility(View.VISIBLE);
                fpsItem.setRightText(configHelper.currentEncode.MainFormat.Video.FPS + FunSDK.TS("f"));
                qualitySpinner.setValue(configHelper.currentEncode.MainFormat.Video.Quality);
                qualityItem.setRightText(qualitySpinner.getSelectedName());

                if (encodeChannel == -1) {
                    pickBestEncodeChannel();
                }

                // Caps the slider by the maximum fps of the selected resolution.
                final int resolution = resolutionSpinner.getSelectedValue();
                int maxFrameCount = configHelper.getMaxFps(resolution);
                fpsSeekBar.setMax(maxFrameCount - 1);
            }

            if (smartH264Json != null) {
                // The payload object is stored under the key given by the document's own Name
                // field.
                JSONObject jsonObject = smartH264Json.getJSONObject(smartH264Json.getString("Name"));
                boolean smartH264 = jsonObject.getBoolean("SmartH264");
                // The switch is the inverse of SmartH264: SmartH264 true shows enhancement off.
                imageEnhancementItem.setRightImage(smartH264 ? 0 : 1);
            }

            // Requires both the V2 document and the ability bean. Before both arrive, the
            // encode-mode row keeps its previous value.
            if (smartH264PlusJson != null && encode264Ability != null) {
                JSONObject object = smartH264PlusJson.getJSONObject(smartH264PlusJson.getString("Name"));
                JSONArray smart264PlusV2 = object.getJSONArray("Smart264PlusV2");
                int smartH264Plus = smart264PlusV2.getJSONObject(0).getIntValue("SmartH264Plus");

                JSONArray smart264V2 = object.getJSONArray("Smart264V2");
                boolean smartH264 = smart264V2.getJSONObject(0).getBoolean("SmartH264");
                // A mode is shown only if the device also has the matching ability. For example,
                // SmartH264Plus 1 without the plus ability but with SmartH264 true and the main
                // ability shows value 2.
                if (smartH264Plus > 0 && encode264Ability.getuIntel264PlusMain()) {
                    encodeSpinner.setValue(3); //H265X
                } else if (smartH264 && encode264Ability.getuIntel264Main()) {
                    encodeSpinner.setValue(2); //H264+
                } else {
                    encodeSpinner.setValue(1); //H264
                }
                encodeItem.setRightText(encodeSpinner .getSelectedName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the whole cached bean under the channel-suffixed name for the current channel. The
     * reply is handled in OnFunSDKResult under DEV_SET_CONFIG.
     */
    private void sendCameraParamConfig() {
        if (cameraParam == null){
            return;
        }
        getSessionHelper().show();
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.Param",
                HandleConfigData.getSendData(appendChannelSuffix("Camera.Param"),
                        "0x1", cameraParam), getChannel(), 8000, 0);
    }

    private void saveH264PlusConfig() {
        if (smartH264PlusJson == null || encode264Ability == null) {
            return;
        }
        getSessionHelper().show();
        JSONObject object = smartH264PlusJson.getJSONObject(smartH264PlusJson.getString("Name"));
        // Value 1 clears both flags, 2 sets only SmartH264, and 3 sets SmartH264Plus to 1 along
        // with SmartH264. Any other value leaves the document unchanged but still sends it.
        int indexH264Plus = encodeSpinner.getSelectedValue();
        switch (indexH264Plus) {
            case 1: {
                object.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
                object.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", false);
                break;
            }

            case 2: {
                object.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 0);
                object.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
                break;
            }

            case 3: {
                object.getJSONArray("Smart264PlusV2").getJSONObject(0).put("SmartH264Plus", 1);
                object.getJSONArray("Smart264V2").getJSONObject(0).put("SmartH264", true);
                break;
            }
        }

        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "AVEnc.SmartH264V2",
                smartH264PlusJson.toJSONString(), 0, 8000, 0);
    }

    private void saveSmartH264Config() {
        if (smartH264Json == null){
            return;
        }
        getSessionHelper().show();
        // Writes the inverse of the switch, matching the mapping used when rendering.
        boolean enhancement = imageEnhancementItem.getRightValue() == 1;
        JSONObject object = smartH264Json.getJSONObject(smartH264Json.getString("Name"));
        object.put("SmartH264", !enhancement);
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "AVEnc.SmartH264",
                smartH264Json.toJSONString(), 0, 8000, 0);
    }

    private void saveEncodeConfig() {
        // currentEncode is only set in refreshSettingsView, which also builds resolutionSpinner.
        // This check keeps the spinner reads below from running before that.
        if (configHelper == null || configHelper.currentEncode == null){
            return;
        }
        getSessionHelper().show();
        // Collects the resolution index, fps (progress + 1) and quality from the views into the
        // main stream. The extra stream gets the same quality.
        int value = resolutionSpinner.getSelectedValue();
        configHelper.currentEncode.MainFormat.Video.Resolution = ResolutionInfo.GetString(value);
        configHelper.currentEncode.MainFormat.Video.FPS = fpsSeekBar.getProgress() + 1;
        configHelper.currentEncode.MainFormat.Video.Quality = qualitySpinner.getSelectedValue();
        configHelper.currentEncode.ExtraFormat.Video.Quality = configHelper.currentEncode.MainFormat.Video.Quality;
        // Bit rate is derived from the resolution index and quality, not entered by the user.
        configHelper.currentEncode.MainFormat.Video.BitRate = configHelper.getBitRate(value,
                qualitySpinner.getSelectedValue());
        int arrayMainExtra[] = new int[6];
        // When calcExtraFormat succeeds, slots 4 and 5 of the array supply the extra stream's
        // resolution index and fps. Otherwise the extra stream keeps its resolution and fps.
        if (configHelper.calcExtraFormat(arrayMainExtra, value)) {
            configHelper.currentEncode.ExtraFormat.Video.Resolution = ResolutionInfo.GetString(arrayMainExtra[4]);
            configHelper.currentEncode.ExtraFormat.Video.FPS = arrayMainExtra[5];
        }
        String sendData = configHelper.configData.getSendData(appendChannelSuffix(
                "Simplify.Encode"), configHelper.currentEncode);
        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "Simplify.Encode",
                sendData, 0, 8000, 0);
    }

    private String getResolutionName(int index) {
        // Indices 0 to 20 map to names. Anything else gives an empty name.
        if (index >= 0 && index <= 20) {
            return RecordConfigCache.RESOLUTION_NAMES[index];
        }
        return "";
    }

    /**
     * Two passes over bits 0 to 20: one counts the set bits to size the arrays, the other fills
     * them. For example, a mask of 22 (binary 10110) gives values 1, 2 and 4.
     */
    private void updateResolutionOptions(int mask) {
        // scan number of resolution from mask
        int numberOfResolution = 0;
        for (int i = 0; i <= 20; i++) {
            if (0 != ((1 << i) & mask)) {
                numberOfResolution++;
            }
        }
        // initialize resolution array and its value
        String[] names = new String[numberOfResolution];
        Integer[] values = new Integer[numberOfResolution];
        // move resolution name and value to arrays
        int index = 0;
        for (int i = 0; i <= 20; i++) {
            if (0 != ((1 << i) & mask)) {
                names[index] = getResolutionName(i);
                values[index] = i;
                index++;
            }
        }
        // The current selection is read before setData replaces the options, then reapplied so the
        // shown resolution is kept where possible.
        int currentValue = resolutionSpinner.getSelectedValue();
        resolutionSpinner.setData(names, values);
        resolutionSpinner.setValue(currentValue);
        resolutionItem.setRightText(resolutionSpinner.getSelectedName());
    }

    /**
     * Offers only the modes the device supports but keeps fixed values 1, 2 and 3, so
     * saveH264PlusConfig's cases hold whichever subset is shown. For example, with only the plus
     * ability the options are H264 (1) and H265X (3).
     */
    private void setupEncodeSpinner() {
        encodeItem.setVisibility(View.VISIBLE);
        encodeSpinner = encodeItem.getExtraSpinner();
        if (encode264Ability.getuIntel264Main() && encode264Ability.getuIntel264PlusMain()) {
            Integer[] values = new Integer[]{1, 2, 3};
            String[] names = new String[]{"H264", "H264+", "H265X"};
            encodeSpinner.setData(names, values);
        } else if (encode264Ability.getuIntel264PlusMain()) {
            Integer[] values = new Integer[]{1, 3};
            String[] names = new String[]{"H264", "H265X"};
            encodeSpinner.setData(names, values);
        } else if (encode264Ability.getuIntel264Main()) {
            Integer[] values = new Integer[]{1, 2};
            String[] names = new String[]{"H264", "H264+"};
            encodeSpinner.setData(names, values);
        } else {
            Integer[] values = new Integer[]{1};
            String[] names = new String[]{"H264"};
            encodeSpinner.setData(names, values);
        }

        encodeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                encodeItem.refreshExtra();
            }
        });
        encodeItem.setOnExtraSpinnerItemListener(new ExtraSpinnerListeners.OnExtraSpinnerItemListener<Integer>() {
            @Override
            public void onItemSelected(int index, String name, Integer value) {
                saveH264PlusConfig();
            }
        });
        // The encode-mode row lives in the hidden block, so building it also reveals that block.
        showHiddenSettings();
    }
}
