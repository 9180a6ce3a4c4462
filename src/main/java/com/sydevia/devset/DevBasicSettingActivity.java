/*
 * Loads a device's or channel's basic settings through a chain of asynchronous FunSDK requests,
 * shows only the rows the device reports support for, and writes each change back to the device.
 * OnFunSDKResult receives every reply; each reply is identified by message type and config or
 * command name, stores its result in a field and usually issues the next request, so the order of
 * the chain lives in that switch rather than in loadConfig. isChannelMode chooses between two
 * chains. The channel chain reads ChannelSystemFunction, an optional per-channel volume and
 * Camera.Param. The device chain reads optional volume, microphone volume, extra state, video
 * widget, channel titles, camera parameters, languages and system info. A rename goes back through
 * the same handler: VideoWidget, then ChannelTitle, then an OSD bitmap sent as TitleDot, then a
 * local device-info change.
 */
package com.sydevia.devset;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.ChannelInfoBean;
import com.lib.sdk.bean.ChannelSystemFunction;
import com.lib.sdk.bean.DevVolumeBean;
import com.lib.sdk.bean.FbExtraStateCtrlBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.EditTextDialog;

import app.codec.ByteCodec;
import app.misc.DeviceTypeUtil;
import app.common.misc.ChannelUtil;
import app.dialog.DialogHelper;
import app.base.BaseActivity;
import app.base.ChannelActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.sdk.device.manager.cache.CacheUtils;
import app.widget.select.item.extra.spinner.listener.ExtraSpinnerListeners.OnExtraSpinnerItemListener;
import com.tbruyelle.rxpermissions2.Permission;
import app.base.activity.presenter.ChannelConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Settings screen whose rows start hidden or generic and are revealed one by one as config replies
 * arrive, each reveal also calling showSettingsView.
 */
