/*
 * Shows one device's identity and status (serial QR code, model, firmware and MCU versions, build
 * date, run time, network mode, time zone, chip source, SIM and IMEI, stored user name and
 * password) and offers reboot, factory reset, time sync and firmware upgrade. The activity builds
 * its views first, then onLoginSuccess sends a batch of asynchronous FunSDK requests plus one HTTP
 * lookup. Every device reply comes back through OnFunSDKResult, which dispatches on msg.what and,
 * for config and command replies, on the name in msgContent.str, filling rows as each answer
 * lands. Upgrade flow state is shared in upgradeStatus (set by the upgrade check) and upgradePath
 * (set by file selection). A status above zero starts an online upgrade; otherwise the chosen
 * local file is pushed, with progress reported back into the same dispatcher.
 */
package com.sydevia.devset;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.DefaultConfigBean;
import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.lib.sdk.bean.EncyptChipInfoBean;
import com.lib.sdk.bean.FishLensParam;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.LocationBean;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.SystemInfoExBean;
import com.lib.sdk.bean.TimeZoneBean;
import com.lib.sdk.bean.share.DevShareQrCodeInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.CircularProgressView;
import com.ui.controls.ListSelectItem;
import com.ui.controls.TimeTextView;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.fragment.FileManagerFragment;

import app.misc.FileUtils2;
import app.misc.DeviceTypeUtil;
import app.dialog.FirmwareUpdateDialog;
import app.dialog.UpgradeConfirmDialog;
import app.dialog.DialogHelper;
import app.alarm.push.upgrade.UpgradeManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.manager.channel.ChannelInfoManager;
import app.codec.ByteCodec;
import app.base.ErrorMessageHelper;
import app.base.RequestPermissionActivity;
import app.data.ConnectInfo;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.core.listener.PermissionResultListener;
import com.tbruyelle.rxpermissions2.Permission;
import app.product.ProductUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Acts as the FunSDK result receiver for this device, as the callback target of the .bin file
 * picker fragment, and as an UpgradeManager listener; the device is always the one returned by
 * getDevId().
 */
