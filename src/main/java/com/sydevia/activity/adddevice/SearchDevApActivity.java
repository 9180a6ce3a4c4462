/*
 * Lets the user pick a device's own Wi-Fi hotspot from a scan list, joins it, and then asks the
 * device for its system information so it can be added. Scanning runs through an RxJava chain that
 * stores results in DataCenter and refreshes the list adapter. Tapping an entry connects on a pool
 * thread, and either the network-state callback or an already-joined hotspot leads through
 * fallbackToDefaultApAddress to startApConfig. The SDK reply arrives in OnFunSDKResult. In the
 * plain flow it opens the live view after recording the device, with a LAN search first when the
 * type stays unknown; when started from the hotspot-tip screen, it opens the router settings page
 * instead. The fields deviceInfo, serialNo, ssid and fromActivity carry state between these
 * asynchronous steps.
 */
package com.sydevia.activity.adddevice;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.monitor.view.MonitorActivity;

import app.base.ErrorMessageHelper;
import app.base.PresenterActivity;
import app.base.util.CommonUtils;
import app.codec.ByteCodec;
import app.adapter.WifiListAdapter;
import app.dialog.DialogHelper;
import app.main.thread.ThreadPool;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.misc.ConfigManager;
import app.core.util.CacheStore;
import app.core.util.PermissionDialog;
import app.runtime.context.AppContext;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 扫描设备发射的AP无线热点
 */
public class SearchDevApActivity extends PresenterActivity implements WifiListAdapter.OnItemClickListener {

    /**
     * Holds the persisted device list only while openMonitorActivity appends to it; it is set back
     * to null after each write, so the next call reads the cache again.
     */
    public List<SDBDeviceInfo> cachedDevices;

    /**
     * Parser for the JSON SystemInfo reply: getDataObj fills it and reports success, and getObj
     * then returns the parsed bean.
     */
    public HandleConfigData configData;

    /**
     * Built anew by startApConfig for each configuration attempt, then reused by the password
     * dialogs for their retries and by openMonitorActivity when the device is not yet listed.
     */
    public SDBDeviceInfo deviceInfo;

    /**
     * SSID of the last tapped list entry; onNetworkStateChanged uses it to prompt again when the
     * phone joins a network that is not a device hotspot.
     */
    public String ssid;

    /**
     * Set by onNetworkStateChanged after its first CONNECTED report and never cleared in this
     * class.
     */
    public boolean wifiConnectedOnce = false;

    public ConfigManager configHelper;

    public RecyclerView wifiList;

    public ImageView refreshButton;

    public XTitleBar titleBar;

    /**
     * Current scan chain; it is disposed when its first value arrives and again in onDestroy, so a
     * late result cannot reach the views after the activity is gone.
     */
    public Disposable subscription;

    public WifiListAdapter adapter;

    /**
     * Created lazily by obtainRotateAnimation and shared, so the instance that starts the refresh
     * icon spinning is the same one that is later cancelled.
     */
    public RotateAnimation rotateAnimation;

    /**
     * Caller name read from the intent. Null means the plain add flow, which opens the live view.
     * The hotspot-tip screen's name means the router-setup flow. Any other value makes
     * fallbackToDefaultApAddress do nothing beyond hiding the loader.
     */
    public String fromActivity = null;

    /**
     * Serial from a SystemInfo reply whose device type could not be resolved; the SEARCH_DEVICE
     * result later opens the live view with it.
     */
    public String serialNo;

    /**
     * Counts empty scans made while location is on and is never reset here: the first empty result
     * (count 1) offers a rescan, and from the second (count 2) onward the user is sent to the
     * system Wi-Fi settings instead.
     */
    public int retryCount;

    /**
     * The refresh control's id starts a new scan with the loader shown; other ids are ignored.
     */
    @Override
    public void onResultCode(int id) {
        switch (id) {
            case R.id.wifi_refresh:
                //重新扫描无线网络
                getSessionHelper().showLoading();
                scanWifiNetworks();
                break;
        }
    }

