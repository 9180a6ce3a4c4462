/*
 * Upgrades the firmware of the current device and shows progress in a single dialog. The screen
 * shows the current and new versions from an UpgradeBean passed in the Intent, then asks for
 * confirmation at once. startUpgrade asks FunSDK to begin, opens the progress dialog and starts a
 * watchdog. OnFunSDKResult maps the SDK's stage messages onto one 0–99 bar and refreshes the
 * watchdog's timestamp. Any failure or 30-second stall stops the watchdog and shows a retry dialog
 * that calls startUpgrade again. On completion the device is logged out, the upgrade file is
 * deleted and a success dialog leads back.
 */
package com.sydevia.activity.wbs.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.data.UpgradeBean;

import app.base.BaseActivity;
import app.common.view.click.ClickHelper;
import app.misc.DialogHelper;
import app.misc.FileUtils2;

import java.io.File;

/**
 * @function 无配置设备升级
 */
public class UpgradeActivity extends BaseActivity {

    /**
     * 标题栏
     */
    private XTitleBar titleBar;
    /**
     * 当前设备版本
     */
    private ListSelectItem currentVersionItem;
    /**
     * 新的设备版本
     */
    private ListSelectItem newVersionItem;
    /**
     * 升级进度弹出框
     */
    private DialogHelper.UpgradeProgressDialog upgradeProgressDialog;
    /**
     * 主线程Handler
     */
    private Handler handler = new Handler(MyApplication.getInstance().getMainLooper());
    /**
     * 记录最后一次成功进度的时间
     */
    private long lastProgressTime;

    /**
     * 检查升级超时或失败的线程
     */
    private Runnable timeoutChecker = new Runnable() {
        // Watchdog that checks every 2 s, from the time it is first posted in startUpgrade. If
        // progress arrived at t=0 and then stops, the check near t=32 s finds more than 30000 ms
        // elapsed and shows the retry dialog instead of rescheduling.
        @Override
        public void run() {
            if (System.currentTimeMillis() - lastProgressTime > 30 * 1000) {
                showRetryDialog();
            } else {
                handler.postDelayed(timeoutChecker, 2000);
            }
        }
    };

    /**
      * @function 进入升级页面
      * @param context  上下文对象
      * @param upgradeBean 升级信息
      */
    public static void startUpgradeActivity(Activity context, UpgradeBean upgradeBean) {
        // The extra key must match the one read back with getSerializableExtra in
        // onActivityCreated.
        Intent intent = new Intent(context, UpgradeActivity.class);
        intent.putExtra("upgradeBean", upgradeBean);
        context.startActivity(intent);
    }

    @Override
    public void onResultCode(int resultCode) {
        switch (resultCode){
            // Tapping the new-version row, whose click listener is this activity, asks again
            // whether to upgrade.
            case R.id.tv_new_title:
                showUpgradeConfirmDialog();
                break;

            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case EUIMSG.UPGRADE_START:
                // 说明错误了直接提示错误信息
                if (msg.arg1 < 0) {
                    showRetryDialog();
                } else {
                    String message = "The firmware is upgrading, please keep the device network normal, do not power off";
                    if( isVietnamese())
                    {
                        playNotificationSound(R.raw.update_vita,FunSDK.TS("update_en"),message);
                    } else if (isJapanese()) {
                        playNotificationSound(R.raw.update_ja, FunSDK.TS("update_en"), message);}
                    else {
                        playNotificationSound(R.raw.update,FunSDK.TS("update_en"),message);
                    }
                }
                break;
            case EUIMSG.UPGRADE_PROGRESS:
                // Each stage fills one third of the bar, using integer division. Download 60%
                // gives 20, install 60% gives 33+20=53, and stage 3 at 60% gives 66+20=86. The
                // largest values are 33, 66 and 99.
                switch (msg.arg1) {
                    case 1:
                        Log.i("XCTest", "UpgradeActivity.OnFunSDKResult.download: " + msg.arg2);
                        int currentProgress = msg.arg2;
                        // 判断进度是否有效
                        if (currentProgress < 0 || currentProgress > 100) {
                            showRetryDialog();
                        } else if (currentProgress == 100) {
                        } else {
                            upgradeProgressDialog.setProgress(currentProgress / 3);
                            lastProgressTime = System.currentTimeMillis();
                        }
                        break;
                    case 2:
                        Log.i("XCTest", "UpgradeActivity.OnFunSDKResult.install: " + msg.arg2);
                        int currentProgress1 = msg.arg2;
                        // 判断进度是否有效
                        if (currentProgress1 < 0 || currentProgress1 > 100) {
                            showRetryDialog();
                        } else if (currentProgress1 == 100) {
                        } else {
                            upgradeProgressDialog.setProgress(33 + currentProgress1 / 3);
                            lastProgressTime = System.currentTimeMillis();
                        }
                        break;
                    case 3:
                        Log.i("XCTest", "UpgradeActivity.OnFunSDKResult: EUPGRADE_STEP_UPGRADE" + msg.arg2);
                        int currentProgress2 = msg.arg2;
                        // 判断进度是否有效
                        if (currentProgress2 < 0 || currentProgress2 > 100) {
                            showRetryDialog();
                        } else if (currentProgress2 == 100) {
                        } else {
                            upgradeProgressDialog.setProgress(66 + currentProgress2 / 3);
                            lastProgressTime = System.currentTimeMillis();
                        }
                        break;
                    // arg1 10 is the completion message; a negative arg2 is treated as failure.
                    case 10:
                        Log.i("XCTest", "UpgradeActivity.OnFunSDKResult.complete: " + msg.arg2);
                        if (msg.arg2 < 0) {
                            showRetryDialog();
                        } else {
                            // The watchdog is stopped before the slow cleanup, so it cannot show a
                            // retry over the success dialog.
                            handler.removeCallbacks(timeoutChecker);
                            DataCenter.getInstance().logoutCurrentDevice(getFunSdkUserId(), 0);
                            // 删除升级文件
                            FileUtils2.deleteFile(new File(MyApplication.upgradeFilePath));
                            // 升级完成
                            upgradeProgressDialog.showSuccess(v -> {
                                onBackPressed();
                            });
                        }
                        break;
                }
                break;
        }
        return -1;
    }

