/*
 * Shows a device channel's about information and drives firmware upgrade, reset and reboot through
 * FunSDK requests whose replies all arrive in OnFunSDKResult. The first time the matching device's
 * channel reports state 4, it requests CameraVersionInfo. That reply fills the serial number,
 * versions, build time, runtime and a serial-number QR code, then chains an OPVersionReq query
 * whose answer decides whether an upgrade is offered (upgradeState 1). onUpdate prompts before the
 * upgrade starts, and then the upgrade runs under a screen wake lock. Stage and progress messages
 * update a reusable FirmwareUpdateDialog, and failures close it and release the lock. Reset and
 * reboot go through sendIpcControl, and their replies end by starting MainActivity.
 */
package com.sydevia.devset;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraVersionInfoBean;
import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPVersionRep;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.ButtonCheck;
import com.ui.controls.CircularProgressView;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;

import app.alarm.push.DeviceConfigDispatcher;
import app.alarm.push.firmware.listener.FirmwareInfoListener;
import app.base.BaseActivity;
import app.base.ChannelActivity;
import app.base.ErrorMessageHelper;
import app.base.activity.presenter.ChannelConfig;
import app.codec.ByteCodec;
import app.dialog.DialogHelper;
import app.dialog.FirmwareUpdateDialog;
import app.dialog.TipsDialog;
import app.misc.FileUtils2;
import com.tbruyelle.rxpermissions2.Permission;
import app.base.util.CommonUtils;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;

import java.io.File;
import java.util.Hashtable;

public class DevAboutChannelSettingActivity extends ChannelActivity implements FirmwareInfoListener {
    public XTitleBar titleBar;
    public Button tipButton;
    public Bitmap logoBitmap;
    public ImageView snCodeImage;

    public ListSelectItem snItem;
    public ListSelectItem devVersionItem;
    public ListSelectItem softItem;
    public ListSelectItem dateItem;
    public ListSelectItem runtimeItem;
    public ButtonCheck snCopyButton;

    /**
     * Set when IPC_UPGRADE_START succeeds and cleared at completion stage 10. Message 5103 shows a
     * retry error only while this is true and the stage is not 3.
     */
    public boolean upgradeStarted;
    /**
     * Last stage number taken from message 5164 (1, 2, 3 or 10). At 3, message 5103 closes the
     * dialog and reports -10007 instead of offering a retry.
     */
    public int upgradeStep;

    public CameraVersionInfoBean versionInfo;

    public RelativeLayout videoUpdateLayout;
    public TextView videoUpdateText;
    /**
     * -1 until the version query answers with an update, 1 when an upgrade is offered, and 0 after
     * completion. onUpdate prompts only when the value is above 0.
     */
    public int upgradeState = -1;
    public CircularProgressView progressView;

    // 设备升级
    public FirmwareUpdateDialog upgradeDialog;
    /**
     * Non-null only between acquireWakeLock and releaseWakeLock. Release nulls it, so later
     * release calls from error paths or onDestroy do nothing.
     */
    public PowerManager.WakeLock wakeLock = null;

    @Override
    public void onChannelStateChanged(String eventSrcId, int channel, int chnState, boolean isActive) {
        // Channel events for any other device are ignored.
        if (!StringUtils.contrast(getDevId(), eventSrcId)) {
            return;
        }
        // channelReady makes the version chain start once: only the first state-4 event for this
        // device triggers it, and later ones are skipped.
        if (chnState == 4 && !channelReady) {
            System.out.println("onChannelState:" + getDevId() + " chnId: " + channel + "chnState:" + chnState);
            startVersionQuery();
            channelReady = true;
        }
    }

    @Override
    public ChannelConfig createPresenter() {
        return null;
    }