    /**
     * 连接指定WIFI网络<br>
     * 首先判断当前手机是否连接在设备的AP热点，如果是，则不再连接。
     * 否则，尝试连接指定的AP热点，失败则提示用户去手动连接
     *
     * @param ssid 扫描到的AP热点的SSID
     */
    public void connectToApWifi(final String ssid) {
        // The work runs on the shared pool rather than the main thread; for that reason
        // showSwitchWifiDialog, which may be reached from here, posts its dialog to the main
        // looper.
        ThreadPool.getInstance().execute(new Thread() {
            @Override
            public void run() {
                super.run();
                // If the phone is already on a device hotspot and it is the tapped one, no
                // reconnect is attempted and configuration starts straight away.
                String currWifi = getConfigManager().getCurrentSsid();
                //检查是否已连接在该热点
                if (ConfigManager.isDeviceApSsid(currWifi)
                        && StringUtils.contrast(getConfigManager().getCurrentSsid(), ssid)) {
                    fallbackToDefaultApAddress();
                } else {
                    //尝试连接热点
                    int state = getWifiConnectHelper().connect(ssid, false);
                    // A state of zero or below is treated as a failed connect, and the user is
                    // asked to switch manually. Otherwise the flow continues when
                    // onNetworkStateChanged reports CONNECTED.
                    if (state <= 0) {
                        showSwitchWifiDialog(ssid);
                    }
                }
            }
        }, 4);
    }

