/*
 * Collects the router Wi-Fi name and password that a device will be configured with, then opens
 * either the Bluetooth add-device screen or the quick-config result screen. On every start it
 * checks that Wi-Fi is on and asks for location permission, plus nearby-devices permission on
 * newer Android. It then checks the location service and fills the fields through refreshWifiInfo
 * and updateWifiState. Tapping the SSID area scans on a worker thread, and messageHandler opens
 * WifiSelectDialog, which reports the chosen network back through onWifiSelected. The confirm
 * button runs queryCurrentWifi, then proceedToConfig, then startConfigActivity. The fields
 * currentSsid, savedPassword, selectedScanResult and needSaveConfig carry state between these
 * steps.
 */
package com.sydevia.activity.adddevice;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.sydevia.data.DevicePojo;

import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.base.utils.WhiteListManager;
import app.dialog.DialogHelper;
import app.core.dialog.WifiSelectDialog;
import app.alarm.push.WifiPasswordStore;
import app.main.thread.ThreadPool;
import app.misc.ActivityPresenter;
import app.misc.ConfigManager;
import com.tbruyelle.rxpermissions2.Permission;
import app.widget.dialog.loading.LoadingDialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备配置相关：路由器信息设置页面
 */
public class RouteSettingActivity extends PermissionCheckActivity implements WifiSelectDialog.OnWifiSelectListener {

    public XTitleBar titleBar;
    public EditText ssidInput; //保存路由器名
    public EditText passwordInput;
    public ButtonCheck showPasswordCheck;
    public BtnColorBK routeSetButton;
    /**
     * SSID of the connected or picked network. It keys the stored-password lookup, the scan-result
     * lookup in queryCurrentWifi and the network config built in startConfigActivity.
     */
    public String currentSsid;
    public WifiSelectDialog wifiSelectDialog;
    /**
     * Assigned only in the scan callback of queryCurrentWifi and forwarded as the "wifiResult"
     * extra, so it is null until a lookup has run.
     */
    public ScanResult selectedScanResult;
    public ConfigManager wifiManager;
    /**
     * A new presenter is built on each refreshWifiInfo call, and the one held last is released in
     * onDestroy.
     */
    public ActivityPresenter wifiStateListener;
    /**
     * Subscription of the scan-result lookup. It is disposed after the first emitted item or in
     * onDestroy.
     */
    public Disposable scanDisposable;
    /**
     * Set when the user opens the SSID picker outside AP mode. startConfigActivity then adds one
     * network config and clears it.
     */
    public boolean needSaveConfig;
    /**
     * First the stored password for currentSsid. startConfigActivity overwrites it with the typed
     * password just before launching.
     */
    public String savedPassword;
    public ImageView wifiDropIcon;
    public ViewGroup ssidLayout;

    /**
     * Read from the incoming intent and passed on unchanged to the next screen.
     */
    public String connectSn;
    /**
     * Taken from the "AP_CONFIG_NETWORK_MODE" extra. In this mode the SSID is chosen from the scan
     * list or the last saved value, not from the current connection.
     */
    public boolean apConfigMode = false; // 默认不是ap模式

    /**
     * onActivityResult matches this code, together with resultCodeAccepted, before it reads the
     * returned extra.
     */
    public static int requestCode = 99;
    public static int resultCodeAccepted = 100;

    /**
     * Set from the "isFromQuick" result extra. While true, updateWifiState skips the 5 GHz
     * warning.
     */
    public boolean isFromQuickConfig;

    // true 表示开始蓝牙配置页面，false 表示开始普通配网界面
    public boolean isBle;
    public DevicePojo devicePojo;

    // 连接问号对话框
    public TextView titleQueText, contentQueText, promptQueText;
    public ImageView cancelQueView;
    public TextView connectQueView;