public class DevBasicSettingActivity
        extends ChannelActivity
        implements AdapterView.OnItemSelectedListener {
    /**
     * Lamp and voice-tip state read from FbExtraStateCtrl; stays null on the channel chain or when
     * parsing fails, and then saveExtraState refuses to save.
     */
    public FbExtraStateCtrlBean extraStateBean;
    /**
     * Titles of all channels indexed by channel number, filled from the first ChannelTitle reply;
     * a rename replaces the entry at getChannel() and sends the whole list back.
     */
    public List<String> channelTitles;
    /**
     * Set when the Camera.Param reply parses to a list; refreshSettings then takes its first
     * element into cameraParam, which is the object every later save mutates.
     */
    public List<CameraParamBean> cameraParamList;
    public CameraParamBean cameraParam;
    public VideoWidgetBean videoWidget;
    public SystemInfoBean systemInfo;
    public DevVolumeBean volume;
    public DevVolumeBean inVolume;
    /**
     * Reused across renames once created; its size comes from the OSD view at first creation,
     * while width and height fields are refreshed on every send.
     */
    public SDK_TitleDot titleDot;
    /**
     * Whole General.Location.Language reply kept so a language change edits one key and sends the
     * full object back.
     */
    public JSONObject languageJson;
    /**
     * Language codes from the MultiLanguage reply; the spinner's integer values are indexes into
     * this array.
     */
    public String[] languages;
    /**
     * Shared parser and serializer; getObj reflects only the most recent getDataObj call, so each
     * reply reads it immediately after parsing.
     */
    public HandleConfigData<Object> configHandler;
    public SeekBar dncSeekBar;
    public XTitleBar titleBar;
    public ListSelectItem lampItem,
            devNameItem, flipLeftRightItem, flipUpDownItem, audioVolumeItem,
            micVolumeItem, languageItem, turnRoundItem, voiceTipItem, imageSensitivityItem;
    public ListSelectItem talkModeItem;
    public ExtraSpinner<Integer> languageSpinner;
    public ExtraSpinner<Integer> turnRoundSpinner;
    public TextView osdTextView;

    /**
     * Output slot of parseJsonList, read by the caller right after a true result; a false result
     * may leave an older value here.
     */
    public Object parsedValue;
    /**
     * Distinguishes the first ChannelTitle reply, which loads titles during the load chain, from
     * later ones, which confirm a saved rename.
     */
    public boolean firstLoad = true;

    /**
     * Uses the same special-device test as the first half of isChannelMode.
     */
    @Override
    public boolean shouldTrackStats() {
        int deviceType = DataCenter.getInstance().getDevType(getDevId());
        return DeviceTypeUtil.isSpecialDevice(deviceType);
    }

    /**
     * No presenter is used; all device traffic here goes through FunSDK calls made directly by
     * this activity.
     */
    @Override
    public ChannelConfig createPresenter() {
        return null;
    }

    /**
     * Views must be bound before loadConfig, because loadConfig changes visibility and titles of
     * the bound rows; listeners are attached last.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.devset_basic);
        bindViews();
        loadConfig();
        listenersInit();
    }

    /**
     * Dispatches row clicks by view id. Toggle rows flip their right image between 0 and 1 first
     * and then save, so each save method reads the new value from the row.
     */
    @Override
    public void onResultCode(int id) {
        switch (id) {
            case R.id.set_open_lamp:
                lampItem.setRightImage(lampItem.getRightValue() == 0 ? 1 : 0);
                saveExtraState();
                return;
            case R.id.set_open_voice:
                voiceTipItem.setRightImage(voiceTipItem.getRightValue() == 0 ? 1 : 0);
                saveExtraState();
                return;
            case R.id.set_dev_name:
                // A whitelisted id returns here without opening the rename dialog.
                if (WhiteListManager.getInstance().isWhiteListed(id)) { return; } {
                    // The dialog limits input to 32 characters; in channel mode the hint is empty
                    // and the title asks for a channel name.
                    DialogHelper.showEditDialogWithHint(this,
                        FunSDK.TS(isChannelMode() ?
                                "TR_Modify_Channel_Name" :
                                "modify_dev_name"
                        ),
                        isChannelMode() ? "" : FunSDK.TS("devname_null"),
                        devNameItem.getRightText(),
                        devNameItem.getRightText(),
                        32,
                        new EditTextDialog.EditTextCallback() {
                            @Override
                            public void onTextEntered(String text) {
                                // Null and whitespace-only names are ignored, so nothing is
                                // changed or sent for them.
                                if (StringUtils.isStringNULL(text)) { return; } if (StringUtils.isStringNULL(text.trim())) { return; } devNameItem.setRightText(text);
                                // The widget is updated before saveVideoWidget serializes it; if
                                // the widget never loaded, saveVideoWidget shows a cannot-save
                                // message instead.
                                if (videoWidget != null) {
                                    videoWidget.getChannelTitle().setName(text);
                                }
                                // The OSD view must hold the new text and width before the
                                // ChannelTitle reply, because that reply captures this view as the
                                // bitmap sent to the device.
                                setOsdName(text);
                                saveVideoWidget();
                            }
                        }
                    );
                    return;
                }
            case R.id.set_flip_lr:
                flipLeftRightItem.setRightImage(flipLeftRightItem.getRightValue() == 0 ? 1 : 0);
                saveCameraParam();
                return;
            case R.id.set_flip_ud:
                flipUpDownItem.setRightImage(flipUpDownItem.getRightValue() == 0 ? 1 : 0);
                saveCameraParam();
                return;
            case R.id.basic_talk_mode:
                talkModeItem.setRightImage(talkModeItem.getRightValue() == 0 ? 1 : 0);
                // Talk mode is stored only in the local cache per device, never sent to the
                // device, so success is shown without waiting for a reply.
                CacheUtils.saveTalkMode(this, getDevId(), talkModeItem.getRightValue() == 1);

                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                return;
            case R.id.set_dev_audio_volume:
                // Volume rows only expand or collapse their seek bar; saving happens when the user
                // releases the bar.
                audioVolumeItem.refreshExtra();
                return;
            case R.id.set_dev_mic_volume:
                micVolumeItem.refreshExtra();
        }
    }

    /**
     * Single reply handler for every request made here. Most branches either store a parsed result
     * and start the next request, or end a chain by dismissing the progress dialog. Any exception
     * thrown inside the switch is printed and dropped, and 0 is returned in every case.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        int nRet = msg.arg1;
        Log.d("ccy", "ex.str = " + ex.str + "///" + "arg = " + msg.arg1);
        // Checked before the switch, so a reply with this arg1 to any request closes the progress
        // dialog, shows the reboot message and ends the screen.
        if (msg.arg1 == -11401) {
            getSessionHelper().dismiss();
            Toast.makeText(this, FunSDK.TS("Configure_success_reboot"), Toast.LENGTH_SHORT).show();
            finish();
            return 0;
        }
        try {
            switch (msg.what) {
                // Last step of a rename: the device info was changed locally, so an event with
                // code 2 and this device id is posted for other screens.
                case EUIMSG.DEV_CHANGE:
                    org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(2, getDevId()));
                    getSessionHelper().dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    break;
                case EUIMSG.DEV_GET_CONFIG:
                    // In the device chain this reply follows ChannelTitle; in the channel chain it
                    // follows ChannelSystemFunction.
                    if ("Camera.Param".equals(ex.str)) {
                        if (configHandler.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), CameraParamBean.class)) {
                            // The parser yields a list for an array payload and a single bean
                            // otherwise; refreshSettings handles both.
                            if (configHandler.getObj() instanceof List) {
                                cameraParamList = (List<CameraParamBean>) configHandler.getObj();
                            } else {
                                cameraParam = (CameraParamBean) configHandler.getObj();
                            }
                            // The channel chain ends here; the device chain continues with the
                            // language list.
                            if (isChannelMode()) {
                                getSessionHelper().dismiss();
                                refreshSettings();
                            } else {
                                FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1360, "MultiLanguage", -1, 8000, null, 0, 0);
                            }
                        } else {
                            // Without readable camera parameters both flip rows are hidden and the
                            // load still completes with what is already known.
                            getSessionHelper().dismiss();
                            flipLeftRightItem.setVisibility(View.GONE);
                            flipUpDownItem.setVisibility(View.GONE);
                            refreshSettings();
                        }

                    } else if ("fVideo.Volume".equals(ex.str)) {
                        // A parse failure leaves volume null and its row hidden, but the chain
                        // still moves on to microphone volume below.
                        if (configHandler.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), DevVolumeBean.class) && (configHandler.getObj() instanceof DevVolumeBean)) {
                            volume = (DevVolumeBean) configHandler.getObj();
                            initAudioVolume();
                        }
                        // 请求麦克风音量配置信息
                        if (!isChannelMode()) {
                            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "fVideo.InVolume", 1024, 0, 8000, 0);
                        }
                    } else if ("General.Location.Language".equals(ex.str)) {
                        // A reply without data ends the screen, since there is nothing to edit.
                        if ((ex.pData != null) && (ex.pData.length > 0)) {
                            languageJson = JSON.parseObject(ByteCodec.decodeUtf8Text(ex.pData));
                            String language = languageJson.getString("General.Location.Language");
                            // Selects the spinner entry whose code equals the device's current
                            // language; an unknown code leaves the spinner unselected.
                            if (languages != null) {
                                for (int i = 0; i < languages.length; i++) {
                                    if (languages[i].equals(language)) {
                                        languageSpinner.setValue(i);
                                        languageItem.setRightText(FunSDK.TS(language));
                                        break;
                                    }
                                }
                            }
                            // SystemInfo is requested and the screen refreshed at once; the
                            // progress dialog stays until the SystemInfo reply dismisses it.
                            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "SystemInfo", 1024, -1, 8000, 0);
                            refreshSettings();
                        } else {
                            getSessionHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else if ("SystemInfo".equals(ex.str)) {
                        // Final step of the device chain, so the progress dialog is dismissed
                        // whether or not parsing succeeds.
                        getSessionHelper().dismiss();
                        if (configHandler.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), SystemInfoBean.class)) {
                            systemInfo = (SystemInfoBean) configHandler.getObj();
                            if (systemInfo != null) {
                                DataCenter.getInstance().setSystemInfo(getDevId(), systemInfo);
                                // The turn-round speed row appears only when both the system info
                                // loaded and the channel supports that speed.
                                if (ChannelUtil.supportsTurnRoundSpeed(getDevId(), getChannel())) {
                                    initTurnRoundSpinner();
                                }
                            }
                        } else {
                            getSessionHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("TR_Data_Parsing_Failed"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else if ("AVEnc.VideoWidget".equals(ex.str)) {
                        // The video widget must load before a rename can be saved; without it the
                        // screen closes.
                        if (configHandler.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), VideoWidgetBean.class)) {
                            videoWidget = (VideoWidgetBean) configHandler.getObj();
                            // Channel titles are fetched after the widget; with firstLoad still
                            // true that reply continues the chain with Camera.Param.
                            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1048, "ChannelTitle", -1, 8000, null, -1, 0);
                        } else {
                            getSessionHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else if ("fVideo.InVolume".equals(ex.str)) {
                        // Like the speaker volume, a parse failure only keeps the microphone row
                        // hidden; FbExtraStateCtrl is requested either way.
                        if (configHandler.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), DevVolumeBean.class) && (configHandler.getObj() instanceof DevVolumeBean)) {
                            inVolume = (DevVolumeBean) configHandler.getObj();
                            initMicVolume();
                        }
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "FbExtraStateCtrl", 1024, -1, 8000, 0);
                    } else if ("FbExtraStateCtrl".equals(ex.str)) {
                        // extraStateBean stays null if parsing fails; refreshSettings then leaves
                        // the lamp and voice-tip rows as they are.
                        if (configHandler.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), FbExtraStateCtrlBean.class) && (configHandler.getObj() instanceof FbExtraStateCtrlBean)) {
                            extraStateBean = (FbExtraStateCtrlBean) configHandler.getObj();
                        }
                        // The video widget is read for the current channel, unlike the earlier
                        // device-wide requests.
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "AVEnc.VideoWidget", 1024, getChannel(), 8000, 0);
                    }
                    break;
                // Save replies. A negative arg1 shows the SDK error for any config; otherwise each
                // config name gets its own follow-up.
                case EUIMSG.DEV_SET_CONFIG:
                    getSessionHelper().dismiss();
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, ex.str, false);
                    } else if ("General.Location.Language".equals(ex.str)) {
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("fVideo.Volume".equals(ex.str) || "fVideo.InVolume".equals(ex.str)) {
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("AVEnc.VideoWidget".equals(ex.str)) {
                        // A saved video widget is followed by the title list with this channel's
                        // entry replaced by the new name; with no loaded titles or too short a
                        // list the rename reports failure.
                        if (channelTitles != null && channelTitles.size() > getChannel()) {
                            channelTitles.set(getChannel(), devNameItem.getRightText());
                            // Sends the whole title list back; its reply reaches the ChannelTitle
                            // branch with firstLoad already false.
                            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1046, "ChannelTitle", -1, 8000,
                                configHandler.getSendData("ChannelTitle", channelTitles).getBytes(), -1, 0);
                        } else {
                            Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
                        }
                    } else if ("Camera.Param".equals(ex.str)) {
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    } else if ("FbExtraStateCtrl".equals(ex.str)) {
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                    }
                    break;
                // Replies to general commands. These are identified by command name, and for
                // fVideo.Volume also by the command number in arg3.
                case EUIMSG.DEV_CMD:
                    // Step after the OSD bitmap was sent: the new name is written into the locally
                    // held device info and applied through SysChangeDevInfo, whose reply is
                    // DEV_CHANGE.
                    if (ex.str.equals("TitleDot")) {
                        SDBDeviceInfo devInfo = DataCenter.getInstance().getDevInfo(getDevId());
                        // Without local device info the rename stops here, after the widget,
                        // titles and bitmap were already sent.
                        if (devInfo == null) {
                            getSessionHelper().dismiss();
                            return 0;
                        }
                        ByteCodec.copyStringTo(devInfo.st_1_Devname, devNameItem.getRightText());
                        FunSDK.SysChangeDevInfo(getFunSdkUserId(), ByteCodec.pack(devInfo), "", "", 0);
                        return 0;
                    } else if (("ChannelTitle".equals(ex.str))) {
                        // First reply during loading: the title list is parsed and the chain moves
                        // on; a parse failure ends the screen.
                        if (firstLoad) {
                            if (parseJsonList(ByteCodec.decodeUtf8Text(ex.pData), String.class)) {
                                channelTitles = (List<String>) parsedValue;
                                firstLoad = false;
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.Param", 1024, getChannel(), 8000, 0);
                            } else {
                                getSessionHelper().dismiss();
                                Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            // For a whole device, a confirmed title save is followed by a bitmap
                            // of the OSD text view sent as TitleDot.
                            if (!isChannelMode()) {
                                // A null capture stops the rename silently, leaving the progress
                                // dialog shown.
                                byte[] data = CommonUtils.captureView(osdTextView);
                                if (data != null) {
                                    if (titleDot == null) {
                                        titleDot = new SDK_TitleDot(osdTextView.getWidth(),
                                            osdTextView.getHeight());
                                    }
                                    // The captured bytes fill the dot buffer and the current view
                                    // size is written as 16-bit width and height before the
                                    // structure is packed.
                                    ByteCodec.copyBytes(titleDot.st_3_pDotBuf, data);
                                    titleDot.st_0_width = (short) osdTextView.getWidth();
                                    titleDot.st_1_height = (short) osdTextView.getHeight();
                                    FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1050, "TitleDot", 1024, 8000, ByteCodec.pack(titleDot), -1, 0);
                                }
                            } else {
                                // In channel mode the title save ends the rename; on success the
                                // locally cached channel info takes the new name so other screens
                                // see it.
                                if (nRet >= 0) {
                                    getSessionHelper().dismiss();
                                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                                    SDBDeviceInfo sdbDeviceInfo = DataCenter.getInstance().getDevInfo(getDevId());
                                    if (sdbDeviceInfo != null) {
                                        ChannelInfoBean channelInfoBean = sdbDeviceInfo.getChnInfo(getChannel());
                                        if (channelInfoBean != null) {
                                            channelInfoBean.setChannelName(channelTitles.get(getChannel()));
                                        }
                                    }
                                } else {
                                    Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } else if ("MultiLanguage".equals(ex.str)) {
                        // A reply without data and a reply without a MultiLanguage key both give a
                        // null array here.
                        JSONObject jsObject = ex.pData == null ? null : JSON.parseObject(ByteCodec.decodeUtf8Text(ex.pData));
                        JSONArray MultiLanguage = jsObject == null ? null : (JSONArray) jsObject.get("MultiLanguage");
                        // With no languages (or a reply without data) the item is hidden, the loaded
                        // values are shown and the chain stops, so General.Location.Language and
                        // SystemInfo are not requested.
                        if (MultiLanguage == null || MultiLanguage.size() <= 0) {
                            getSessionHelper().dismiss();
                            languageItem.setVisibility(View.GONE);
                            refreshSettings();
                            return 0;
                        }
                        // Keeps the codes in reply order; the spinner entries and their integer
                        // values follow that same order.
                        languages = MultiLanguage.toArray(new String[MultiLanguage.size()]);
                        initLanguageSpinner();
                        languageItem.setVisibility(View.VISIBLE);
                        showSettingsView();
                        // The device's current language is read next so the spinner can be preset.
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "General.Location.Language", 1024, -1, 8000, 0);
                    } else if ("ChannelSystemFunction".equals(ex.str) && ex.pData != null) {
                        String json = ByteCodec.decodeUtf8Text(ex.pData);
                        ChannelSystemFunction channelSystemFunction = new ChannelSystemFunction();
                        if (channelSystemFunction.parseJson(json)) {
                            // Volume is requested only when the support array has an entry for
                            // this channel and that entry is 1; otherwise the progress dialog is
                            // dismissed.
                            if (channelSystemFunction.getSupportSetVolume() != null && channelSystemFunction.getSupportSetVolume().length > getChannel()) {
                                boolean inSetVolume = channelSystemFunction.getSupportSetVolume()[getChannel()] == 1;
                                if (inSetVolume) {
                                    JSONObject jsonObject = new JSONObject();
                                    try {
                                        jsonObject.put("Name", BaseActivity.appendChannelSuffix("fVideo.Volume"));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The volume read is a general command carrying a JSON body
                                    // with the channel-suffixed name; its reply comes back here
                                    // with arg3 1042.
                                    FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1042, "fVideo.Volume", -1, 0, jsonObject.toString().getBytes(), 0, 0);
                                } else {
                                    // 播放通道不支持音量调节
                                    getSessionHelper().dismiss();
                                }
                            }
                        }
                        // Camera parameters are requested whatever the volume support was, so the
                        // channel chain continues even when that array is missing.
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.Param", 1024, getChannel(), 8000, 0);
                    } else if ("fVideo.Volume".equals(ex.str)) {
                        // arg3 1042 marks a volume read reply and arg3 1040 a volume save reply,
                        // both sent by this screen.
                        if (ex.arg3 == 1042) {
                            getSessionHelper().dismiss();
                            if (ex.pData != null) {
                                try {
                                    JSONObject parseObject = JSON.parseObject(ByteCodec.decodeUtf8Text(ex.pData));
                                    // The reply is expected to hold an array under the
                                    // channel-suffixed name; only its first element is used and
                                    // its left and right values are copied separately.
                                    JSONArray dataArray = parseObject.getJSONArray(BaseActivity.appendChannelSuffix("fVideo.Volume"));
                                    if (dataArray != null && dataArray.size() > 0) {
                                        JSONObject data = (JSONObject) dataArray.get(0);
                                        volume = new DevVolumeBean();
                                        volume.setAudioMode(data.getString("AudioMode"));
                                        volume.setLeftVolume(data.getIntValue("LeftVolume"));
                                        volume.setRightVolume(data.getIntValue("RightVolume"));
                                        initAudioVolume();
                                    } else {
                                        // If that array is missing or empty, the generic config
                                        // parser is tried on the same text before giving up.
                                        HandleConfigData handleConfigData = new HandleConfigData();
                                        if (handleConfigData.getDataObj(ByteCodec.decodeUtf8Text(ex.pData), DevVolumeBean.class)
                                            && (handleConfigData.getObj() instanceof DevVolumeBean)) {
                                            volume = (DevVolumeBean) handleConfigData.getObj();
                                            initAudioVolume();
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (ex.arg3 == 1040) {
                            getSessionHelper().dismiss();
                            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Swaps the "no more settings" text for the settings list; called whenever any row becomes
     * visible, and repeated calls have the same effect.
     */
    public final void showSettingsView() {
        setViewVisibility2(R.id.sv_basic, View.VISIBLE);
        setViewVisibility2(R.id.tv_have_no_more_settings, View.GONE);
    }

    @Override
    public void onChannelStateChanged(String devStatus, int serial, int status, boolean isDevicePoint) { }

    @Override
    public void onPermissionGranted(Permission item) { }

    @Override
    public void onPermissionDenied(Permission item) { }

    @Override
    public void onSettingsResult(boolean result, Permission item) { }

    /**
     * The channel is not woken before loading these settings.
     */
    @Override
    public boolean shouldWakeChannel() {
        return false;
    }

    /**
     * Copies loaded values into the rows; may run several times during loading, each time from
     * whatever fields are set so far.
     */
    public final void refreshSettings() {
        if (cameraParamList != null) {
            // A list overrides any single bean, so saves mutate the first element of the list.
            cameraParam = cameraParamList.get(0);
            if (cameraParam != null) {
                int nMirror = ByteCodec.parseIntLiteral(cameraParam.PictureMirror);
                int nFlip = ByteCodec.parseIntLiteral(cameraParam.PictureFlip);
                // Only 0 and 1 are shown as they are; any parsed value above 1 shows as off, for
                // example 2 becomes 0.
                flipLeftRightItem.setRightImage(nMirror > 1 ? 0 : nMirror);
                flipUpDownItem.setRightImage(nFlip > 1 ? 0 : nFlip);

                initImageSensitivity();
            }
        } else if (cameraParam != null) {
            int nMirror = ByteCodec.parseIntLiteral(cameraParam.PictureMirror);
            int nFlip = ByteCodec.parseIntLiteral(cameraParam.PictureFlip);
            flipLeftRightItem.setRightImage(nMirror > 1 ? 0 : nMirror);
            flipUpDownItem.setRightImage(nFlip > 1 ? 0 : nFlip);

            initImageSensitivity();
        }

        // The device name comes from local device info; in channel mode the channel's title then
        // replaces it when the title list covers this channel.
        SDBDeviceInfo devInfo = DataCenter.getInstance().getDevInfo(getDevId());
        if (devInfo != null) {
            devNameItem.setRightText(devInfo.getDevName());
            setOsdName(devInfo.getDevName());
        }
        if (isChannelMode() && channelTitles != null && channelTitles.size() > getChannel()) {
            devNameItem.setRightText(channelTitles.get(getChannel()));
        }

        // Lamp and voice-tip rows are considered only once extra state has loaded; each then
        // appears only when the device reports the matching ability above 0.
        if (extraStateBean != null) {
            // 是否支持灯状态
            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportStatusLed") > 0) {
                showSettingsView();
                lampItem.setVisibility(View.VISIBLE);
                lampItem.setRightImage(extraStateBean.getIson());
            } else {
                lampItem.setVisibility(View.GONE);
            }
            // 是否支持关闭语音提示
            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportCloseVoiceTip") > 0) {
                showSettingsView();
                voiceTipItem.setVisibility(View.VISIBLE);
                voiceTipItem.setRightImage(extraStateBean.getPlayVoiceTip());
            } else {
                voiceTipItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses a reply of the form {"Name": key, "Ret": code, key: value} into parsedValue. It
     * returns false for empty text, unparsable text, a missing Ret or a negative Ret. Without Name
     * it returns true only when Ret is exactly 100. With Name, an array value becomes a list of
     * clz, an object value becomes one clz, and anything else becomes its string form.
     */
    public boolean parseJsonList(String msg, Class<?> clz) {
        Map<String, String> map = new HashMap<>();

        boolean result = true;
        if (StringUtils.isStringNULL(msg)) { return false; }
        int retValue = -1;
        JSONObject obj; {
            try {
                obj = JSON.parseObject(msg);
                if (obj == null) { return false; }
                // A missing Ret is treated as -1, so such a reply is rejected like an error code.
                retValue = obj.containsKey("Ret") ? obj.getIntValue("Ret") : -1;
                if (retValue < 0) {
                    parsedValue = null;
                    return false;
                }

                Object object = null;
                String key = obj.getString("Name");
                String value = obj.getString("SessionID");
                if (key != null) {
                    map.put(key, value);

                    object = obj.get(key);
                    if (object == null) { return false; }
                    // The value's runtime class decides the path: fastjson array, fastjson object,
                    // or a plain value.
                    if (object.getClass().getName().equals("com.alibaba.fastjson.JSONArray")) {
                        // Any "null" in the array text, including inside a string, takes the
                        // org.json path, which skips null entries. Example: ["CAM1",null] yields a
                        // one-element list holding "CAM1".
                        if (obj.getString(key).contains("null")) {
                            try {
                                List tempObj = new ArrayList();
                                org.json.JSONObject temp = new org.json.JSONObject(obj.toString());
                                org.json.JSONArray arr = temp.getJSONArray(key);
                                for (int i = 0; i < arr.length(); i++) {
                                    if (arr.isNull(i) == false) {
                                        String str = arr.get(i).toString();
                                        Gson gson = new Gson();
                                        // Each non-null entry is converted with Gson from its
                                        // string form; for String.class a plain entry comes back
                                        // as that string.
                                        Object data1 = gson.fromJson(str, clz);
                                        tempObj.add(data1);
                                    }
                                }
                                parsedValue = tempObj;
                                return true;
                            } catch (JSONException e) {
                                e.printStackTrace();
                                result = false;
                            }
                        } else {
                            JSONArray array = JSON.parseArray(obj.getString(key));
                            if (array != null && !array.isEmpty()) {
                                // When the first element is itself an array, only that inner array
                                // is returned, e.g. [["a","b"],["c"]] yields ["a","b"].
                                Object o = array.get(0);
                                if (o != null && o.getClass().getName().equals("com.alibaba.fastjson.JSONArray")) {
                                    parsedValue = JSON.parseArray(JSON.toJSONString(o), clz);
                                    return true;
                                }
                            }
                            // A flat array is parsed straight into a list of clz; an empty array
                            // gives an empty list and true.
                            parsedValue = JSON.parseArray(obj.getString(key), clz);
                        }
                    } else {
                        if (object.getClass().getName().equals("com.alibaba.fastjson.JSONObject")) {
                            parsedValue = JSON.parseObject(obj.getString(key), clz);
                        } else {
                            parsedValue = obj.getString(key);
                        }
                    }
                } else {
                    // A reply without Name counts as success only for Ret 100.
                    if (retValue == 100) {
                        return true;
                    } else {
                        return false;
                    }
                }
            } catch (com.alibaba.fastjson.JSONException e) { parsedValue = null; result = false; e.printStackTrace(); }
            return result;
        }
    }

    /**
     * True for special device types and for shared channels; decides both the load chain and how
     * volume and titles are saved.
     */
    public final boolean isChannelMode() {
        return DeviceTypeUtil.isSpecialDevice(DataCenter.getInstance().getDevType(getDevId()))
            || DeviceTypeUtil.isSharedChannel(this, getDevId());
    }

    /**
     * Starts the load chain; the progress dialog shown here is dismissed by whichever reply ends
     * the chain.
     */
    public final void loadConfig() {
        getSessionHelper().show();
        configHandler = new HandleConfigData<Object>();
        // Channel mode hides the name row and starts with the channel's function support, using a
        // 5000 ms timeout instead of the 8000 ms used elsewhere.
        if (isChannelMode()) {
            devNameItem.setTitle(FunSDK.TS("TR_Channel_Name"));
            devNameItem.setVisibility(View.GONE);
            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1362, "ChannelSystemFunction", 0, 5000, null, -1, 0);
        } else {
            SDBDeviceInfo devInfo = DataCenter.getInstance().getDevInfo(getDevId());
            // A shared device keeps its name row hidden; the settings list is shown later only if
            // some other row becomes visible.
            if (devInfo != null && devInfo.isSharedDev()) {
                devNameItem.setVisibility(View.GONE);
            } else {
                showSettingsView();
            }
            // Without the set-volume ability the device chain skips both volume reads and starts
            // at the extra state.
            if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportSetVolume") > 0) {
                // 请求设备音量配置信息
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "fVideo.Volume", 1024, 0, 8000, 0);
            } else {
                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "FbExtraStateCtrl", 1024, -1, 8000, 0);
            }
        }

        SharedPrefsHelper.getInstance(getBaseContext()).getBoolean("ptz_is_control_left" + getDevId(), false);
        SharedPrefsHelper.getInstance(getBaseContext()).getBoolean("ptz_is_control_up" + getDevId(), false);
    }

    /**
     * Maps the day/night threshold onto an 11-step bar when the device supports image-based
     * switching; cameraParam must be non-null here, which refreshSettings ensures.
     */
    public final void initImageSensitivity() {
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportDNChangeByImage") > 0) {
            showSettingsView();
            imageSensitivityItem.setVisibility(View.VISIBLE);
            dncSeekBar = imageSensitivityItem.getExtraSeekbar();
            // The activity itself receives bar changes; its onProgressChanged and
            // onStopTrackingTouch act only on this bar.
            dncSeekBar.setOnSeekBarChangeListener(this);
            dncSeekBar.setMax(10); // 0 - 10进度

            // Each bar step is 4 threshold units down from 50: a threshold of 30 gives (50 - 30) /
            // 4 = 5. Integer division truncates, so 31 also shows 4, and a threshold above 50
            // gives a negative value that the bar clamps to 0.
            dncSeekBar.setProgress((50 - cameraParam.DncThr) / 4);
            imageSensitivityItem.setRightText("" + dncSeekBar.getProgress());
            imageSensitivityItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    imageSensitivityItem.refreshExtra();
                }
            });
        } else {
            imageSensitivityItem.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the language spinner from languages, which must be set first; each title is the
     * translated code and each value is the code's index.
     */
    public final void initLanguageSpinner() {
        String[] title = new String[languages.length];
        Integer[] value = new Integer[languages.length];
        for (int i = 0; i < languages.length; i++) {
            value[i] = i;
            title[i] = FunSDK.TS(languages[i]);
        }
        languageSpinner = languageItem.getExtraSpinner();
        languageSpinner.setItems(title, value);
        languageItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                languageItem.refreshExtra();
            }
        });
        languageItem.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {

            @Override
            public void onItemSelected(int index, String title, Integer value) {
                // A choice made before the current-language reply arrived changes nothing, since
                // languageJson is still null then.
                if ((languageJson != null) && (languages != null)) {
                    languageJson.put("General.Location.Language", languages[value]);
                    saveLanguage();
                }
            }
        });
    }

    /**
     * Reveals the speaker volume row once volume has loaded and wires its 0-100 bar; the value is
     * sent only when the user releases the bar.
     */
    public final void initAudioVolume() {
        if (volume != null) {
            showSettingsView();
            audioVolumeItem.setVisibility(View.VISIBLE);
            SeekBar audioSeekBar = audioVolumeItem.getExtraSeekbar();
            audioSeekBar.setMax(100);
            audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    saveVolume();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                    // Zero is pushed up to 1, so the lowest volume that can be saved is 1; the
                    // setProgress call runs this callback again with 1.
                    if (p <= 0) {
                        seekBar.setProgress(1);
                        return;
                    }
                    // Both channels always take the same value from the bar, so any left/right
                    // difference from the device is replaced.
                    volume.setLeftVolume(p);
                    volume.setRightVolume(p);
                    audioVolumeItem.setRightText("" + p);
                }
            });
            // Runs after the listener is attached, so a change of bar position here also reaches
            // onProgressChanged and copies the right volume into the left.
            audioSeekBar.setProgress(volume.getRightVolume());
            audioVolumeItem.setRightText("" + volume.getRightVolume());
        }
    }

    // event monitor
    public final void listenersInit() {
        // The title bar's back action closes the screen only when none of the five expandable rows
        // has its extra panel shown; otherwise it calls setExtraShown on the first shown one in
        // this order.
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                if (languageItem.isExtraShown()) {
                    languageItem.setExtraShown(true);
                } else if (turnRoundItem.isExtraShown()) {
                    turnRoundItem.setExtraShown(true);
                } else if (audioVolumeItem.isExtraShown()) {
                    audioVolumeItem.setExtraShown(true);
                } else if (micVolumeItem.isExtraShown()) {
                    micVolumeItem.setExtraShown(true);
                } else if (imageSensitivityItem.isExtraShown()) {
                    imageSensitivityItem.setExtraShown(true);
                } else {
                    finish();
                }
            }
        });

        // These rows route clicks to the activity, which dispatches them by view id in
        // onResultCode.
        devNameItem.setOnClickListener(this);
        audioVolumeItem.setOnClickListener(this);
        micVolumeItem.setOnClickListener(this);

        flipLeftRightItem.setOnClickListener(this);
        flipUpDownItem.setOnClickListener(this);
        lampItem.setOnClickListener(this);
        voiceTipItem.setOnClickListener(this);
        talkModeItem.setOnClickListener(this);
        // A tap on the talk-mode right image is forwarded as a click on the row, so it toggles the
        // same way.
        talkModeItem.setOnRightClick((view, clickPos) -> {
            view.performClick();
        });
    }

    /**
     * Same pattern as initAudioVolume for microphone volume, saved through saveInVolume; zero is
     * raised to 1 and both channels share one value.
     */
    public final void initMicVolume() {
        if (inVolume != null) {
            showSettingsView();
            micVolumeItem.setVisibility(View.VISIBLE);
            SeekBar micSeekBar = micVolumeItem.getExtraSeekbar();
            micSeekBar.setMax(100);
            micSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    saveInVolume();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                    if (p <= 0) {
                        seekBar.setProgress(1);
                        return;
                    }
                    inVolume.setLeftVolume(p);
                    inVolume.setRightVolume(p);
                    micVolumeItem.setRightText("" + p);
                }
            });
            micSeekBar.setProgress(inVolume.getRightVolume());
            micVolumeItem.setRightText("" + inVolume.getRightVolume());
        }
    }

    /**
     * Binds all rows and decides visibility that depends only on local data and device abilities,
     * before any reply arrives.
     */
    public final void bindViews() {
        titleBar = findViewById(R.id.basic_set_title);

        lampItem = findViewById(R.id.set_open_lamp);

        devNameItem = findViewById(R.id.set_dev_name);
        flipLeftRightItem = findViewById(R.id.set_flip_lr);

        flipUpDownItem = findViewById(R.id.set_flip_ud);

        audioVolumeItem = findViewById(R.id.set_dev_audio_volume);

        micVolumeItem = findViewById(R.id.set_dev_mic_volume);

        languageItem = findViewById(R.id.lsi_device_language);

        osdTextView = findViewById(R.id.osd_tv);
        turnRoundItem = findViewById(R.id.lsi_speed_turn_round);
        voiceTipItem = findViewById(R.id.set_open_voice);

        imageSensitivityItem = findViewById(R.id.lsi_dev_image_sensibility);
        talkModeItem = findViewById(R.id.basic_talk_mode);

        // Flip rows are hidden for device types 10 and 17, for a channel flagged locally as
        // fisheye 360, or when the device reports either hide ability; refreshSettings only fills
        // their images and never shows them again.
        if ((DataCenter.getInstance().getDevType(getDevId()) == 10 || DataCenter.getInstance().getDevType(getDevId()) == 17) || SharedPrefsHelper.getInstance(this)
            .getBoolean("is_fish_sw_360" + getDevId() + getChannel(), false) || FunSDK.GetDevAbility(getDevId(),
            "OtherFunction/SupportHidePictureFlip") > 0 || FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportHidePictureMirror") > 0) {
            flipLeftRightItem.setVisibility(View.GONE);
            flipUpDownItem.setVisibility(View.GONE);
        } else {
            flipLeftRightItem.setVisibility(View.VISIBLE);
            flipUpDownItem.setVisibility(View.VISIBLE);
        }

        // Talk mode starts disabled and is enabled only with the two-way talk ability; its state
        // comes from the local cache.
        talkModeItem.setEnabled(false);
        if (FunSDK.GetDevAbility(getDevId(), "OtherFunction/SupportTwoWayVoiceTalk") > 0) {
            talkModeItem.setVisibility(View.VISIBLE);
            talkModeItem.setEnabled(true);
            talkModeItem.setRightImage(CacheUtils.isTalkModeEnabled(this, getDevId()) ? 1 : 0);
            showSettingsView();
        } else {
            talkModeItem.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the whole language object with the chosen code; the reply is confirmed in the
     * DEV_SET_CONFIG branch.
     */
    public final void saveLanguage() {
        if (languageJson != null) {
            getSessionHelper().showMessage(FunSDK.TS("Saving"));
            FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "General.Location.Language", languageJson.toJSONString(), 0, 8000, 0);
        }
    }

    /**
     * First step of a rename: the widget is saved for this channel under the channel-suffixed
     * name, and its reply triggers the title update.
     */
    public final void saveVideoWidget() {
        if (videoWidget != null) {
            getSessionHelper().showMessage(FunSDK.TS("Saving"));
            FunSDK.DevSetConfigByJson(getFunSdkUserId(),
                getDevId(),
                "AVEnc.VideoWidget",
                configHandler.getSendData(BaseActivity.appendChannelSuffix("AVEnc.VideoWidget"), videoWidget),
                getChannel(),
                8000,
                0
            );
        } else {
            Toast.makeText(this, FunSDK.TS("TR_Get_Config_F_Can_Not_Save"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends the speaker volume with the mode forced to Single. Channel mode uses general command
     * 1040 whose reply is matched by arg3; a whole device uses a normal config set on channel 0.
     */
    public final void saveVolume() {
        if (volume != null) {
            getSessionHelper().showMessage(FunSDK.TS("Saving"));
            volume.setAudioMode("Single");
            if (isChannelMode()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    JSONArray array = new JSONArray();
                    jsonObject.put("Name", BaseActivity.appendChannelSuffix("fVideo.Volume"));
                    // The body carries Name, a fixed SessionID and the bean wrapped in a
                    // one-element array under the channel-suffixed name.
                    jsonObject.put("SessionID", "0x01");
                    array.add(volume);
                    jsonObject.put(BaseActivity.appendChannelSuffix("fVideo.Volume"), array);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1040, "fVideo.Volume", -1, 0, jsonObject.toString().getBytes(), 0, 0);
            } else {
                FunSDK.DevSetConfigByJson(getFunSdkUserId(),
                    getDevId(),
                    "fVideo.Volume",
                    configHandler.getSendData(BaseActivity.appendChannelSuffix("fVideo.Volume"), volume),
                    0, 8000,
                    0
                );
            }
        }
    }

    /**
     * Copies the lamp and voice-tip states from visible rows only; a hidden row keeps the value
     * read from the device, so its state is sent back unchanged.
     */
    public final void saveExtraState() {
        if (extraStateBean != null) {
            if (lampItem.getVisibility() == View.VISIBLE) {
                extraStateBean.setIson(lampItem.getRightValue());
            }
            if (voiceTipItem.getVisibility() == View.VISIBLE) {
                extraStateBean.setPlayVoiceTip(voiceTipItem.getRightValue());
            }
            getSessionHelper().showMessage(FunSDK.TS("Saving"));
            FunSDK.DevSetConfigByJson(getFunSdkUserId(),
                getDevId(),
                "FbExtraStateCtrl",
                configHandler.getSendData("FbExtraStateCtrl", extraStateBean),
                -1,
                8000,
                0
            );
        } else {
            Toast.makeText(this, FunSDK.TS("TR_Get_Config_F_Can_Not_Save"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unlike speaker volume this has no channel-mode variant; it is sent as a normal config on
     * channel 0.
     */
    public final void saveInVolume() {
        if (inVolume != null) {
            getSessionHelper().showMessage(FunSDK.TS("Saving"));
            inVolume.setAudioMode("Single");
            FunSDK.DevSetConfigByJson(getFunSdkUserId(),
                getDevId(),
                "fVideo.InVolume",
                configHandler.getSendData(BaseActivity.appendChannelSuffix("fVideo.InVolume"), inVolume),
                0, 8000,
                0
            );
        }
    }

    /**
     * 保存和发送镜像水平翻转配置
     */
    public final void saveCameraParam() {
        // Both flip values are written from their rows each time, so changing one also resends the
        // current state of the other.
        if (cameraParam != null) {
            getSessionHelper().showMessage(FunSDK.TS("Saving"));
            // Row values are 0 or 1 and are stored as hex literals, the same form refreshSettings
            // parses back.
            cameraParam.PictureMirror = ByteCodec.hexLiteral(flipLeftRightItem.getRightValue());
            cameraParam.PictureFlip = ByteCodec.hexLiteral(flipUpDownItem.getRightValue());

            FunSDK.DevSetConfigByJson(getFunSdkUserId(),
                getDevId(),
                "Camera.Param",
                configHandler.getSendData(BaseActivity.appendChannelSuffix("Camera.Param"), cameraParam),
                getChannel(),
                8000,
                0
            );
        } else {
            Toast.makeText(this, FunSDK.TS("TR_Get_Config_F_Can_Not_Save"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sets the OSD text and widens the view to a multiple of 8 pixels, so the bitmap captured
     * later for TitleDot has a width divisible by 8.
     */
    public final void setOsdName(String name) {
        osdTextView.setText(name);
        float len = osdTextView.getPaint().measureText(name);
        int intLength = (int) len;
        // Example: text measuring 53.4 px gives 53, remainder 5, so 3 is added and the width
        // becomes 56; text measuring 48.7 px gives remainder 0 and a width of 48.
        if (intLength % 8 != 0) {
            len = len + 8 - intLength % 8;
            osdTextView.setWidth((int) len);
        } else {
            osdTextView.setWidth(intLength);
        }
        findViewById(R.id.osd_tv).requestLayout();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) { }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Only the image sensitivity bar updates its label here; the volume bars have their own
     * listeners.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
        if (seekBar == dncSeekBar) {
            imageSensitivityItem.setRightText("" + p);
        }
    }

    /**
     * Saves only when the user releases the sensitivity bar, and only if camera parameters have
     * loaded.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == dncSeekBar) {
            if (cameraParam != null) {
                // Inverse of the mapping in initImageSensitivity: step 5 gives 50 - 20 = 30, and
                // step 0 gives the maximum threshold of 50.
                cameraParam.DncThr = (50 - seekBar.getProgress() * 4);
                getSessionHelper().showMessage(FunSDK.TS("Saving"));
                FunSDK.DevSetConfigByJson(getFunSdkUserId(),
                    getDevId(),
                    "Camera.Param",
                    configHandler.getSendData(BaseActivity.appendChannelSuffix("Camera.Param"),
                        cameraParam
                    ),
                    getChannel(),
                    8000,
                    0
                );
            }
        }
    }

    /**
     * Shows the turn-round speed choice, stored only in local preferences per device and never
     * sent to the device.
     */
    public final void initTurnRoundSpinner() {
        showSettingsView();
        turnRoundItem.setVisibility(View.VISIBLE);

        String[] title = new String[] { FunSDK.TS("Slow"), FunSDK.TS("Normal"), FunSDK.TS("Fast") };
        Integer[] value = new Integer[] { 0, 1, 2 };

        turnRoundSpinner = turnRoundItem.getExtraSpinner();
        turnRoundSpinner.setItems(title, value);
        int speed = SharedPrefsHelper.getInstance(getApplicationContext()).getInt("turn_around_speed" + getDevId(), 1);
        // The stored speed defaults to 1, and values of 3 or more fall back to 0 so the title
        // lookup stays in range.
        speed = speed < 3 ? speed : 0;

        turnRoundSpinner.setValue(speed);
        turnRoundItem.setRightText(title[speed]);
        turnRoundItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                turnRoundItem.refreshExtra();
            }
        });
        // Selecting a speed writes it straight to preferences and reports success at once, with no
        // device reply involved.
        turnRoundItem.setOnExtraSpinnerItemListener(new OnExtraSpinnerItemListener<Integer>() {
            public void onItemSelected(int index, String title, Integer value) {
                SharedPrefsHelper.getInstance(getApplicationContext())
                    .putValue("turn_around_speed" + getDevId(), value);
                Toast.makeText(DevBasicSettingActivity.this,
                    FunSDK.TS("Save_Success"),
                    Toast.LENGTH_LONG
                ).show();
            }
        });
    }
}