    /**
     * 展示升级确认弹窗
     */
    private void showUpgradeConfirmDialog() {
        DialogHelper.showConfirmDialog(
                this,
                FunSDK.TS("tips"),
                FunSDK.TS("sure_to_upgrade"),
                FunSDK.TS("cancel"),
                FunSDK.TS("TR_Upgrade"),
                (v) -> {
                    startUpgrade();
                }
        );
    }

    private  void startUpgrade(){
        // The timestamp is reset before the first check is posted, so a previous run's old time
        // cannot trigger an immediate timeout.
        lastProgressTime = System.currentTimeMillis();
        FunSDK.DevStartUpgrade(getFunSdkUserId(), getDevId(), 1,0);
        // The dialog comes from getInstance. A retry therefore calls show again on the instance it
        // returns, rather than building a new field value.
        upgradeProgressDialog = DialogHelper.UpgradeProgressDialog.getInstance();
        upgradeProgressDialog.show(this);
        handler.postDelayed(timeoutChecker, 2000);
    }

    /**
     * 展示重试弹窗
     */
    private void showRetryDialog() {
        // Removing the posted check first keeps the watchdog from firing again while the failure
        // dialog is open.
        handler.removeCallbacks(timeoutChecker);
        upgradeProgressDialog.showFailure(v -> {
            ClickHelper.applyClick(v, view -> {
                startUpgrade();
            });
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_upgrade);

        titleBar = findViewById(R.id.xtb_title);
        titleBar.setLeftClick(() -> onBackPressed());
        currentVersionItem = findViewById(R.id.tv_current_title);
        newVersionItem = findViewById(R.id.tv_new_title);
        newVersionItem.setOnClickListener(this);
        // 获取升级信息
        UpgradeBean upgradeBean = (UpgradeBean) getIntent().getSerializableExtra("upgradeBean");
        currentVersionItem.setRightText(upgradeBean.getCurVersion());
        newVersionItem.setRightText(upgradeBean.getFileName());
        // 设置红点
        TextView vRight = (TextView) newVersionItem.getRightView();
        Drawable drawable =getResources().getDrawable(R.drawable.right_top_red);
        // setCompoundDrawablesRelative draws with the drawable's existing bounds, so they are set
        // to its intrinsic minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        vRight.setCompoundDrawablesRelative(drawable, null, null, null);
        // 展示升级介绍
        showUpgradeConfirmDialog();
    }

    @Override
    public void onDestroy() {
        // Removes the pending check before teardown so the watchdog cannot show a dialog after the
        // screen is destroyed.
        handler.removeCallbacks(timeoutChecker);
        super.onDestroy();
    }
}