    /**
     * Keeps its initial -1 unless set from outside, and is forwarded as the "configType" extra.
     */
    public int configType = -1;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_route_set);
        // The mode must be read before the views are bound, because updateWifiState and
        // onResultCode branch on it.
        apConfigMode = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE",false);
        connectSn = getIntent().getStringExtra("connectSn");
        // Every branch shows the same localized text and differs only in the audio resource, so
        // English audio is the fallback for any other language.
        if (isVietnamese()) {
            // 越南语
            playNotificationSound(R.raw.input_psd_vita, FunSDK.TS("input_psd_en"), "Please input wireless router password, click OK");
        } else if (isJapanese()) {
            // 日语
            playNotificationSound(R.raw.input_psd_ja, FunSDK.TS("input_psd_en"), "Please input wireless router password, click OK");
        } else { // 默认其他语言为英文音频
            playNotificationSound(R.raw.input_psd, FunSDK.TS("input_psd_en"), "Please input wireless router password, click OK");
        }
        // The views must exist before setListeners attaches handlers to them and before
        // readRouteExtras enables the button. wifiManager is set before any Wi-Fi callback can
        // run.
        initViews();
        setListeners();
        wifiManager = ConfigManager.get(this);
        readRouteExtras();
    }

    /**
     * In the Bluetooth flow the confirm button is enabled at once. Otherwise it stays disabled
     * until updateWifiState or onWifiSelected enables it.
     */
    public final void readRouteExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            devicePojo = (DevicePojo) intent.getSerializableExtra("devicePojo");
            isBle = intent.getBooleanExtra("isBle", false);
        }
        if (isBle) {
            setViewEnabled(R.id.btn_route_set, true);
        }
    }

    /**
     * The activity itself is the click listener for the SSID row, the SSID field and the confirm
     * button, and their view IDs are the cases handled in onResultCode.
     */
    public final void setListeners() {
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        ssidLayout.setOnClickListener(this);
        routeSetButton.setOnClickListener(this);
        ssidInput.setOnClickListener(this);
        showPasswordCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

            @Override
            public boolean onButtonClick(ButtonCheck button, boolean checkState) {
                togglePasswordVisible(R.id.wifi_psd);
                return true;
            }
        });
    }

    public final void initViews() {
        titleBar = findViewById(R.id.route_title);
        ssidInput = findViewById(R.id.wifi);
        passwordInput = findViewById(R.id.wifi_psd);
        showPasswordCheck = findViewById(R.id.psd_show);
        routeSetButton = findViewById(R.id.btn_route_set);

        // One dialog is created and reused for every scan. Its choice comes back through
        // onWifiSelected.
        wifiSelectDialog = new WifiSelectDialog(this);
        wifiSelectDialog.setListener(this);

        wifiDropIcon = findViewById(R.id.wifi_drop);
        ssidLayout = findViewById(R.id.rl_wifi_ssid);
        connectQueView = findViewById(R.id.connect_que);
        connectQueView.setOnClickListener(this);
        // Disabled until a usable Wi-Fi state or a selection exists.
        setViewEnabled(R.id.btn_route_set,false);
    }

    /**
     * Runs after the permission and location checks decide between automatic and manual SSID
     * entry.
     */
    public final void refreshWifiInfo() {
        wifiStateListener = new ActivityPresenter(this, wifiManager);
        // updateWifiState fills the fields first. In AP mode the code below then replaces them
        // with the SSID and password saved by the last startConfigActivity.
        updateWifiState();
        // AP配网模式
        if (apConfigMode) {
            wifiDropIcon.setVisibility(View.VISIBLE);
            ssidLayout.setClickable(true);
            ssidInput.setClickable(true);
            final String ssidStr = SharedPrefsHelper.get(getApplicationContext()).getString("Available_Network_SSID", "");
            // The empty default means no SSID has been saved yet, so a prompt is shown and the
            // password is cleared.
            if (ssidStr.equals("")){
                ssidInput.setText(FunSDK.TS("Choose_router_network"));
                passwordInput.setText("");
            } else {
                ssidInput.setText(SharedPrefsHelper.get(getApplicationContext()).getString("Available_Network_SSID", ""));
                passwordInput.setText(WifiPasswordStore.get(this).getPassword(this, ssidInput.getText().toString()));
            }
        } 
    }

    /**
     * Builds a new help dialog on each tap, with three localized texts. Its close image only
     * dismisses it.
     */
    public final void showConnectQueDialog() {
        View view = getLayoutInflater().inflate(R.layout.activity_connect_que, (ViewGroup) findViewById(R.id.conn_que));
        titleQueText = view.findViewById(R.id.title_que);
        contentQueText = view.findViewById(R.id.content_que);
        promptQueText = view.findViewById(R.id.prompt_que);
        cancelQueView = view.findViewById(R.id.cancel_que);
        titleQueText.setText(FunSDK.TS("title_que"));
        contentQueText.setText(FunSDK.TS("content_que"));
        promptQueText.setText(FunSDK.TS("prompt_que"));
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).create();
        dialog.setView(view);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
        cancelQueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * 连接5G WiFi网络时给出提示框
     */
    public final void show5GhzTip(String ssid) {
        // The first button opens the system Wi-Fi settings so the user can switch networks. The
        // continue button has no listener.
        DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("TR_5GHz_WiFi_Continue"),
                FunSDK.TS("TR_Go_Wifi_setting"), FunSDK.TS("continue_clear"), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                }, null);
    }

    /**
     * 检查定位服务是否开启
     */
    public final void checkLocationService() {
        if (!CommonUtils.isLocationEnabled(this)) {
            DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("System_SDK_INT_Tip"),
                    FunSDK.TS("TR_Continue"), FunSDK.TS("System_wifi_setting"),
                    new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ssidInput.setEnabled(true);
                    refreshWifiInfo();
                }

            }, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(intent);
                        }
                    });
        } else {
            // With location on, the SSID is taken from the current connection, so the field is
            // disabled.
            ssidInput.setEnabled(false);
            refreshWifiInfo();
        }
    }

    /**
     * In AP mode it only prepares the picker and enables the button. Otherwise it reads the
     * current connection, decides between connected and not connected, warns on 5 GHz and starts a
     * background scan.
     */
    public final void updateWifiState() {
        if (apConfigMode) {
            ssidInput.setText(FunSDK.TS("connect_wifi"));
            wifiDropIcon.setVisibility(View.VISIBLE);
            ssidLayout.setClickable(true);
            ssidInput.setClickable(true);
            setViewEnabled(R.id.btn_route_set,true);
        } else {
            currentSsid = CommonUtils.formatSsid(wifiManager.getConnectionInfo());
            savedPassword = WifiPasswordStore.get(this).getPassword(this, currentSsid);
            // Counts as connected only when Wi-Fi info exists, DHCP gave a non-zero IP and the
            // formatted SSID is not "0x". Otherwise the picker is offered.
            if ((wifiManager.getWifiInfo() != null) && (wifiManager.getDhcpInfo().getIpAddress() != 0) && !currentSsid.equals("0x")) {
                wifiDropIcon.setVisibility(View.GONE);
                ssidLayout.setClickable(false);
                ssidInput.setClickable(false);
                setViewEnabled(R.id.btn_route_set,true);
                // In manual-entry mode the SSID field is cleared for typing. Otherwise it shows
                // the connected SSID, and focus moves to the password.
                if (ssidInput.isEnabled()){
                    ssidInput.setText("");
                    ssidInput.requestFocus();
                } else{
                    ssidInput.setText(currentSsid);
                    passwordInput.requestFocus();
                }
            } else {
                ssidInput.setText(FunSDK.TS("connect_wifi"));
                wifiDropIcon.setVisibility(View.VISIBLE);
                ssidLayout.setClickable(true);
                ssidInput.setClickable(true);
            }

            ScanResult scanResult = wifiManager.findScanResultBySsid(currentSsid);
            if (scanResult != null) {
                // A frequency strictly between 4900 and 5900 MHz counts as 5 GHz. For example,
                // 5180 shows the tip and 2412 does not.
                if (scanResult.frequency > 4900 && scanResult.frequency < 5900 && !isFromQuickConfig) {
                    show5GhzTip(currentSsid);
                }
            }

            // startScan runs on the thread pool so the UI thread is not blocked.
            ThreadPool.getInstance().executeRunnable(new Runnable() {
                @Override
                public void run() {
                    wifiManager.startScan(RouteSettingActivity.this, 2, 2 * 1000);
                }
            });
        }

        // Runs in both branches. In AP mode savedPassword keeps its earlier value, which is null
        // if no lookup has happened yet.
        passwordInput.setText(savedPassword);
        // Value 0 resets the show-password toggle. onResume treats value 1 as visible.
        showPasswordCheck.setBtnValue(0);
    }

    @SuppressLint("CheckResult")
    public final void queryCurrentWifi() {
        // AP mode and manual entry skip the lookup and go straight to the input checks.
        if (apConfigMode) {
            proceedToConfig();
        } else {
            if (ssidInput.isEnabled()) {
                proceedToConfig();
            } else {
                // 查询当前WiFi的扫描结果
                scanDisposable = io.reactivex.Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        // With no SSID the source returns without emitting, so the subscriber
                        // below never runs.
                        if (null == currentSsid)
                            return;
                        wifiManager.requestScanResult(currentSsid.trim(), new ConfigManager.ScanCallback() {
                            @Override
                            public void onScanResult(ScanResult scanResult) {
                                selectedScanResult = scanResult;
                                // RxJava 2 rejects null items, so 0 stands for "no scan result
                                // found".
                                if (null == selectedScanResult) {
                                    emitter.onNext(0);
                                } else {
                                    emitter.onNext(selectedScanResult);
                                }
                            }
                        });
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).doOnSubscribe(new io.reactivex.functions.Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        // Shows the loading dialog when the subscription starts, before the worker
                        // thread delivers anything.
                        LoadingDialog.get(RouteSettingActivity.this).show();
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // Only the first result is handled. Disposing here ignores any later scan
                        // callbacks.
                        if (null != scanDisposable) {
                            scanDisposable.dispose();
                            scanDisposable = null;
                        }
                        LoadingDialog.get(RouteSettingActivity.this).dismiss();
                        // On "not found", OK refreshes the state. If the picker icon is visible
                        // (not connected) it opens the picker; otherwise it retries the lookup.
                        if (o instanceof Integer && (Integer) o == 0) {
                            DialogHelper.showOkCancelDialog(RouteSettingActivity.this,
                                    FunSDK.TS("TR_Get_WiFi_Result_F_Try_Again"), new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    updateWifiState();
                                    if (wifiDropIcon.getVisibility() == View.VISIBLE) {
                                        ssidLayout.performClick();
                                    } else {
                                        queryCurrentWifi();
                                    }
                                }
                            }, null);
                        } else {
                            proceedToConfig();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResultCode(int viewID) {
        // Repeated fast taps on the same view are ignored.
        if (WhiteListManager.getInstance().isFastClick(viewID)) return;
        switch (viewID) {
            case R.id.rl_wifi_ssid:
            case R.id.wifi:
                // The SSID field counts as a picker trigger only while it was left clickable. The
                // row is handled whenever its click reaches here.
                if (viewID == R.id.wifi && !ssidInput.isClickable())
                    return;
                if (!apConfigMode) {
                    needSaveConfig = true;
                }
                // If Wi-Fi is off, a worker thread checks the permission need and posts the UI
                // back to the main looper. It either requests location permission or offers manual
                // entry or Wi-Fi settings. If Wi-Fi is on, the list is scanned.
                if (!wifiManager.isWifiEnabled()) {
                    //如果没有打开wifi
                    ThreadPool.getInstance().executeThread(new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (wifiManager.needsLocationPermission()) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
                                    }
                                });
                            } else {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        DialogHelper.showDialogWithCustomButtons(RouteSettingActivity.this, FunSDK.TS("TR_Open_WiFi"), FunSDK.TS("cancel"), FunSDK.TS("System_wifi_setting"), new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {

                                                // The button labeled cancel continues in
                                                // manual-entry mode: it refreshes the fields and
                                                // enables the SSID field for typing.
                                                refreshWifiInfo();
                                                if (ssidInput != null) {
                                                    ssidInput.setEnabled(true);
                                                    ssidInput.requestFocus();
                                                }
                                            }
                                        }, new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                            }
                                        });
                                    }
                                });

                            }
                        }
                    }));
                } else {
                    scanWifiList();
                }
                break;
            case R.id.btn_route_set:
                queryCurrentWifi();
                break;
            case R.id.connect_que:
                showConnectQueDialog();
                break;
        }
    }

    /**
     * Returns at once. It gives false when Wi-Fi is off, and the dialog appears later through the
     * main looper. Unlike the similar block in onResultCode, it shows nothing when
     * needsLocationPermission is true.
     */
    public final boolean checkWifiEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            ThreadPool.getInstance().executeThread(new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!wifiManager.needsLocationPermission()) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showDialogWithCustomButtons(RouteSettingActivity.this, FunSDK.TS("TR_Open_WiFi"), FunSDK.TS("cancel"), FunSDK.TS("System_wifi_setting"), new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {

                                        refreshWifiInfo();
                                        ssidInput.setEnabled(true);
                                        ssidInput.requestFocus();
                                    }
                                }, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                });
                            }
                        });
                    }
                }
            }));
            return false;
        }
        return true;
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        // Restores the password field's visibility from the toggle, where value 1 means visible.
        super.onResume();
        // 重新设置密码可视状态
        setPasswordVisible(R.id.wifi_psd, showPasswordCheck.getBtnValue() == 1) ;
    }

    /**
     * Runs on every return to this page, including back from the settings screens and the next
     * screen, so Wi-Fi and permissions are checked again each time. The permission is requested
     * only when Wi-Fi is on.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (checkWifiEnabled()) {
            checkPermissions(FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"), Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }
    @Override
    public void onPermissionDenied(Permission items) {
        // Denying either permission falls back to manual SSID entry.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(items.name)
                || Manifest.permission.NEARBY_WIFI_DEVICES.equals(items.name)) {
            ssidInput.setEnabled(true);
            refreshWifiInfo();
        }
    }

    @Override
    public void onPermissionGranted(Permission items) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(items.name)) {
            // On Android 13 (API 33) and later, the nearby Wi-Fi devices permission is chained
            // after location. Both paths end in checkLocationService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // 验证附近设备权限
                checkPermissions(FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"), Manifest.permission.NEARBY_WIFI_DEVICES);
            } else {
                checkLocationService();
            }
        } else if (Manifest.permission.NEARBY_WIFI_DEVICES.equals(items.name)) {
            checkLocationService();
        }
    }

    @Override
    public void onSettingsResult(boolean isPositive, Permission items) {
        // Only a refused location permission on the settings screen falls back to manual entry.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(items.name) && !isPositive) {
            ssidInput.setEnabled(true);
            refreshWifiInfo();
        }
    }

    @SuppressLint("CheckResult")
    public final void scanWifiList() {
        // The loading indicator is closed by messageHandler for both outcomes.
        getSessionHelper().showLoading(FunSDK.TS("Scanning_WiFi"));
        ThreadPool.getInstance().executeThreadWithPriority(new Thread() {
            @Override
            public void run() {
                wifiManager.startScan(RouteSettingActivity.this, 2, 2 * 1000);
                ArrayList<ScanResult> list = (ArrayList<ScanResult>) wifiManager.getScanResults();
                // The handler gets message 2 only for an empty list with no scan error. Anything
                // else reaches message 1, even if the filtering below leaves nothing.
                if (list.size() == 0 &&  wifiManager.getScanError() == 0) {
                    messageHandler.sendEmptyMessage(2);
                } else {
                    List<ScanResult> listTMP = new ArrayList<ScanResult>();
                    // Drops entries with an empty SSID and 5 GHz entries (frequency between 4900
                    // and 5900 exclusive). For example, 5745 is dropped and 2437 is kept.
                    for (ScanResult scanResult : list) {
                        if ("".equals(scanResult.SSID))
                            continue;
                        else if (scanResult.frequency > 4900 && scanResult.frequency < 5900)
                            continue;
                        else
                            listTMP.add(scanResult);
                    }
                    // The filtered list is stored before message 1, whose handler calls
                    // updateWifiList on the dialog.
                    DataCenter.getInstance().setScanResults(listTMP);
                    messageHandler.sendEmptyMessage(1);
                }
            }
        }, 1);
    }
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // No SDK results are handled here.
        return 0;
    }

    @SuppressLint("HandlerLeak")
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    wifiSelectDialog.updateWifiList();
                    getSessionHelper().dismissLoading();
                    // The scan thread may finish after the page was destroyed (e.g. turned and made
                    // anew): no picker on it then.
                    if (!isDestroyed()) {
                        wifiSelectDialog.show();
                    }
                    break;
                case 2:
                    getSessionHelper().dismissLoading();
                    break;
            }
        }
    };



    @Override
    public void onWifiSelected(String ssid) {
        // Keeps currentSsid in step with the field, because the password lookup and the network
        // config in startConfigActivity use it.
        ssidInput.setText(ssid);
        currentSsid = ssid;
        savedPassword = WifiPasswordStore.get(this).getPassword(this, currentSsid);
        passwordInput.setText(savedPassword);
        setViewEnabled(R.id.btn_route_set, true);
    }

    public final void proceedToConfig() {
        // A blank SSID blocks only in manual-entry mode. A blank password asks for confirmation
        // and then continues with the same target.
        if (ssidInput.isEnabled() && StringUtils.isStringNULL(ssidInput.getText().toString().trim())) {
            DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("TR_Please_Enter_WiFi_Name"), null);
        } else  if (StringUtils.isStringNULL(passwordInput.getText().toString().trim())) {
            DialogHelper.showOkCancelDialog(this, FunSDK.TS("TR_WiFi_Pwd_Is_Empty_Tips"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isBle) {
                        startConfigActivity(AddDeviceByBlueToothActivity.class, true, configType, apConfigMode);
                    } else {
                        startConfigActivity(QuickConfigResultActivity.class, true, configType, apConfigMode);
                    }
                }
            }, null);
        } else {
            if (isBle) {
                startConfigActivity(AddDeviceByBlueToothActivity.class, true, configType,apConfigMode);
            } else {
                startConfigActivity(QuickConfigResultActivity.class, true, configType,apConfigMode);
            }
        }
    }

    public final void startConfigActivity(Class<? extends Activity> cls, boolean isWifiConfig, int configType, boolean apConfigNetworkMode) {
        // The network config uses currentSsid, while the extras and saved values use the SSID
        // field's text.
        savedPassword = passwordInput.getText().toString();
        // 用户选择过WiFi时，保存该网络配置
        if (needSaveConfig) {
            wifiManager.addNetwork(wifiManager.buildWifiConfig(currentSsid, savedPassword));
            needSaveConfig = false;
        }
        //将路由器ssid和passwd 都APP中做保存
        SharedPrefsHelper.get(getApplicationContext()).putString("Available_Network_SSID", ssidInput.getText().toString());
        SharedPrefsHelper.get(getApplicationContext()).putString("Available_Network_Password", passwordInput.getText().toString());
        Intent intent = new Intent(this, cls);
        intent.putExtra("configType", configType);
        intent.putExtra("WifiName", ssidInput.getText().toString());
        intent.putExtra("wifiResult", selectedScanResult);
        intent.putExtra("wifiDhcp", wifiManager.getDhcpData());
        intent.putExtra("password", passwordInput.getText().toString());
        intent.putExtra("AP_CONFIG_NETWORK_MODE",apConfigNetworkMode);// ap配网方式标志
        intent.putExtra("connectSn",connectSn);
        intent.putExtra("fromActivity", RouteSettingActivity.class.getSimpleName());
        intent.putExtra("isBle", isBle);
        intent.putExtra("devicePojo", devicePojo);
        //保存密码
        WifiPasswordStore.get(this).savePassword(this,savedPassword, ssidInput.getText().toString());
        // Started for a result so that onActivityResult can read "isFromQuick".
        startActivityForResult(intent, requestCode);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RouteSettingActivity.requestCode && resultCode == resultCodeAccepted) {
            isFromQuickConfig = data.getBooleanExtra("isFromQuick", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the pending lookup keeps its callback from touching the destroyed page's
        // views.
        if (null != scanDisposable) {
            scanDisposable.dispose();
            scanDisposable = null;
        }
        if (null != wifiStateListener) {
            wifiStateListener.release();
        }
    }
}