    @Override
    public void onResultCode(int view_id) {
        switch (view_id) {
            case R.id.about_tip:
                // Reset shows the session progress as non-cancelable before sending ResetConfig.
                // The DEV_CMD reply dismisses that progress.
                DialogHelper.showOkCancelDialog(this, FunSDK.TS("reset_device"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getSessionHelper().show();
                        getSessionHelper().setCancelable(false);
                        sendIpcControl("ResetConfig");
                    }
                }, null);
                break;
            case R.id.reboot_dev:
                // Reboot sends RebootDev without showing session progress.
                DialogHelper.showOkCancelDialog(this,  FunSDK.TS("Sure_to_restart_device"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendIpcControl("RebootDev");
                    }
                }, null);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean shouldTrackStats() {
        return true;
    }

    @Override
    public boolean shouldWakeChannel() {
        return true;
    }

    @Override
    public void onFirmwareInfo(String eventSrcId, DevFirmwareInfoBean info) {

    }

    @Override
    public void onSettingsResult(boolean allGranted, Permission currentItem) {

    }

    @Override
    public void onPermissionDenied(Permission currentItem) {

    }

    @Override
    public void onPermissionGranted(Permission currentItem) {

    }

    public void requestOpVersion(){
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("Channel", getChannel());

            // The channel object is nested under the same key that Name carries; the reply comes
            // back as DEV_GET_CONFIG with str OPVersionReq.
            JSONObject obj = new JSONObject();
            obj.put("OPVersionReq",jsonObject);
            obj.put("Name","OPVersionReq");
            obj.put("SessionID", "0x1");
            // Exceptions while building or sending are only printed, which leaves the update row
            // in its current state.
            FunSDK.DevGetConfigJson(getFunSdkUserId(), getDevId(), "OPVersionReq", -1, 2250, obj.toString(), 999, 5000,0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void requestCameraVersionInfo() {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("SessionID", "0x00001");
            jsonObject.put("Name", BaseActivity.withChannel("CameraVersionInfo", getChannel()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The command is sent even if building the JSON threw, carrying whatever keys were set
        // before the failure.
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 1042,
                "CameraVersionInfo", -1, 4096,
                jsonObject.toString().getBytes(), 5000, 0);
    }

    private void startVersionQuery() {
        HandleConfigData config = new HandleConfigData();
        // Starts the chain: CameraVersionInfo first, then OPVersionReq only after its reply
        // arrives.
        requestCameraVersionInfo();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // msg.what selects the request type, and msg.arg1 carries the result, where a negative
        // value is treated as failure. msgContent.str names the command, and pData holds the UTF-8
        // JSON body.
        switch (msg.what) {
            case EUIMSG.DEV_CMD:
                // Dismisses session progress for every DEV_CMD reply, including the one shown for
                // reset.
                getSessionHelper().dismiss();
                if ("CameraVersionInfo".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                    } else {
                        HandleConfigData<CameraVersionInfoBean> info = new HandleConfigData<>();
                        // A body that fails to parse leaves versionInfo unchanged, and the views
                        // are not refreshed.
                        if (info.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), CameraVersionInfoBean.class)) {
                            versionInfo = info.getObj();
                            updateVersionInfoView();
                        }
                    }
                    // Runs after a failed reply as well as a successful one, so the update query
                    // is always made once the info reply arrives.
                    requestOpVersion();
                } else if ("OPIPCControl".equals(msgContent.str)) {
                    if (msg.arg1 < 0) {
                        // This one negative code is handled as a completed reset with restart. It
                        // shows that message, starts MainActivity and skips the error handler.
                        if (msg.arg1 == -70150) {
                            Toast.makeText(DevAboutChannelSettingActivity.this, FunSDK.TS("factory_settings_success_restart"), Toast.LENGTH_SHORT).show();
                            ((MyApplication) this.getApplication()).finishActivitiesExcept(MainActivity.class.getSimpleName());
                            Intent intent = new Intent(DevAboutChannelSettingActivity.this, MainActivity.class);
                            startActivity(intent);
                            return 0;
                        }
                        ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, true);
                        return 0;
                    }
                    // The reply's Name selects the toast. If parsing throws or Name is missing,
                    // name stays null and the factory-reset message is shown.
                    String name = null;
                    try {
                        JSONObject obj = JSON.parseObject(ByteCodec.decodeUtf8Text(msgContent.pData));
                        if (obj.getString("Name") != null) {
                            name = obj.getString("Name");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if ("RebootDev".equals(name)) {
                        Toast.makeText(DevAboutChannelSettingActivity.this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(DevAboutChannelSettingActivity.this, FunSDK.TS("factory_settings_success"), Toast.LENGTH_SHORT).show();
                    }
                    ((MyApplication) this.getApplication()).finishActivitiesExcept(MainActivity.class.getSimpleName());
                    // Both toast cases finish other activities through finishActivitiesExcept and
                    // then start MainActivity.
                    Intent intent = new Intent(DevAboutChannelSettingActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                return 0;
            case EUIMSG.DEV_GET_CONFIG:
                if (msg.arg1 >= 0) {
                    if (msgContent.str.equals("OPVersionReq")) {
                        progressView.setVisibility(View.GONE);
                        HandleConfigData<OPVersionRep> info = new HandleConfigData<>();
                        if (info.getDataObj(ByteCodec.decodeUtf8Text(msgContent.pData), OPVersionRep.class)) {
                            // Example: a reply with a change log whose getDataRet is false
                            // disables the row and shows already_latest. When getDataRet is true,
                            // upgradeState becomes 1 and the text and icon show click_update. A
                            // null change log is treated as no update.
                            String Version = info.getObj().getChangeLog();
                            if (Version != null) {
                                String Ret = ByteCodec.decodeUtf8Text(msgContent.pData);
                                boolean bRet = HandleConfigData.getDataRet(Ret);
                                if (!bRet) {
                                    videoUpdateLayout.setEnabled(false);
                                    videoUpdateText.setText(FunSDK.TS("already_latest"));
                                    videoUpdateText.setCompoundDrawables(null, null, null, null);
                                } else {
                                    upgradeState = 1;
                                    videoUpdateText.setEnabled(true);
                                    videoUpdateText.setText(FunSDK.TS("click_update"));
                                    videoUpdateText.setCompoundDrawables(getScaledDrawable(R.drawable.down2_normal), null, null, null);
                                }
                            } else {
                                videoUpdateLayout.setEnabled(false);
                                videoUpdateText.setText(FunSDK.TS("already_latest"));
                                videoUpdateText.setCompoundDrawables(null, null, null, null);
                            }
                        }
                    }
                } else {
                    // A failed version query hides the spinner and shows the same already-latest
                    // state, so upgradeState stays unchanged.
                    if (msgContent.str.equals("OPVersionReq")) {
                        progressView.setVisibility(View.GONE);
                        videoUpdateLayout.setEnabled(false);
                        videoUpdateText.setText(FunSDK.TS("already_latest"));
                        videoUpdateText.setCompoundDrawables(null, null, null, null);
                    }
                }
                break;
            case EUIMSG.IPC_UPGRADE_START:
                // A failed start closes the dialog and drops the wake lock. Success only records
                // upgradeStarted, and progress arrives later through message 5164.
                if (msg.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                    upgradeDialog.dismiss();
                    releaseWakeLock();
                } else {
                    upgradeStarted = true;
                }
                break;
            case 5164:
                // arg1 is the stage (1 downloading, 2 uploading, 3 upgrading, 10 finished) and
                // arg2 is its percentage. An arg2 outside 0..100, such as -5, goes to
                // showUpgradeError as an error code instead of progress.
                switch (msg.arg1) {
                    case 1:
                        upgradeStep = 1;
                        if (upgradeDialog.isShowing()) {
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showUpgradeError(msg.arg2);
                                break;
                            }
                            upgradeDialog.updateProgress(FunSDK.TS("downloading"), msg.arg2);
                        }
                        break;
                    case 2:
                        upgradeStep = 2;
                        if (upgradeDialog.isShowing()) {
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showUpgradeError(msg.arg2);
                                break;
                            }
                            upgradeDialog.updateProgress(FunSDK.TS("uploading"), msg.arg2);
                        }
                        break;
                    case 3:
                        upgradeStep = 3;
                        // Stage 3 progress is ignored once the dialog already reports download
                        // success.
                        if (upgradeDialog.isShowing() && !upgradeDialog.isDownloadSuccess()) {
                            if (msg.arg2 < 0 || msg.arg2 > 100) {
                                showUpgradeError(msg.arg2);
                                break;
                            }
                            upgradeDialog.updateProgress(FunSDK.TS("upgrading"), msg.arg2);
                        }
                        break;
                    case 10:
                        // The dispatcher is told first. After that, a negative arg2 is shown as an
                        // error. Otherwise, if the dialog is showing, it switches to success with
                        // an ok button, and upgradeState 0 stops onUpdate from prompting again.
                        DeviceConfigDispatcher.getInstance().onUpgradeComplete(getDevId());
                        upgradeStarted = false;
                        upgradeStep = 10;
                        if (msg.arg2 < 0) {
                            showUpgradeError(msg.arg2);
                        } else if (upgradeDialog.isShowing()) {
                            videoUpdateText.setText(FunSDK.TS("already_latest"));
                            upgradeState = 0;
                            upgradeDialog.refreshView();
                            upgradeDialog.setConfirmText(FunSDK.TS("ok"));
                            upgradeDialog.onDownloadComplete();
                            upgradeDialog.showSuccessState();
                        }
                        break;
                }
                break;
            case 5103:
                // During stage 3 the dialog closes and fixed code -10007 is reported. After a
                // successful start it stays open with retry, and before any start the message is
                // ignored.
                if (upgradeStep == 3) {
                    upgradeDialog.dismiss();
                    releaseWakeLock();
                    ErrorMessageHelper.getInstance().handleError(msg.what, -10007, msgContent.str, true);
                } else if (upgradeStarted) {
                    showUpgradeError(msg.arg1);
                }
                break;
            case 5121:
            case 5165:
                // Both codes end the upgrade UI by closing the dialog and releasing the lock; only
                // a negative arg1 is also reported as an error.
                upgradeDialog.dismiss();
                releaseWakeLock();
                if (msg.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleError(msg.what, msg.arg1, msgContent.str, false);
                }
                break;
            default:
                break;
        }

        return 0;
    }

    private void updateVersionInfoView() {
        // Nothing is shown until a non-empty serial number exists, and the reset button is enabled
        // only from that point.
        if (versionInfo == null || !CommonUtils.isNotEmpty(versionInfo.getSerialNo())) {
            return;
        }
        setViewEnabled(R.id.about_tip, true);

        String sn = versionInfo.getSerialNo();
        snCopyButton.setLeftText(CommonUtils.formatSn(sn));
        devVersionItem.setRightText(versionInfo.getHardWare());
        softItem.setRightText(versionInfo.getSoftWareVersion());
        dateItem.setRightText(versionInfo.getBuildTime());
        // The runtime string is parsed as an integer and split into day, hour and minute. For
        // example, {2, 5, 30} shows as 2, day, 5, hour, 30, minute, with localized unit words.
        int[] time = CommonUtils.toDayHourMinute(ByteCodec.parseIntLiteral(versionInfo.getDeviceRunTime()));
        runtimeItem.setRightText(time[0] + FunSDK.TS("day") + time[1] + FunSDK.TS("hour") + time[2] + FunSDK.TS("minute"));

        // 生成二维码
        try {
            // Encodes the serial number in UTF-8 with zero margin at 90% of screen width, for
            // example 972 px on a 1080 px screen, and passes the logo bitmap to the encoder.
            Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
            hints.put(EncodeHintType.CHARACTER_SET, com.google.zxing.common.CharacterSetECI.UTF8);
            hints.put(EncodeHintType.MARGIN, 0);

            Bitmap snCodeMap = BaseActivity.encodeQrCodeWithLogo(sn, logoBitmap, com.google.zxing.BarcodeFormat.QR_CODE,
                    (int) (CommonUtils.getScreenWidth(DevAboutChannelSettingActivity.this) * 0.9), hints);
            // A null bitmap clears the image, while a recycled bitmap is skipped and leaves the
            // previous image in place.
            if (snCodeMap == null) {
                snCodeImage.setImageBitmap(null);
            } else {
                if (!snCodeMap.isRecycled())
                    snCodeImage.setImageBitmap(snCodeMap);
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }

        String version = versionInfo.getSoftWareVersion();
        if (version != null) {
            String[] strArray = version.split("\\.");
            if (strArray.length >= 4) {
                StringBuffer ReMcu_version = new StringBuffer();
                for (int i = 3; i < strArray.length; i++) {
                    ReMcu_version.append(strArray[i]);
                }
            }
        }
    }

    /**
     * Runs after devset_about is set in onActivityCreated, since every lookup below reads that
     * layout. The reset button starts disabled until version info arrives.
     */
    private void initViews() {
        titleBar = findViewById(R.id.about_dev_title);
        tipButton = findViewById(R.id.about_tip);
        setViewEnabled(R.id.about_tip, false);
        snCodeImage = findViewById(R.id.about_sn_core);

        snItem = findViewById(R.id.about_sn);
        devVersionItem = findViewById(R.id.about_dev_version);
        softItem = findViewById(R.id.about_soft);
        ListSelectItem mcuVersionItem = findViewById(R.id.about_mcu_version);
        dateItem = findViewById(R.id.about_date);
        dateItem.setShowBottomLine(false);
        runtimeItem = findViewById(R.id.about_runtime);

        findViewById(R.id.about_net_mode)
                .setVisibility(View.GONE);
        findViewById(R.id.about_user)
                .setVisibility(View.GONE);

        // snCopyButton is bound only when the serial item has an extra view.
        if (snItem.getRightExtraView() != null) {
            snCopyButton = snItem.getRightExtraView().findViewById(R.id.btn_dev_info_sn);
            snCopyButton.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
                @Override
                public boolean onButtonClick(ButtonCheck buttonCheck, boolean checkState) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the raw serial number rather than the formatted text on the button.
                    // Before version info arrives, nothing is copied.
                    if (cm != null && versionInfo != null) {
                        cm.setText(versionInfo.getSerialNo());
                        Toast.makeText(DevAboutChannelSettingActivity.this, FunSDK.TS("TR_Copy_Success"), Toast.LENGTH_LONG).show();
                    }
                    return false;
                }
            });
        }

        tipButton.setOnClickListener(this);
        findViewById(R.id.reboot_dev).setOnClickListener(this);

        // Decoded once here and reused for each QR code built in updateVersionInfoView.
        logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.logo);

