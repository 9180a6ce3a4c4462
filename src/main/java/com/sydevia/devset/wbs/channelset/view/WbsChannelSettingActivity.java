/*
 * A channel settings screen that stays behind a wait indicator until the device reports the
 * channel ready, then loads its data through the presenter and shows or hides menu rows as the
 * presenter reports back. onResultCode turns a row's view id into either a settings screen to open
 * or an inline action: renaming the channel, restarting or resetting the device, or starting a
 * firmware upgrade. One FirmwareUpdateDialog built in initViews is reused for every upgrade
 * attempt, and onUpgradeProgress and onUpgradeError drive it. A screen wake lock is held while an
 * upgrade runs and is released on pause or destroy.
 */
package com.sydevia.devset.wbs.channelset.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.MainActivity;
import com.sydevia.devset.DevAboutChannelSettingActivity;
import com.sydevia.devset.DevBasicSettingActivity;
import com.sydevia.devset.DevRecordSettingActivity;
import com.sydevia.devset.idr.humandetection.HumanDetectionActivity;
import com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity;
import com.sydevia.dialog.EditTextDialog;

import app.misc.FileUtils2;
import app.dialog.FirmwareUpdateDialog;
import app.main.dialog.PromptDialog;
import app.dialog.DialogHelper;
import app.core.devset.wbs.channelset.contract.WbsChannelSettingView;
import app.core.devset.wbs.channelset.presenter.WbsChannelSettingPresenter;
import app.base.ChannelActivity;
import app.base.ErrorMessageHelper;
import com.tbruyelle.rxpermissions2.Permission;

import java.io.File;

/**
 * Description:
 * <P> 无线基站通道设置界面
 */
public class WbsChannelSettingActivity extends ChannelActivity<WbsChannelSettingPresenter> implements WbsChannelSettingView {

    public XTitleBar titleBar;

    /**
     * 基本设置
     */
    public ListSelectItem basicSetItem;

    /**
     * 智能检测
     */
    public ListSelectItem dyncAlarmItem;

    /**
     * 人体检测
     */
    public ListSelectItem humanDetectionItem;
    /**
     * 录像设置
     */
    public ListSelectItem recordSetItem;

    /**
     * 系统信息
     */
    public ListSelectItem generalItem;

    /**
     * 通道名称
     */
    public ListSelectItem channelNameItem;

    /**
     * 重启IPC
     */
    public ListSelectItem restartItem;

    /**
     * 恢复出厂设置
     */
    public ListSelectItem restoreItem;

    /**
     * 软件升级
     */
    public ListSelectItem updateItem;


    /**
     * Preview text for the channel name; updateOsdText keeps its width a multiple of 8 pixels.
     */
    public TextView osdText;

    /**
     * Created once in initViews and reused for every upgrade and retry; onPause dismisses it, and
     * progress callbacks are ignored while it is hidden.
     */
    public FirmwareUpdateDialog dialog;
    /**
     * Non-null only between acquireWakeLock and releaseWakeLock.
     */
    public PowerManager.WakeLock wakeLock = null;
    /**
     * Starts true, so tapping the update row shows the already-latest notice until showUpdateState
     * reports a newer firmware.
     */
    public boolean isLatestVersion = true;
    /**
     * Read from the intent in initData; while true, showDyncAlarmItem leaves the intelligent
     * detection row hidden.
     */
    public boolean isIdrChannel;

