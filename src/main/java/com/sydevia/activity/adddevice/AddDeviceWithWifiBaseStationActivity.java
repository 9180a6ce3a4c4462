package com.sydevia.activity.adddevice;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.ECONFIG;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetWorkWiFiBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.bluetooth.XMBleInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.lib.sdk.struct.SDK_TimeZone;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.data.DevicePojo;
import com.sydevia.data.MessageEvent;
import com.sydevia.data.PasswordBean;
import com.sydevia.dialog.AddDevBy4GDlg;
import com.sydevia.dialog.AddDevByStationDlg;
import com.sydevia.dialog.AddDevByWifiDlg;
import com.sydevia.widget.RadarSearchMiniView;

import app.base.BaseActivity;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.codec.ByteCodec;
import app.runtime.context.AppContext;
import app.widget.dialog.loading.LoadingDialog;
import app.alarm.push.DeviceCallback;
import app.devicelist.share.DeviceSettingsManager;
import app.core.device.search.BleScanDialog;
import app.core.device.search.DeviceSearchAdapter;
import app.dialog.BluetoothOpenDialog;
import app.dialog.DialogHelper;
import app.core.dialog.WifiMismatchDialog;
import app.core.stats.EventTracker;
import app.core.stats.TrackEvent;
import app.misc.ConfigManager;
import app.core.util.NetworkUtils;
import app.link.bean.LanDeviceInfo;
import app.device.ble.BleManager;
import app.link.ble.BleScanCallback;
import app.core.device.DeviceManager;
import app.permission.PermissionSettingPage;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.Serializable;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import org.apache.commons.lang3.RandomStringUtils;
import org.json.JSONException;

/**
 * The view ids handled in onResultCode are the ones this activity registers with
 * setOnClickListener(this). The activity also acts as the search adapter's item listener, as the
 * DeviceCallback passed to the device settings dialogs, and as the listener of the BLE scan
 * dialog.
 */
public class AddDeviceWithWifiBaseStationActivity extends PermissionCheckActivity implements DeviceSearchAdapter.OnItemClickListener, DeviceCallback, BleScanDialog.OnScanListener {
    public Button retrySearchButton;
    public TextView searchText;
    public RelativeLayout searchResultLayout;
    public RelativeLayout notFoundLayout;
    public RadarSearchMiniView radarMiniView;
    public XTitleBar titleBar;
    public BluetoothOpenDialog bleTipHelper;
    public ListSelectItem bluetoothTipItem;
    public ListSelectItem wifiTipItem;
    public RecyclerView deviceRecyclerView;
    public BtnColorBK addDeviceButton;
    /**
     * SSID of the phone's current WiFi, formatted by CommonUtils.formatSsid. It is set only in
     * updateConnectionTips while WiFi is connected, and it is compared with the device's own SSID
     * in the NetWork.Wifi reply.
     */
    public String currentSsid;
    /**
     * Both helpers come from ConfigManager.getInstance(this). wifiHelper answers the connection
     * check, and connectedWifiHelper supplies the SSID and is handed to WifiMismatchDialog.
     */
    public ConfigManager wifiHelper;
    public ConfigManager connectedWifiHelper;
    /**
     * Shared parser for every config reply. Each reply branch calls getDataObj with its bean class
     * and reads the parsed bean from getObj only when that call returned true.
     */
    public HandleConfigData<Object> configHelper;
    /**
     * The device being added. addLanDevice builds it and every step of the add chain in
     * OnFunSDKResult reads it, so it has to be set before any of those replies are handled.
     */
    public SDBDeviceInfo deviceInfo;

    /**
     * Lets this app receive multicast packets over WiFi. It is created and acquired in
     * setupMulticastLock once the multicast permission is granted, and released in onDestroy.
     */
    public WifiManager.MulticastLock multicastLock;
    public ImageView addDeviceImageView;
    public BottomSheetDialog bottomSheetDialog;
    /**
     * Registered together with the multicast lock and unregistered in onDestroy only when it was
     * created.
     */
    public ConnectivityChangeReceiver connectivityReceiver;
    /**
     * WiFi摄像头
     */
    public LinearLayout wifiCameraLayout;
    /**
     * 4G摄像头
     */
    public LinearLayout fourGCameraLayout;
    /**
     * 无线基站
     */
    public LinearLayout wirelessStationLayout;
    /**
     * 分享设备
     */
    public LinearLayout shareDeviceLayout;
    /**
     * 录像机
     */
    public LinearLayout nvrDvrLayout;

    /**
     * Dialog fragments for the WiFi, 4G and station/recorder add paths. They are created once in
     * initAddDeviceDialogs and shown from onResultCode; the station dialog serves both the
     * base-station entry and the NVR/DVR entry.
     */
    public AddDevByWifiDlg wifiDialog;
    public AddDevBy4GDlg fourGDialog;
    public AddDevByStationDlg stationDialog;
    /**
     * Horizontal list of found devices, fed by the two search callbacks. An already-bound LAN
     * device can be in devicePojoList without being shown here.
     */
    public DeviceSearchAdapter deviceAdapter;

//############ 蓝牙部分的必备参数 s##########################################################

    public LinearLayout bleSearchLayout;

    /**
     * BLE scan length in seconds. It is converted to milliseconds for BleManager.setScanTimeout,
     * so the default 30 becomes 30000.
     */
    public long bleScanTimeoutSeconds = 30;
    public BleScanDialog bleScanner;

    /**
     * Serial numbers of LAN devices already listed. Together with scannedMacs it stops the
     * repeated searches from listing the same device twice.
     */
    public List<String> scannedIds = new ArrayList<>();
    /**
     * MACs of every device listed by either search. DeviceSearchTask also reads it to decide
     * whether anything was found: an empty list switches the view to not-found.
     */
    public List<String> scannedMacs = new ArrayList<>(); //已经搜索到的设备

    /**
     * Devices offered to the user, in discovery order. Network type 1 marks a LAN result and type
     * 2 a BLE result. onAddDeviceClick picks its path from the size of this list and from the type
     * of its single entry.
     */
    public List<DevicePojo> devicePojoList = new ArrayList<>();

    /**
     * The one scheduled search check. startSearchTimer replaces it and stopSearchTimer cancels it
     * and sets it to null.
     */
    public DeviceSearchTask searchTask;
    /**
     * Delay before the first run and period between runs of searchTask. With both at 12, the first
     * check comes 12 seconds after startSearchTimer and then one comes every 12 seconds.
     */
    public long searchDelaySeconds = 12;
    public long searchPeriodSeconds = 12;
    /**
     * Set by stopSearchTimer and cleared by startSearchTimer. A searchTask run that starts after a
     * stop reads it and posts no UI update.
     */
    public boolean searchStopped;
//end####################################################################
//############ 局域网部分的必备参数 s##########################################################
    public ImageView searchFailImage;
    //正在添加的设备名称
    public String deviceName;

    //用户名称和密码的处理
    public int sRequestId;
    /**
     * Device credentials recovered from the GetRandomUser reply. When both are non-empty the chain
     * passes through SystemInfo before adding; otherwise it adds directly with whatever token
     * exists.
     */
    public String loginName;
    public String loginPassword;
    /**
     * Body sent as the token argument of SysAddDevice. It holds AdminToken once a token is known,
     * and it is sent only when a token string exists; otherwise an empty string goes in its place.
     */
    public JSONObject tokenJson = new JSONObject();
    /**
     * Latest encrypted admin token for the device, read from FunSDK or returned by
     * ChangeRandomUser. An empty value at the SystemInfo step sends the user to set a password
     * instead of adding.
     */
    public String adminToken;

    //相同网络，获取随机密码，在此界面统一处理
    public Boolean autoChangeRandomAcc;
    /**
     * Generated once per screen in the SystemInfo step, 8 and 16 alphanumeric characters drawn
     * with SecureRandom. When a later SystemInfo reply finds randomUserName already set, it goes
     * straight to addDeviceWithToken instead of changing the credentials again.
     */
    public String randomUserName, randomPassword;
    /**
     * Shown by addLanDevice and dismissed when the DEV_ADD or SystemInfo reply arrives.
     */
    public LoadingDialog loadingDialog;
//end####################################################################

    public AddDeviceWithWifiBaseStationActivity() {
    }

