/*
 * Lets the user switch a device between access-point and router networking. It reads the device's
 * current Wi-Fi config through FunSDK and scans nearby Wi-Fi on a worker thread, showing the
 * results in a swipe-refreshable list. The title bar's right button then either sends a
 * mode-switch command to the device or passes the chosen SSID and password to
 * QuickConfigResultActivity. Scan results travel through the DataCenter singleton and reach the UI
 * through a Handler, where message 0 means new data and 1 means nothing was found. SDK replies
 * arrive in OnFunSDKResult, keyed by message type.
 */
package com.sydevia.devset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetworkWifi;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.ItemSetLayout;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.activity.adddevice.QuickConfigResultActivity;

import app.base.ErrorMessageHelper;
import app.base.PresenterActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.codec.ByteCodec;
import app.adapter.WifiListAdapter;
import app.dialog.DialogHelper;
import app.main.thread.ThreadPool;
import app.misc.ConfigManager;
import app.misc.DeviceTypeUtil;
import app.alarm.push.WifiPasswordStore;
import app.widget.dialog.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class DevWirelessNetWorkSettingActivity extends PresenterActivity {

    public XTitleBar titleBar;
    public TextView wifiNameText;
    public EditText wifiPasswordEdit;
    private ConfigManager wifiHelper;
    private WifiListAdapter wifiAdapter;
    public RecyclerView wifiRecyclerView;
    private SwipeRefreshLayout refreshLayout;

    public ButtonCheck showPasswordButton;

    public CheckBox apSettingCheck, routerSettingCheck;
    public LinearLayout networkModeSelectLayout, routerLayout;
    public TextView apModelTipText;

    /**
     * Set only in the router-switch confirm handler by looking the typed SSID up in the last scan;
     * it is null when that name is not in the scan, which skips the WEP and 5 GHz checks and puts
     * a null wifiResult extra in the intent.
     */
    private ScanResult selectedScanResult;
    /**
     * Decided once in onActivityCreated from the phone's current SSID; ticking the mode check
     * boxes does not change it.
     */
    private boolean linkByAp = false;//是否通过AP模式配网
    private Handler handler;

    /**
     * Filled from the device's NetWork.Wifi config reply and used only to prefill the name and
     * password fields.
     */
    public NetworkWifi currentNetworkWifi;

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.activity_network_setting);

        titleBar = findViewById(R.id.network_setting_title);
        // The refresh layout and the recycler sit inside the ItemSetLayout's main layout, so they
        // are looked up through getMainLayout() rather than on the activity.
        refreshLayout = (SwipeRefreshLayout) ((ItemSetLayout) findViewById(R.id.il_wifi_list)).getMainLayout().findViewById(R.id.sr_wifi_list);
        refreshLayout.setEnabled(true);
        wifiRecyclerView = (RecyclerView) ((ItemSetLayout) findViewById(R.id.il_wifi_list)).getMainLayout().findViewById(R.id.recycler_wifi_list);
        wifiRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        wifiNameText = findViewById(R.id.wifi);
        wifiPasswordEdit = findViewById(R.id.wifi_psd);
        showPasswordButton = findViewById(R.id.psd_show);
        apSettingCheck = findViewById(R.id.ap_setting);
        routerSettingCheck = findViewById(R.id.router_setting);
        networkModeSelectLayout = findViewById(R.id.ll_network_mode_select);
        routerLayout = findViewById(R.id.router_layout);
        apModelTipText = findViewById(R.id.AP_model_tip);
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        apSettingCheck.setOnClickListener(this);

        wifiHelper = ConfigManager.getInstance(this);

        // The shared scan list is reset before the adapter is built, so a list left by an earlier
        // scan is not shown before this screen's own scan finishes.
        DataCenter.getInstance().setScanResults(null);
        wifiAdapter = new WifiListAdapter(DataCenter.getInstance().getScanResults(), this);
        wifiRecyclerView.setAdapter(wifiAdapter);
        // Built on the thread running onActivityCreated, so the worker thread in scanWifi can post
        // 0 or 1 here and have the views touched on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0: {
                        // Both outcomes stop the spinner and close the loading dialog; only
                        // message 0 replaces the adapter's data with what the worker stored in
                        // DataCenter.
                        refreshLayout.setRefreshing(false);
                        wifiAdapter.setData(DataCenter.getInstance().getScanResults());
                        LoadingDialog.getInstance(DevWirelessNetWorkSettingActivity.this).dismiss();
                        break;
                    }
                    case 1: {
                        refreshLayout.setRefreshing(false);
                        LoadingDialog.getInstance(DevWirelessNetWorkSettingActivity.this).dismiss();
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        };

        wifiAdapter.setOnItemClickListener(new WifiListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // A device AP network makes the phone join it directly; any other network fills
                // the name field and the password stored for that SSID.
                ScanResult result = wifiAdapter.getItem(position);
                if (result != null) {
                    if (ConfigManager.isDeviceApSsid(result.SSID)) {
                        getPresenter().connectWifi(result.SSID, false);
                    } else {
                        wifiNameText.setText(result.SSID);
                        String password = WifiPasswordStore.getInstance(DevWirelessNetWorkSettingActivity.this).getPassword(DevWirelessNetWorkSettingActivity.this, wifiNameText.getText().toString());
                        wifiPasswordEdit.setText(password);
                        // The show-password toggle is hidden when a stored password was filled in,
                        // and it only returns once the field is emptied (see the TextWatcher
                        // below).
                        if (!StringUtils.isStringNULL(password)) {
                            showPasswordButton.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Swipe-to-refresh scans only while the layout is enabled; otherwise the spinner
                // is just stopped so it does not keep spinning.
                if (refreshLayout.isEnabled()) {
                    // 扫描周围的Wifi
                    scanWifi(2);
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });

        showPasswordButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck view, boolean checkState) {
                // The visible state is read from the EditText itself: a null transformation means
                // the password is shown as plain text, so a mask is applied, and any mask is
                // cleared. The checkState argument is not used.
                if (wifiPasswordEdit.getTransformationMethod() == null) {
                    // 隐藏密码
                    wifiPasswordEdit.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    // 显示密码
                    wifiPasswordEdit.setTransformationMethod(null);
                }
                return true;
            }
        });

        apSettingCheck.setOnClickListener(this);
        routerSettingCheck.setOnClickListener(this);

        // The starting mode follows the phone's current network: when it is a device AP SSID, AP
        // mode is preselected and the router fields are hidden.
        if (ConfigManager.isDeviceApSsid(wifiHelper.getCurrentSsid())) {
            //如果是AP设备的名称，直接认为是AP模式配网登陆进来的
            routerLayout.setVisibility(View.GONE);
            apModelTipText.setVisibility(View.VISIBLE);
            apSettingCheck.setChecked(true);
            linkByAp = true;
        } else {
            routerSettingCheck.setChecked(true);
            routerLayout.setVisibility(View.VISIBLE);
            apModelTipText.setVisibility(View.GONE);
            linkByAp = false;
        }

        wifiPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only restores the toggle when the field becomes empty; the toggle is hidden
                // elsewhere, after a saved or device password is filled in.
                if (wifiPasswordEdit.getText().length() == 0) {
                    showPasswordButton.setVisibility(View.VISIBLE);
                }
            }
        });

        titleBar.setRightTvClick(new XTitleBar.RightClickListener() {
            @Override
            public void onRightClick() {
                //切换网络模式
                switchNetworkMode();
            }
        });
        // Device types with a fixed network mode get no mode selector, though the switch button in
        // the title bar stays active.
        if (DeviceTypeUtil.isNetworkModeFixed(getDeviceType())) {
            networkModeSelectLayout.setVisibility(View.GONE);
        } else {
            networkModeSelectLayout.setVisibility(View.VISIBLE);
        }
        // Asks the device for its NetWork.Wifi config; the reply is handled under DEV_GET_CONFIG
        // in OnFunSDKResult.
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "NetWork.Wifi", 1024, -1, 8000, 0);
    }

    @Override
    public boolean needsPresenterAttach() {
        return false;
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo.DetailedState state, int reason, String ssid, String password) {
        /* no-op */
    }

    @Override
    public void onWifiEnabledChanged(boolean enabled) {
    }

    @Override
    public void onResultCode(int resultCode) {
        // Receives view ids. Each check-box branch leaves exactly one of the two boxes checked:
        // for example, unticking router ticks AP, hides the router fields and shows the AP tip.
        switch (resultCode) {
            case R.id.router_setting://路由器网络模式
                if (routerSettingCheck.isChecked()) {//如果路由器模式被选择
                    apSettingCheck.setChecked(false);
                    routerLayout.setVisibility(View.VISIBLE);
                    apModelTipText.setVisibility(View.GONE);
                } else {
                    apSettingCheck.setChecked(true);
                    routerLayout.setVisibility(View.GONE);
                    apModelTipText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ap_setting://通AP网络模式
                if (apSettingCheck.isChecked()) {//如果AP模式被选择
                    routerSettingCheck.setChecked(false);
                    routerLayout.setVisibility(View.GONE);
                    apModelTipText.setVisibility(View.VISIBLE);
                } else {
                    routerSettingCheck.setChecked(true);
                    routerLayout.setVisibility(View.VISIBLE);
                    apModelTipText.setVisibility(View.GONE);
                }
                break;
            // The refresh control starts the same scan as a swipe.
            case R.id.wifi_refresh:
                // 扫描周围的Wifi
                scanWifi(2);
                break;
            default:
                break;
        }
    }

    //切换网络模式
    private void switchNetworkMode() {
        // AP branch: after confirmation it shows the loading dialog and sends
        // {"Name":"OPNetModeSwitch","OPNetModeSwitch":{"Action":"ToAP"}} as a general device
        // command; the reply is handled under DEV_CMD.
        if (apSettingCheck.isChecked()) {//切为热点
            DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("AP_model_tip"), FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoadingDialog.getInstance(DevWirelessNetWorkSettingActivity.this).show();
                    JSONObject objModel = new JSONObject();
                    objModel.put("Action", "ToAP");
                    JSONObject objNetModel = new JSONObject();
                    objNetModel.put("Name", "OPNetModeSwitch");
                    objNetModel.put("OPNetModeSwitch", objModel);
                    FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1450, "OPNetModeSwitch",
                            0, 8000, objNetModel.toJSONString().getBytes(), 0, 0);
                }
            });
        } else if (routerSettingCheck.isChecked()) {//切换为无线路由器
            // Router branch: continues only when the Wi-Fi name field is not empty; otherwise it
            // shows the Enter_link_wifi toast.
            if (!wifiNameText.getText().equals("")) {

                DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("Switch_link_model_router"), FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String wifiName = wifiNameText.getText().toString();
                        String password = wifiPasswordEdit.getText().toString();
                        // The lookup is by the name as typed or picked, so a name missing from the
                        // last scan gives null here.
                        selectedScanResult = wifiHelper.findScanResult(wifiName);
                        //WEP密文密码转换
                        if (null != selectedScanResult && CommonUtils.getSecurityType(selectedScanResult.capabilities) == 3
                                && (password.length() == 10 || password.length() == 26)) {
                            password = CommonUtils.convertWepKey(password);
                        }
                        // Covers 4900–5900 MHz, both bounds excluded: a 5180 MHz network shows the
                        // warning, while 2412 MHz does not. The toast only warns, and the flow
                        // continues.
                        if (null != selectedScanResult && selectedScanResult.frequency > 4900 && selectedScanResult.frequency < 5900) {
                            Toast.makeText(getApplicationContext(), FunSDK.TS("TR_5GHz_WiFi_Continue"), Toast.LENGTH_LONG).show();
                        }
                        // When the phone reached the device through its AP, the device login is
                        // set up at the fixed AP-mode address. It uses the locally stored user
                        // name, falling back to "admin" when that is empty, and the stored
                        // password.
                        if (linkByAp) {
                            final String devIp = "192.168.10.1";//接入点模式下默认ip
                            //设备用户名
                            String devUserName = FunSDK.DevGetLocalUserName(getDevId());
                            if (TextUtils.isEmpty(devUserName)) {
                                devUserName = "admin";
                            }
                            //设备密码
                            final String devPassword = FunSDK.DevGetLocalPwd(getDevId());
                            CommonUtils.initDeviceLogin(devIp, devUserName, devPassword);
                        }
                        Intent intent = new Intent(DevWirelessNetWorkSettingActivity.this, QuickConfigResultActivity.class);
                        // The preferences keep the raw field text, while the intent and
                        // WifiPasswordStore get the password after any WEP conversion, so the two
                        // can differ for WEP networks.
                        SharedPrefsHelper.getInstance(getApplicationContext()).putString("Available_Network_SSID", wifiNameText.getText().toString());
                        SharedPrefsHelper.getInstance(getApplicationContext()).putString("Available_Network_Password", wifiPasswordEdit.getText().toString());
                        intent.putExtra("WifiName", wifiNameText.getText().toString());
                        intent.putExtra("password", password);
                        intent.putExtra("wifiResult", selectedScanResult);
                        intent.putExtra("AP_CONFIG_NETWORK_MODE", true);
                        intent.putExtra("linkDeviceByAP", linkByAp);
                        intent.putExtra("connectSn", getDevId());
                        intent.putExtra("fromActivity", DevWirelessNetWorkSettingActivity.class.getSimpleName());
                        WifiPasswordStore.getInstance(DevWirelessNetWorkSettingActivity.this).savePassword(DevWirelessNetWorkSettingActivity.this, password, wifiName);
                        // Request code 256 is matched in onActivityResult, where RESULT_OK closes
                        // this screen too.
                        startActivityForResult(intent, 256);
                    }
                });
            } else {
                Toast.makeText(getApplicationContext(), FunSDK.TS("Enter_link_wifi"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), FunSDK.TS("Select_switch_model"), Toast.LENGTH_SHORT).show();
        }
    }

    private void scanWifi(final int scanType) {
        // The settings prompt appears only when Wi-Fi is both disabled and not connected; in that
        // case no scan is started.
        if (!getConfig().isWifiEnabled() && !getConfig().isWifiConnected()) {
            DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("TR_Open_WiFi"), FunSDK.TS("cancel"), FunSDK.TS("System_wifi_setting"), null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DevWirelessNetWorkSettingActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                }
            });
            return;
        }
        // Location services must be on for scanning. When they are off, the loading dialog is
        // closed, and on API levels above 22 a dialog offers the location settings; on 22 and
        // below nothing further is shown.
        if (CommonUtils.isLocationEnabled(this)) {
            LoadingDialog.getInstance(this).showMessage(FunSDK.TS("Scanning_WiFi"));
            // The scan blocks, so it runs on the thread pool, and all view updates are passed back
            // through the handler.
            ThreadPool.getInstance().execute(new Thread() {
                @Override
                public void run() {
                    super.run();
                    getConfig().startScan(DevWirelessNetWorkSettingActivity.this, scanType, 3000);
                    ArrayList<ScanResult> results = (ArrayList<ScanResult>) getConfig().getScanResults();
                    // The scan counts as empty only when the returned list is empty and the
                    // config's result count is also zero, and then only the spinner and dialog are
                    // cleared.
                    if (results.size() == 0 && getConfig().getScanResultCount() == 0) {
                        handler.sendEmptyMessage(1);
                        return;
                    }

                    List<ScanResult> scanResultList = new ArrayList<>();
                    for (ScanResult result : results) {
                        // Hidden networks with an empty SSID are dropped, and so is anything
                        // strictly between 4900 and 5900 MHz: 5745 MHz is removed, while 2437 MHz
                        // is kept.
                        if (!"".equals(result.SSID)) {//如果不是隐藏的wifi
                            if (result.frequency <= 4900 || result.frequency >= 5900) {//高频的都是不能用的
                                scanResultList.add(result);
                            }
                        }
                    }

                    // The filtered list is published to DataCenter before message 0 is sent, so
                    // the handler reads the new list when it calls getScanResults.
                    DataCenter.getInstance().setScanResults(scanResultList);
                    handler.sendEmptyMessage(0);
                }
            }, 4);
        } else {
            LoadingDialog.getInstance(this).dismiss();
            if (Build.VERSION.SDK_INT > 22) {
                DialogHelper.showDialogWithCustomButtons(this, FunSDK.TS("System_SDK_INT_Tip"), FunSDK.TS("cancel"), FunSDK.TS("confirm"), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative result code is handled here for every message type: the dialog is closed, the
        // error is reported, and the switch below is not reached.
        if (msg.arg1 < 0) {
            LoadingDialog.getInstance(this).dismiss();
            ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
            return 0;
        }
        switch (msg.what) {
            case EUIMSG.DEV_GET_CONFIG://读取Wi-Fi信息
                // Only the NetWork.Wifi reply is used. A null or empty payload is ignored;
                // otherwise the UTF-8 JSON is parsed into NetworkWifi, and on success the device's
                // SSID and key fill the fields and the toggle is hidden.
                if ("NetWork.Wifi".equals(msgContent.str)) {
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        HandleConfigData<NetworkWifi> devConfig = new HandleConfigData<>();
                        String json = ByteCodec.decodeUtf8Text(msgContent.pData);
                        if (devConfig.getDataObj(json, NetworkWifi.class)) {
                            currentNetworkWifi = devConfig.getObj();
                            wifiNameText.setText(currentNetworkWifi.getSSID());
                            wifiPasswordEdit.setText(currentNetworkWifi.getKeys());
                            showPasswordButton.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case EUIMSG.WIFI_CONFIG://保存Wi-Fi信息
                LoadingDialog.getInstance(this).dismiss();
                // A result of 1 stops Wi-Fi config, confirms and closes the screen. Other
                // non-negative results only close the loading dialog.
                if (msg.arg1 == 1) {//保存wifi信息成功
                    FunSDK.DevStopWifiConfig();
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    finish();
                } else if (msg.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                }
                break;
            case EUIMSG.DEV_CMD://切换网络模式
                // Any non-error DEV_CMD reply is taken as the AP switch succeeding. Confirming
                // closes this screen, opens MainActivity and finishes every other activity except
                // MainActivity.
                Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("TR_Dev_WiFi_To_AP_S"), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                        openPage(MainActivity.class);
                        MyApplication.getInstance().finishActivitiesExcept(MainActivity.class.getSimpleName());
                    }
                });
                break;
        }
        return 0;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Matches the request started in switchNetworkMode, so a successful quick-config also
        // closes this screen; other results leave it open.
        if (requestCode == 256 && resultCode == Activity.RESULT_OK) {
            finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops messages still queued for the handler, so a scan result that arrives late is not
        // applied to this screen's views after it is destroyed.
        if (null != handler) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Scans on every start, including when the user comes back from the Wi-Fi or location
        // settings opened by scanWifi, so the list reflects the new state.
        scanWifi(2);
    }

}