    /**
     * Callbacks for other devices or other channels are ignored. The first time this channel
     * reaches state 4 the screen loads its data and drops the wait indicator; channelReady keeps a
     * repeated state 4 from loading it again.
     */
    @Override
    public void onChannelStateChanged(String devId, int id, int state, boolean forceConnect) {
        System.out.println("chnState:" + state);

        if (!StringUtils.contrast(this.getDevId(), devId)) {
            return;
        }

        if (id == this.getChannel()) {
            if (state == 4 && !channelReady) {
                initData();
                getSessionHelper().dismissWait();
                channelReady = true;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The wait indicator shown here stays up until onChannelStateChanged sees the channel
        // become ready.
        setContentView(R.layout.activity_wbs_channel_setting);

        initViews();

        getSessionHelper().showWait();
    }

    @Override
    public WbsChannelSettingPresenter createPresenter() {
        return new WbsChannelSettingPresenter(this);
    }

    /**
     * Runs once the channel is ready, not in onActivityCreated, so the presenter only starts work
     * on a connected channel.
     */
    public final void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        }

        isIdrChannel = intent.getBooleanExtra("isIdrChn", false);

        // The channel is set before init so the presenter initialises against this channel.
        presenter.setChannel(getChannel());

        presenter.init(this);

        // Whether the system information row shows is left to the presenter.
        if (presenter.isShowGeneral()) {
            generalItem.setVisibility(View.VISIBLE);
        } else {
            generalItem.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(this::finish);

        basicSetItem = findViewById(R.id.basic_set);
        dyncAlarmItem = findViewById(R.id.dync_alarm);
        humanDetectionItem = findViewById(R.id.human_detection_set);
        recordSetItem = findViewById(R.id.record_set);
        generalItem = findViewById(R.id.general);
        channelNameItem = findViewById(R.id.lsi_chn_name);
        restartItem = findViewById(R.id.lsi_restart_ipc);
        restoreItem = findViewById(R.id.lsi_restore_ipc);
        updateItem = findViewById(R.id.lsi_update_ipc);

        basicSetItem.setOnClickListener(this);
        dyncAlarmItem.setOnClickListener(this);
        humanDetectionItem.setOnClickListener(this);
        recordSetItem.setOnClickListener(this);
        generalItem.setOnClickListener(this);
        channelNameItem.setOnClickListener(this);
        restartItem.setOnClickListener(this);
        restoreItem.setOnClickListener(this);
        updateItem.setOnClickListener(this);

        // The record settings row is hidden here, and nothing in this class makes it visible
        // again.
        recordSetItem.setVisibility(View.GONE);

        osdText = findViewById(R.id.osd_tv);

        dialog = new FirmwareUpdateDialog(this);
        dialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.left_btn:
                        dialog.dismiss();
                        break;
                    case R.id.right_btn:
                        // After a success the right button reads OK and closes the screen; in
                        // every other state, including after an error has set it to retry, it
                        // restarts the upgrade on the same dialog.
                        if (dialog.isUpgradeFinished()) {
                            dialog.dismiss();
                            updateItem.setRightText(FunSDK.TS("already_latest"));
                            finish();
                        } else {
                            dialog.resetStatus();
                            dialog.hideButtons();
                            dialog.showProgress();
                            presenter.startUpgrade();
                        }
                        break;
                }
            }
        });
        dialog.showButtons();
        // Dialog is 80% of the screen width and 60% of its height, e.g. 864 x 1152 on a 1080 x
        // 1920 screen.
        dialog.setSize((int)(screenWidth * 0.8), (int)(screenHeight * 0.6));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.dismiss();
    }

    /**
     * 非IDR通道才显示智能检测
     */
    private void initAlarmViews() {
        if (!isIdrChannel) {
            dyncAlarmItem.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismissing the dialog and dropping the wake lock on pause keeps a backgrounded upgrade
        // from holding the screen on.
        dialog.dismiss();
        releaseWakeLock();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseWakeLock();
        presenter.release();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    /**
     * The id picks the stage, labelled download (1), upload (2), upgrade (3) or done (10), and any
     * other id is ignored. For stages 1 to 3 a value outside 0..100 is an error code: id 2 with 45
     * shows uploading at 45%, while id 2 with -1 calls onUpgradeError(-1). Stage 3 updates stop
     * once the dialog reports the upgrade finished.
     */
    @Override
    public void onUpgradeProgress(int id, int progress) {
        switch (id) {
            case 2:
                if (dialog.isShowing()) {
                    if (progress >= 0 && progress <= 100) {
                        dialog.updateProgress(FunSDK.TS("uploading"), progress);
                    } else {
                        onUpgradeError(progress);
                    }
                }
                break;
            case 1:
                if (dialog.isShowing()) {
                    if (progress >= 0 && progress <= 100) {
                        dialog.updateProgress(FunSDK.TS("downloading"), progress);
                    } else {
                        onUpgradeError(progress);
                    }
                }
                break;
            case 3:
                if (dialog.isShowing()) {
                    if (!dialog.isUpgradeFinished()) {
                        if (progress >= 0 && progress <= 100) {
                            dialog.updateProgress(FunSDK.TS("upgrading"), progress);
                        } else {
                            onUpgradeError(progress);
                        }
                    }
                }
                break;
            case 10:
                // A negative completion value is reported as an error even when the dialog is
                // hidden; success only updates the row and dialog while the dialog is showing.
                if (progress < 0) {
                    onUpgradeError(progress);
                } else {
                    if (dialog.isShowing()) {
                        updateItem.setRightText(FunSDK.TS("already_latest"));
                        dialog.showButtons();
                        dialog.setRightButtonText(FunSDK.TS("ok"));
                        dialog.hideProgress();
                        dialog.showSuccess();
                    }
                }
                break;
        }
    }

    @Override
    public void showRestartItems(boolean needRestart) {
        // Restart and factory reset rows are always shown or hidden together.
        restartItem.setVisibility(needRestart ? View.VISIBLE : View.GONE);
        restoreItem.setVisibility(needRestart ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getChannelName() {
        return channelNameItem.getRightText();
    }

    @Override
    public void setChannelName(String name) {
        channelNameItem.setRightText(name);
    }

    /**
     * The type is the clicked row's view id. Navigation rows build an intent that is started at
     * the end; action rows run inline and leave the intent null.
     */
    @Override
    public void onResultCode(int type) {
        Intent intent = null;
        if (type == R.id.basic_set) {//基本设置
            intent = new Intent(this, DevBasicSettingActivity.class);
        } else if (type == R.id.dync_alarm) {//智能检测
            intent = new Intent(this, IntelligentVigilanceActivity.class);
            // The intelligent detection screen is opened with the isNvr flag set.
            intent.putExtra("isNvr", true);
        }  else if (type == R.id.human_detection_set) {//人形检测
            intent = new Intent(this, HumanDetectionActivity.class);
        } else if (type == R.id.record_set) {//录像计划
            intent = new Intent(this, DevRecordSettingActivity.class);
        } else if (type == R.id.general) {
            intent = new Intent(this, DevAboutChannelSettingActivity.class);
        }  else if (type == R.id.lsi_chn_name) {//通道名称
            DialogHelper.showEditDialogWithHint(this, FunSDK.TS("TR_Modify_Channel_Name"), "",
                    channelNameItem.getRightText(), channelNameItem.getRightText(), 20, new EditTextDialog.EditTextCallback() {
                        @Override
                        public void onTextEntered(String result) {
                            // Empty, whitespace-only or null names, or no loaded config, end the
                            // dialog without saving or changing anything.
                            if (StringUtils.isStringNULL(result)
                                    || StringUtils.isStringNULL(result.trim())
                                    || presenter.getConfig() == null) {
                                return;
                            }

                            // The row, the config object and the preview are changed before
                            // saving, and the saving indicator stays up until onSaveResult
                            // dismisses it.
                            channelNameItem.setRightText(result);
                            presenter.getConfig().getChannelTitle().setName(result);
                            updateOsdText(result);

                            getSessionHelper().showWaitWithText(FunSDK.TS("Saving"));
                            presenter.saveConfig();
                        }
                    });
        } else if (type == R.id.lsi_restart_ipc) {//重启IPC
            confirmRestartOrReset(true);
        } else if (type == R.id.lsi_restore_ipc) {//恢复出厂设置
            confirmRestartOrReset(false);
        } else if (type == R.id.lsi_update_ipc) {
            // isLatestVersion comes from the last showUpdateState call.
            if (!isLatestVersion) {
                showUpdateDialog();
            } else {
                DialogHelper.showConfirmDialogSimple(this, FunSDK.TS("already_latest"), null);
            }
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onSaveResult(boolean success) {
        getSessionHelper().dismissWait();
        if (success) {
            Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showHumanDetectionItem() {
        humanDetectionItem.setVisibility(View.VISIBLE);
    }

    @Override
    public void showDyncAlarmItem() {
        initAlarmViews();
    }

    /**
     * Latest firmware gives grey already-latest text and a disabled row; otherwise the row is
     * enabled with red click-to-update text.
     */
    @Override
    public void showUpdateState(boolean isNew, boolean isLatest) {
        isLatestVersion = isLatest;
        updateItem.setRightText(FunSDK.TS(isLatest ? "already_latest" : "click_update"));
        updateItem.setRightTextColor(isLatest ? getResources().getColor(R.color.item_right_cap_text_color)
                : getResources().getColor(R.color.invalid_red));
        updateItem.setEnable(!isLatest);
    }

    /**
     * Whatever is at the upgrade path is deleted before asking. Confirming starts the upgrade on
     * the shared progress dialog and takes the wake lock, and both buttons close the prompt.
     */
    public final void showUpdateDialog() {
        File file = new File(MyApplication.UPGRADE_PATH);
        FileUtils2.deleteFile(file);

        PromptDialog confirmDialog = new PromptDialog(this);
        confirmDialog.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.right_btn:
                        // With no progress dialog the prompt returns before its dismiss call, so
                        // it stays open.
                        if (dialog == null) {
                            return;
                        }
                        dialog.hideButtons();
                        dialog.show();
                        dialog.showProgress();
                        presenter.startUpgrade();

                        acquireWakeLock();
                        break;
                    default:
                        break;
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.setRightButtonText(FunSDK.TS("click_now"));
        confirmDialog.setLeftButtonText(FunSDK.TS("click_later"));
        confirmDialog.showButtons();
        confirmDialog.setContent(FunSDK.TS("firmware_update_prompt"));
        confirmDialog.setTitle(FunSDK.TS("Important_Hints"));
        // Prompt is 80% of the screen width and 50% of its height.
        confirmDialog.setSize((int)(screenWidth * 0.8), (int)(screenHeight * 0.5));
        confirmDialog.show(this);
    }

    public final void releaseWakeLock() {
        // Setting the field to null makes a second call, from onPause and then onDestroy, do
        // nothing.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    /**
     * true sends RebootDev and false sends ResetConfig, after a confirmation and with a wait
     * indicator; onConfigResult matches these same strings, so both places must change together.
     */
    public final void confirmRestartOrReset(boolean isRestart) {
        DialogHelper.showOkCancelDialog(this, FunSDK.TS(isRestart ? "TR_Sure_To_Restart_Camera" : "reset_device"),
                v -> {
                    getSessionHelper().showWait();
                    presenter.sendCommand(isRestart ? "RebootDev" : "ResetConfig");
                }, null);
    }

    @Override
    public void onConfigResult(String command) {
        // Both restart and reset return the app to the main activity, since the device is going
        // away; any other command only clears the wait indicator.
        getSessionHelper().dismissWait();
        if ("RebootDev".equals(command)) {
            Toast.makeText(this, FunSDK.TS("dev_restart"), Toast.LENGTH_SHORT).show();
            ((MyApplication) getApplication()).backToActivity(MainActivity.class.getSimpleName());
        } else if ("ResetConfig".equals(command)) {
            Toast.makeText(this, FunSDK.TS("factory_settings_success"), Toast.LENGTH_SHORT).show();
            ((MyApplication) getApplication()).backToActivity(MainActivity.class.getSimpleName());
        }
    }

    @Override
    public void onRequestFinished(boolean success) {
        getSessionHelper().dismissWait();
    }

    @Override
    public boolean shouldTrackStats() {
        return true;
    }

    @Override
    public boolean shouldWakeChannel() {
        return true;
    }

    /**
     * Rounds the measured text width up to the next multiple of 8 pixels. For 101.3 px, (int)
     * gives 101 and 101 % 8 = 5, so the width becomes (int)(101.3 + 3) = 104; an exact 96.0 stays
     * at 96.
     */
    public final void updateOsdText(String text) {
        osdText.setText(text);
        float width = osdText.getPaint().measureText(text);
        int val = ((int) width) % 8;
        if (val != 0) {
            osdText.setWidth((int) (width + 8 - val));
        } else {
            osdText.setWidth((int) width);
        }
        osdText.requestLayout();
    }

    @SuppressLint("InvalidWakeLockTag")
    public final void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Keeps the screen on and bright during the upgrade, and ON_AFTER_RELEASE keeps it lit
        // briefly after release.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                "DevAboutSettingActivity");
        wakeLock.acquire();
    }

    /**
     * The right button becomes retry, which the dialog's click handler treats as a restart because
     * the upgrade has not finished. A code that maps to the generic unknown-error text is shown as
     * the upgrade-failed message instead.
     */
    @Override
    public void onUpgradeError(int error) {
        dialog.setRightButtonText(FunSDK.TS("retry"));
        dialog.showButtons();
        String errorMessage = ErrorMessageHelper.getErrorMessage(error);
        if (StringUtils.contrast(errorMessage, FunSDK.TS("TR_Unknown_Error_Android"))) {
            dialog.showErrorMessage(FunSDK.TS("EE_UPGRADE_FAILED"));
        } else {
            dialog.showErrorMessage(errorMessage);
        }
    }

    @Override
    public void onPermissionDenied(Permission item) {

    }

    @Override
    public void onPermissionGranted(Permission item) {

    }

    @Override
    public void onSettingsResult(boolean flag, Permission item) {

    }
}