public class DevAboutSettingActivity extends RequestPermissionActivity
        implements FileManagerFragment.OnFileSelectedListener, UpgradeManager.OnFirmwareInfoListener {
    private XTitleBar titleBar;
    private Button resetButton;
    private ImageView snCoreImage;
    /**
     * For userItem and devPwdItem the right value works as a show/hide flag: 1 shows the plain
     * text, any other value shows the masked text from CommonUtils.hideText.
     */
    private ListSelectItem snItem,
            devVersionItem,
            userItem,
            devPwdItem,
            modifyPwdItem,
            softItem,
            mcuVersionItem,
            dateItem,
            runtimeItem,
            netModeItem,
            productionAddressItem,
            timeZoneItem,
            sourceItem,
            simItem,
            imeiItem;
    private TimeTextView syncTimeView;
    /**
     * Only the first list element is read, and its PC MAC string fills the production address row.
     */
    private ArrayList<FishLensParam> fishLensParams; // 产测地址
    private SystemInfoBean systemInfo;
    private ConnectInfo netModeInfo;
    /**
     * One parser is reused for every reply: getDataObj returns true when the JSON matched the
     * given bean type, and getObj must be read straight after it, because the next reply replaces
     * the held object.
     */
    private HandleConfigData<Object> configData;
    private Bitmap logoBitmap; // 二维码中间的logo
    private DefaultConfigBean defaultConfig;
    /**
     * Stays -1 until a CHECK_UPGRADE reply arrives; 0 means already latest, and any positive value
     * is passed unchanged to DevStartUpgrade; it is set back to 0 after a finished upgrade.
     */
    private int upgradeStatus = -1; // 升级检测结果
    private RelativeLayout videoUpdateLayout;
    private TextView videoUpdateText;
    private CircularProgressView progressView;
    private FirmwareUpdateDialog upgradeDialog;
    /**
     * Set either by the file picker fragment or by the "save_path" result extra; used only when
     * upgradeStatus is not positive.
     */
    private String upgradePath; // 升级文件地址
    /**
     * Held from the start of an upgrade until onDestroy, so the screen stays on while firmware is
     * transferred.
     */
    private PowerManager.WakeLock wakeLock = null;
    private ButtonCheck snCopyButton;
    /**
     * Filled by the General.Location reply; it decides the summer-time suffix on the time zone row
     * and is passed to setDeviceLocation during time sync, so it can still be null if that reply
     * has not arrived yet.
     */
    public LocationBean locationBean;
    private UpgradeManager upgradeManager;

    @Override
    public void initLayout() {
        // initViews must run before initData, because initData's cloud callback and title change
        // write to views that initViews looks up.
        setContentView(R.layout.devset_about);
        initViews();
        initData();
    }

    // 从SD卡升级
    @Override
    public void onFileSelected(String path) {
        // The path is kept even when rejected; the prompt opens for a name ending in ".bin" or for
        // any path that is not a directory.
        upgradePath = path;
        File file = new File(upgradePath);
        if (upgradePath.endsWith(".bin") || !file.isDirectory()) {
            // The prompt is posted 100 ms later on the current thread's looper instead of being
            // shown inside the fragment callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showUpgradePrompt();
                }
            }, 100);
        }
    }

    // 获取设备所有的用户信息，用于判断本地用户名密码是否有效
    private void queryAllUsers(String devId) {
        // Asks the device for its user list with an 8 second timeout; the reply arrives as
        // EUIMSG.DEV_CMD named "GetAllUser" and decides whether the credential rows stay visible.
        FunSDK.DevCmdGeneral(getFunSdkUserId(), devId, 1472, "GetAllUser",
                -1, 1000 * 8, null, -1, 0);
    }

    private void initData() {
        upgradeManager = UpgradeManager.getInstance(this);
        configData = new HandleConfigData<>();
        defaultConfig = new DefaultConfigBean();
        netModeInfo = DataCenter.getInstance().getConnectInfo();
        // The cloud lookup answers through the callback; the SIM row appears only when the map
        // holds the ICCID key with a String value, and the IMEI row only when that value is a
        // non-empty String.
        ChannelInfoManager.getInstance().queryCloudInfo(this, getDevId(), false, new OnDetectionResultCallback<Map<String, Object>>() {
            @Override
            public void onResult(Map<String, Object> info) {
                if (info != null && info.containsKey("net.cellular.iccid")) {
                    Object iccid = info.get("net.cellular.iccid");
                    Object imei = info.get("net.cellular.imei");
                    if (iccid instanceof String) {
                        simItem.setVisibility(View.VISIBLE);
                        simItem.setRightText((String) iccid);
                    }

                    if (imei instanceof String && !StringUtils.isStringNULL((String) imei)) {
                        imeiItem.setVisibility(View.VISIBLE);
                        imeiItem.setRightText((String) imei);
                    }
                }
            }
        });
        SDBDeviceInfo devInfo = DataCenter.getInstance().getDevInfo(getDevId());
        // Devices whose stored type passes isWbsDevice get a different title; without a cached
        // device entry the default title stays.
        if (devInfo != null && DeviceTypeUtil.isWbsDevice(devInfo.st_7_nType)) {
            titleBar.setTitleText(FunSDK.TS("TR_About_Wbs"));
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.about_dev_title);
        resetButton = findViewById(R.id.about_tip);
        // The factory reset button stays disabled until a SystemInfo reply reaches
        // refreshDeviceInfo, which enables it.
        setViewEnabled(R.id.about_tip, false);
        snCoreImage = findViewById(R.id.about_sn_core);
        snItem = findViewById(R.id.about_sn);
        devVersionItem = findViewById(R.id.about_dev_version);
        softItem = findViewById(R.id.about_soft);
        mcuVersionItem = findViewById(R.id.about_mcu_version);
        dateItem = findViewById(R.id.about_date);
        runtimeItem = findViewById(R.id.about_runtime);
        netModeItem = findViewById(R.id.about_net_mode);
        timeZoneItem = findViewById(R.id.about_dev_time_zone);
        sourceItem = findViewById(R.id.about_source);
        simItem = findViewById(R.id.about_dev_sim);
        imeiItem = findViewById(R.id.about_dev_imei);
        modifyPwdItem = findViewById(R.id.dev_pwd);
        modifyPwdItem.setOnClickListener(this);

        /** 设备用户名 */
        userItem = findViewById(R.id.about_user);
        /** 设备密码 */
        devPwdItem = findViewById(R.id.about_dev_pwd);

        // The tap-to-reveal handlers are only installed when the local token fails isTokenValid;
        // with a valid token the rows get no click behaviour here.
        String led = FunSDK.DevGetLocalEncToken(getDevId());
        if (!CommonUtils.isTokenValid(led)) {
            // A tap flips the right image value between 0 and 1 and then renders the name for the
            // new value, e.g. masked (0) becomes 1 and the plain name is shown.
            userItem.setOnClickListener(v -> {
                String userName = FunSDK.DevGetLocalUserName(getDevId());
                userItem.setRightImage(userItem.getRightValue() == 1 ? 0 : 1);
                if (userItem.getRightValue() == 1) {
                    userItem.setRightText(userName);
                } else {
                    userItem.setRightText(CommonUtils.hideText(userName));
                }
            });
            // A tap on the right icon does not flip the value itself; it only re-renders the text
            // for the value the row already holds.
            userItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
                @Override
                public void onRightClick(ListSelectItem view, View v) {
                    String userName = FunSDK.DevGetLocalUserName(getDevId());
                    if (userItem.getRightValue() == 1) {
                        userItem.setRightText(userName);
                    } else {
                        userItem.setRightText(CommonUtils.hideText(userName));
                    }
                }
            });

            // Same flip-and-render pattern as the user row, applied to the locally stored device
            // password.
            devPwdItem.setOnClickListener(v -> {
                String devPwd = FunSDK.DevGetLocalPwd(getDevId());
                devPwdItem.setRightImage(devPwdItem.getRightValue() == 1 ? 0 : 1);
                if (devPwdItem.getRightValue() == 1) {
                    devPwdItem.setRightText(devPwd);
                } else {
                    devPwdItem.setRightText(CommonUtils.hideText(devPwd));
                }
            });
            devPwdItem.setOnRightClick(new ListSelectItem.OnRightClickListener() {
                @Override
                public void onRightClick(ListSelectItem view, View v) {
                    String devPwd = FunSDK.DevGetLocalPwd(getDevId());
                    if (devPwdItem.getRightValue() == 1) {
                        devPwdItem.setRightText(devPwd);
                    } else {
                        devPwdItem.setRightText(CommonUtils.hideText(devPwd));
                    }
                }
            });
        }

        // The copy button lives inside the serial row's extra view, so it is looked up only when
        // that view exists.
        if (snItem.getRightExtraView() != null) {
            snCopyButton = snItem.getRightExtraView().findViewById(R.id.btn_dev_info_sn);
            snCopyButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                    // Copying needs a loaded SystemInfo, since the serial comes from it; before
                    // the reply arrives a tap does nothing. Returning false leaves the button's
                    // checked state to ButtonCheck.
                    ClipboardManager cm = (ClipboardManager) DevAboutSettingActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cm != null && systemInfo != null) {
                        cm.setText(systemInfo.getSerialNo());
                        Toast.makeText(DevAboutSettingActivity.this, FunSDK.TS("TR_Copy_Success"), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
        }


        resetButton.setOnClickListener(this);
        findViewById(R.id.reboot_dev).setOnClickListener(this);
        productionAddressItem = findViewById(R.id.about_dev_production_address);
        // Decoded once here and drawn in the middle of every QR code built by refreshDeviceInfo.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });
        syncTimeView = findViewById(R.id.auto_synctime);
        syncTimeView.setOnClickListener(this);
        syncTimeView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        syncTimeView.getPaint().setAntiAlias(true);

        videoUpdateLayout = findViewById(R.id.rl_dev_about_video_update);
        videoUpdateText = findViewById(R.id.tv_dev_about_video_update);
        progressView = findViewById(R.id.progress_view);

        // One upgrade dialog is built up front and reused for every attempt; it cannot be
        // cancelled by back or outside touch, so its buttons are the only way out.
        upgradeDialog = new FirmwareUpdateDialog(this);
        upgradeDialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.left_btn:
                        upgradeDialog.dismiss();
                        break;
                    case R.id.right_btn:
                        // After a finished upgrade the right button closes the dialog and the
                        // activity; otherwise it acts as retry and restarts with the same
                        // online-or-file choice used in showUpgradePrompt.
                        if (upgradeDialog.isUpgradeFinished()) {
                            upgradeDialog.dismiss();
                            videoUpdateText.setText(FunSDK.TS("already_latest"));
                            upgradeStatus = 0;
                            finish();
                        } else {
                            upgradeDialog.resetStatus();
                            upgradeDialog.hideButtons();
                            upgradeDialog.showProgress();
                            if (upgradeStatus > 0) {
                                FunSDK.DevStartUpgrade(getFunSdkUserId(), getDevId(), upgradeStatus, 0);
                            } else {
                                FunSDK.DevStartUpgradeByFile(getFunSdkUserId(), getDevId(), upgradePath, 0);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        upgradeDialog.showButtons();
        // Sized to 80% of the screen width and 60% of its height; it is shown and dismissed once
        // here and shown again by showUpgradePrompt.
        upgradeDialog.setSize((int) (screenWidth * 0.8),
                (int) (screenHeight * 0.6));
        upgradeDialog.setCancelable(false);
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.show();
        upgradeDialog.dismiss();
    }


    /**
     * Maps the connect type code to a label: 0 P2P, 1 transmit, 5 RPS, 6 RTS P2P, 7 RTS proxy;
     * every other code, e.g. 2, shows "IP".
     */
    private void updateNetModeText() {
        int mode = netModeInfo.connectType;
        if (mode == 0) {
            netModeItem.setRightText(FunSDK.TS("P2P_Mode"));
        } else if (mode == 1) {
            netModeItem.setRightText(FunSDK.TS("Transmit_Mode"));
        } else if (mode == 5) {
            netModeItem.setRightText(FunSDK.TS("RPS"));
        } else if (mode == 6) {
            netModeItem.setRightText(FunSDK.TS("RTS P2P"));
        } else if (mode == 7) {
            netModeItem.setRightText(FunSDK.TS("RTS Proxy"));
        } else {
            netModeItem.setRightText("IP");
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onViewClick(int id) {
        // Each action asks for confirmation first; only the confirm callback sends anything to the
        // device.
        switch (id) {
            case R.id.dev_pwd:
                startActivity(new Intent(DevAboutSettingActivity.this, AboutDevModifyPwdActivity.class));
                break;
            case R.id.reboot_dev: // 重启设备
                DialogHelper.showConfirmDialog(this, FunSDK.TS("Sure_to_restart_device"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reboot command is sent and the app returns to MainActivity straight
                        // away, without waiting for the device reply.
                        JSONObject sendMsg = new JSONObject();
                        sendMsg.put("Action", "Reboot");
                        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1450,
                                "OPMachine", 1024, 8 * 1000, HandleConfigData.getSendData("OPMachine", "0x01", sendMsg).getBytes(), -1, 0);
                        Toast.makeText(DevAboutSettingActivity.this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                        ((MyApplication) getApplication()).finishOtherActivities(MainActivity.class.getSimpleName());
                        startActivity(new Intent(DevAboutSettingActivity.this, MainActivity.class));
                    }
                }, null);
                break;
            case R.id.about_tip: // 恢复出厂设置
                DialogHelper.showConfirmDialog(this, FunSDK.TS("reset_device"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The blocking session dialog is shown here and dismissed by the first
                        // message OnFunSDKResult receives; the reset reply (with a 20 s timeout)
                        // is handled under DEV_SET_CONFIG "OPDefaultConfig".
                        getSessionHelper().show();
                        getSessionHelper().setCancelable(false);
                        defaultConfig.setAllConfig(1);
                        FunSDK.DevSetConfigByJson(getFunSdkUserId(), getDevId(), "OPDefaultConfig", HandleConfigData.getSendData("OPDefaultConfig", "0x1", defaultConfig), -1, 20000, 0);
                    }
                }, null);
                break;
            case R.id.auto_synctime: // 校时
                DialogHelper.showConfirmDialog(this, FunSDK.TS("confirm_syn_time"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Location is written before the time, and the time reply comes back as
                        // DEV_SET_CONFIG "OPTimeSetting"; locationBean may still be null at this
                        // point.
                        setDeviceLocation(getFunSdkUserId(), getDevId(), locationBean);
                        syncDeviceTime(getFunSdkUserId(), getDevId());
                    }
                }, null);
                break;
        }
    }

    // 调接口查询mfrs_oemID 和chip_oemId
    private void queryOemId() {
        // A cached chip OEM id of zero or more is shown at once: up to 8 reads "original", higher
        // reads "licensee", e.g. 3 gives "original(3)" and 12 gives "licensee(12)".
        int oemId = DataCenter.getInstance().getChipOemId(getDevId());
        if (oemId >= 0) {
            if (oemId <= 8) {
                sourceItem.setRightText("original(" + oemId + ")");
            } else {
                sourceItem.setRightText("licensee(" + oemId + ")");
            }
            sourceItem.setVisibility(View.VISIBLE);
        } else {
            // Without a cached id, an HTTP query by serial and the device's EncyptChipInfo command
            // run in parallel; whichever answers fills and caches the source row. A failed HTTP
            // call shows nothing.
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response != null) {
                        // This callback runs on an OkHttp worker thread, so each view change below
                        // is posted to the main looper.
                        String json = response.body().string();

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = JSON.parseObject(json);

                            // Only a "device" object with a non-empty "chipOemId" updates the row;
                            // parsing errors are caught and printed.
                            if (jsonObject != null && jsonObject.containsKey("device")) {
                                JSONObject deviceObj = jsonObject.getJSONObject("device");
                                if (deviceObj != null && deviceObj.containsKey("chipOemId")) {
                                    String chipOemId = deviceObj.getString("chipOemId");
                                    if (!StringUtils.isStringNULL(chipOemId)) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The id is cached in DataCenter, so the next visit
                                                // takes the early branch and skips both lookups.
                                                int oemId = Integer.parseInt(chipOemId);
                                                DataCenter.getInstance().setChipOemId(getDevId(), oemId);
                                                if (oemId <= 8) {
                                                    sourceItem.setRightText("original(" + oemId + ")");
                                                } else {
                                                    sourceItem.setRightText("licensee(" + oemId + ")");
                                                }
                                                sourceItem.setVisibility(View.VISIBLE);

                                            }
                                        });
                                    }
                                }

                                // The manufacturer OEM id is not displayed; it is cached in
                                // DataCenter and in shared preferences under "DEV_MFRS_OEM_ID"
                                // plus the device id.
                                if (deviceObj != null && deviceObj.containsKey("mfrsOemId")) {
                                    String mfrsOemId = deviceObj.getString("mfrsOemId");
                                    if (!StringUtils.isStringNULL(mfrsOemId)) {
                                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                DataCenter.getInstance().setMfrsOemId(getDevId(), mfrsOemId);
                                                SharedPrefsHelper.getInstance(DevAboutSettingActivity.this)
                                                        .putString("DEV_MFRS_OEM_ID" + getDevId(), mfrsOemId);
                                            }
                                        });
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                }
            };

            // The request address goes through ServerConfig.resolve with the device id as the
            // serial parameter, and the call is queued asynchronously.
            OkHttpClient client = new OkHttpClient();
            final Request request = new Request.Builder()
                    .url(app.core.net.api.ServerConfig.resolve("https://api.vendor.example/api/queryDevice?sn=" + getDevId()))
                    .build();

            client.newCall(request).enqueue(callback);

            // 获取芯片OEM ID
            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1020,
                    "EncyptChipInfo", -1, 1000 * 8, null, 0, 0);
        }
    }


    @SuppressLint("SimpleDateFormat")
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Every reply dismisses the session dialog first, whatever its type, which clears the
        // spinner shown for a reset or for the login batch.
        getSessionHelper().dismiss();
        switch (msg.what) {
            case EUIMSG.DEV_SET_CONFIG: // 设置配置结果（恢复出厂设置、校时）
                // A negative arg1 is an error code and is shown through ErrorMessageHelper with
                // the config name.
                if (msg.arg1 < 0) {
                    ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                } else {
                    if ("OPDefaultConfig".equals(msgContent.str)) { // 恢复出厂设置
                        // After a successful reset the device is rebooted unless ProductUtils says
                        // to skip it; either way the app returns to MainActivity.
                        if (!ProductUtils.skipRebootAfterReset(this)) {
                            // 恢复出厂设置成功后重启设备
                            JSONObject sendMsg = new JSONObject();
                            sendMsg.put("Action", "Reboot");
                            FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1450,
                                    "OPMachine", 1024, 8 * 1000, HandleConfigData.getSendData("OPMachine", "0x01", sendMsg).getBytes(), -1, 0);
                            Toast.makeText(this, FunSDK.TS("factory_settings_success_restart"), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, FunSDK.TS("factory_settings_success"), Toast.LENGTH_SHORT).show();
                        }
                        ((MyApplication) getApplication()).finishOtherActivities(MainActivity.class.getSimpleName());
                        startActivity(new Intent(DevAboutSettingActivity.this, MainActivity.class));
                    } else if ("OPTimeSetting".equals(msgContent.str)) {// 校时
                        // A successful time set restarts the on-screen clock from the phone's
                        // current time and re-reads the time zone so its row matches the new
                        // setting.
                        syncTimeView.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        syncTimeView.startTiming();
                        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "System.TimeZone", 1024, -1, 8 * 1000, 0);
                        Toast.makeText(this, FunSDK.TS("Time_Syn_Success"), Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case EUIMSG.DEV_GET_CONFIG: // 获取配置
                if (msg.arg1 < 0) {
                    // A failed fish lens read only hides the production address row; other failed
                    // reads show an error.
                    if ("Camera.FishLensParam".equals(msgContent.str)) {
                        productionAddressItem.setVisibility(View.GONE);
                    } else {
                        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    }
                } else {
                    if (msgContent.pData != null) {
                        if (msgContent.str.equals("SystemInfo")) {
                            // The parsed SystemInfo is cached under its own serial together with
                            // arg2, and then drives the whole refresh of the info rows and the QR
                            // code.
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                                systemInfo = (SystemInfoBean) configData.getObj();
                                DataCenter.getInstance().setSystemInfo(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                                refreshDeviceInfo();
                            }
                        } else if (msgContent.str.equals("Camera.FishLensParam")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), FishLensParam.class)) {
                                fishLensParams = (ArrayList<FishLensParam>) configData.getObj();
                                if (fishLensParams != null && !fishLensParams.isEmpty()) {
                                    FishLensParam fishLensParam = fishLensParams.get(0);
                                    if (fishLensParam != null && fishLensParam.getPCMac() != null && !fishLensParam.getPCMac().equals("")) {
                                        productionAddressItem.setRightText(fishLensParam.getPCMac());
                                        productionAddressItem.setVisibility(View.VISIBLE);
                                    } else {
                                        productionAddressItem.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else if (StringUtils.contrast(msgContent.str, "General.Location")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), LocationBean.class)) {
                                locationBean = (LocationBean) configData.getObj();
                            }
                        } else if (StringUtils.contrast(msgContent.str, "System.TimeZone")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), TimeZoneBean.class)) {
                                TimeZoneBean timeZoneBean = (TimeZoneBean) configData.getObj();
                                if (timeZoneBean != null) {
                                    timeZoneItem.setVisibility(View.VISIBLE);
                                    // The summer-time suffix depends on the separate
                                    // General.Location reply; if that has not arrived, the offset
                                    // is shown without it.
                                    if (locationBean != null && StringUtils.contrast(locationBean.getdSTRule(), "On")) {
                                        timeZoneItem.setRightText(formatZoneOffset(timeZoneBean.timeMin) + "(" + FunSDK.TS("Summer_Time") + ")");
                                    } else {
                                        timeZoneItem.setRightText(formatZoneOffset(timeZoneBean.timeMin));
                                    }
                                }

                            }
                        } else if (StringUtils.contrast(msgContent.str, "SystemFunction")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                                SystemFunctionBean systemFunctionBean = (SystemFunctionBean) configData.getObj();
                                if (systemFunctionBean != null) {
                                    // The MCU version row appears only when the capability flag is
                                    // set, and its text comes later from the "SystemInfoEx"
                                    // command reply.
                                    if (systemFunctionBean.OtherFunction.SupportGetMcuVersion) {
                                        mcuVersionItem.setVisibility(View.VISIBLE);
                                        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1020,
                                                "SystemInfoEx", -1, 1000 * 8, null, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case EUIMSG.CHECK_UPGRADE: // 检查升级
                // A failed check leaves upgradeStatus unchanged, so a tap after showing the
                // local-update hint here does nothing while it is still -1.
                progressView.setVisibility(View.GONE);
                if (msg.arg1 < 0) { // 获取升级信息出错
                    videoUpdateText.setText(FunSDK.TS("get_update_failure"));
                    videoUpdateText.setEnabled(false);
                    showLocalUpdateHint();
                } else {
                    upgradeStatus = msg.arg1;
                    switch (upgradeStatus) {
                        case 0: // 已是最新
                            upgradeManager.clearUpgradeInfo(getDevId());
                            // Already latest: on connect types 0 or 1 the row is disabled; on
                            // other types the local-file hint is shown, and a tap opens the file
                            // picker because the status is 0.
                            if (netModeInfo.connectType == 0 || netModeInfo.connectType == 1) {
                                videoUpdateLayout.setEnabled(false);
                                videoUpdateText.setText(FunSDK.TS("already_latest"));
                                videoUpdateText.setCompoundDrawables(null, null, null, null);
                            } else {
                                showLocalUpdateHint();
                            }
                            break;
                        case 1: // 非最新
                            videoUpdateText.setEnabled(true);
                            videoUpdateText.setText(FunSDK.TS("click_update"));
                            videoUpdateText.setCompoundDrawables(getDrawableScaled(R.drawable.down2_normal), null, null, null);
                            break;
                        // Any other positive status can be updated online only on connect types
                        // other than 0 and 1; on those two the row is disabled with a
                        // cannot-update tip.
                        default:
                            if (netModeInfo.connectType != 0 && netModeInfo.connectType != 1) {
                                videoUpdateText.setEnabled(true);
                                videoUpdateText.setText(FunSDK.TS("click_update"));
                                videoUpdateText.setCompoundDrawables(getDrawableScaled(R.drawable.down2_normal), null, null, null);
                            } else {
                                videoUpdateLayout.setEnabled(false);
                                videoUpdateText.setText(FunSDK.TS("Can_not_update_tips"));
                                videoUpdateText.setCompoundDrawables(null, null, null, null);
                            }
                            break;
                    }
                }
                break;
            case EUIMSG.UPGRADE_PROGRESS: // 升级进度
                // arg1 is the stage (1 download, 2 upload, 3 upgrading, 10 done) and arg2 a
                // percentage from 0 to 100; anything outside that range is an error code, e.g.
                // stage 2 with arg2 45 shows "uploading" at 45, and arg2 -1 shows the retry state.
                switch (msg.arg1) {
                    case 1:// 下载升级文件
                        if (upgradeDialog.isShowing()) {
                            if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                                upgradeDialog.updateProgress(FunSDK.TS("downloading"), msg.arg2);
                            } else {
                                showUpgradeError(msg.arg2);
                            }
                        }
                        break;
                    case 2: // 上传升级文件
                        if (upgradeDialog.isShowing()) {
                            if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                                upgradeDialog.updateProgress(FunSDK.TS("uploading"), msg.arg2);
                            } else {
                                showUpgradeError(msg.arg2);
                            }
                        }
                        break;
                    case 3: // 升级中
                        // Stage 3 updates are ignored once the dialog already shows success.
                        if (upgradeDialog.isShowing() && !upgradeDialog.isUpgradeFinished()) {
                            if (msg.arg2 >= 0 && msg.arg2 <= 100) {
                                upgradeDialog.updateProgress(FunSDK.TS("upgrading"), msg.arg2);
                            } else {
                                showUpgradeError(msg.arg2);
                            }
                        }
                        break;
                    case 10:// 升级完成
                        // On completion the status drops to 0, the success view replaces progress,
                        // the device's upgrade flag is cleared, and the downloaded update folder
                        // is deleted even when the dialog is not showing.
                        if (msg.arg2 < 0) {
                            showUpgradeError(msg.arg2);
                        } else {
                            if (upgradeDialog.isShowing()) {
                                videoUpdateText.setText(FunSDK.TS("already_latest"));
                                upgradeStatus = 0;
                                upgradeDialog.showButtons();
                                upgradeDialog.setRightButtonText(FunSDK.TS("ok"));
                                upgradeDialog.hideProgress();
                                upgradeDialog.showSuccess();
                                DataCenter.getInstance().setUpgradeFlag(getFunSdkUserId(), 0);
                            }
                            FileUtils2.deleteFiles(new File(MyApplication.updateFilePath));
                        }
                        break;
                }

                // After the stage switch, this message's arg1, str and pData go through the same
                // name-based handling used for DEV_GET_CONFIG replies.
                if (msg.arg1 < 0) {
                    if ("Camera.FishLensParam".equals(msgContent.str)) {
                        productionAddressItem.setVisibility(View.GONE);
                    } else {
                        ErrorMessageHelper.getInstance().showError(msg.what, msg.arg1, msgContent.str, true);
                    }
                } else {
                    if (msgContent.pData != null) {
                        if (msgContent.str.equals("SystemInfo")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), SystemInfoBean.class)) {
                                systemInfo = (SystemInfoBean) configData.getObj();
                                DataCenter.getInstance().setSystemInfo(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                                refreshDeviceInfo();
                            }
                        } else if (msgContent.str.equals("Camera.FishLensParam")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), FishLensParam.class)) {
                                fishLensParams = (ArrayList<FishLensParam>) configData.getObj();
                                if (fishLensParams != null && !fishLensParams.isEmpty()) {
                                    FishLensParam fishLensParam = fishLensParams.get(0);
                                    if (fishLensParam != null && fishLensParam.getPCMac() != null && !fishLensParam.getPCMac().equals("")) {
                                        productionAddressItem.setRightText(fishLensParam.getPCMac());
                                        productionAddressItem.setVisibility(View.VISIBLE);
                                    } else {
                                        productionAddressItem.setVisibility(View.GONE);
                                    }
                                }
                            }
                        } else if (StringUtils.contrast(msgContent.str, "General.Location")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), LocationBean.class)) {
                                locationBean = (LocationBean) configData.getObj();
                            }
                        } else if (StringUtils.contrast(msgContent.str, "System.TimeZone")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), TimeZoneBean.class)) {
                                TimeZoneBean timeZoneBean = (TimeZoneBean) configData.getObj();
                                if (timeZoneBean != null) {
                                    timeZoneItem.setVisibility(View.VISIBLE);
                                    if (locationBean != null && StringUtils.contrast(locationBean.getdSTRule(), "On")) {
                                        timeZoneItem.setRightText(formatZoneOffset(timeZoneBean.timeMin) + "(" + FunSDK.TS("Summer_Time") + ")");
                                    } else {
                                        timeZoneItem.setRightText(formatZoneOffset(timeZoneBean.timeMin));
                                    }
                                }

                            }
                        } else if (StringUtils.contrast(msgContent.str, "SystemFunction")) {
                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), SystemFunctionBean.class)) {
                                SystemFunctionBean systemFunctionBean = (SystemFunctionBean) configData.getObj();
                                if (systemFunctionBean != null) {
                                    if (systemFunctionBean.OtherFunction.SupportGetMcuVersion) {
                                        mcuVersionItem.setVisibility(View.VISIBLE);
                                        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1020,
                                                "SystemInfoEx", -1, 1000 * 8, null, 0, 0);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
            case EUIMSG.UPGRADE_START: // 开始升级
                // A failed start shows the retry state; a successful start plays a spoken notice
                // in Vietnamese, Japanese or the default language, with the English text passed
                // alongside.
                if (msg.arg1 < 0) {
                    showUpgradeError(msg.arg1);
                } else {
                    if (isVietnamese()) {
                        playNotificationSound(R.raw.update_vita,
                                FunSDK.TS("update_en"),
                                "The firmware is upgrading, please keep the device network normal, do not power off");
                    } else if (isJapanese()) {
                        playNotificationSound(R.raw.update_ja,
                                FunSDK.TS("update_en"),
                                "The firmware is upgrading, please keep the device network normal, do not power off");
                    } else {
                        playNotificationSound(R.raw.update,
                                FunSDK.TS("update_en"),
                                "The firmware is upgrading, please keep the device network normal, do not power off");
                    }
                }
                break;
            case EUIMSG.DEV_CONNECT_TYPE: // 连接方式
                // Only a non-negative connect type is stored in netModeInfo, which the upgrade
                // check branches also read.
                if (msg.arg1 >= 0) {
                    netModeInfo.connectType = msg.arg1;
                    updateNetModeText();
                }
                break;
            case EUIMSG.DEV_CMD: // 设备命令返回
                if ("OPTimeQuery".equals(msgContent.str)) {
                    // The device time string is parsed as "yyyy-MM-dd HH:mm:ss" in the phone's
                    // default zone; on failure or a missing payload the clock falls back to the
                    // phone's current time.
                    if (msg.arg1 >= 0 && msgContent.pData != null) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(ByteCodec.bytesToString(msgContent.pData));
                            String resultString = jsonObject.getString("OPTimeQuery");
                            if (resultString != null) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                Date date = formatter.parse(resultString);
                                syncTimeView.setDevSysTime(date.getTime());
                                syncTimeView.startTiming();
                            }
                            // The fish lens config is requested only after a successful time
                            // query, so without one the production address row is never filled.
                            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "Camera.FishLensParam", 1024, -1, 8000, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        syncTimeView.setDevSysTime(new Date(System.currentTimeMillis()).getTime());
                        syncTimeView.startTiming();
                    }
                } else if (StringUtils.contrast(msgContent.str, "SystemInfoEx")) {//mcu 版本号
                    if (msgContent.pData != null) {
                        if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), SystemInfoExBean.class)) {
                            SystemInfoExBean systemInfoExBean = (SystemInfoExBean) configData.getObj();
                            if (systemInfoExBean != null) {
                                mcuVersionItem.setRightText(systemInfoExBean.getMcuVersion());
                            }
                        }

                    }
                } else if (StringUtils.contrast(msgContent.str, "EncyptChipInfo")) { // 获取芯片OEM ID
                    // The chip id from the device uses the same up-to-8 rule as queryOemId and is
                    // cached in the same DataCenter slot.
                    if (msg.arg1 >= 0) {
                        if (msgContent.pData != null) {

                            if (configData.getDataObj(ByteCodec.bytesToString(msgContent.pData), EncyptChipInfoBean.class)) {
                                EncyptChipInfoBean encyptChipInfoBean = (EncyptChipInfoBean) configData.getObj();
                                if (encyptChipInfoBean != null) {
                                    DataCenter.getInstance().setChipOemId(getDevId(), encyptChipInfoBean.getoEMID());
                                    if (encyptChipInfoBean.getoEMID() <= 8) {
                                        sourceItem.setRightText("original(" + encyptChipInfoBean.getoEMID() + ")");
                                    } else {
                                        sourceItem.setRightText("licensee(" + encyptChipInfoBean.getoEMID() + ")");
                                    }
                                    sourceItem.setVisibility(View.VISIBLE);
                                }

                            }
                        }
                    }
                } else if (StringUtils.contrast(msgContent.str, "GetAllUser")) {
                    if (msgContent.pData != null) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(ByteCodec.bytesToString(msgContent.pData));
                            JSONArray users = (JSONArray) jsonObject.get("Users");
                            boolean adminExisted = false;
                            // The local name must equal an entry's Name and the MD5 of the local
                            // password must equal that entry's Password; one matching entry is
                            // enough to keep the rows.
                            for (Object item : users) {
                                JSONObject object = (JSONObject) item;
                                String userName = object.getString("Name");
                                String pwd = object.getString("Password");
                                if (StringUtils.contrast(FunSDK.DevGetLocalUserName(getDevId()), userName)
                                        && StringUtils.contrast(FunSDK.DevMD5Encrypt(FunSDK.DevGetLocalPwd(getDevId())), pwd)) {
                                    adminExisted = true;
                                }
                            }

                            // Without a match, the user, password and modify-password rows are
                            // hidden; a parse error leaves them as they are.
                            if (!adminExisted) { // 本地用户名密码与设备用户不匹配，隐藏密码修改、用户名密码栏目
                                devPwdItem.setVisibility(View.GONE);
                                userItem.setVisibility(View.GONE);
                                modifyPwdItem.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 5103:
            case 5114: {
                // These two message codes are shown through the upgrade error path with code -1.
                showUpgradeError(-1);
                break;
            }
        }
        // Every message returns 0, whether or not it was handled.
        return 0;
    }

    /**
     * The folder icon marks the row as opening the local-file picker when tapped.
     */
    private void showLocalUpdateHint() {
        videoUpdateText.setText(FunSDK.TS("already_latest_local_update"));
        videoUpdateText.setCompoundDrawables(getDrawableScaled(R.drawable.xm_ui_lib_folder), null, null, null);
    }

    /**
     * Back navigation is re-enabled and the right button becomes retry; an error code that maps to
     * the generic unknown text is shown as the upgrade-failed message instead.
     */
    private void showUpgradeError(int errCode) {
        setBackEnabled(true);
        upgradeDialog.setRightButtonText(FunSDK.TS("retry"));
        upgradeDialog.showButtons();
        String error = ErrorMessageHelper.getErrorMessage(errCode);
        if (StringUtils.contrast(error, FunSDK.TS("TR_Unknown_Error_Android"))) {
            upgradeDialog.showErrorMessage(FunSDK.TS("EE_UPGRADE_FAILED"));
        } else {
            upgradeDialog.showErrorMessage(error);
        }
    }

    /**
     * Confirming shows the progress dialog, blocks back, starts an online upgrade when
     * upgradeStatus is positive or a file upgrade from upgradePath otherwise, keeps the screen on
     * and clears the cached upgrade info.
     */
    private void showUpgradePrompt() {
        final UpgradeConfirmDialog dialog = new UpgradeConfirmDialog(this);
        dialog.setOnButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.right_btn:
                        if (upgradeDialog == null) {
                            return;
                        }
                        upgradeDialog.hideButtons();
                        upgradeDialog.show();
                        upgradeDialog.showProgress();
                        setBackEnabled(false);
                        if (upgradeStatus > 0) {
                            FunSDK.DevStartUpgrade(getFunSdkUserId(), getDevId(), upgradeStatus, 0);
                        } else {
                            FunSDK.DevStartUpgradeByFile(getFunSdkUserId(), getDevId(), upgradePath, 0);
                        }
                        acquireWakeLock();
                        upgradeManager.clearUpgradeInfo(getDevId());
                        break;
                    case R.id.left_btn:
                        break;
                    default:
                        break;
                }
                // Every button tap ends by closing the confirmation dialog, including the later
                // button.
                dialog.dismiss();
            }
        });
        dialog.setRightText(FunSDK.TS("click_now"));
        dialog.setLeftText(FunSDK.TS("click_later"));
        dialog.showButtons();
        dialog.setContent(FunSDK.TS("firmware_update_prompt"));
        dialog.setTitle(FunSDK.TS("Important_Hints"));
        dialog.setSize((int) (screenWidth * 0.8),
                (int) (screenHeight * 0.5));
        dialog.show(this);
    }

    /**
     * The picker lists only ".bin" files and is added over the root layout on the back stack, so
     * back removes it; the chosen path returns through onFileSelected.
     */
    private void showFileManager() {
        final FileManagerFragment fragment = FileManagerFragment.newInstance(null, ".bin");

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.push_right_in, R.anim.push_right_out);
        ft.add(R.id.layoutRoot, fragment);
        ft.addToBackStack(FileManagerFragment.class.getSimpleName());
        ft.commit();
    }

    /**
     * Clearing the field after release lets a second call, e.g. from onDestroy after an earlier
     * release, do nothing.
     */
    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * Does nothing but refresh the network label until a SystemInfo reply has set systemInfo.
     */
    private void refreshDeviceInfo() {
        if (systemInfo != null) {
            setViewEnabled(R.id.about_tip, true);
            String sn = systemInfo.getSerialNo();
            snCopyButton.setLeftText(CommonUtils.formatSn(sn));
            // The hardware string stands in when the device model is null or empty.
            if (systemInfo.getDeviceModel() == null || systemInfo.getDeviceModel().equals("")) {
                devVersionItem.setRightText(systemInfo.getHardWare());
            } else {
                devVersionItem.setRightText(systemInfo.getDeviceModel());
            }
            softItem.setRightText(systemInfo.getSoftWareVersion());
            dateItem.setRightText(systemInfo.getBuildTime());
            // The run time string is parsed as an integer literal and split into days, hours and
            // minutes for the row.
            int[] times = CommonUtils.splitTime(ByteCodec.parseIntLiteral(systemInfo.getDeviceRunTime()));
            runtimeItem.setRightText(times[0] + FunSDK.TS("day") + times[1] + FunSDK.TS("hour") + times[2] + FunSDK.TS("minute"));
            String pwd = FunSDK.DevGetLocalPwd(sn);
            String name = FunSDK.DevGetLocalUserName(sn);
            SDBDeviceInfo devInfo = DataCenter.getInstance().getDevInfo(sn);

            String dataUrl = "";

            // Account logins with a stored token get a share QR code: device type, account id,
            // login name (defaulting to "admin"), password, id, share time in seconds, a fixed
            // permission list and the token, serialised to JSON, encrypted by EncGeneralDevInfo
            // and appended to the share link.
            if (DataCenter.getInstance().isAccountLogin(this) && !TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(sn))) {

                String xmid = FunSDK.GetFunStrAttr(12);

                DevShareQrCodeInfo qrCodeInfo = new DevShareQrCodeInfo();
                qrCodeInfo.setDevType(devInfo != null ? devInfo.st_7_nType : DataCenter.getInstance().getDefaultDevType());
                qrCodeInfo.setUserId(xmid);
                qrCodeInfo.setLoginName(TextUtils.isEmpty(name) ? "admin" : name);
                qrCodeInfo.setPwd(pwd);
                qrCodeInfo.setDevId(sn);
                qrCodeInfo.setShareTimes(System.currentTimeMillis() / 1000);
                qrCodeInfo.setPermissions("DP_PTZ,DP_Intercom,DP_LocalStorage,DP_ModifyConfig,DP_AlarmPush,DP_ViewCloudVideo");
                qrCodeInfo.setDt(FunSDK.DevGetLocalEncToken(sn));
                String qrCodeContent = "https://share.vendor.example/CSee?shareInfo=";
                String qrCodeInfoJson = JSON.toJSONString(qrCodeInfo);
                String qrCodeInfoJsonEnc = FunSDK.EncGeneralDevInfo(qrCodeInfoJson);
                qrCodeContent += qrCodeInfoJsonEnc;

                dataUrl = qrCodeContent;
                // 是分享设备则隐藏二维码部分
                if (devInfo != null && devInfo.isSharedDev()) {
                    findViewById(R.id.sn_core_fl).setVisibility(View.GONE);
                }

            } else {
                // Without an account login or token, the QR payload is the device info encoded by
                // EncDevInfo, again with "admin" as the default name.
                dataUrl = FunSDK.EncDevInfo(sn, TextUtils.isEmpty(name) ? "admin" : name, pwd, devInfo != null ? devInfo.st_7_nType : DataCenter.getInstance().getDefaultDevType());
            }

            try {
                Hashtable<EncodeHintType, Object> hintMap = new Hashtable<>();
                // UTF-8 text with a zero margin, drawn at 90% of the screen width with the logo in
                // the centre; a null bitmap clears the image.
                hintMap.put(EncodeHintType.CHARACTER_SET, com.google.zxing.common.CharacterSetECI.UTF8); // 字符集
                // 二维码四周白色边框大小
                hintMap.put(EncodeHintType.MARGIN, 0);
                int imageWidth = (int) (CommonUtils.getScreenWidth(this) * 0.9);
                Bitmap qrcode = encodeQrCodeWithLogo(dataUrl,
                        logoBitmap,
                        BarcodeFormat.QR_CODE,
                        imageWidth,
                        hintMap);
                if (qrcode == null) {
                    snCoreImage.setImageBitmap(null);
                } else {
                    if (!qrcode.isRecycled()) {
                        snCoreImage.setImageBitmap(qrcode);
                    }
                }
            } catch (WriterException e) {
                e.printStackTrace();
            }

            String versionStr = systemInfo.getSoftWareVersion();
            if (versionStr != null) {
                String[] versionStrs = versionStr.split("\\.");
                if (versionStrs.length >= 4) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 3; i < versionStrs.length; i++) {
                        sb.append(versionStrs[i]);
                    }
                }
            }
        }
        // Runs even without SystemInfo, so the network mode row is always rendered from
        // netModeInfo.
        updateNetModeText();
    }

    @Override
    public void onResume() {
        String token = FunSDK.DevGetLocalEncToken(getDevId());
        String userName = FunSDK.DevGetLocalUserName(getDevId());
        String pwd = FunSDK.DevGetLocalPwd(getDevId());

        // The user row starts masked, with "admin" standing in for an empty stored name, before
        // the branches below adjust visibility.
        userItem.setRightText(CommonUtils.hideText(TextUtils.isEmpty(userName) ? "admin" : userName));
        userItem.setVisibility(View.VISIBLE);

        // A token and a stored name on an unrestricted device show the modify-password row, hide
        // the password row and check the stored credentials against the device's user list.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userName) && !DataCenter.getInstance().isRestrictedDev(getDevId())) {
            modifyPwdItem.setVisibility(View.VISIBLE);
            userItem.setVisibility(View.VISIBLE);
            devPwdItem.setVisibility(View.GONE);
            queryAllUsers(getDevId()); // 查询设备用户，校验本地用户名密码
        } else {
            modifyPwdItem.setVisibility(View.GONE);
            // Restricted devices, an empty token, an empty name or the name "admin" hide the
            // password row; restricted devices, or a token that is present, also hide the user
            // row.
            if (DataCenter.getInstance().isRestrictedDev(getDevId())
                    || StringUtils.isStringNULL(FunSDK.DevGetLocalEncToken(getDevId()))
                    || TextUtils.isEmpty(userName) || "admin".equals(userName)) {
                devPwdItem.setVisibility(View.GONE);
                if (DataCenter.getInstance().isRestrictedDev(getDevId())) {
                    userItem.setVisibility(View.GONE);
                }
                if (StringUtils.isStringNULL(FunSDK.DevGetLocalEncToken(getDevId())) == false) {
                    userItem.setVisibility(View.GONE);
                }
            } else {
                userItem.setVisibility(View.VISIBLE);
                // The eye icons pair with the show/hide flag, and the texts are rendered for the
                // flag each row already holds.
                userItem.setRightImageResource(new int[]{R.drawable.icon_pwd_hide_nor, R.drawable.icon_pwd_hide_sel});
                userItem.setRightImageVisibility(View.VISIBLE);
                if (userItem.getRightValue() == 1) {
                    userItem.setRightText(userName);
                } else {
                    userItem.setRightText(CommonUtils.hideText(userName));
                }
                // The password row appears only for a non-empty password other than the literal
                // "101".
                if (!TextUtils.isEmpty(pwd) && !"101".equals(pwd)) {
                    devPwdItem.setVisibility(View.VISIBLE);
                    if (devPwdItem.getRightValue() == 1) {
                        devPwdItem.setRightText(pwd);
                    } else {
                        devPwdItem.setRightText(CommonUtils.hideText(pwd));
                    }
                } else {
                    devPwdItem.setVisibility(View.GONE);
                }
                if (StringUtils.isStringNULL(FunSDK.DevGetLocalEncToken(getDevId())) == false) {
                    queryAllUsers(getDevId()); // 查询设备用户，校验本地用户名密码
                }
            }
        }


        // The modify-password row opens its screen through the row click only, not through its
        // right icon.
        modifyPwdItem.setRightClickEnable(false);
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 4 with RESULT_OK carries the chosen file in the "save_path" extra; the same
        // ".bin" or non-directory rule and 100 ms delay as onFileSelected apply.
        if (requestCode == 4 && resultCode == RESULT_OK) {
            upgradePath = data.getStringExtra("save_path");
            File file = new File(upgradePath);
            if (upgradePath.endsWith(".bin") || !file.isDirectory()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showUpgradePrompt();
                    }
                }, 100);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Releases any wake lock still held from an upgrade and removes this activity from the
        // upgrade manager's listeners.
        super.onDestroy();
        releaseWakeLock();
        upgradeManager.removeListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Paints a grey pressed background on touch down and white on release or cancel; returning
        // false lets the view still get its click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                v.setBackgroundColor(getResources()
                        .getColor(R.color.little_grey));
            }
            break;
            case MotionEvent.ACTION_MOVE: {
            }
            break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                v.setBackgroundColor(getResources()
                        .getColor(android.R.color.white));
            }
            break;
        }
        return false;
    }

    /**
     * Leftover downloaded update files are deleted first; a positive status prompts an online
     * upgrade, 0 opens the file picker, and -1 (no check result) does nothing.
     */
    public void onUpdate(View view) { // 更新
        FileUtils2.deleteFiles(new File(MyApplication.updateFilePath));
        if (upgradeStatus > 0) {
            showUpgradePrompt();
        } else if (upgradeStatus == 0) {
            // Android 13 及以上不再申请存储权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                showFileManager();
            } else {
                requestPermissionsWithCallback(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"), new PermissionResultListener() {
                    @Override
                    public void onResult(Permission result) {
                        if (result.granted) {
                            showFileManager();
                        }
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            }

        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // A bright-screen wake lock with ON_AFTER_RELEASE keeps the screen on during the upgrade;
        // it is released only by releaseWakeLock.
        wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "DevAboutSettingActivity");
        wakeLock.acquire();
    }

    // 获取升级包信息
    @Override
    public void onFirmwareInfo(String sn, DevFirmwareInfoBean devFirmwareInfo) {

    }

    @Override
    public void onLoginSuccess(boolean needExecutingQueryChannelNameTask) {
        // The device time query is sent first, even when netModeInfo is null and the activity is
        // about to close.
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1452, "OPTimeQuery", -1, 8000, null, 0, 0);
        if (netModeInfo != null) {
            // The spinner shown here is dismissed by the first reply; the remaining replies,
            // including connect type, chip id and the upgrade check, fill their rows as they
            // arrive, in no fixed order.
            getSessionHelper().show();
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "System.TimeZone", 1024, -1, 8000, 0);
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "SystemInfo", 1024, -1, 8000, 0);
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "SystemFunction", 1024, -1, 8000, 0);
            FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "General.Location", 1024, -1, 8000, 0);
            FunSDK.DevGetConnectType(getFunSdkUserId(), getDevId(), 0);
            queryOemId();
            FunSDK.DevCheckUpgradeAllNet(getFunSdkUserId(), getDevId(), 0);
        } else {
            // Without connection info the screen cannot label the network mode or branch the
            // upgrade check, so it closes.
            finish();
        }
    }
}
