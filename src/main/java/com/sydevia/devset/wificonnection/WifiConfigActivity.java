/*
 * Lets the user confirm the Wi-Fi network and enter its password for the device whose serial is
 * passed in, then hands both to WifiConfigResultActivity. The launch intent supplies the SSID and
 * serial, and initData pre-fills the password saved earlier for that SSID. Pressing the set button
 * starts a permission chain: location first, then nearby Wi-Fi devices on API 33 and above. Once
 * the chain is granted, saveAndConnect rejects 5 GHz networks, saves the typed password, opens the
 * result page and finishes this one.
 */
package com.sydevia.devset.wificonnection;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;

import app.alarm.push.WifiPasswordStore;
import app.base.PermissionCheckActivity;
import app.misc.ConfigManager;
import com.tbruyelle.rxpermissions2.Permission;
import app.widget.dialog.loading.LoadingDialog;

public class WifiConfigActivity extends PermissionCheckActivity {

    public EditText ssidEdit;
    public EditText passwordEdit;
    public ButtonCheck showPasswordCheck;
    public XTitleBar titleBar;
    public BtnColorBK setButton;
    public TextView connectQuestionView;
    public ImageView wifiDropIcon;

    /**
     * ssid and sn are read only from the launch intent, never from ssidEdit, so edits to the SSID
     * field do not change what is sent on; password is re-read from passwordEdit only when
     * connecting.
     */
    public String ssid;
    public String sn;
    public String password;

    /**
     * The extra keys "WIFI_SSID" and "current_sn" must match those read in initData, or ssid or sn
     * arrive as null.
     */
    public static void start(Activity source, String wifiSsid, String sn) {
        Intent intent = new Intent(source, WifiConfigActivity.class);
        intent.putExtra("WIFI_SSID", wifiSsid);
        intent.putExtra("current_sn", sn);
        source.startActivity(intent);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views must be looked up before initData, which writes into them and attaches listeners.
        setContentView(R.layout.activity_route_set);
        initViews();
        initData();
    }

    public final void initViews() {
        ssidEdit = findViewById(R.id.wifi);
        passwordEdit = findViewById(R.id.wifi_psd);
        showPasswordCheck = findViewById(R.id.psd_show);
        titleBar = findViewById(R.id.route_title);
        setButton = findViewById(R.id.btn_route_set);
        connectQuestionView = findViewById(R.id.connect_que);
        wifiDropIcon = findViewById(R.id.wifi_drop);
    }

    public final void initData() {
        ssid = getIntent().getStringExtra("WIFI_SSID");
        sn = getIntent().getStringExtra("current_sn");
        // Pre-fills the password that saveAndConnect last stored for this SSID, so a returning
        // user need not retype it.
        password = WifiPasswordStore.getInstance(this).getPassword(this, ssid);
        ssidEdit.setText(ssid);
        passwordEdit.setText(password);
        connectQuestionView.setVisibility(View.GONE);
        wifiDropIcon.setVisibility(View.GONE);
        // The activity itself is the click listener; onResultCode matches this button's id to
        // start the permission chain.
        setButton.setOnClickListener(this);
        showPasswordCheck.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck btn, boolean isChecked) {
                togglePasswordVisible(R.id.wifi_psd);
                return true;
            }
        });
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        // Picks the voice clip by UI language; the shown text key is the same in all three
        // branches.
        if (isVietnamese()) {
            playNotificationSound(R.raw.input_psd_vita, FunSDK.TS("input_psd_en"), "");
        }
        else if (isJapanese()) {
            playNotificationSound(R.raw.input_psd_ja, FunSDK.TS("input_psd_en"), "");
        }
        else {
            playNotificationSound(R.raw.input_psd, FunSDK.TS("input_psd_en"), "");
        }
    }

    @Override
    public void onResultCode(int id) {
        if (id == R.id.btn_route_set) {
            // Location is requested first; onPermissionGranted continues only after it is granted,
            // and a denial ends the flow because onPermissionDenied is empty.
            checkPermissions(
                    FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION"),
                    Manifest.permission.ACCESS_FINE_LOCATION
            );
        }
    }

    /**
     * Both paths reject 5 GHz before saving. Below API 21 the SSID is looked up in a scan through
     * an async callback; otherwise the frequency of the current connection is read at once. Either
     * way the password is saved, the result page is opened and this page finishes.
     */
    public final void saveAndConnect() {
        LoadingDialog.getInstance(this).show();

        if (Build.VERSION.SDK_INT < 21) {
            ConfigManager.getInstance(this).requestScanResult(
                ssid.trim(),
                new ConfigManager.ScanCallback() {
                    @Override
                    public void onScanResult(ScanResult scanResult) {
                        LoadingDialog.getInstance(WifiConfigActivity.this).dismiss();
                        // A null scan result only dismisses the loading dialog, and the user stays
                        // on this page.
                        if (scanResult != null) {
                            int failFrequency = scanResult.frequency;
                            // 5 GHz networks are not supported
                            if (failFrequency > 4900 && failFrequency < 5900) {
                                // Both bounds are exclusive: 5180 MHz shows the toast, while 2437
                                // MHz goes on to save and connect.
                                Toast.makeText(
                                        WifiConfigActivity.this,
                                        FunSDK.TS("Frequency_support"),
                                        Toast.LENGTH_SHORT
                                ).show();
                            } else {
                                password = passwordEdit.getText().toString();
                                WifiPasswordStore.getInstance(WifiConfigActivity.this).savePassword(
                                        WifiConfigActivity.this,
                                        password,
                                        ssid
                                );
                                WifiConfigResultActivity.start(
                                        WifiConfigActivity.this,
                                        sn,
                                        ssid,
                                        password
                                );
                                finish();
                            }
                        }
                    }
                }
            );
            // Returning here keeps the synchronous path below from also running while the scan
            // callback is pending.
            return;
        }

        // This is the frequency of the network the phone is joined to, not a lookup of ssid, so
        // the check reflects the current connection.
        int frequency = ConfigManager.getInstance(this).getWifiInfo().getFrequency();
        LoadingDialog.getInstance(this).dismiss();
        // 5 GHz networks are not supported
        if (frequency > 4900 && frequency < 5900) {
            Toast.makeText(
                    this,
                    FunSDK.TS("Frequency_support"),
                    Toast.LENGTH_SHORT
            ).show();
            return;
        }

        password = passwordEdit.getText().toString();
        WifiPasswordStore.getInstance(this).savePassword(
                this,
                password,
                ssid
        );
        WifiConfigResultActivity.start(this, sn, ssid, password);
        finish();
    }

    @Override
    public void onPermissionGranted(Permission permissionItem) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permissionItem.name)) {
            // On API 33 and above the nearby Wi-Fi devices permission is also requested; its grant
            // re-enters this method and reaches the branch below.
            if (Build.VERSION.SDK_INT >= 33) {
                checkPermissions(
                        FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES"),
                        Manifest.permission.NEARBY_WIFI_DEVICES
                );
                return;
            }
            saveAndConnect();
            return;
        }

        if (Manifest.permission.NEARBY_WIFI_DEVICES.equals(permissionItem.name)) {
            saveAndConnect();
        }
    }

    @Override
    public void onPermissionDenied(Permission permissionItem) {
    }

    @Override
    public void onSettingsResult(boolean granted, Permission permissionItem) {
    }
}
