/*
 * Drives the settings page for a wireless or gateway device. On creation it binds the rows, loads
 * storage, opens the device through a DeviceEventListener and queries cloud support. When
 * onDeviceReady reports success, it fills the channel list, starts channel wake queries and sends
 * a batch of config requests. Each reply comes back through OnFunSDKResult, keyed by config name,
 * which updates a row and sometimes sends the next request (SystemInfo leads to MultiLanguage,
 * then General.Location.Language; SystemFunction can lead to WIFINVR.BaseStationMode). Row clicks
 * go to onResultCode, and the callback methods below handle presenter, adapter, gateway and
 * wireless events until onDestroy removes the manager listeners.
 */
package com.sydevia.devset.wbs.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.BaseStationMode;
import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.lib.sdk.bean.iot.IOTGateWay;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.TimeTextView;
import com.ui.controls.XTitleBar;
import com.xm.ui.widget.listselectitem.extra.view.ExtraSpinner;
import com.sydevia.activity.adddevice.GoogleScanQRCodeActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.devset.DevAboutSettingActivity;
import com.sydevia.devset.DevPsdManageActivity;
import com.sydevia.devset.DevStorageSettingActivity;
import com.sydevia.devset.wbs.RelayModeSwitchActivity;
import com.sydevia.devset.wbs.advance.view.WbsAdvanceSettingActivity;
import com.sydevia.devset.wbs.channelset.view.WbsChannelSettingActivity;
import com.sydevia.devset.wbs.smartalertset.view.WbsSmartAlertSetActivity;
import com.sydevia.devset.wirelesspairing.view.WirelessPairingGuideActivity;
import com.sydevia.dialog.EditTextDialog;

import app.core.util.NetworkUtils;
import app.core.device.setting.account.AccountPermission;
import app.dialog.DialogHelper;
import app.core.iot.gateway.GatewayManager;
import app.core.module.wbs.adapter.ChannelAdapter;
import app.core.module.wbs.adapter.IotAdapter;
import app.core.module.wbs.listener.DevSettingListener;
import app.core.module.wbs.presenter.WbsDevSettingPresenter;
import app.core.module.connect.ConnectionManager;
import app.alarm.push.DeviceCallback;
import app.core.device.storage.StorageManager;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.devicelist.share.ChannelWakeController;
import app.devicelist.share.DeviceEventListener;
import app.core.device.status.WirelessManager;
import app.misc.DeviceTypeUtil;
import app.codec.ByteCodec;
import app.base.ChannelActivity;
import app.base.ErrorMessageHelper;
import app.base.util.CommonUtils;
import app.base.utils.WhiteListManager;
import app.widget.dialog.loading.LoadingDialog;
import com.tbruyelle.rxpermissions2.Permission;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One instance acts as the callback target for the presenter, both list adapters, the device
 * loader, the wake controller and the gateway, wireless and storage managers, so every result
 * lands on this activity.
 */