    /**
     * Order matters here: initViews has to run before initDeviceList, because initDeviceList uses
     * the recycler view and the tip rows that initViews looks up. The state receiver is registered
     * only when logged in, and onDestroy unregisters it under the same login check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_device_wifi);

        //登录状态下监听蓝牙和WiFi状态的变化
        if (DataCenter.getInstance().isLoggedIn(this)) {
            IntentFilter bluetoothAndWifiIntentFilter = createStateFilter();
            registerReceiver(wifiBluetoothReceiver, bluetoothAndWifiIntentFilter);
        }

        initViews();
        initDeviceList();
    }

    /**
     * Runs from onPermissionGranted once CHANGE_WIFI_MULTICAST_STATE is granted. It registers the
     * connectivity receiver first, then creates and acquires the lock through the application
     * context's WifiManager. If the system service is not a WifiManager, nothing is registered or
     * acquired.
     */
    public final void setupMulticastLock() {
        if(getApplicationContext().getSystemService(Context.WIFI_SERVICE) instanceof WifiManager){
            WifiManager  manager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(manager!=null){
                connectivityReceiver = new ConnectivityChangeReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                registerReceiver(connectivityReceiver, intentFilter);
                multicastLock = manager.createMulticastLock("multicast.test");
                multicastLock.acquire();
            }
        }

    }

    /**
     * On each connectivity change a lock that is already held is released and acquired again. The
     * lock is reference-counted by default, so running the two calls back to back moves the count
     * from 1 to 0 and back to 1, and the lock stays held after the change.
     */
    public class ConnectivityChangeReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            if (StringUtils.contrast(intent.getAction(), "android.net.conn.CONNECTIVITY_CHANGE")) {
                if(multicastLock !=null) {
                    multicastLock.release();
                    multicastLock.acquire();
                }
            }
        }
    }

    /**
     * Shows each tip row only when its radio is not usable. When WiFi is connected it also
     * refreshes connectedWifiHelper and currentSsid, which the bullet-camera WiFi check reads
     * later; while WiFi is disconnected, currentSsid keeps its previous value.
     */
    public final void updateConnectionTips() {
        if (isWifiConnected()) {
            //获取SSID
            connectedWifiHelper = ConfigManager.getInstance(this);
            currentSsid = CommonUtils.formatSsid(connectedWifiHelper.getSSID());
            wifiTipItem.setVisibility(View.GONE);
        } else {
            wifiTipItem.setVisibility(View.VISIBLE);
        }
        if (isBluetoothReady()) {
            bluetoothTipItem.setVisibility(View.GONE);
        } else {
            bluetoothTipItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when an adapter exists, it is enabled and, on Android 12 and later, both
     * BLUETOOTH_SCAN and BLUETOOTH_CONNECT are granted. When the adapter exists but is disabled,
     * it also updates the open button of the Bluetooth tip dialog before returning false.
     */
    public final boolean isBluetoothReady() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)) {
                return false;
            }
        }
        if (adapter == null) {
            return false;
        } else if (adapter.isEnabled()) {
            return true;
        } else {
            if (bleTipHelper != null) {
                bleTipHelper.updateOpenButton(adapter.isEnabled());
            }
        }
        return false;
    }

    /**
     * Delegates to wifiHelper, which initViews assigns, so the method is only usable after
     * initViews has run.
     */
    public final boolean isWifiConnected() {
        if (!wifiHelper.isWifiConnected()) {
            return false;
        }
        return true;
    }