    /**
     * Starts the AP configuration at the default device address after a short delay.
     */
    public final void fallbackToDefaultApAddress() {
        getSessionHelper().showLoading();

        // Waits one second on the main looper, then hides the loader and picks the address by
        // fromActivity. The plain flow passes the default device address with the port appended;
        // the hotspot-tip flow passes it without a port.
        new Handler(Looper.getMainLooper())
                .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getSessionHelper().dismissLoading();
                        if (fromActivity == null) {
                            //使用默认地址
                            startApConfig("192.168.10.1:34567");
                        } else {
                            // A caller name that matches neither case reaches no branch, so no
                            // query starts and the screen stays idle with the loader already
                            // hidden.
                            if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {//热点配置页面
                                startApConfig("192.168.10.1");
                            }
                        }
                    }
                }, 1000);
    }

    /**
     * Hides the loader and asks the user to switch to the given hotspot by hand. It returns early,
     * without a dialog, when StringUtils.isStringNULL rejects the SSID.
     */
    public final void showSwitchWifiDialog(final String ssid) {
        getSessionHelper().dismissLoading();
        if (StringUtils.isStringNULL(ssid)) return;
        final String msg = String.format(FunSDK.TS("TR_Switch_WiFi_F"), ssid);

        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // The second button does not open the settings directly: it first shows a
                        // confirm dialog carrying the hotspot name, and only that dialog's confirm
                        // button opens the system Wi-Fi settings.
                        DialogHelper.showDialogWithCustomButtonsCancelable(SearchDevApActivity.this, msg,
                                FunSDK.TS("cancel"), FunSDK.TS("System_wifi_setting"),
                                null, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        DialogHelper.showConfirmDialogSimple(SearchDevApActivity.this, String.format(FunSDK.TS("TR_Dev_WiFi_Pwd"), ssid),
                                                new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                                    }
                                                });
                                    }
                                }, false);
                    }
                });
    }

    /**
     * Only CONNECTED and DISCONNECTED do anything, and only when extraCode is 1; the other listed
     * states are ignored.
     */
    @Override
    public void onNetworkStateChanged(NetworkInfo.DetailedState state, int extraCode, String wifiName, String bssid) {
        switch (state) {
            case CONNECTED:
                //已连接WIFI
                //首次收到的WIFI连接广播不处理
                if (wifiConnectedOnce) {
                    if (extraCode == 1) {
                        // The reported name goes through formatSsid before the hotspot check.
                        // Joining a device hotspot starts configuration; joining any other network
                        // prompts again for the tapped ssid.
                        if (ConfigManager.isDeviceApSsid(CommonUtils.formatSsid(wifiName))) {
                            getSessionHelper().showLoadingText(FunSDK.TS("Wifi_connected"));
                            fallbackToDefaultApAddress();
                        } else {
                            showSwitchWifiDialog(ssid);
                        }
                    }
                }
                // The flag is set after the check, so the very first CONNECTED report is skipped
                // even when extraCode is 1.
                wifiConnectedOnce = true;
                break;
            case DISCONNECTED:
                if (extraCode == 1) {
                    getSessionHelper().showLoadingText(FunSDK.TS("Wifi_disconnected"));
                }
                break;
            case SCANNING:
                break;
            case CONNECTING:
                break;
            case AUTHENTICATING:
                break;
            case OBTAINING_IPADDR:
                break;
            case SUSPENDED:
                break;
            case FAILED:
                break;
        }
    }

    /**
     * Takes the device address, which also serves as the device id. It fills a fresh deviceInfo
     * with that address, the current SSID as the name, login admin with an empty password, a type
     * guessed from the SSID and the fixed port. It then registers the same login for that address
     * and asks the SDK for the SystemInfo config as JSON. The reply comes back asynchronously as
     * DEV_GET_CONFIG in OnFunSDKResult.
     */
    public final void startApConfig(String devMac) {
        new EventTracker(TrackEvent.AP_START_CONFIG).send();
        getSessionHelper().showLoading();

        deviceInfo = new SDBDeviceInfo();

        ByteCodec.copyStringTo(deviceInfo.st_0_Devmac, devMac);
        ByteCodec.copyStringTo(deviceInfo.st_1_Devname, configHelper.getCurrentSsid());
        ByteCodec.copyStringTo(deviceInfo.st_4_loginName, "admin");
        ByteCodec.copyStringTo(deviceInfo.st_5_loginPsw, "");
        // The type from the SSID is only a first guess; openMonitorActivity or the LAN search
        // result later overwrites it.
        deviceInfo.st_7_nType = ConfigManager.getDeviceTypeFromSsid(config.getCurrentSsid());
        deviceInfo.st_6_nDMZTcpPort = 34567;
        deviceInfo.isOnline = true;

        CommonUtils.setDeviceLoginInfo(devMac, "admin", "");
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), devMac, "SystemInfo", 1024, -1, 8000, 0);
    }

    /**
     * Always returns 0. A successful DEV_GET_CONFIG has no break, so after its branch runs,
     * control continues into the SEARCH_DEVICE handling below; a failed one breaks out after its
     * error handling.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG: //获取设备配置的结果
                // In the plain flow the reply decides the next step. If both the reply's type and
                // the SSID guess are 0, a LAN search starts; any other type opens the live view at
                // once. For example, a reply type of 0 with an SSID that yields a nonzero type
                // opens the monitor directly with that type.
                if (msg.arg1 >= 0) {
                    if (fromActivity == null) {
                        CommonUtils.setDeviceLoginInfo("192.168.10.1", "admin", "");
                        if (msgContent.pData != null) { //获取到设备响应的系统信息
                            if (msgContent.str.equals("SystemInfo")) {
                                if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemInfoBean.class)) {
                                    SystemInfoBean systemInfoBean = (SystemInfoBean) configData.getObj();
                                    int deviceType = systemInfoBean.getDeviceType();
                                    if (deviceType == 0) { //可能获取不到值为0
                                        deviceType = ConfigManager.getDeviceTypeFromSsid(config.getCurrentSsid());
                                    }
                                    if (deviceType == 0) {
                                        serialNo = systemInfoBean.getSerialNo();
                                        // The search result arrives as SEARCH_DEVICE and uses the
                                        // serialNo saved just above.
                                        FunSDK.DevSearchDevice(getFunSdkUserId(), 0, 0);
                                    } else {
                                        //获取到设备信息，打开监控界面
                                        openMonitorActivity(systemInfoBean.getSerialNo(), deviceType);
                                    }
                                }
                            }
                        }
                    } else {
                        // The hotspot-tip flow makes no LAN search; the type falls back only to
                        // the SSID guess, so it can still be 0 when the router page opens.
                        if (StringUtils.contrast(APConfigNetWorkTip.class.getSimpleName(), fromActivity)) {//热点配置页面
                            if (msgContent.str.equals("SystemInfo")) {
                                if (configData.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), SystemInfoBean.class)) {
                                    SystemInfoBean systemInfoBean = (SystemInfoBean) configData.getObj();
                                    int deviceType = systemInfoBean.getDeviceType();
                                    if (deviceType == 0) {
                                        deviceType = ConfigManager.getDeviceTypeFromSsid(config.getCurrentSsid());
                                    }
                                    //获取到设备信息，跳转路由配置页面
                                    openRouteSettingActivity(systemInfoBean.getSerialNo(), deviceType);
                                }
                            }
                        }
                    }

                } else {
                    getSessionHelper().dismissLoading();
                    switch (msg.arg1) {
                        // This case has no break, so it falls through into the next one and shows
                        // the same password prompt.
                        case -11318: {
                            //验证出错
                        }
                        case -11301:
                            // Both dialogs retry the same SystemInfo request against the address
                            // stored in deviceInfo, so the new answer lands back in this handler.
                            DialogHelper.showDeviceSettingsDialog(SearchDevApActivity.this, deviceInfo, msg.what, FunSDK.TS("input_device_psd"), 2, true,
                                    view -> {
                                        getSessionHelper().showLoading();
                                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);
                                    }, true);
                            break;
                        case -11302: {
                            DialogHelper.showDeviceSettingsDialog(SearchDevApActivity.this, deviceInfo, msg.what, FunSDK.TS("TR_Dlg_User_Exit_Title"), 1, true,
                                    view -> {
                                        getSessionHelper().showLoading();
                                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), ByteCodec.decodeUtf8Text(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);
                                    }, true);
                            break;
                        }
                        default:
                            // Any other failure code goes to the shared error helper, together
                            // with the config name from msgContent.str.
                            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                            break;
                    }
                    break;
                }
                //成功时继续执行下面的搜索结果处理
            case EUIMSG.SEARCH_DEVICE: //局域网搜索设备的结果
                // Entries are unpacked from pData into a preallocated struct array. The first
                // entry whose host IP equals the default device address supplies the real type,
                // which is copied into deviceInfo, and the live view then opens with the saved
                // serialNo.
                if (msg.arg1 >= 0) {
                    int listCount = Math.max(0, msg.arg2); // a SystemInfo reply falling through carries its channel (-1) here
                    SDK_CONFIG_NET_COMMON_V2[] sdk_config_net_common_v2 = new SDK_CONFIG_NET_COMMON_V2[listCount];
                    for (int i = 0; i < listCount; i++) {
                        sdk_config_net_common_v2[i] = new SDK_CONFIG_NET_COMMON_V2();
                    }
                    ByteCodec.unpackObjects(sdk_config_net_common_v2, msgContent.pData);
                    for (int i = 0; i < listCount; i++) {
                        SDK_CONFIG_NET_COMMON_V2 data = sdk_config_net_common_v2[i];
                        if (StringUtils.contrast(data.st_01_HostIP.getIp(), "192.168.10.1")) {
                            deviceInfo.st_7_nType = data.st_15_DeviceType;
                            int deviceType = data.st_15_DeviceType;
                            openMonitorActivity(serialNo, deviceType);
                            break;
                        }
                    }
                } else {
                    // A failed search still opens the live view, using type 0 and the serial saved
                    // before the search.
                    getSessionHelper().dismissLoading();
                    openMonitorActivity(serialNo, 0);
                }

                break;

            default:
                break;
        }

        return 0;
    }

    /**
     * Lazily creates one rotation about the view's centre, one turn per second, repeating until
     * cancel() is called on this same instance; it is synchronized so concurrent callers get that
     * single instance.
     */
    public final synchronized Animation obtainRotateAnimation() {
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(false);
            rotateAnimation.setDuration(1000);
        }
        return rotateAnimation;
    }

    /**
     * Reads the caller name, wires up the list, the refresh button and the back arrow, empties the
     * shared scan list, and plays a prompt sound chosen by the app language. Scanning itself
     * starts from onResume, not here.
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        setContentView(R.layout.activity_switch_network);
        fromActivity = getIntent().getStringExtra("fromActivity");

        wifiList = findViewById(R.id.wifi_list);
        refreshButton = findViewById(R.id.wifi_refresh);
        titleBar = findViewById(R.id.switch_wifi_title);
        refreshButton.setOnClickListener(this);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        configHelper = ConfigManager.getInstance(this);

        //清空之前保存的WiFi列表
        DataCenter.getInstance().setScanResults(null);

        wifiList.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts on the just-cleared shared list; scanWifiNetworks later hands it
        // fresh results through setData.
        adapter = new WifiListAdapter(DataCenter.getInstance().getScanResults(), this);
        wifiList.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
        adapter.setEnabled(true);
        attachPresenter();
        configData = new HandleConfigData<>();
        // 进入该界面播放对应语言的提示音
        if (isVietnamese()) {
            // Vietnamese and Japanese each have their own recording, and every other language uses
            // the default one; the prompt text goes along with the sound.
            playNotificationSound(R.raw.please_select_device_ap_vita, FunSDK.TS("Choose_wifi"), "Select device hotspot");
        } else if (isJapanese()) {
            playNotificationSound(R.raw.please_select_device_ap_ja, FunSDK.TS("Choose_wifi"), "Select device hotspot");
        } else {
            playNotificationSound(R.raw.please_select_device_ap, FunSDK.TS("Choose_wifi"), "Select device hotspot");
        }
    }

    /**
     * Ignores positions that have no item; otherwise it remembers the SSID for the network
     * callback and starts connecting.
     */
    @Override
    public void onItemClick(int position) {
        ScanResult info = adapter.getItem(position);
        if (info != null) {
            getSessionHelper().showLoadingText(FunSDK.TS("Connecting_wifi"));
            // 尝试连接指定的AP热点
            ssid = info.SSID;
            connectToApWifi(ssid);
        }
    }

    @Override
    public boolean needsPresenterAttach() {
        return false;
    }

    @Override
    public void onStateChanged(boolean state) {

    }

    @Override
    public void onDestroy() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        super.onDestroy();
    }

    /**
     * Besides returning a flag, this also acts: when the phone is already on a device hotspot, it
     * starts configuration through fallbackToDefaultApAddress and returns false, so onResume skips
     * the scan; otherwise it returns true.
     */
    public final boolean isDeviceApNotConnected() {
        String currWifi = CommonUtils.formatSsid(configHelper.getCurrentSsid());
        if (ConfigManager.isDeviceApSsid(currWifi)) {
            fallbackToDefaultApAddress();
            return false;
        } else {
            return true;
        }
    }

    /**
     * The scan body runs on an io thread because of the first subscribeOn. doOnSubscribe runs on
     * the main thread, because the later subscribeOn decides where subscription happens, and
     * results are observed on the main thread. The body emits 1 for an empty list, or 0 after
     * storing the results. It never completes, so the consumer disposes the chain itself.
     */
    public final void scanWifiNetworks() {
        subscription = Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> e) throws Exception {
                getConfigManager().startScan(SearchDevApActivity.this, 1, 3000);

                ArrayList<ScanResult> wifiList = (ArrayList<ScanResult>) getConfigManager().getScanResults();
                if (wifiList.size() <= 0) {
                    e.onNext(1);
                } else {
                    // A shallow copy of the list is stored, so the adapter does not hold the very
                    // list object that ConfigManager returned.
                    DataCenter.getInstance().setScanResults((ArrayList<ScanResult>) wifiList.clone());
                    e.onNext(0);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // This runs before the scan body, so Wi-Fi is switched on before startScan
                        // is called.
                        if (!getConfigManager().isWifiEnabled())
                            getConfigManager().openWifi();

                        refreshButton.startAnimation(obtainRotateAnimation());
                        getSessionHelper().showLoadingText(FunSDK.TS("Scanning_WiFi"));
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer status) throws Exception {
                        if (subscription != null) {
                            subscription.dispose();
                            subscription = null;
                        }
                        // Only 0 and 1 are ever emitted, so no other case is needed.
                        switch (status) {
                            case 0:
                                adapter.setData(DataCenter.getInstance().getScanResults());

                                getSessionHelper().dismissLoading();

                                obtainRotateAnimation().cancel();
                                break;
                            case 1: //未获取到WiFi列表,可能需要打开地理位置权限
                                getSessionHelper().dismissLoading();

                                obtainRotateAnimation().cancel();

                                // With location off, the user is sent to the location settings,
                                // and retryCount is not touched; it counts only empty scans made
                                // while location is on.
                                if (!CommonUtils.isLocationEnabled(SearchDevApActivity.this)) {
                                    //地理位置未打开，提示去打开
                                    DialogHelper.showDialogWithCustomButtons(SearchDevApActivity.this, FunSDK.TS("System_SDK_INT_Tip"),
                                            FunSDK.TS("cancel"), FunSDK.TS("confirm"),
                                            null, new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                    startActivity(intent);
                                                }
                                            });
                                } else { //地理位置已经打开,重试
                                    // On the first empty scan, retryCount goes from 0 to 1, and
                                    // since 1 < 2 a dialog offers another scan. On the second it
                                    // reaches 2, so the not-found dialog that opens the Wi-Fi
                                    // settings appears instead.
                                    retryCount++;
                                    if (retryCount < 2) {
                                        DialogHelper.showDialogWithCustomButtons(SearchDevApActivity.this, FunSDK.TS("no_data"),
                                                FunSDK.TS("cancel"), FunSDK.TS("confirm"),
                                                null, new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        scanWifiNetworks();
                                                    }
                                                });
                                    } else {
                                        DialogHelper.showConfirmDialogSimple(SearchDevApActivity.this, FunSDK.TS("TR_Not_Find_Dev_WiFi"), new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                            }
                                        });
                                    }
                                }
                                break;
                        }

                    }
                });
    }

    /**
     * Runs on every return to this screen, including coming back from the system settings that the
     * dialogs here open, so location, the current hotspot and the scan are all checked again each
     * time.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (CommonUtils.isLocationEnabled(this)) {
            if (isDeviceApNotConnected()) {
                scanWifiNetworks();
            }
        } else {
            DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("System_SDK_INT_Tip"),
                    FunSDK.TS("cancel"), FunSDK.TS("confirm"),
                    null, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
        }
    }

    /**
     * Takes the device serial as the id. It updates the type of a matching DataCenter entry, or
     * else adds deviceInfo under that id both to DataCenter and to the list persisted by
     * CacheStore. Any exception there is printed and ignored, so navigation still goes ahead. The
     * id becomes the current device, and MonitorActivity starts in a new, cleared task with
     * one-element id and type arrays.
     */
    public final void openMonitorActivity(String devMac, int deviceType) {
        try {
            boolean isFind = false;
            for (SDBDeviceInfo info : DataCenter.getInstance().getDeviceInfos()) {
                String devMac2 = ByteCodec.decodeUtf8Text(info.st_0_Devmac);
                // Matching compares the decoded Devmac bytes with devMac as an exact string.
                if (devMac2.equals(devMac)) {
                    info.st_7_nType = deviceType;
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                deviceInfo.st_7_nType = deviceType;
                ByteCodec.copyStringTo(deviceInfo.st_0_Devmac, devMac);
                DataCenter.getInstance().getDeviceInfos().add(deviceInfo);

                //持久化保存设备信息
                if (CacheStore.exists(this, PermissionDialog.getCacheKey(this))) {
                    cachedDevices = (List<SDBDeviceInfo>) CacheStore.read(this, PermissionDialog.getCacheKey(this));
                }
                if (cachedDevices == null) {
                    cachedDevices = new ArrayList<>();
                }
                cachedDevices.add(deviceInfo);
                CacheStore.write(this, (Serializable) cachedDevices, PermissionDialog.getCacheKey(this));
                cachedDevices = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        DataCenter.getInstance().setCurrentDevId(devMac);

        Intent intent = new Intent(this, MonitorActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("devIds", new String[]{devMac});
        intent.putExtra("devTypes", new int[]{deviceType});
        intent.putExtra("fromActivity", SearchDevApActivity.class.getSimpleName());
        DataCenter.getInstance().setLastLoginType(3);
        Log.d("abc-----", SearchDevApActivity.class.getSimpleName());

        finish();
        startActivity(intent);
    }

    /**
     * Uses the same lookup as openMonitorActivity, but a new device is only stamped into
     * deviceInfo; it is neither added to DataCenter nor cached. RouteSettingActivity then starts
     * in AP mode with the serial passed as connectSn, and this activity finishes.
     */
    public final void openRouteSettingActivity(String devMac, int deviceType) {
        try {
            boolean isFind = false;
            List<SDBDeviceInfo> list = DataCenter.getInstance().getDeviceInfos();
            for (SDBDeviceInfo info : list) {
                String devMac2 = ByteCodec.decodeUtf8Text(info.st_0_Devmac);
                if (devMac2.equals(devMac)) {
                    info.st_7_nType = deviceType;
                    isFind = true;
                    break;
                }
            }
            if (!isFind) {
                deviceInfo.st_7_nType = deviceType;
                ByteCodec.copyStringTo(deviceInfo.st_0_Devmac, devMac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //配网路由设置界面
        Intent intent1 = new Intent(this, RouteSettingActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.putExtra("AP_CONFIG_NETWORK_MODE", true);
        intent1.putExtra("connectSn", devMac);
        startActivity(intent1);

        finish();
    }

}