public class WbsDevSettingActivity extends ChannelActivity<WbsDevSettingPresenter> implements DeviceCallback, StorageManager.Listener, DeviceEventListener.Callback, ChannelWakeController.ChannelWakeListener,
        ChannelAdapter.Listener, DevSettingListener, IotAdapter.Listener, GatewayManager.Listener, WirelessManager.Listener {

    /**
     * These rows are bound in initViews and all get this activity as click listener; onResultCode
     * tells them apart by comparing the view id.
     */
    public ListSelectItem modifyDevNameItem,   // 修改设备名称
            storageCloudItem,                   // 云端设备存储
            psdManageItem,                      // 设备密码管理
            storageManageItem,                  // 本地设备存储
            alertSetItem,                       // 智能报警设置
            aboutItem,                          // 关于设备
            relayModeItem,                      // 中继切换设置
            advanceSetItem;                        // 高级选项

    public RecyclerView chnRecyclerView;       // 通道列表
    /**
     * Stays null when the layout has no rv_chn_list, which is why later channel updates check it
     * first.
     */
    public ChannelAdapter chnAdapter;

    public ListSelectItem languageItem;

    public StorageManager storageManager;
    public DeviceEventListener deviceLoader;
    /**
     * One parser is shared by the SystemInfo, SystemFunction, Location and TimeZone replies, so
     * each branch reads getObj() right after its own successful getDataObj call.
     */
    public HandleConfigData configData = new HandleConfigData();

    // 语言设置器
    public ExtraSpinner<Integer> languageSpinner;

    // 时间区域
    public ListSelectItem timeZoneItem;
    public TimeTextView syncTimeView;
    public TextView timeZoneText;

    // iot列表
    public ListSelectItem iotListItem;
    public LinearLayout iotListLayout;
    public RelativeLayout iotListContainer;
    public IotAdapter iotAdapter;
    public ImageView addIotView;

    public GatewayManager gatewayManager;
    public WirelessManager wirelessManager;

    /**
     * Filled only by a successfully parsed SystemInfo reply and also stored in DataCenter.
     */
    public SystemInfoBean systemInfo;
    public SystemFunctionBean systemFunction;
    /**
     * Null until the General.Location reply arrives; both the summer-time text and the time sync
     * dialog read it.
     */
    public LocationBean location;
    /**
     * Language codes in the order the MultiLanguage reply lists them; null until that reply has at
     * least one entry.
     */
    public String[] languages;
    /**
     * The full General.Location.Language object from the device; a spinner choice edits one key
     * and sends this whole object back, so no choice is sent before this reply arrives.
     */
    public JSONObject languageConfig;

    /**
     * Mirrors the last onDeviceReady result; onRestart reopens the device only while it is true,
     * and it starts true so the first restart refreshes.
     */
    public Boolean needRefresh = true;

    // 通道
    public ListSelectItem chnListItem;
    public RelativeLayout chnListLayout;

    @Override
    public WbsDevSettingPresenter createPresenter() {
        return new WbsDevSettingPresenter(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run before loadDeviceInfo, because loadDeviceInfo writes to titleBar,
        // modifyDevNameItem and aboutItem, which are null until they are found.
        setContentView(R.layout.activity_wbs_dev_set);

        initViews();
        loadDeviceInfo();
        checkCloudSupport();
    }

    /**
     * The cloud row is shown only when the map has xmc.service.support set to true and DataCenter
     * grants cloud web view permission for this device; a missing key hides it.
     */
    public final void updateCloudStorageItem(Map<String, Object> map) {
        boolean isAllowCloudService = false;
        if (map.containsKey("xmc.service.support")) {
            isAllowCloudService = (boolean) map.get("xmc.service.support");
        }
        if (isAllowCloudService && DataCenter.getInstance().hasViewCloudWebPermission(getDevId())) {
            storageCloudItem.setVisibility(View.VISIBLE);
        } else {
            storageCloudItem.setVisibility(View.GONE);
        }
    }

    /**
     * A null result leaves the cloud row as it was laid out; any other result goes through
     * updateCloudStorageItem.
     */
    public final void checkCloudSupport() {
        String channelKey = "xmc.service";
        ChannelInfoManager.getInstance().queryCloudInfo(this, getDevId(), true, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> cloudInfo) {
                if (cloudInfo == null) return;

                updateCloudStorageItem(cloudInfo);
            }
        }, channelKey);
    }

    public final void loadDeviceInfo() {
        // The loading dialog is hidden by the next OnFunSDKResult message, whatever its type.
        LoadingDialog.get(this).show();

        storageManager = StorageManager.getInstance(this);
        storageManager.loadStorage(getDevId());


        // 网络请求
        if (deviceLoader == null) {
            // The loader is created once and reused, so onSettingsChanged and onRestart reopen the
            // same listener; the open result arrives in onDeviceReady.
            deviceLoader = new DeviceEventListener(this);
        }

        modifyDevNameItem.setRightText(presenter.getDeviceName());
        // 使用页面传递过来的devid
        deviceLoader.open(getDevId(), true);
        // 标题
        titleBar.setTitleText(FunSDK.TS("local_dev_set"));

        SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
        if (devInfo != null) {
            // The gateway and wireless managers are set only for gateway-type devices; every later
            // gateway call is guarded by a null check and does nothing for other device types.
            if (DeviceTypeUtil.isGatewayType(devInfo.st_7_nType)) {
                // 网关IOT设备
                gatewayManager = GatewayManager.getInstance();

                wirelessManager = WirelessManager.getInstance();
                wirelessManager.addListener(this);
            }
            // 无线设备
            if (DeviceTypeUtil.isWbsType(devInfo.st_7_nType)) {
                aboutItem.setTitle(FunSDK.TS("TR_About_Wbs"));
            } else {
                aboutItem.setTitle(FunSDK.TS("About_Device"));
            }

            // 共享设备 隐藏修改设备名称
            if (devInfo.isSharedDev()) {
                modifyDevNameItem.setVisibility(View.GONE);
            }
        }
    }

    public XTitleBar titleBar;

    /**
     * Looks up every row and registers clicks, then sets the visibility rules that depend on login
     * state and password permission; the channel and IoT lists are built last.
     */
    public final void initViews() {
        titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(() -> {
            // While the language item's extra panel is shown, the back button does not finish the
            // page; it calls setExtraShown(true) and returns.
            if (languageItem.isExtraShown()) {
                languageItem.setExtraShown(true);
                return;
            }

            finish();
        });

        modifyDevNameItem = findViewById(R.id.lsi_modify_dev_name);
        psdManageItem = findViewById(R.id.psd_manage);
        timeZoneItem = findViewById(R.id.lsi_time_zone);
        storageManageItem = findViewById(R.id.storage_manage);
        alertSetItem = findViewById(R.id.lsi_alert_set);
        storageCloudItem = findViewById(R.id.storage_cloud);
        aboutItem = findViewById(R.id.general);

        languageItem = findViewById(R.id.lsi_device_language);
        relayModeItem = findViewById(R.id.lsi_relay_mode);
        advanceSetItem = findViewById(R.id.lsi_advance_set);
        iotListItem = findViewById(R.id.lsi_iot_list);
        chnListItem = findViewById(R.id.lsi_chn_list);
        iotListLayout = findViewById(R.id.ll_iot_list);
        chnListLayout = findViewById(R.id.ll_chn_list);

        iotListContainer = findViewById(R.id.layout_iot_list);

        // The sync time and zone text views live inside the time zone row's right extra view, so
        // timeZoneItem must be found first.
        syncTimeView = timeZoneItem.getRightExtraView().findViewById(R.id.tt_sync_time);
        timeZoneText = timeZoneItem.getRightExtraView().findViewById(R.id.tv_time_zone);

        timeZoneItem.setOnClickListener(this);
        psdManageItem.setOnClickListener(this);
        modifyDevNameItem.setOnClickListener(this);
        storageManageItem.setOnClickListener(this);
        alertSetItem.setOnClickListener(this);
        storageCloudItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        relayModeItem.setOnClickListener(this);
        iotListItem.setOnClickListener(this);
        chnListItem.setOnClickListener(this);
        advanceSetItem.setOnClickListener(this);

        // 登录后才有
        if (DataCenter.getInstance().isLoggedIn(this)) {
            alertSetItem.setVisibility(View.VISIBLE);
        } else {
            alertSetItem.setVisibility(View.GONE);
        }

        // 修改密码的权限
        if (DataCenter.getInstance().hasModifyPwdPermission(getDevId())
                && TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(getDevId())) /* 非通过设备本地登陆，即token为null时，才可以进行修改密码的操作 */) {
            psdManageItem.setVisibility(View.VISIBLE);
        } else {
            psdManageItem.setVisibility(View.GONE);
        }

        initChannelList();
        initIotList();
    }

    public final void initChannelList() {
        // The adapter listener is this activity, so channel clicks, deletes and pair requests come
        // back to onChannelClick, onDeleteChannel and onWirelessPairing.
        chnRecyclerView = findViewById(R.id.rv_chn_list);
        if (chnRecyclerView != null) {
            chnRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            chnAdapter = new ChannelAdapter(chnRecyclerView);
            chnAdapter.setListener(this);
            chnRecyclerView.setAdapter(chnAdapter);
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        LoadingDialog.get(this).hide();
        try {
            switch (msg.what) {
                case EUIMSG.DEV_GET_CONFIG: {
                    // A negative arg1 marks a failed request; the error helper is given this
                    // activity as its callback, and the rest of the branch is skipped.
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                        return 0;
                    } else {
                        // 支持WiFi模式切换时显示网络配置的选项
                        if (FunSDK.GetDevAbility(getDevId(), "NetServerFunction/WifiModeSwitch") > 0) {
                            findViewById(R.id.net_work_setting).setVisibility(View.VISIBLE);
                        }

                        if (msgContent.str.equals("SystemInfo")) {
                            if (msgContent.pData != null) {
                                // The parsed info is saved in DataCenter under the device serial
                                // number, with msg.arg2 passed through unchanged.
                                if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemInfoBean.class)) {
                                    systemInfo = (SystemInfoBean) configData.getObj();
                                    // 保存到数据中心
                                    DataCenter.getInstance().setChannelFlagAndInfo(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                                }
                            }

                            // 查询设备支持的语言
                            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1360, "MultiLanguage", -1, 8000, null, 0, 0);
                        } else if (msgContent.str.equals("SystemFunction")) {
                            if (msgContent.pData != null) {
                                if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemFunctionBean.class)) {
                                    systemFunction = (SystemFunctionBean) configData.getObj();
                                    if (chnAdapter != null) {
                                        // The two SystemFunction flags switch channel deletion and
                                        // channel pairing on or off in the adapter.
                                        chnAdapter.setDeleteEnabled(systemFunction.OtherFunction.SupportAPPDeleteDigitalChannel);
                                        chnAdapter.setPairEnabled(systemFunction.OtherFunction.SupportAPPCtrlWifiNVRPairIPC);
                                    }

                                    // The base station mode is queried only when the device
                                    // reports support, using the field name exactly as it is
                                    // spelled.
                                    if (systemFunction.OtherFunction.SupprotBaseStationModeChange) {
                                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "WIFINVR.BaseStationMode", 1024, -1, 8000, 0);
                                    }
                                }
                            }
                        } else if (StringUtils.contrast(msgContent.str, "General.Location")) {
                            // Location is requested before TimeZone, but if the TimeZone reply
                            // arrives first, location is still null and no summer-time suffix is
                            // added.
                            if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), LocationBean.class)) {
                                location = (LocationBean) configData.getObj();
                            }
                        } else if (StringUtils.contrast(msgContent.str, "System.TimeZone")) {
                            if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), TimeZoneBean.class)) {
                                TimeZoneBean timeZone = (TimeZoneBean) configData.getObj();
                                if (timeZone != null) {
                                    timeZoneItem.setVisibility(View.VISIBLE);

                                    // The summer-time label is appended only when the location's
                                    // DST rule is exactly "On"; otherwise only the formatted
                                    // offset is shown.
                                    if (location != null && StringUtils.contrast(location.getdSTRule(), "On")) {
                                        timeZoneText.setText(formatZoneOffset(timeZone.timeMin) + "(" + FunSDK.TS("Summer_Time") + ")");
                                    } else {
                                        timeZoneText.setText(formatZoneOffset(timeZone.timeMin));
                                    }
                                }
                            }
                        } else if (StringUtils.contrast(msgContent.str, "General.Location.Language")) {
                            if (msgContent.pData != null && msgContent.pData.length > 0) {
                                languageConfig = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
                                String lang = languageConfig.getString("General.Location.Language");
                                // Without a language list the spinner can't be matched, so the
                                // method returns early, but languageConfig has already been saved
                                // for later use.
                                if (languages == null) {
                                    return 0;
                                }

                                for (int i = 0; i < languages.length; i++) {
                                    if (languages[i].equals(lang)) {
                                        // The spinner data for entry i is i itself (see
                                        // initLanguageSpinner), so the matched index is also its
                                        // value; a code that is not in the list leaves the spinner
                                        // and the row text unchanged.
                                        languageSpinner.setValue(i);
                                        languageItem.setRightText(FunSDK.TS(lang));
                                        break;
                                    }
                                }
                            }
                        } else if (StringUtils.contrast("WIFINVR.BaseStationMode", msgContent.str)) {
                            HandleConfigData<BaseStationMode> modeData = new HandleConfigData<>();
                            if (modeData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), BaseStationMode.class)) {
                                BaseStationMode mode = modeData.getObj();

                                // Modes 1 and 2 show the relay row and mode 3 hides it; any other
                                // value leaves its visibility as it was.
                                if (mode.getBaseStaMode() == 1 ||
                                        mode.getBaseStaMode() == 2) {
                                    relayModeItem.setVisibility(View.VISIBLE);
                                } else if (mode.getBaseStaMode() == 3) {
                                    relayModeItem.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
                break;
                case EUIMSG.DEV_SET_CONFIG: {
                    // After a time setting the view shows the phone's current clock, and TimeZone
                    // is queried again so the zone text matches the location just written.
                    if (msgContent.str.equals("OPTimeSetting")) {
                        // 同步服务器时间之后，显示设备系统的时间
                        syncTimeView.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        syncTimeView.refresh();

                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "System.TimeZone", 1024, -1, 8000, 0);
                        Toast.makeText(this, FunSDK.TS("Time_Syn_Success"), Toast.LENGTH_SHORT).show();
                    } else if (StringUtils.contrast(msgContent.str, "General.Location.Language")) {
                        // This hides the waiting dialog shown when a language is picked in the
                        // spinner.
                        getSessionHelper().hide();

                        if (msg.arg1 < 0) {
                            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                        } else {
                            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
                case EUIMSG.DEV_CMD: {
                    if (msg.arg1 < 0) {
                        // When the device time query fails, the view falls back to the phone's
                        // clock before the error is reported.
                        if (StringUtils.contrast(msgContent.str, "OPTimeQuery")) {
                            // 失败，显示本地的时间
                            syncTimeView.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                            syncTimeView.refresh();
                        }

                        ErrorMessageHelper.getInstance().handleErrorWithCallback(msg.what, msg.arg1, msgContent.str, true, this);
                    } else {
                        if (StringUtils.contrast(msgContent.str, "OPTimeQuery")) {
                            String timeStr = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).getString("OPTimeQuery");
                            if (timeStr != null) {
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                // The device string is read in the phone's default time zone; a
                                // string that does not match the pattern throws, and the outer
                                // catch leaves the view unchanged.
                                Date date = dateFormat.parse(timeStr);
                                long timestamp = date.getTime();

                                syncTimeView.setDevSysTime(timestamp);
                                syncTimeView.refresh();
                            }
                        } else if (StringUtils.contrast(msgContent.str, "MultiLanguage")) {
                            JSONArray jsonArray = (JSONArray) JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData)).get("MultiLanguage");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                int size = jsonArray.size();
                                // For example, a three-entry array gives languages of length 3 and
                                // spinner values 0, 1 and 2. Only after this is the device's
                                // current language queried, and its reply selects the matching
                                // entry.
                                languages = jsonArray.toArray(new String[size]);
                                initLanguageSpinner();
                                languageItem.setVisibility(View.VISIBLE);

                                // 查询设备的语言
                                FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "General.Location.Language", 1024, -1, 8000, 0);
                            }
                        }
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
     * Called from onDeviceReady on success; the replies come back through OnFunSDKResult in
     * whatever order they arrive, and channels are loaded through the presenter.
     */
    public final void requestDeviceConfig() {
        // 获取设备的系统功能和能力
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "SystemInfo", 1024, -1, 8000, 0);
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "SystemFunction", 1024, -1, 8000, 0);
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "General.Location", 1024, -1, 8000, 0);
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1452, "OPTimeQuery", -1, 8000, null, 0, 0);
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "System.TimeZone", 1024, -1, 8000, 0);

        presenter.loadChannels();
    }

    public final void initLanguageSpinner() {
        // Titles are the translated language codes and the data are their positions, so values[i]
        // and lans[i] describe the same languages[i].
        String[] values = new String[languages.length];
        Integer[] lans = new Integer[languages.length];
        for (int i = 0; i < languages.length; i++) {
            lans[i] = i;
            values[i] = FunSDK.TS(languages[i]);
        }

        languageSpinner = languageItem.getExtraSpinner();
        languageSpinner.initData(values, lans);

        // These listeners are set again on each MultiLanguage reply, replacing the previous ones.
        languageItem.setOnClickListener(view -> {
            languageItem.refreshExtra();
        });
        languageItem.setOnExtraSpinnerItemListener((position, title, data) -> {
            if (languageConfig != null && languages != null) {
                // The chosen index is turned back into a code and written into the stored config;
                // the waiting dialog shown here is hidden by the DEV_SET_CONFIG reply.
                languageConfig.put("General.Location.Language", languages[(Integer) data]);

                getSessionHelper().show();
                FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "General.Location.Language", languageConfig.toJSONString(), 0, 8000, 0);
            }
        });
    }

    public final void initIotList() {
        RecyclerView iotList = findViewById(R.id.rv_iot_list);
        // The add button is looked up and wired even when the list view is missing, in which case
        // iotAdapter stays null.
        addIotView = findViewById(R.id.iv_add_iot);
        addIotView.setOnClickListener(this);

        if (iotList != null) {
            iotList.setLayoutManager(new LinearLayoutManager(this));

            iotAdapter = new IotAdapter();
            iotAdapter.setListener(this);
            iotList.setAdapter(iotAdapter);
        }
    }

    @Override
    public void onResultCode(int code) {
        Intent intent = null;
        if (code == R.id.lsi_modify_dev_name) {
            // The rename dialog is offered only when WhiteListManager.isAllowed returns false for
            // this view id.
            if (!WhiteListManager.getInstance().isAllowed(code)) {
                DialogHelper.showEditDialogWithHint(
                        this,
                        FunSDK.TS("modify_dev_name"),
                        FunSDK.TS("devname_null"),
                        FunSDK.TS("devname_null"),
                        modifyDevNameItem.getRightText(),
                        32,
                        new EditTextDialog.EditTextCallback() {
                            @Override
                            public void onTextEntered(String text) {
                                // Empty or whitespace-only names are ignored. The row shows the
                                // new name right away, before the presenter confirms it, and
                                // onModifyNameResult hides the waiting dialog.
                                if (StringUtils.isStringNULL(text) || StringUtils.isStringNULL(text.trim())) {
                                    return;
                                }
                                showWaiting(true);
                                modifyDevNameItem.setRightText(text);
                                presenter.renameDevice(text);
                            }
                        }
                );
            }
        } else if (code == R.id.psd_manage) {
            intent = new Intent(this, DevPsdManageActivity.class);
        } else if (code == R.id.storage_manage) {
            intent = new Intent(this, DevStorageSettingActivity.class);
        } else if (code == R.id.lsi_advance_set) {
            intent = new Intent(this, WbsAdvanceSettingActivity.class);
        } else if (code == R.id.general) {
            intent = new Intent(this, DevAboutSettingActivity.class);
        } else if (code == R.id.storage_cloud) {
            // A network state of 0 stops the cloud page from opening.
            if (NetworkUtils.getNetState(this) == 0) {
                Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                return;
            }

            boolean isSupportCloudService = ChannelInfoManager.getInstance().getBooleanValue(this, getDevId(), "xmc.service.support", false, null);
            boolean isCloudEnable = ChannelInfoManager.getInstance().getBooleanValue(this, getDevId(), "xmc.css.vid.support", false, null);
            // 是否已经关联云服务账号
            boolean accountLinked = AccountPermission.isAccountLinked(this, getDevId());
            // The cloud page opens when the account is linked, or when neither cloud support flag
            // is set. For example, support true, video false and not linked leads to the tip toast
            // instead.
            if (accountLinked || (!isSupportCloudService && !isCloudEnable)) {
                // 已经关联云服务账号 || 未配置云
                ChannelInfoManager.getInstance().queryCloudInfo(this, getDevId(), false, new OnDetectionResultCallback<Map<String, Object>>() {
                    @Override
                    public void onResult(Map<String, Object> cloudInfo) {
                        if (cloudInfo == null) return;

                        Intent intent;
                        try {
                            if (CommonUtils.isNewCloudPage()) {
                                intent = new Intent(WbsDevSettingActivity.this, CloudWebActivity.class);
                            } else {
                                intent = new Intent(WbsDevSettingActivity.this, OldCloudWebActivity.class);
                            }
                            // Extras tell the cloud page which device to show and which route to
                            // open; a null cloud info result opens nothing.
                            intent.putExtra("is_activity_destroy_sleep_dev", true); //是否需要结束时让设备休眠
                            intent.putExtra("devId", getDevId());
                            intent.putExtra("routing", "index");
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                // 没有关联云服务账号
                Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
            }
        } else if (code == R.id.lsi_alert_set) {
            intent = new Intent(this, WbsSmartAlertSetActivity.class);
        } else if (code == R.id.lsi_time_zone) {
            // 与本地和服务器同步
            DialogHelper.showOkCancelDialog(
                    this,
                    FunSDK.TS("confirm_syn_time"),
                    v -> {
                        // 同步系统时区
                        setDeviceLocation(getFunSdkUserId(), getDevId(), location);
                        // 同步服务器时间，不同步时区
                        syncDeviceTime(getFunSdkUserId(), getDevId());
                    },
                    null
            );
        } else if (code == R.id.lsi_relay_mode) {
            intent = new Intent(this, RelayModeSwitchActivity.class);
        } else if (code == R.id.iv_add_iot) {
            // 添加iot
            intent = new Intent(getContext(), GoogleScanQRCodeActivity.class);
            intent.putExtra("Add_Dev_Type", 9);
        } else if (code == R.id.lsi_iot_list) {
            // iot列表
            if (iotListContainer.getVisibility() != View.VISIBLE) {
                iotListContainer.setVisibility(View.VISIBLE);
                iotListItem.setRightImage(1);
                iotListItem.setShowBottomLine(true);
            } else {
                iotListContainer.setVisibility(View.GONE);
                iotListItem.setRightImage(0);
                iotListItem.setShowBottomLine(false);
            }
        } else if (code == R.id.lsi_chn_list) {
            if (chnRecyclerView.getVisibility() != View.VISIBLE) {
                chnRecyclerView.setVisibility(View.VISIBLE);
                chnListItem.setRightImage(1);
                chnListItem.setShowBottomLine(true);
            } else {
                chnRecyclerView.setVisibility(View.GONE);
                chnListItem.setRightImage(0);
                chnListItem.setShowBottomLine(false);
            }
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onModifyNameResult(boolean success) {
        showWaiting(false);

        if (success) {
            Toast.makeText(this, FunSDK.TS("TR_Modify_S"), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, FunSDK.TS("TR_Modify_F"), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDeviceReady(String devId, boolean success, int msgSeq) {
        // A failed open stores false, so onRestart stops reopening the device, and nothing below
        // runs.
        needRefresh = success;

        if (success) {
            SDBDeviceInfo devInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
            if (devInfo != null && DeviceTypeUtil.isGatewayType(devInfo.st_7_nType)) {

                // Both managers exist only for gateway types (see loadDeviceInfo); only then is
                // the IoT layout shown and the gateway list loaded.
                if (wirelessManager != null && gatewayManager != null) {
                    wirelessManager.refresh(getDevId());

                    // 显示iot列表
                    iotListLayout.setVisibility(View.VISIBLE);

                    gatewayManager.loadGateways(getDevId(), this);
                }
            }

            // 显示通道列表
            chnListLayout.setVisibility(View.VISIBLE);
            if (chnAdapter != null) {
                SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
                if (deviceInfo != null) {
                    // Channels come from the DataCenter record updated by the open; their states
                    // are filled in later through onChannelStateChanged.
                    chnAdapter.setChannels(deviceInfo.getChnInfos());
                }
            }

            // 唤醒通道
            if (wakeController != null) {
                wakeController.registerDevice(getDevId());
                wakeController.queryDeviceState(getDevId());
            }

            // Config is requested only after a successful open, so each reply handler can rely on
            // the device session being up.
            requestDeviceConfig();
        }
    }

    @Override
    public void showWaiting(boolean show) {
        if (show) {
            getSessionHelper().show();
        } else {
            getSessionHelper().hide();
        }
    }

    @Override
    public void onDeleteDeviceResult(boolean success) {
        // After a delete, a separate one-off loader reopens the device to rebuild the channel
        // list. It uses its own callback, so this activity's onDeviceReady and its config requests
        // do not run again.
        Toast.makeText(this, FunSDK.TS(success ? "Delete_dev_s" : "delete_f"), Toast.LENGTH_LONG).show();
        showWaiting(false);

        // 刷新设备，主要用来更新通道列表
        new DeviceEventListener(new DeviceEventListener.Callback() {
            @Override
            public void onDeviceReady(String devId, boolean success, int msgSeq) {
                if (success) {
                    if (chnAdapter != null) {
                        SDBDeviceInfo deviceInfo = DataCenter.getInstance().findDeviceInfo(getDevId());
                        if (deviceInfo == null) {
                            return;
                        }

                        chnAdapter.setChannels(deviceInfo.getChnInfos());

                        for (int i = 0; i < deviceInfo.getChnInfos().size(); i++) {
                            // Each channel's state is copied from the wake controller, by index,
                            // for this device.
                            chnAdapter.setChannelState(i, wakeController.getChannelState(devId, i));
                        }
                    }
                }
            }

            @Override
            public void showWaiting(boolean show) {

            }

            @Override
            public Context getContext() {
                return WbsDevSettingActivity.this;
            }
        }).open(getDevId(), true);
    }

    @Override
    public void onDestroy() {
        // Releases the shared connection and detaches this activity from each manager it may have
        // joined, before the base class cleanup.
        ConnectionManager.getInstance().release();

        if (storageManager != null) {
            storageManager.removeListener(this);
            storageManager = null;
        }

        if (gatewayManager != null) {
            gatewayManager.removeListener(this);
        }

        if (wirelessManager != null) {
            wirelessManager.removeListener(this);
        }

        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        if (needRefresh) {
            storageManager = StorageManager.getInstance(this);
            storageManager.loadStorage(getDevId());

            if (deviceLoader == null) {
                deviceLoader = new DeviceEventListener(this);
            }

            // 使用页面传递过来的devid
            deviceLoader.open(getDevId(), true);
        }

        if (chnAdapter != null) {
            chnAdapter.notifyDataSetChanged();
        }

        if (iotListLayout.getVisibility() == View.VISIBLE && gatewayManager != null) {
            gatewayManager.loadGateways(getDevId(), this);
        }

        if (relayModeItem.getVisibility() == View.VISIBLE) {
            // 查询模式
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "WIFINVR.BaseStationMode", 1024, -1, 8000, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean shouldTrackStats() {
        return false;
    }

    @Override
    public boolean shouldWakeChannel() {
        return true;
    }

    @Override
    public void onChannelClick(int channel) {
        presenter.selectChannel(channel);
        // 缓存通道号
        DataCenter.getInstance().setChannelIndex(channel);
        Intent intent = new Intent(this, WbsChannelSettingActivity.class);
        intent.putExtra("devId", getDevId());
        intent.putExtra("isIdrChn", presenter.isIdrChannel(channel));
        startActivity(intent);
    }

    @Override
    public void onDeleteChannelResult(boolean success) {
        // The list is reloaded through the gateway manager, so after a successful delete the
        // refresh happens only for gateway devices.
        showWaiting(false);

        if (success) {
            Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
            // 刷新列表
            if (gatewayManager != null) {
                gatewayManager.loadGateways(getDevId(), this);
            }
        } else {
            Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onChannelStateChanged(String devId, int channel, int state, boolean hasDevice) {
        // State changes for other devices are ignored. Each matching change updates the adapter
        // row and sets the inherited channelReady flag.
        if (!StringUtils.contrast(presenter.getDeviceId(), devId)) {
            return;
        }

        if (chnAdapter != null) {
            chnAdapter.setChannelState(channel, state);
        }

        channelReady = true;
    }

    @Override
    public void onIotListLoaded(List<IOTGateWay> list) {
        // A non-null list fills the adapter and expands the IoT container; a null list changes
        // nothing.
        if (list != null) {
            if (iotAdapter != null) {
                iotAdapter.setIotList(list);
            }
            iotListContainer.setVisibility(View.VISIBLE);
            iotListItem.setRightImage(1);
            iotListItem.setShowBottomLine(true);
        }
    }

    @Override
    public void onIotNameEdit(IOTGateWay gateWay, int pos) {
        DialogHelper.showEditDialogWithHint(
                this,
                FunSDK.TS("TR_Modify_alarm_name"),
                "",
                gateWay.getName(),
                gateWay.getName(),
                32,
                new EditTextDialog.EditTextCallback() {
                    @Override
                    public void onTextEntered(String s) {
                        // Blank names are rejected with a toast. The name is set on the gateway
                        // object before the request is sent, and the result arrives in
                        // onIotModifyResult.
                        if (StringUtils.isStringNULL(s) || StringUtils.isStringNULL(s.trim())) {
                            Toast.makeText(WbsDevSettingActivity.this, FunSDK.TS("TR_Name_cannot_be_empty"), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        showWaiting(true);
                        gateWay.setName(s);
                        if (gatewayManager != null) {
                            gatewayManager.renameGateway(getDevId(), gateWay, pos, WbsDevSettingActivity.this);
                        }
                    }
                }
        );
    }

    @Override
    public void onIotStatusChanged(String devId, String gatewayId, String iotId, String type, String status, String nameId, int subDevType) {
        // Only events for this device are applied, and only the gateway id and sub-device type are
        // passed on to the adapter.
        if (StringUtils.contrast(devId, getDevId())) {
            if (iotAdapter != null) {
                iotAdapter.updateIotStatus(gatewayId, subDevType);
            }
        }
    }

    @Override
    public void onDeleteIot(IOTGateWay gateWay) {
        // After confirmation, the sub-device is deleted by its own device id under this device's
        // id.
        DialogHelper.showOkCancelDialog(
                this,
                FunSDK.TS("Be_Sure_To_Delete"),
                v -> {
                    showWaiting(true);

                    if (gatewayManager != null) {
                        gatewayManager.deleteGateway(getDevId(), gateWay.getDevID(), WbsDevSettingActivity.this);
                    }
                },
                null
        );
    }

    @Override
    public void onDeleteChannel(int channel) {
        // After confirmation, the presenter deletes the channel and reports back through
        // onDeleteChannelResult.
        DialogHelper.showOkCancelDialog(
                this,
                FunSDK.TS("TR_Is_Sure_To_Delete_Chn"),
                v -> {
                    showWaiting(true);
                    presenter.deleteChannel(channel);
                },
                null
        );
    }

    @Override
    public void onIotModifyResult(boolean success) {
        showWaiting(false);

        if (success) {
            Toast.makeText(this, FunSDK.TS("TR_Modify_S"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, FunSDK.TS("TR_Modify_F"), Toast.LENGTH_SHORT).show();
        }

        // The gateway list is reloaded whether or not the rename succeeded, so the rows show what
        // the gateway reports.
        if (gatewayManager != null) {
            gatewayManager.loadGateways(getDevId(), this);
        }
    }

    @Override
    public void onWirelessPairing(int channel) {
        // Opens the pairing guide whatever the channel number is.
        openDevicePage(WirelessPairingGuideActivity.class);
    }

    @Override
    public void onFirmwareChecked(String devId, DevFirmwareInfoBean devFirInfo) {
        if (StringUtils.contrast(devId, getDevId())) {
            // Non-null firmware info marks the about row as having a new version; null clears the
            // mark.
            aboutItem.setRightText(devFirInfo != null ? FunSDK.TS("new_version") : "");
        }
    }

    @Override
    public void onSettingsChanged(int location) {
        // Runs the whole load again: loading dialog, storage, device open and row titles.
        loadDeviceInfo();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onPermissionGranted(Permission pageItem) {
    }

    @Override
    public void onPermissionDenied(Permission pageItem) {
    }

    @Override
    public void onSettingsResult(boolean b, Permission pageItem) {
    }
}