        titleBar.setTitleText(FunSDK.TS("TR_About_IPC"));
        titleBar.setLeftClick(new XTitleBar.LeftClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }
        });

        findViewById(R.id.rl_device_time).setVisibility(View.GONE);

        // 设备升级
        videoUpdateLayout = findViewById(R.id.rl_dev_about_video_update);
        videoUpdateText = findViewById(R.id.tv_dev_about_video_update);
        progressView = findViewById(R.id.progress_view);

        // Built once and reused for every upgrade attempt; the prompt, the retry button and every
        // progress and error message handler work on this same instance.
        upgradeDialog = new FirmwareUpdateDialog(this);
        upgradeDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_btn:
                        upgradeDialog.dismiss();
                        break;
                    // After success this button closes the dialog and finishes the activity.
                    // Otherwise it acts as retry: it cancels, resets progress and calls
                    // DevStartUpgradeIPC again.
                    case R.id.right_btn:
                        if (upgradeDialog.isDownloadSuccess()) {
                            upgradeDialog.dismiss();
                            videoUpdateText.setText(FunSDK.TS("already_latest"));
                            upgradeState = 0;
                            finish();
                        } else {
                            upgradeDialog.cancelDownload();
                            upgradeDialog.resetProgress();
                            upgradeDialog.startDownload();
                            FunSDK.DevStartUpgradeIPC(getFunSdkUserId(), getDevId(), getChannel(), 0, 12000, 0);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        upgradeDialog.refreshView();
        upgradeDialog.setSize((int) (screenWidth * 0.8), (int) (screenHeight * 0.6));
        upgradeDialog.setCancelable(false);
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.show();
        upgradeDialog.dismiss();
        // Reset, reboot and the update row are hidden here, so their click paths need these views
        // made visible to run.
        tipButton.setVisibility(View.GONE);//隐藏重置
        findViewById(R.id.reboot_dev).setVisibility(View.GONE);
        videoUpdateLayout.setVisibility(View.GONE);//隐藏video_updata
    }

    /**
     * Only the right button starts the upgrade: it resets progress, shows the dialog, calls
     * DevStartUpgradeIPC and takes the wake lock. Either button closes the prompt.
     */
    private void showUpgradeDialog() {
        TipsDialog tipsDialog = new TipsDialog(this);
        tipsDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.right_btn) {
                    if (upgradeDialog == null) {
                        return;
                    }
                    upgradeDialog.resetProgress();
                    upgradeDialog.show();
                    upgradeDialog.startDownload();
                    FunSDK.DevStartUpgradeIPC(getFunSdkUserId(), getDevId(), getChannel(), 0, 12000, 0);
                    acquireWakeLock();
                }
                tipsDialog.dismiss();
            }
        });
        tipsDialog.setRightButtonText(FunSDK.TS("click_now"));
        tipsDialog.setLeftButtonText(FunSDK.TS("click_later"));
        tipsDialog.refreshView();
        tipsDialog.setContent(FunSDK.TS("firmware_update_prompt"));
        tipsDialog.setTitle(FunSDK.TS("Important_Hints"));
        tipsDialog.setSize((int) (screenWidth * 0.8), (int) (screenHeight * 0.5));
        tipsDialog.show(this);
    }

    /**
     * Wraps the command (ResetConfig or RebootDev from onResultCode) with getSendData, the
     * channel-qualified OPIPCControl name and session id 0x01. The reply is handled in the
     * OPIPCControl branch.
     */
    public void sendIpcControl(String cmd) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("Command", cmd);
        FunSDK.DevCmdGeneral(getFunSdkUserId(), getDevId(), 4010,
                "OPIPCControl", -1, 5000,
                HandleConfigData.getSendData(BaseActivity.withChannel("OPIPCControl", getChannel()), "0x01", jsonObject).getBytes(),
                -1, 0);
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen bright while the upgrade runs, and ON_AFTER_RELEASE keeps it lit
        // briefly after release.
        wakeLock = powerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE),
                "DevAboutSettingActivity");
        wakeLock.acquire();
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews depends on this layout being set first.
        setContentView(R.layout.devset_about);
        initViews();
    }

    /**
     * Puts the dialog into a retry state. When the code maps to the generic unknown-error text,
     * the upgrade-failed text is shown instead, for example for a code with no specific message.
     */
    private void showUpgradeError(int errorCode) {
        upgradeDialog.setConfirmText(FunSDK.TS("retry"));
        upgradeDialog.refreshView();
        String errMsg = ErrorMessageHelper.getErrorMessage(errorCode);
        if (StringUtils.contrast(errMsg, FunSDK.TS("TR_Unknown_Error_Android"))) {
            upgradeDialog.onDownloadFailed(FunSDK.TS("EE_UPGRADE_FAILED"));
        } else {
            upgradeDialog.onDownloadFailed(errMsg);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the lock when the screen closes mid-upgrade, so it is not held afterwards.
        releaseWakeLock();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Grey while pressed and white on release or cancel. Returning false leaves the event
        // unconsumed, so normal click handling still runs.
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                v.setBackgroundColor(getResources().getColor(R.color.little_grey));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setBackgroundColor(getResources().getColor(android.R.color.white));

        }
        return false;
    }

    public void onUpdate(View v) {
        // Any previously downloaded update file is deleted before checking. With upgradeState -1
        // or 0 no prompt appears.
        FileUtils2.deleteFile(new File(MyApplication.UPDATE_FILE_PATH));

        if (upgradeState > 0) {
            showUpgradeDialog();
        }
    }
}