//end####################################################################

    public final void initAddDeviceDialogs() {
        wifiDialog = new AddDevByWifiDlg();
        fourGDialog = new AddDevBy4GDlg();
        stationDialog = new AddDevByStationDlg();
    }

    /**
     * Click dispatch by view id. Each add-type entry returns early when WhiteListManager blocks
     * that id. Otherwise it stores add_dev_type in shared prefs before opening its flow: 1 for a
     * WiFi camera, 2 for a 4G camera, 3 for a shared device, and 6 for both the base station and
     * the NVR/DVR entry. The AP option in the bottom sheet stores 4.
     */
    @Override
    public void onResultCode(int id) {
        switch (id) {
            case R.id.bc_add_wifi_camera:
                if (WhiteListManager.getInstance().isBlocked(id)) {
                    return;
                }
                if (wifiDialog != null) {
                    SharedPrefsHelper.getInstance(this).putInt("add_dev_type", 1);
                    wifiDialog.show(getSupportFragmentManager(), "AddDevByWifiDlg");
                }
                break;
            case R.id.bc_add_4g_camera:
                if (WhiteListManager.getInstance().isBlocked(id)) {
                    return;
                }
                if (fourGDialog != null) {
                    SharedPrefsHelper.getInstance(this).putInt("add_dev_type", 2);
                    fourGDialog.show(getSupportFragmentManager(), "AddDevBy4GDlg");
                }
                break;
            case R.id.bc_add_wireless_base_station:
                if (WhiteListManager.getInstance().isBlocked(id)) {
                    return;
                }
                if (stationDialog != null) {
                    // true selects base-station mode. The NVR/DVR entry passes false to the same
                    // dialog instance, so the mode has to be set on every open.
                    stationDialog.setStationMode(true);
                    SharedPrefsHelper.getInstance(this).putInt("add_dev_type", 6);
                    stationDialog.show(getSupportFragmentManager(), "AddDevByStationDlg");
                }
                break;

            case R.id.bc_add_from_share:
                if (WhiteListManager.getInstance().isBlocked(id)) {
                    return;
                }
                SharedPrefsHelper.getInstance(this).putInt("add_dev_type", 3);
                // The shared-device path skips the dialogs and opens the serial-number add page
                // with the same type 3 as an extra.
                Intent intent = new Intent(this, SnAddDevActivity.class);
                intent.putExtra("Add_Dev_Type", 3);
                startActivity(intent);
                break;
            case R.id.bc_add_nvr_dvr:
                if (WhiteListManager.getInstance().isBlocked(id)) {
                    return;
                }
                if (stationDialog != null) {
                    stationDialog.setStationMode(false);
                    SharedPrefsHelper.getInstance(this).putInt("add_dev_type", 6);
                    stationDialog.show(getSupportFragmentManager(), "AddDevByStationDlg");
                }
                break;
            case R.id.btn_add_device_other:
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.show();
                }
                break;
            // Hides the retry button and the not-found area and shows the radar before searching
            // again. The view returns to not-found only if a later searchTask run still finds
            // scannedMacs empty.
            case R.id.retry_search:
                retrySearchButton.setVisibility(View.GONE);
                radarMiniView.setVisibility(View.VISIBLE);
                notFoundLayout.setVisibility(View.GONE);
                searchDevices();
                break;
            case R.id.open_wifi_tip:
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                break;
            case R.id.open_bluetooth_tip:
                // The listener is set again on each open. Its open action goes to the system
                // Bluetooth settings and its set action goes to this app's permission settings
                // page.
                bleTipHelper.show();
                bleTipHelper.setListener(new BluetoothOpenDialog.OnBluetoothActionListener() {
                    @Override
                    public void onOpenClick() {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                        startActivity(intent);
                    }

                    @Override
                    public void onSetClick() {
                        PermissionSettingPage.open(AddDeviceWithWifiBaseStationActivity.this);
                    }
                });
                break;
            case R.id.iv_add_dev:
                // Same path as tapping a found item: the choice depends only on devicePojoList.
                onAddDeviceClick();
                break;
            default:
                break;
        }
    }

    /**
     * Creates the parser and the adapter and attaches them. When logged in, it starts the
     * location, permission and Bluetooth chain through checkLocationService. sRequestId is fixed
     * here and serves as the user id for most FunSDK requests of the add chain.
     */
    public final void initDeviceList() {
        configHelper = new HandleConfigData<>();
        deviceAdapter = new DeviceSearchAdapter(this);
        deviceAdapter.setOnItemClickListener(this);
        deviceRecyclerView.setAdapter(deviceAdapter);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) deviceRecyclerView.getLayoutParams();
        deviceRecyclerView.setLayoutParams(params);

        if (DataCenter.getInstance().isLoggedIn(this)) {
            checkLocationService();
        }
        bluetoothTipItem.setOnClickListener(this);
        wifiTipItem.setOnClickListener(this);
        bleTipHelper = new BluetoothOpenDialog(this);

        sRequestId = getFunSdkUserId();
    }

    /**
     * The dialog collects the BLE results that searchBleDevices adds and reports back through this
     * activity's OnScanListener methods.
     */
    public final void initBleScanner() {
        bleScanner = new BleScanDialog(this);
        bleScanner.setOnScanListener(this);
    }

    /**
     * Periodic check run on a ThreadUtils single-thread fixed-rate schedule. The background step
     * only hops to the main thread: there, an empty scannedMacs switches to the not-found view,
     * and a non-empty one keeps the results shown and starts another BLE and LAN search. The
     * result is always null, and the success, fail and cancel hooks do nothing.
     */
    public class DeviceSearchTask<T> extends ThreadUtils.SimpleTask<T> {
        @Override
        public void onCancel() {
        }

        @Override
        public T doInBackground() throws Throwable {
            // The stop flag is read off the main thread, so a stop that happens before the task
            // runs suppresses the update. The Handler is needed because views may only be touched
            // on the main thread.
            if (!searchStopped && scannedMacs != null) {

                android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scannedMacs.isEmpty()) {
                            updateResultView(false);
                        } else {
                            updateResultView(true);
                            searchDevices();
                        }
                    }
                });
            }
            return null;
        }

        @Override
        public void onSuccess(T t) {
        }

        @Override
        public void onFail(Throwable throwable) {
        }
    }

    //有权限时搜索蓝牙设备，并搜索局域网设备
    public final void searchDevices() {
        // On Android 12 and later, BLE scanning needs both fine location and BLUETOOTH_SCAN;
        // earlier versions need only fine location. Without them only the LAN search runs, since
        // that search has no permission check here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)) {
                searchBleDevices();
            }
        } else if (PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            searchBleDevices();
        }
        searchLocalDevices();
    }

    //搜索bluetooth
    public final void searchBleDevices() {
        // Each call starts a new scan through BleManager with the configured timeout and wraps its
        // callback in an Observable. The scan starts on an io thread and results are observed on
        // the main thread, so the list, the adapter and the views below are only changed there.
        // onDestroy stops scanning through BleManager.stopScan.
        Log.d(BaseActivity.TAG, "searchDevice: startSearchByBlue");
        Observable.create(new io.reactivex.ObservableOnSubscribe<XMBleInfo>() {
            @Override
            public void subscribe(ObservableEmitter<XMBleInfo> emitter) throws Exception {
                // With the default field value this is 30 × 1000 = 30000 ms.
                BleManager.getInstance().setScanTimeout((int) (bleScanTimeoutSeconds * 1000)).startScan(AddDeviceWithWifiBaseStationActivity.this, new BleScanCallback() {
                    @Override
                    public void onBleScanResult(XMBleInfo xmBleInfo) {
                        super.onBleScanResult(xmBleInfo);
                        Log.d(BaseActivity.TAG, "onBleScanResult() called with: xmBleInfo = [" + xmBleInfo + "]" + " productId: [" + xmBleInfo.getProductId() + "]" + " name: [" + xmBleInfo.getName() + "]" + " mac: [" + xmBleInfo.getMac() + "]");
                        // Every scan result is pushed downstream unfiltered; duplicates are sorted
                        // out in the consumer below.
                        emitter.onNext(xmBleInfo);
                    }
                });
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<XMBleInfo>() {
            @Override
            public void accept(XMBleInfo xmBleInfo) throws Exception {
                // A result without a MAC is ignored. A new MAC is recorded and listed as a BLE
                // entry (type 2), the entry is added to the scan dialog and the dialog is shown,
                // and the results view is switched on.
                String bleMac = xmBleInfo.getMac();
                if (bleMac != null) {
                    // For a MAC already seen, only a LAN entry (type 1) with the same MAC is
                    // swapped for a new BLE entry. If the existing entry is already a BLE one,
                    // nothing changes, so repeated scan results of the same device add nothing.
                    if (scannedMacs.contains(bleMac)) {
                        //进来再判断如果局域网设备列表里找到了相同的数据，要删除LAN的数据，用蓝牙的取代
                        for (int x = 0; x < devicePojoList.size(); x++) {
                            DevicePojo pojo = devicePojoList.get(x);
                            if (StringUtils.contrast(pojo.getMac(), bleMac) && pojo.getNetWorkType() == 1) {
                                // The entry is removed inside an index loop, but the break below
                                // ends the loop right away, so the shifted indexes are never used.
                                devicePojoList.remove(pojo);
                                if (deviceAdapter.getData().contains(pojo)) {
                                    deviceAdapter.getData().remove(pojo);
                                }
                                // BLE entries have an empty serial. Name, MAC and product id come
                                // from the scan result.
                                DevicePojo devicePojo = new DevicePojo("", xmBleInfo.getName(), xmBleInfo.getMac(), xmBleInfo.getProductId(), 2);
                                Log.d(BaseActivity.TAG, "accept: devicepojo:" + devicePojo.mac + devicePojo.deviceId);
                                devicePojoList.add(devicePojo);
                                deviceAdapter.addData(devicePojo);
                                updateResultView(true);
                                break;
                            }
                        }
                    } else {
                        scannedMacs.add(bleMac);
                        DevicePojo devicePojo = new DevicePojo("", xmBleInfo.getName(), xmBleInfo.getMac(), xmBleInfo.getProductId(), 2);
                        Log.d(BaseActivity.TAG, "accept: devicepojo:" + devicePojo.toString());
                        devicePojoList.add(devicePojo);
                        deviceAdapter.addData(devicePojo);
                        if (bleScanner != null) {
                            bleScanner.addDevice(devicePojo);
                            bleScanner.show();
                        }
                        updateResultView(true);
                    }

                }

            }
        });
    }
    //搜索局域网设备列表
    public final void searchLocalDevices() {
        // Starts one LAN search through DeviceManager, and a null result list is ignored. For each
        // result the product id is the pid string when present; otherwise it is the numeric pid
        // code as text.
        DeviceManager.getInstance().searchLocalDevices(new DeviceManager.OnSearchListener() {
            @Override
            public void onSearchResult(List<LanDeviceInfo> list) {
                if (list == null) return;
                Log.i(BaseActivity.TAG, "onSearchLocalDevResult: " + list.size());
                for (LanDeviceInfo data : list) {
                    Log.i(BaseActivity.TAG, "onSearchLocalDevResultData: " + data.toString());

                    String deviceId = data.getSn(); //sn
                    String mac = data.getMac();
                    String productId = !StringUtils.isStringNULL(data.getPid()) ? data.getPid() : String.valueOf(data.getPidCode());
                    // A result counts as known when its MAC or serial was listed before, or when
                    // DataCenter.containsDeviceMac returns true for its serial. A known result
                    // only replaces a BLE entry (type 2) with the same MAC; a known result with no
                    // such entry is skipped, so it is not listed again.
                    if (scannedMacs.contains(mac) || scannedIds.contains(deviceId) ||
                            //如果当前已经有设备列表，各种可能性，就是已经添加了
                            DataCenter.getInstance().containsDeviceMac(deviceId)) {
                        //进来再判断如果蓝牙设备里找到了相同的数据，要删除蓝牙的数据，用LAN的取代
                        for (int x = 0; x < devicePojoList.size(); x++) {
                            DevicePojo pojo = devicePojoList.get(x);
                            if (StringUtils.contrast(pojo.getMac(), mac) && pojo.getNetWorkType() == 2) {
                                devicePojoList.remove(pojo);
                                if (deviceAdapter.getData().contains(pojo)) {
                                    deviceAdapter.getData().remove(pojo);
                                }
                                // The LAN entry carries IP, port and pid code for the add flow. It
                                // goes into devicePojoList in every case, but into the adapter and
                                // the view only when DataCenter does not already hold the serial.
                                DevicePojo devicePojo = new DevicePojo(data.getSn(), data.getDeviceName(), data.getMac(), productId, 1, data.getIp(), data.getPort(), data.getPidCode());
                                devicePojoList.add(devicePojo);
                                if (!DataCenter.getInstance().containsDeviceMac(data.getSn())) {
                                    deviceAdapter.addData(devicePojo);
                                    updateResultView(true);
                                }
                                break;
                            }

                        }

                    } else {
                        // Both keys are recorded so that a later result matching either the MAC or
                        // the serial is treated as known.
                        scannedMacs.add(mac);
                        scannedIds.add(deviceId);
                        DevicePojo devicePojo = new DevicePojo(data.getSn(), data.getDeviceName(), data.getMac(), productId, 1, data.getIp(), data.getPort(), data.getPidCode());
                        devicePojoList.add(devicePojo);
                        deviceAdapter.addData(devicePojo);
                        updateResultView(true);

                    }
                }
            }

        });
    }
    //更新界面，如果搜索到了设备，就显示雷达图，如果没搜索到，就显示提示和重新搜索按钮
    public final void updateResultView(boolean boo) {

        // Called from both search callbacks and from searchTask. Each call sets all four views, so
        // whichever call comes last decides what is shown.
        if (boo) {
            searchResultLayout.setVisibility(View.VISIBLE);
            radarMiniView.setVisibility(View.VISIBLE);
            notFoundLayout.setVisibility(View.GONE);
            retrySearchButton.setVisibility(View.GONE);
        } else {
            radarMiniView.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
            retrySearchButton.setVisibility(View.VISIBLE);
            notFoundLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up every view and registers this activity as click listener for the ids handled in
     * onResultCode, then builds the bottom sheet, the add dialogs and the BLE scan dialog. The BLE
     * search row is visible only when logged in, which matches the login check on searching in
     * onResume.
     */
    public final void initViews() {
        addDeviceButton = findViewById(R.id.btn_add_device_other);
        addDeviceButton.setOnClickListener(this);

        wifiCameraLayout = findViewById(R.id.bc_add_wifi_camera);
        fourGCameraLayout = findViewById(R.id.bc_add_4g_camera);
        wirelessStationLayout = findViewById(R.id.bc_add_wireless_base_station);
        shareDeviceLayout = findViewById(R.id.bc_add_from_share);
        nvrDvrLayout = findViewById(R.id.bc_add_nvr_dvr);

        wifiCameraLayout.setOnClickListener(this);
        fourGCameraLayout.setOnClickListener(this);
        wirelessStationLayout.setOnClickListener(this);
        shareDeviceLayout.setOnClickListener(this);
        nvrDvrLayout.setOnClickListener(this);

        titleBar = findViewById(R.id.add_device_title);
        searchText = findViewById(R.id.tv_search_dev);
        searchText.setOnClickListener(this);
        radarMiniView = findViewById(R.id.rect_loading);
        bluetoothTipItem = findViewById(R.id.open_bluetooth_tip);
        wifiTipItem = findViewById(R.id.open_wifi_tip);

        deviceRecyclerView = findViewById(R.id.find_dev_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // 0 is LinearLayoutManager's horizontal orientation, so found devices scroll sideways.
        layoutManager.setOrientation(0);
        deviceRecyclerView.setLayoutManager(layoutManager);

        addDeviceImageView = findViewById(R.id.iv_add_dev);
        addDeviceImageView.setOnClickListener(this);
        retrySearchButton = findViewById(R.id.retry_search);
        retrySearchButton.setOnClickListener(this);
        searchResultLayout = findViewById(R.id.rl_search_result_layout);
        notFoundLayout = findViewById(R.id.rl_search_fail);
        bleSearchLayout = findViewById(R.id.ll_search_ble);
        // The login state is read once here, so the row keeps this visibility for the life of the
        // screen.
        bleSearchLayout.setVisibility(DataCenter.getInstance().isLoggedIn(this) ? View.VISIBLE : View.GONE);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        initBottomSheetDialog();
        initAddDeviceDialogs();
        initBleScanner();
        // Has to be set before onResume calls updateConnectionTips, which reads it through
        // isWifiConnected.
        wifiHelper = ConfigManager.getInstance(this);
        searchFailImage = findViewById(R.id.iv_search_failed);
        com.bumptech.glide.Glide.with(this).load(R.drawable.ic_search).into(searchFailImage);


    }

    /**
     * Builds the sheet of other add methods that opens on the btn_add_device_other click.
     * design_bottom_sheet is the container id that the material BottomSheetDialog wraps its
     * content in, and the sheet's texts are passed through BaseActivity.translateViewTexts.
     */
    public final void initBottomSheetDialog() {
        bleTipHelper = new BluetoothOpenDialog(this);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.bottom_dialog_add_device);
        FrameLayout layout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        //设置Dialog背景颜色为透明
        layout.setBackgroundColor(getResources().getColor( R.color.transparent));

        BaseActivity.translateViewTexts((ViewGroup) bottomSheetDialog.findViewById(R.id.layoutRoot));

        bottomSheetDialog.findViewById(R.id.lsi_add_dev_by_ap).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The AP path stores add_dev_type 4 before opening its tip page and hides the
                // sheet.
                SharedPrefsHelper.getInstance(AddDeviceWithWifiBaseStationActivity.this).putInt("add_dev_type", 4);
                openPage(APConfigNetWorkTip.class);
                bottomSheetDialog.hide();
            }
        });

        bottomSheetDialog.findViewById(R.id.lsi_add_dev_by_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the coming location grant should open the LAN AP search page instead
                // of continuing the Bluetooth flow. The sheet hides here only when
                // checkPermissions returns true.
                pendingLocalSearch = true;
                if(checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION)){
                    bottomSheetDialog.hide();
                }
            }
        });

        bottomSheetDialog.findViewById(R.id.lsi_add_dev_by_wifi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the manual search page and leaves the sheet as it is.
                Intent intent = new Intent(AddDeviceWithWifiBaseStationActivity.this, SearchDevActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Receives the FunSDK replies of the add chain. DEV_GET_CONFIG and CONFIG_NOT_LOGIN replies
     * are told apart by msgContent.str, the config name that was requested. Every path returns 0,
     * and an early return ends the chain until the user acts or another request is made.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.DEV_ADD: //添加设备的结果
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // Devmac holds the serial that addLanDevice stored, so it is read back here as the
                // device id.
                final String sn = ByteCodec.bytesToString(deviceInfo.st_0_Devmac);
                //回调添加成功
                if (msg.arg1 >= 0) {
                    // If DataCenter already holds this serial, the success is reported as an
                    // already-exists error and nothing is stored or synced.
                    if (DataCenter.getInstance().containsDevice(sn)) {
                        DialogHelper.showFeedbackDialog(AddDeviceWithWifiBaseStationActivity.this, FunSDK.TS("EE_ADD_DEVICE_EXSIT_ERROR"), false);
                        return 0;
                    }
                    //上报添加设备成功事件
                    EventTracker eventAdd = new EventTracker(TrackEvent.LAN_SYS_ADD_DEV_SUCCESS);
                    eventAdd.report();
                    Toast.makeText(AddDeviceWithWifiBaseStationActivity.this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
                    // For a new device: it is added to DataCenter's list, its time zone and clock
                    // are set, DeviceSettingsManager is told, and a MessageEvent of type 5
                    // carrying the serial and the device type is posted on EventBus.
                    DataCenter.getInstance().getDeviceInfos().add(deviceInfo);
                    syncDeviceTime(sn);
                    DeviceSettingsManager.getInstance().onDeviceAdded(sn);
                    EventBus.getDefault().post(new MessageEvent(5, sn, deviceInfo.st_7_nType));
                    // Only devices whose name contains bullet_ get the extra WiFi check, and only
                    // while the phone has a network and a known SSID. The NetWork.Wifi reply then
                    // decides whether to go to the main screen; all other devices go there at
                    // once.
                    if (ConfigManager.containsText(deviceName, "bullet_")
                            && NetworkUtils.getNetworkType(AddDeviceWithWifiBaseStationActivity.this) != 0
                            && !ConfigManager.isSsidEmpty(currentSsid)) {
                        //如果是枪机，就先获取一下当前wifi的配置
                        FunSDK.DevGetConfigByJson(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), "NetWork.Wifi", 1024, -1, 8000, 0);
                    } else {
                        startActivity(new Intent(this, MainActivity.class));
                        openPage(MainActivity.class);
                    }
                } else {
                    EventTracker eventAddError = new EventTracker(TrackEvent.LAN_SYS_ADD_DEV_FAILED);
                    eventAddError.addParam("error_code", msg.arg1).report();
                    // These two failure codes also post a MessageEvent of type 1 with the serial
                    // before the generic error handling.
                    if (msg.arg1 == -604101 || msg.arg1 == -99992) {
                        EventBus.getDefault().post(new MessageEvent(1, sn));
                    }
                    //添加设备失败，抛出错误信息
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
            case EUIMSG.DEV_GET_CONFIG: //获取配置的结果
                byte[] config = msgContent.pData;
                // Reached once credentials exist: after SystemFunction, after the AppBindFlag
                // check or the unlink, and again after a ChangeRandomUser reply that carried no
                // token.
                if ("SystemInfo".equals(msgContent.str)) { //获取配置信息
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                        return 0;
                    }

                    // The token is read again at this step, because the earlier steps may have
                    // changed what FunSDK holds for the device.
                    adminToken = FunSDK.DevGetLocalEncToken(deviceInfo.getSN());
                    if (!StringUtils.isStringNULL(adminToken)) {
                        tokenJson.put("AdminToken", adminToken);
                    }

                    //获取成功
                    if (config != null && configHelper.getDataObj(ByteCodec.bytesToString(config), SystemInfoBean.class)) {
                        SystemInfoBean systemInfoBean = (SystemInfoBean) configHelper.getObj();
                        // The parsed info is stored under its serial number, and arg2 of the reply
                        // is passed along with it.
                        DataCenter.getInstance().setChannelFlagAndInfo(systemInfoBean.getSerialNo(), systemInfoBean, msg.arg2);

                        SDBDeviceInfo cachedInfo = DataCenter.getInstance().findDeviceInfo(this.deviceInfo.getSN());
                        // Hardware and software versions are cached in prefs under keys made of
                        // the prefix and the serial, for example device_hardware followed by the
                        // serial.
                        SharedPrefsHelper.getInstance(this).putString("device_hardware" + systemInfoBean.getSerialNo(), systemInfoBean.getHardWare());
                        SharedPrefsHelper.getInstance(this).putString("device_software" + systemInfoBean.getSerialNo(), systemInfoBean.getSoftWareVersion());
                        // Without an admin token, the device record is added to DataCenter if it
                        // is missing, and the user is sent to SetDevPsdActivity with the device
                        // id. SysAddDevice is not called on this path.
                        if (CommonUtils.isEmpty(adminToken)) {
                            if (cachedInfo == null) {
                                DataCenter.getInstance().addDeviceInfo(this.deviceInfo);
                            }
                            //密码
                            Intent pswIntent = new Intent(AddDeviceWithWifiBaseStationActivity.this, SetDevPsdActivity.class);
                            // The page is told to show the login-name field only when both
                            // recovered credentials are non-empty.
                            boolean isShowLoginNameEt = !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPassword);
                            pswIntent.putExtra("isShowLoginNameEt", isShowLoginNameEt);
                            pswIntent.putExtra("devId", ByteCodec.bytesToString(this.deviceInfo.st_0_Devmac));
                            startActivity(pswIntent);

                        } else {
                            //还没有随机用户名时，自己生成随机用户名和密码
                            if (TextUtils.isEmpty(randomUserName)) {
                                SecureRandom secureRandom = new SecureRandom();
                                // With start and end both 0 and letters and numbers both true,
                                // RandomStringUtils draws ASCII letters and digits: 8 characters
                                // for the name and 16 for the password.
                                randomUserName = RandomStringUtils.random(8, 0, 0, true, true, null, secureRandom);
                                randomPassword = RandomStringUtils.random(16, 0, 0, true, true, null, secureRandom);
                                String userName = FunSDK.DevGetLocalUserName(deviceInfo.getSN());
                                org.json.JSONObject jsonObject = new org.json.JSONObject();
                                try {
                                    org.json.JSONObject value = new org.json.JSONObject();
                                    // The request pairs the current name (admin when FunSDK has
                                    // none) and the current password with the new random pair. The
                                    // pair sits under ChangeRandomUser, with the config name
                                    // repeated in the Name field.
                                    value.put("RandomName", !TextUtils.isEmpty(userName) ? userName : "admin");//旧用户名
                                    value.put("RandomPwd", FunSDK.DevGetLocalPwd(deviceInfo.getSN()));//旧密码
                                    value.put("NewName", randomUserName);//新用户名
                                    value.put("NewPwd", randomPassword);//新密码
                                    jsonObject.put("ChangeRandomUser", value);
                                    jsonObject.put("Name", "ChangeRandomUser");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                LoadingDialog.getInstance(this).show();
                                // The change is sent only when GetRandomUser reported
                                // AutoChangeRandomAcc as true. A null or false value adds with the
                                // current token instead, and the generated pair stays set either
                                // way.
                                if (autoChangeRandomAcc != null && autoChangeRandomAcc) {
                                    FunSDK.DevConfigJsonNotLoginPtl(getFunSdkUserId(), deviceInfo.getSN(), "ChangeRandomUser", jsonObject.toString(), 1660, -1, 0, 15000, 0, 0);
                                } else {
                                    addDeviceWithToken();
                                }
                            } else {
                                addDeviceWithToken();
                            }
                        }
                    }
                } else if ("SystemFunction".equals(msgContent.str)) {
                    // Reached after GetRandomUser. Two codes open the device settings dialog with
                    // the input_device_psd text in mode 2, and -11302 opens it in mode 1. The
                    // chain then stops here, and onSettingsChanged re-requests this step. Other
                    // error codes are not stopped here.
                    if (msg.arg1 == -11301 || msg.arg1 == -11318) {
                        DialogHelper.showDeviceSettingsDialog(this, deviceInfo,msg.what,
                                FunSDK.TS("input_device_psd"), 2, true,
                                this, true
                        );
                        return 0;
                    } else if (msg.arg1 == -11302) {
                        DialogHelper.showDeviceSettingsDialog(this, deviceInfo,msg.what,
                                FunSDK.TS("TR_Dlg_User_Exit_Title"), 1, true,
                                this, true);
                        return 0;
                    }

                    // The token is refreshed before the branches below, because each of them may
                    // send tokenJson.
                    adminToken = FunSDK.DevGetLocalEncToken(deviceInfo.getSN());
                    if (!StringUtils.isStringNULL(adminToken)) {
                        tokenJson.put("AdminToken", adminToken);
                    }
                    //获取配置成功，解析是否检查绑定标签
                    if (config != null && configHelper.getDataObj(ByteCodec.bytesToString(config), SystemFunctionBean.class)) {
                        // When the device reports SupportAppBindFlag, the chain detours through
                        // General.AppBindFlag and returns. Otherwise it continues straight to
                        // SystemInfo or to the add.
                        SystemFunctionBean systemFunctionBean = (SystemFunctionBean) configHelper.getObj();
                        //如果支持检查设备是否被绑定
                        if (systemFunctionBean != null && systemFunctionBean.OtherFunction.SupportAppBindFlag) {
                            //检查设备是否被绑定
                            FunSDK.DevGetConfigByJson(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), "General.AppBindFlag", 1024, -1, 8000, 0);
                            return 0;
                        }
                    }
                    // Continuation shared with the AppBindFlag and MPS_UNLINK steps: known
                    // credentials lead to SystemInfo, and missing ones lead to adding, with the
                    // token body when a token exists.
                    if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPassword)) {
                        FunSDK.DevGetConfigByJson(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);
                    } else {
                        FunSDK.SysAddDevice(sRequestId, ByteCodec.objToBytes(deviceInfo), "", StringUtils.isStringNULL(adminToken) ? "" : tokenJson.toJSONString(), 0);
                    }
                } else if ("General.AppBindFlag".equals(msgContent.str)) {
                    //检测设备是否被绑定
                    if (config != null && configHelper.getDataObj(ByteCodec.bytesToString(config), DevAppBindFlagBean.class)) {
                        //如果还没有被绑定
                        DevAppBindFlagBean devAppBindFlagBean = (DevAppBindFlagBean) configHelper.getObj();
                        // The set request and the unlink request go out together, and the chain
                        // resumes only on the MPS_UNLINK reply; no case here handles the set
                        // reply.
                        if (devAppBindFlagBean != null && !devAppBindFlagBean.isBeBinded()) {
                            //设置为绑定
                            devAppBindFlagBean.setBeBinded(true);
                            FunSDK.DevSetConfigByJson(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), "General.AppBindFlag",
                                    HandleConfigData.getSendData("General.AppBindFlag", "0x08", devAppBindFlagBean), -1,
                                    8000, 0);

                            //解除之前绑定的账号
                            MpsClient.UnlinkAllAccountsOfDev(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), 0);
                            return 0;
                        }
                    }
                    // An already bound device, or a flag reply that could not be parsed, continues
                    // the same way as after SystemFunction.
                    if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPassword)) {
                        FunSDK.DevGetConfigByJson(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);
                    } else {
                        FunSDK.SysAddDevice(sRequestId, ByteCodec.objToBytes(deviceInfo), "", StringUtils.isStringNULL(adminToken) ? "" : tokenJson.toJSONString(), 0);
                    }
                } else if ("NetWork.Wifi".equals(msgContent.str)) {
                    // Uses the same two codes and -11302 as SystemFunction, but here the dialog
                    // gets the device record from DataCenter, which DEV_ADD stored. Any other
                    // negative code ends at the error helper.
                    if (msg.arg1 == -11301 || msg.arg1 == -11318) {
                        DialogHelper.showDeviceSettingsDialog(this, DataCenter.getInstance().findDeviceInfo(ByteCodec.bytesToString(deviceInfo.st_0_Devmac)),msg.what,
                                FunSDK.TS("input_device_psd"), 2, true,
                                this, true
                        );
                        return 0;
                    } else if (msg.arg1 == -11302) {
                        DialogHelper.showDeviceSettingsDialog(this, DataCenter.getInstance().findDeviceInfo(ByteCodec.bytesToString(deviceInfo.st_0_Devmac)),msg.what,
                                FunSDK.TS("TR_Dlg_User_Exit_Title"), 1, true,
                                this, true);
                        return 0;
                    }

                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                        return 0;
                    }
                    // A reply with no data or an unparsable body still goes to the main screen;
                    // only a parsed SSID that differs from currentSsid stops at the mismatch
                    // dialog.
                    if (config != null) {
                        boolean isFlag = configHelper.getDataObj(ByteCodec.bytesToString(config), NetWorkWiFiBean.class);
                        if (isFlag) {
                            NetWorkWiFiBean data = (NetWorkWiFiBean) configHelper.getObj();
                            if (data != null) {
                                //对比设备的wifi设置和当前连接的wifi，如果设备连接的不是当前Wifi，需要提示
                                DataCenter.getInstance().setNetWorkWiFiBean(data);
                                Log.d("wifi_check", currentSsid + "///" + data.getSsid());
                                // Example: with the phone on HomeNet and the device on Office, the
                                // mismatch dialog opens with connectedWifiHelper, currentSsid and
                                // the serial, and the main screen is not opened.
                                if (!currentSsid.equals(data.getSsid())) {
                                    //弹窗提示更改wifi设置
                                    new WifiMismatchDialog(this, connectedWifiHelper, currentSsid, ByteCodec.bytesToString(deviceInfo.st_0_Devmac)).show();
                                    return 0;
                                }
                            }
                        }
                    }
                    startActivity(new Intent(this, MainActivity.class));
                    openPage(MainActivity.class);
                }
                break;
            case EUIMSG.CONFIG_NOT_LOGIN: //免登录配置的结果
                //修改设备随机密码
                String json = ByteCodec.bytesToString(msgContent.pData);
                Log.e("dev_add", "DEV_CONFIG_JSON_NOT_LOGIN str:" + msgContent.str);

                if (StringUtils.contrast(msgContent.str, "ChangeRandomUser")) {

                    // A failed change does not end the add: the device is added with the existing
                    // token.
                    if (msg.arg1 < 0) { //错误码
                        addDeviceWithToken();

                    } else {

                        JSONObject jsonObject = JSON.parseObject(json);
                        String AdminToken = null;
                        if (jsonObject.containsKey("AdminToken")) {
                            AdminToken = jsonObject.getString("AdminToken");
                        }
                        if (AdminToken != null) {
                            // With a token, the new pair replaces the saved login, the session is
                            // logged out, the token is stored in FunSDK for the device, and the
                            // add runs with tokenJson now holding it.
                            adminToken = AdminToken;
                            tokenJson.put("AdminToken", AdminToken);

                            //覆盖掉老的用户名密码
                            CommonUtils.saveDevLoginInfo(deviceInfo.getSN(), randomUserName, randomPassword);
                            //退出
                            FunSDK.DevLogout(getFunSdkUserId(), deviceInfo.getSN(), 0);
                            FunSDK.DevSetLocalEncToken(deviceInfo.getSN(), adminToken);

                            Log.e("SDK_LOG", "ChangeRandomUser token received");

                            addDeviceWithToken();
                        } else {
                            //没有返回Token，保存新的用户名密码后退出，重新获取SystemInfo
                            CommonUtils.saveDevLoginInfo(deviceInfo.getSN(), !TextUtils.isEmpty(randomUserName) ? randomUserName : "admin",
                                    randomPassword);
                            FunSDK.DevLogout(getFunSdkUserId(), deviceInfo.getSN(), 0);

                            // SystemInfo is fetched again after saving the pair. Since
                            // randomUserName is now set, a reply that carries a token goes to
                            // addDeviceWithToken instead of changing the credentials again.
                            FunSDK.DevGetConfigByJson(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);

                        }
                    }

                } else if (StringUtils.contrast(msgContent.str, "GetRandomUser")) {
                    //获取密码
                    if (!CommonUtils.isEmpty(json)) {
                        // First reply of the add chain. The Info field is decrypted with the
                        // serial by CommonUtils.decryptDevInfo and decoded by
                        // PasswordBean.decEncode into a name and password. Any exception is
                        // printed, and the chain still continues below.
                        try {
                            JSONObject jsonObject = JSON.parseObject(json);
                            if (jsonObject != null) {
                                JSONObject getRandomUser = jsonObject.getJSONObject("GetRandomUser");
                                if (getRandomUser != null) {
                                    String password = getRandomUser.getString("Info");
                                    // AutoChangeRandomAcc may be missing, which leaves the field
                                    // null; it is saved per serial only when present, and the
                                    // SystemInfo step reads it.
                                    autoChangeRandomAcc = getRandomUser.getBoolean("AutoChangeRandomAcc");
                                    if (autoChangeRandomAcc != null) {
                                        //存起来
                                        SharedPrefsHelper.getInstance(this).putBoolean("support_AutoChangeRandomAcc" + deviceInfo.getSN(), autoChangeRandomAcc);
                                    }

                                    String decryptPwd = CommonUtils.decryptDevInfo(deviceInfo.getSN(), password);
                                    if (!CommonUtils.isEmpty(decryptPwd)) {
                                        PasswordBean passwordBean = PasswordBean.decEncode(decryptPwd);
                                        if (passwordBean != null) {
                                            loginName = passwordBean.getUser();
                                            loginPassword = passwordBean.getPwd();
                                        }
                                        // Only a complete pair is saved and followed by a logout;
                                        // a partial pair leaves the saved login unchanged.
                                        if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPassword)) {
                                            CommonUtils.saveDevLoginInfo(deviceInfo.getSN(), loginName, loginPassword);
                                            //退出
                                            FunSDK.DevLogout(getFunSdkUserId(), deviceInfo.getSN(), 0);
                                        }
                                    }

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    // When not logged in and no full credentials were recovered, the device is
                    // added at once with the adminToken string itself, or an empty string when
                    // unset. Otherwise the chain continues with SystemFunction.
                    if (!DataCenter.getInstance().isLoggedIn(AddDeviceWithWifiBaseStationActivity.this) &&
                            (TextUtils.isEmpty(loginName) || TextUtils.isEmpty(loginPassword))) {
                        FunSDK.SysAddDevice(sRequestId, ByteCodec.objToBytes(deviceInfo), "", StringUtils.isStringNULL(adminToken) ? "" : adminToken, 0);

                    } else {
                        FunSDK.DevGetConfigByJson(sRequestId, deviceInfo.getSN(), "SystemFunction", 1024, -1, 8000, 0);
                    }
                }
                break;
            case EUIMSG.MPS_UNLINK: //继续添加设备
                // Resumes the chain after the unlink requested in the AppBindFlag step, with the
                // same choice as after SystemFunction.
                if (!TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPassword)) {
                    FunSDK.DevGetConfigByJson(sRequestId, ByteCodec.bytesToString(deviceInfo.st_0_Devmac), "SystemInfo", 1024, -1, 8000, 0);
                } else {
                    FunSDK.SysAddDevice(sRequestId, ByteCodec.objToBytes(deviceInfo), "", StringUtils.isStringNULL(adminToken) ? "" : tokenJson.toJSONString(), 0);
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Final add step, used after ChangeRandomUser and SystemInfo. A non-empty local token decides
     * whether a body is sent, and the body sent is tokenJson as the earlier steps filled it.
     */
    public final void addDeviceWithToken() {
        String token = FunSDK.DevGetLocalEncToken(deviceInfo.getSN());
        FunSDK.SysAddDevice(getFunSdkUserId(), ByteCodec.objToBytes(deviceInfo), "", StringUtils.isStringNULL(token) ? "" : tokenJson.toJSONString(), 0);
    }

    /**
     * Starts the add chain for one LAN result. It shows the loading dialog, reports START_LAN_ADD,
     * builds a new deviceInfo and sends GetRandomUser without login; every later step runs from
     * OnFunSDKResult.
     */
    public final void addLanDevice(DevicePojo devicePojo) {
        loadingDialog = getLoadingDialog();
        loadingDialog.show();
        //上报点击添加设备事件
        EventTracker event = new EventTracker(TrackEvent.START_LAN_ADD);
        event.report();
        deviceInfo = new SDBDeviceInfo();
        deviceName = devicePojo.deviceName;
        // Devmac receives the serial, not a MAC, and the later steps read it back from this field.
        ByteCodec.setValue(deviceInfo.st_0_Devmac, devicePojo.deviceId);
        ByteCodec.setValue(deviceInfo.st_1_Devname, devicePojo.deviceName);
        // Starts from admin and an empty password; the GetRandomUser reply may supply the real
        // credentials.
        ByteCodec.setValue(deviceInfo.st_4_loginName, "admin");
        ByteCodec.setValue(deviceInfo.st_5_loginPsw, "");
        deviceInfo.st_6_nDMZTcpPort = 34567; // 端口号
        //局域网搜索到的设备视为在线
        deviceInfo.isOnline = true;

        //获取设备的随机用户名和密码
        FunSDK.DevConfigJsonNotLogin(getFunSdkUserId(), devicePojo.deviceId, "GetRandomUser", null, 1660, -1, 0, 8000, 0);

    }

    /**
     * Chooses from devicePojoList, not from a tapped item. The size check is exact, so an empty
     * list also takes the else branch and opens SearchDeviceByBleActivity with no entries. The
     * list is passed as Serializable, so each DevicePojo must be serializable for the extra to be
     * written.
     */
    public final void onAddDeviceClick() {
        //如果只搜到了一条设备
        if (devicePojoList.size() == 1) {
            //如果是蓝牙类型的设备，启动配网页面
            DevicePojo devicePojo = devicePojoList.get(0);
            if (devicePojo.getNetWorkType() == 2) {
                Intent intent1 = new Intent(this, RouteSettingActivity.class);
                intent1.putExtra("devicePojo", devicePojo);
                intent1.putExtra("isBle", true);
                startActivity(intent1);
            }
            //否则直接添加局域网设备
            else {
                addLanDevice(devicePojo);
            }
        }
        //如果扫描到了多个设备，那么直接跳转到搜索页面
        else {
            Intent intent2 = new Intent(this, SearchDeviceByBleActivity.class);
            intent2.putExtra("dataList", (Serializable) devicePojoList);
            startActivity(intent2);
        }
    }

    @Override
    public void onItemClick(int position, DevicePojo pojo) { //item点击事件
        // Position and item are ignored; any tap runs the same choice as the add button.
        onAddDeviceClick();
    }

    /**
     * Covers Bluetooth adapter and WiFi on/off changes for wifiBluetoothReceiver. Connectivity
     * changes are handled separately by ConnectivityChangeReceiver.
     */
    public final IntentFilter createStateFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        return intentFilter;
    }

    /**
     * Sent right after a successful add. It first sets the device time zone, then its clock from
     * the phone's local time, each as a separate DevSetConfig using FunSDK.RegUser(this) as the
     * user id.
     */
    public final void syncDeviceTime(String devId) {
        SDK_TimeZone timeZone = new SDK_TimeZone();
        timeZone.st_0_minuteswest = getMinutesWest();
        FunSDK.DevSetConfig(FunSDK.RegUser(this), devId, ECONFIG.CFG_TIME_ZONE, ByteCodec.objToBytes(timeZone), -1, 8000, 0);
        Date date = Calendar.getInstance(Locale.getDefault()).getTime();
        SDK_SYSTEM_TIME systemTime = new SDK_SYSTEM_TIME();
        // Date's getters are offset: getYear counts from 1900 and getMonth from 0, so January
        // reads 0 and is sent as 1. getDay gives the weekday with Sunday as 0.
        systemTime.st_0_year = date.getYear() + 1900;
        systemTime.st_1_month = date.getMonth() + 1;
        systemTime.st_2_day = date.getDate();
        systemTime.st_3_wday = date.getDay();
        systemTime.st_4_hour = date.getHours();
        systemTime.st_5_minute = date.getMinutes();
        systemTime.st_6_second = date.getSeconds();
        FunSDK.DevSetConfig(FunSDK.RegUser(this), devId, ECONFIG.SYS_TIME, ByteCodec.objToBytes(systemTime), -1, 8000, 0);
    }

    //本地时区相对UTC向西偏移的分钟数
    private int getMinutesWest() {
        // ZONE_OFFSET is milliseconds east of UTC, without daylight saving. For UTC+8 it is
        // 28,800,000, which gives 480 minutes, negated to -480; for UTC-5 the result is 300.
        return -(Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 60 / 1000);
    }

    /**
     * Registered only when logged in. It keeps the tip rows in step with radio changes while the
     * screen is open: Bluetooth off shows its tip and on hides it, unless Android 12 or later
     * lacks BLUETOOTH_SCAN. The WiFi tip shows in every state except enabled, including the
     * transitions.
     */
    public BroadcastReceiver wifiBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // A missing extra reads as 0, which matches neither STATE_OFF nor STATE_ON, so
                    // nothing changes.
                    int blueToothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueToothState) {
                        case BluetoothAdapter.STATE_OFF:
                            bluetoothTipItem.setVisibility(View.VISIBLE);
                            if (bleTipHelper != null) {
                                bleTipHelper.updateOpenButton(false);
                            }
                            break;
                        case BluetoothAdapter.STATE_ON:
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                if (PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_SCAN)) {
                                    bluetoothTipItem.setVisibility(View.GONE);
                                } else {
                                    bluetoothTipItem.setVisibility(View.VISIBLE);
                                }
                            } else {
                                bluetoothTipItem.setVisibility(View.GONE);
                            }

                            if (bleTipHelper != null) {
                                bleTipHelper.updateOpenButton(true);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra reads as 0, which is not WIFI_STATE_ENABLED, so it falls to
                    // the default branch and shows the tip.
                    int wifiStatus = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
                    switch (wifiStatus) {
                        case WifiManager.WIFI_STATE_ENABLED:
                            wifiTipItem.setVisibility(View.GONE);
                            break;
                        default:
                            wifiTipItem.setVisibility(View.VISIBLE);
                            break;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        // Restarts the radar and refreshes both tips. When logged in, it runs one search and
        // starts the periodic searchTask; onStop cancels that task, so results refresh only while
        // the screen is visible. super.onResume is called last.
        radarMiniView.setSearching(true);
        updateConnectionTips();
        if (DataCenter.getInstance().isLoggedIn(this)) {
            searchDevices();
            startSearchTimer();
        }
        if (bleTipHelper != null) {
            bleTipHelper.dismissPopup();
        }

        super.onResume();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Also searches when logged in. onResume follows onRestart, and startSearchTimer cancels
        // the task started here, so only one schedule remains.
        radarMiniView.setSearching(true);
        if (DataCenter.getInstance().isLoggedIn(this)) {
            searchDevices();
            startSearchTimer();
        }
        Log.e("search===", "onRestart: 我重新开始了搜索局域网设备");
    }

    @Override
    public void onStop() {
        // Stopping the timer sets searchStopped, so a run already queued on the main thread's path
        // does not start a new search.
        radarMiniView.setSearching(false);
        stopSearchTimer();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregisters the state receiver under the same login check used to register it. It then
        // releases the multicast lock, stops the timer and the BLE scan, and clears DataCenter's
        // group devices.
        super.onDestroy();
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (wifiBluetoothReceiver != null && DataCenter.getInstance().isLoggedIn(this)) {
            unregisterReceiver(wifiBluetoothReceiver);
        }
        if(multicastLock!=null) {
            multicastLock.release();
        }
        stopSearchTimer();
        BleManager.getInstance().stopScan();
        DataCenter.getInstance().clearGroupDevices();
    }

    @Override
    public void onScanFinished(List<DevicePojo> devicePojos) { //扫描完成
        // More than one result opens the list page; with one or no results only the dialog closes.
        if (devicePojos.size() > 1) {
            Intent intent = new Intent(this, SearchDeviceByBleActivity.class);
            intent.putExtra("dataList", (Serializable) devicePojos);
            startActivity(intent);
        }
        bleScanner.dismiss();
    }

    @Override
    public void onSingleDeviceFound(DevicePojo pojo) { //扫描到单独一个
        // A single BLE device goes to the network setup page with isBle set, the same page
        // onAddDeviceClick opens for a single BLE entry.
        Intent intent1 = new Intent(this, RouteSettingActivity.class);
        intent1.putExtra("devicePojo", pojo);
        intent1.putExtra("isBle", true);
        startActivity(intent1);
        bleScanner.dismiss();
    }

    @Override
    public void onSettingsChanged(int i) {
        Log.d(BaseActivity.TAG, "onSendMsg: ");
        // Re-requests SystemFunction for the current device, which resumes the add chain at that
        // step with whatever credentials are saved now. deviceInfo must already have been set by
        // addLanDevice.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), deviceInfo.getSN(), "SystemFunction", 1024, -1, 8000, 0);
    }

    @Override
    public void onCancel() {
        // Closing the scan dialog leaves the lists and the running BLE scan as they are.
        bleScanner.dismiss();
    }

    /**
     * 页面返回的结果
     *
     * @param requestCode  1 为搜索页返回的结果，3 为请求开启蓝牙的结果
     * @param resultCode   结果码
     * @param data         返回的数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 1 comes from SearchDevApActivity, opened in onPermissionGranted. Its
        // Scan_QrCode_Result string is forwarded to SnAddDevActivity as a type 3 add.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String scanResult = data.getStringExtra("Scan_QrCode_Result");
                Intent intent = new Intent(this, SnAddDevActivity.class);
                intent.putExtra("Scan_QrCode_Result", scanResult);
                intent.putExtra("Add_Dev_Type", 3);
                startActivity(intent);
            }
        } else if (requestCode == 3) {
            if (resultCode == BluetoothAdapter.STATE_ON) {
                setBluetoothTipVisible(true);
                if (DataCenter.getInstance().isLoggedIn(this)) {
                    searchBleDevices();
                    startSearchTimer();
                }
            } else if (resultCode == BluetoothAdapter.STATE_OFF) {
                setBluetoothTipVisible(false);
            }
        }
    }
    public void checkLocationService() {
        // Location counts as on when either the GPS provider or the network provider is enabled.
        // When it is on, the permission chain starts; otherwise a dialog offers the system
        // location settings, opened with request code 2, and the chain is not started from here.
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        //通过服务是否开启监测GPS
        boolean isEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (isEnable) {
            requestLocationPermission();
        } else {
            DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("TR_GPS_Permission_Denied_Tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //跳转到系统的设置页进行设置
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(intent, 2);
                }
            });
        }
    }

    public final void setBluetoothTipVisible(boolean isVisibility) {
        // Direct toggle of the Bluetooth tip row, used by onActivityResult.
        if (isVisibility) {
            bluetoothTipItem.setVisibility(View.VISIBLE);
        } else {
            bluetoothTipItem.setVisibility(View.GONE);
        }
    }

    public final void enableBluetooth() {
        // Asks the system to turn Bluetooth on with request code 3, which onActivityResult
        // handles. If starting that request throws, the Bluetooth settings screen opens instead.
        try {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 3);
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
        }
    }

    public final void startSearchTimer() {
        // Clears the stop flag and cancels any existing task before scheduling a new one. Repeated
        // calls from onResume, onRestart, onActivityResult and requestBluetoothPermission
        // therefore leave a single schedule.
        searchStopped = false;
        if (searchTask != null) {
            ThreadUtils.cancel(searchTask);
        }
        searchTask = new DeviceSearchTask();
        ThreadUtils.executeBySingleAtFixRate(searchTask, searchDelaySeconds, searchPeriodSeconds, TimeUnit.SECONDS);
    }

    public final void stopSearchTimer() {
        // The flag is set first so that a run already in progress skips its UI post; the task is
        // then cancelled and dropped. With no task, only the flag changes.
        searchStopped = true;
        if (searchTask != null) {
            ThreadUtils.cancel(searchTask);
            searchTask = null;
        }
    }

    public final void requestLocationPermission() {
        // Entry point of the permission chain from checkLocationService. Clearing
        // pendingLocalSearch makes the later location grant continue to requestBluetoothPermission
        // rather than to the AP search. Below Android 12 only fine location is requested; from 12
        // on, location, BLUETOOTH_SCAN and BLUETOOTH_CONNECT are requested together. When all are
        // already granted it goes straight to the Bluetooth step.
        pendingLocalSearch = false;
        if (Build.VERSION.SDK_INT <Build.VERSION_CODES.S) {
            if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
                checkPermissions(FunSDK.TS("TR_Location_Permission_Denied_Tip"), Manifest.permission.ACCESS_FINE_LOCATION);
            }else{
                requestBluetoothPermission();
            }


        }else {
            if (!PermissionUtils.isGranted(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT)) {
                checkPermissions(FunSDK.TS("TR_Location_Permission_Denied_Tip"), Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.BLUETOOTH_SCAN,Manifest.permission.BLUETOOTH_CONNECT);
            }else{
                requestBluetoothPermission();
            }
        }
    }


    public final void requestBluetoothPermission() {
        // When Bluetooth is not ready, a dialog offers to turn it on. Its open button needs
        // BLUETOOTH below Android 12 or BLUETOOTH_CONNECT from 12 on; it requests that permission
        // if missing and calls enableBluetooth once it is granted or already held. A denial does
        // nothing. When Bluetooth is ready and the user is logged in, the BLE search and the timer
        // start.
        if (!isBluetoothReady()) {
            DialogHelper.showDialogWithCustomButtonsGravity(this, FunSDK.TS("tips"), FunSDK.TS("TR_Ble_Open_Tips"), FunSDK.TS("open"), FunSDK.TS("cancel"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //蓝牙权限
                    boolean isENTER_SYS_SET_BLUETOOTH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
                    if (!isENTER_SYS_SET_BLUETOOTH) {
                        if (!PermissionUtils.isGranted(Manifest.permission.BLUETOOTH)) {
                            PermissionUtils request = PermissionUtils.permission(Manifest.permission.BLUETOOTH);
                            request.callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> checkedPermissions) {
                                    enableBluetooth();
                                }

                                @Override
                                public void onDenied(List<String> checkedPermissions, List<String> deniedPermissions) {

                                }
                            });
                            request.request();
                        }
                        else enableBluetooth();
                    } else {
                        if (!PermissionUtils.isGranted(Manifest.permission.BLUETOOTH_CONNECT)) {
                            PermissionUtils request = PermissionUtils.permission(Manifest.permission.BLUETOOTH_CONNECT);
                            request.callback(new PermissionUtils.FullCallback() {
                                @Override
                                public void onGranted(List<String> checkedPermissions) {
                                    enableBluetooth();
                                }

                                @Override
                                public void onDenied(List<String> checkedPermissions, List<String> deniedPermissions) {

                                }
                            });
                            request.request();
                        }
                        else enableBluetooth();
                    }
                }
            }, null);
        } else if (DataCenter.getInstance().isLoggedIn(this)) { //已经开启可以扫描
            searchBleDevices();
            startSearchTimer();
        }
    }

    /**
     * Set by the bottom sheet's local option and cleared by requestLocationPermission. It tells
     * the location grant, or the nearby-WiFi grant, whether to open SearchDevApActivity or
     * continue to the Bluetooth step.
     */
    public boolean pendingLocalSearch;
    /**
     * A multicast grant starts the lock. From Android 13, a fine-location grant is followed by a
     * NEARBY_WIFI_DEVICES request, and the next step runs on that grant; on earlier versions it
     * runs on the location grant itself. Below Android 13, a BLUETOOTH_SCAN grant also calls
     * requestBluetoothPermission.
     */
    @Override
    public void onPermissionGranted(com.tbruyelle.rxpermissions2.Permission item) {
        if (item != null) {
            if (item.name.equals(Manifest.permission.CHANGE_WIFI_MULTICAST_STATE)) {
                setupMulticastLock();
            }
            else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(item.name)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), Manifest.permission.NEARBY_WIFI_DEVICES);
                } else {
                    if(pendingLocalSearch){
                        Intent intent = new Intent(this, SearchDevApActivity.class);
                        startActivityForResult(intent, 1);
                    }else{
                        requestBluetoothPermission();
                    }

                    if(bleTipHelper!=null) {
                        // The tip dialog's set button is updated after the grant, the same way on
                        // both the location path and the nearby-WiFi path.
                        bleTipHelper.updateSetButton(true);
                    }
                }

            }else if(Manifest.permission.NEARBY_WIFI_DEVICES.equals(item.name)){
                if(pendingLocalSearch){
                    Intent intent = new Intent(this, SearchDevApActivity.class);
                    startActivityForResult(intent, 1);
                }else{
                   requestBluetoothPermission();
                }
                if(bleTipHelper!=null) {
                    bleTipHelper.updateSetButton(true);
                }
            }
            if(item.name.equals(Manifest.permission.BLUETOOTH_SCAN)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
                    requestBluetoothPermission();
                }
            }
        }
    }

    /**
     * Denials are not acted on here; the tip rows and the next onResume reflect what is still
     * missing.
     */
    @Override
    public void onPermissionDenied(com.tbruyelle.rxpermissions2.Permission item) {

    }

    @Override
    public void onSettingsResult(boolean fromSetting, com.tbruyelle.rxpermissions2.Permission item) {

    }
}
