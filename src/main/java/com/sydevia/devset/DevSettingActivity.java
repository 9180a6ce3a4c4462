/*
 * Builds the per-device settings menu and opens the sub-screen for each item the user taps. On
 * creation it asks the device for its SystemInfo and SystemFunction configuration through FunSDK,
 * starts a firmware check and queries cloud channel info. The replies decide which menu items are
 * visible or enabled. Config replies arrive in OnFunSDKResult, cloud replies arrive in callbacks,
 * and door lock changes arrive as EventBus DoorlockUpdate events. Taps go through onResultCode,
 * which either starts an activity at once or waits for an SDK reply, a cloud query or a permission
 * grant.
 */
package com.sydevia.devset;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevFirmwareInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockAdded;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.sydevia.activity.adddevice.SetDevPsdActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.cloud.view.OldCloudWebActivity;
import com.sydevia.data.PasswordBean;
import com.sydevia.data.eventbusbean.DoorlockUpdate;
import com.sydevia.devset.alarm.view.DevAlarmPushSetActivity;
import com.sydevia.devset.cameralink.CameraLinkInitActivity;
import com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity;
import com.sydevia.devset.doorlock.scenemode.SceneActivity;
import com.sydevia.devset.ext.aliele.view.SunshineKitchenSetActivity;
import com.sydevia.devset.idr.PassAndPermActivity;
import com.sydevia.devset.onekeyshading.view.OneKeyShadingActivity;
import com.sydevia.devset.smartdevice.view.SmartDeviceAlarmActivity;
import com.sydevia.devset.timingsleep.view.TimingSleepActivity;

import app.codec.ByteCodec;
import app.base.ErrorMessageHelper;
import app.base.PermissionCheckActivity;
import app.base.util.CommonUtils;
import app.base.util.SharedPrefsHelper;
import app.module.device.devconfig.ConfigCallback;
import app.core.device.setting.account.AccountPermission;
import app.core.config.manager.DoorLockManager;
import app.alarm.push.AlarmPushManager;
import app.alarm.push.DeviceCallback;
import app.core.manager.channel.ChannelInfoManager;
import app.core.manager.channel.OnDetectionResultCallback;
import app.core.manager.firmware.FirmwareCheckHelper;
import app.common.misc.NetworkHelper;
import com.tbruyelle.rxpermissions2.Permission;
import app.widget.dialog.loading.LoadingDialog;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements DeviceCallback so settings changes trigger a reload, and OnFirmwareCheckListener so
 * firmware results can label the about item.
 */
public class DevSettingActivity extends PermissionCheckActivity implements DeviceCallback, FirmwareCheckHelper.OnFirmwareCheckListener {

    private XTitleBar titleBar;
    private ListSelectItem basicSetItem;
    private ListSelectItem psdManageItem;
    private ListSelectItem alarmPushItem;
    private ListSelectItem storageManageItem; //SD 卡管理
    private ListSelectItem advancedSetItem;
    private ListSelectItem aboutItem;
    private ListSelectItem networkSettingItem;
    private ListSelectItem psdAndPermItem;
    private ListSelectItem doorLockPowerItem;
    private ListSelectItem doorLockSceneItem;
    private ListSelectItem cloudStorageItem;
    private ListSelectItem smartDeviceItem;
    private ListSelectItem recordSetItem;
    private ListSelectItem oneKeyMaskVideoItem;
    private ListSelectItem timingSleepItem;
    private ListSelectItem alieleItem;
    private ListSelectItem cameraLinkItem;
    /**
     * Last successfully parsed SystemInfo; stays null until a SystemInfo reply parses.
     */
    private SystemInfoBean systemInfo;
    /**
     * Last successfully parsed SystemFunction; stays null until a SystemFunction reply parses.
     */
    private SystemFunctionBean systemFunction;
    /**
     * Replaced on every requestDeviceInfo call and kept so onDestroy can remove this activity as a
     * listener; null until the first request.
     */
    private FirmwareCheckHelper cloudHelper;

    /**
     * 当前的数据容器,用来做通用的数据存储和处理
     */
    public HandleConfigData configData = new HandleConfigData();

    /**
     * Re-runs the whole device request, which shows the loading dialog again and re-applies every
     * visibility rule from the new replies.
     */
    @Override
    public void onSettingsChanged(int state) {
        requestDeviceInfo();
    }

    // 加载门锁的关联状态
    private void queryDoorLockAdded() {
        // Both callbacks dismiss this dialog. OnFunSDKResult dismisses the dialog obtained the
        // same way, so whichever reply comes first closes it.
        LoadingDialog.getInstance(this).show();
        DoorLockManager.getInstance().getDoorLockAdded(
                getDevId(),
                new ConfigCallback<DoorLockAdded>() {

                    @Override
                    public void onSuccess(DoorLockAdded result) {
                        // Only a non-null result with ADD true changes the menu. A false or null
                        // result leaves visibility as it is; hiding the lock items happens only
                        // through updateDoorlock events.
                        LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
                        // 是否连接上门锁
                        if (null != result && result.ADD) {
                            // 如果连接上了门锁，则先显示密码与权限菜单
                            psdAndPermItem.setVisibility(View.VISIBLE);
                            // 隐藏密码管理菜单
                            psdManageItem.setVisibility(View.GONE);
                            // 显示门锁电量信息
                            doorLockPowerItem.setVisibility(View.VISIBLE);
                            // 设置门锁电量
                            refreshDoorLockPower();
                        }
                    }

                    @Override
                    public void onFailed(Message message, MsgContent msgContent, String errorText) {
                        // A failed query only closes the dialog; no error is shown and the menu is
                        // left unchanged.
                        LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
                    }
                }
        );
    }

    /**
     * Enables or disables the power and scene items from AccountPermission.checkPermission and
     * swaps the power icon to match. It does not change the visibility of either item.
     */
    private void refreshDoorLockPower() {
        final boolean hasPower = AccountPermission.checkPermission(this, getDevId());
        doorLockPowerItem.setEnabled(hasPower);
        doorLockSceneItem.setEnabled(hasPower);
        // The icon change is posted to the item's message queue, so it runs on the UI thread after
        // the work already queued there.
        doorLockPowerItem.post(new Runnable() {
            @Override
            public void run() {
                // Set Image
                doorLockPowerItem.getImageLeft().setBackgroundResource(hasPower ?
                        R.drawable.contact_power :
                        R.drawable.contact_power_off
                );
            }
        });
    }

    /**
     * 查询附件产品小云是否支持
     */
    private void updateAlieleStatus(Map<String, Object> info) {
        // A null map changes nothing, so the item keeps its layout visibility.
        if (info == null) {
            return;
        }

        try {
            // Without permission to view the cloud web, it returns before touching the item, so
            // the item keeps its current visibility.
            if (!DataCenter.getInstance().hasViewCloudWebPermission(getDevId())) {
                return;
            }

            // Missing keys count as false. A value that is not a Boolean throws
            // ClassCastException, which the catch below absorbs before any view changes.
            boolean supportAliele = info.containsKey("ext.aliele.support") ? (boolean) info.get("ext.aliele.support") : false;
            boolean alieleEnable = info.containsKey("ext.aliele.enable") ? (boolean) info.get("ext.aliele.enable") : false;
            Object object = info.get("ext.aliele.expirationtime");
            boolean alieleUseStatus = false;
            if (object != null) {
                // The expiration value is compared with the current time in seconds. For example,
                // if it is 60 above the current seconds, delayTime is 60 and the item counts as in
                // use only when enable is also true.
                long delayTime = Long.parseLong(object.toString()) - System.currentTimeMillis() / 1000;
                alieleUseStatus = delayTime > 0 && alieleEnable;
            }

            // Branch order sets the precedence: in use, then enabled but expired, then supported
            // but not opened, then hidden. An enabled device with no expiration key falls into the
            // out_of_date branch.
            if (alieleUseStatus) {
                alieleItem.setVisibility(View.VISIBLE);
                setViewVisibility2(R.id.ll_cloud, View.VISIBLE);
                alieleItem.setRightText(FunSDK.TS("in_normal_use"));
                alieleItem.setRightTextColor(getResources().getColor(R.color.healthy_green));
            } else if (alieleEnable) {
                alieleItem.setVisibility(View.VISIBLE);
                setViewVisibility2(R.id.ll_cloud, View.VISIBLE);
                alieleItem.setRightText(FunSDK.TS("out_of_date"));
                alieleItem.setRightTextColor(getResources().getColor(R.color.invalid_red));
            } else if (supportAliele) {
                alieleItem.setVisibility(View.VISIBLE);
                setViewVisibility2(R.id.ll_cloud, View.VISIBLE);
                alieleItem.setRightText(FunSDK.TS("not_opened"));
                alieleItem.setRightTextColor(getResources().getColor(R.color.hint_color));
            } else {
                // Only the item is hidden; R.id.ll_cloud keeps whatever
                // updateCloudStorageVisibility set on it just before.
                alieleItem.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // A bad cast or a non-numeric expiration time is only printed, and the item keeps its
            // previous state.
            e.printStackTrace();
        }
    }

    /**
     * 小物云存储菜单设置
     */
    private void updateCloudStorageVisibility(Map<String, Object> info) {
        // The map must be non-null, which queryXmcService checks before calling. A missing support
        // key counts as false.
        boolean supportService = info.containsKey("xmc.service.support") ? (boolean) info.get("xmc.service.support") : false;
        if (supportService && DataCenter.getInstance().hasViewCloudWebPermission(getDevId())) {
            cloudStorageItem.setVisibility(View.VISIBLE);
            setViewVisibility2(R.id.ll_cloud, View.VISIBLE);
        } else {
            // Only the item is hidden, so R.id.ll_cloud can still be shown by updateAlieleStatus.
            cloudStorageItem.setVisibility(View.GONE);
        }
    }

    /**
     * 查询是否支持小物云
     */
    private void queryXmcService() {
        // One cloud reply drives both the storage item and the ext item. A null reply leaves both
        // untouched.
        ChannelInfoManager.getInstance().queryCloudInfo(this, getDevId(), true, new OnDetectionResultCallback<Map<String, Object>>() {

            @Override
            public void onResult(Map<String, Object> info) {
                if (info == null) {
                    return;
                }

                // Runs before updateAlieleStatus. Each of the two can only show R.id.ll_cloud, so
                // the container is visible if either item is.
                updateCloudStorageVisibility(info);
                updateAlieleStatus(info);
            }
        }, "xmc.service");
    }


    // 针对门锁状态变化作出处理
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateDoorlock(DoorlockUpdate msg) {

        // Events for other devices are ignored. msg.devId must be non-null, because equals is
        // called on it.
        if (msg.devId.equals(getDevId())) {
            // With no lock, the password item follows the same rule initViews uses: hidden without
            // modify-password permission or when a local encryption token exists.
            if (msg.noDoorlock) {
                // 隐藏门锁管理菜单
                psdAndPermItem.setVisibility(View.GONE);
                // 如果没有修改密码权限或者有本地加密，隐藏密码管理
                if (!DataCenter.getInstance().hasModifyPwdPermission(getDevId())
                        || !TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(getDevId()))) {
                    psdManageItem.setVisibility(View.GONE);
                } else {
                    psdManageItem.setVisibility(View.VISIBLE);
                }

                // 隐藏门锁电量信息
                doorLockPowerItem.setVisibility(View.GONE);
                // 隐藏门锁场景
                doorLockSceneItem.setVisibility(View.GONE);
            } else {
                // 显示门锁管理菜单
                psdAndPermItem.setVisibility(View.VISIBLE);
                // With a lock, the combined password and permission item replaces the plain
                // password item. The scene item's visibility is not changed here;
                // refreshDoorLockPower only sets whether it is enabled.
                psdManageItem.setVisibility(View.GONE);

                // 显示门锁电量信息
                doorLockPowerItem.setVisibility(View.VISIBLE);
                refreshDoorLockPower();
            }
        }
    }

    /**
     * The two config requests are answered separately in OnFunSDKResult under DEV_GET_CONFIG and
     * told apart by ex.str. The first reply to arrive dismisses the dialog.
     */
    private void requestDeviceInfo() {
        LoadingDialog.getInstance(this).show();
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "SystemInfo", 1024, -1, 8000, 0);
        FunSDK.DevGetConfigByJson(getFunSdkUserId(), getDevId(), "SystemFunction", 1024, -1, 8000, 0);

        // The helper instance is stored so onDestroy can remove this listener.
        cloudHelper = FirmwareCheckHelper.getInstance(this);
        cloudHelper.checkFirmware(getDevId());
    }

    private void initViews() {
        titleBar = findViewById(R.id.dev_set_title);
        // The left title-bar button simply finishes the activity.
        titleBar.setLeftClick(this::finish);

        basicSetItem = findViewById(R.id.basic_set);
        psdManageItem = findViewById(R.id.psd_manage);
        alarmPushItem = findViewById(R.id.dync_alarm);
        storageManageItem = findViewById(R.id.storage_manage);
        recordSetItem = findViewById(R.id.record_set);
        advancedSetItem = findViewById(R.id.advanced_set);
        aboutItem = findViewById(R.id.general);
        networkSettingItem = findViewById(R.id.net_work_setting);
        psdAndPermItem = findViewById(R.id.psd_and_per);
        doorLockPowerItem = findViewById(R.id.door_lock_power);
        doorLockSceneItem = findViewById(R.id.door_lock_scene);
        cloudStorageItem = findViewById(R.id.storage_cloud);
        smartDeviceItem = findViewById(R.id.smart_device_set);
        oneKeyMaskVideoItem = findViewById(R.id.one_key_mask_video);
        timingSleepItem = findViewById(R.id.timing_sleep);
        alieleItem = findViewById(R.id.ext_aliele);
        cameraLinkItem = findViewById(R.id.basic_camera_link);

        // Every item routes clicks to the activity, and onResultCode switches on these same view
        // ids. An id with no case there does nothing.
        basicSetItem.setOnClickListener(this);
        psdManageItem.setOnClickListener(this);
        alarmPushItem.setOnClickListener(this);
        storageManageItem.setOnClickListener(this);
        recordSetItem.setOnClickListener(this);
        advancedSetItem.setOnClickListener(this);
        aboutItem.setOnClickListener(this);
        networkSettingItem.setOnClickListener(this);
        psdAndPermItem.setOnClickListener(this);
        doorLockPowerItem.setOnClickListener(this);
        doorLockSceneItem.setOnClickListener(this);
        cloudStorageItem.setOnClickListener(this);
        smartDeviceItem.setOnClickListener(this);
        oneKeyMaskVideoItem.setOnClickListener(this);
        timingSleepItem.setOnClickListener(this);
        alieleItem.setOnClickListener(this);
        cameraLinkItem.setOnClickListener(this);

        // The alarm push item depends only on login state here. The SystemFunction reply later
        // only changes its title.
        if (DataCenter.getInstance().isLoggedIn(this)) {
            alarmPushItem.setVisibility(View.VISIBLE);
        } else {
            alarmPushItem.setVisibility(View.GONE);
        }


        // The password item is hidden when the user lacks modify-password permission or a local
        // encryption token is present. updateDoorlock applies the same rule when a lock goes away.
        if (!DataCenter.getInstance().hasModifyPwdPermission(getDevId())
                || !TextUtils.isEmpty(FunSDK.DevGetLocalEncToken(getDevId()))) {
            psdManageItem.setVisibility(View.GONE);
        } else {
            psdManageItem.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Every SDK reply closes the loading dialog, including error replies and replies for
        // either config name.
        LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
        switch (msg.what) {
            // 获取设备配置返回
            case EUIMSG.DEV_GET_CONFIG: {
                // A negative arg1 is an error result. It is passed to ErrorMessageHelper and no
                // menu item changes.
                if (msg.arg1 < 0) {
                    ErrorMessageHelper.getInstance().handleErrorWithCallback(msg.what, msg.arg1, ex.str, true, this);
                    return 0;
                }

                final String jsonName = ex.str;
                // Checked on each successful config reply. The network item is only ever shown
                // here, never hidden.
                if (FunSDK.GetDevAbility(getDevId(), "NetServerFunction/WifiModeSwitch") > 0) {
                    findViewById(R.id.net_work_setting).setVisibility(View.VISIBLE);
                }

                // getDataObj returns true on a successful parse and leaves the bean in configData,
                // so getObj on the next line must follow it directly, before another parse
                // replaces the object.
                if (jsonName.equals("SystemInfo") && ex.pData != null && configData.getDataObj(ByteCodec.bytesToString(ex.pData), SystemInfoBean.class)) {
                    systemInfo = (SystemInfoBean) configData.getObj();
                    // Caches the bean in DataCenter under its serial number and passes msg.arg2
                    // through unchanged.
                    DataCenter.getInstance().updateSystemInfo(systemInfo.getSerialNo(), systemInfo, msg.arg2);
                    // Software and hardware versions are stored under keys suffixed with the
                    // serial number, one entry per device.
                    SharedPrefsHelper.getInstance(this).putString("device_software" + systemInfo.getSerialNo(),
                            systemInfo.getSoftWareVersion());
                    SharedPrefsHelper.getInstance(this).putString("device_hardware" + systemInfo.getSerialNo(),
                            systemInfo.getHardWare());

                    // This runs a one-time alarm-push link for each serial. For example, on the
                    // first reply the status reads 0 and push reads false, so the link runs. Both
                    // values are then written, so later replies read status 2 and skip it.
                    int status = SharedPrefsHelper.getInstance(this).getInt("device_subscribe_status_" + systemInfo.getSerialNo(), 0);
                    boolean push = SharedPrefsHelper.getInstance(this).getBoolean("device_push_" + systemInfo.getSerialNo(), false);
                    if (DataCenter.getInstance().isLoggedIn(this) && status == 0 && !push && DataCenter.getInstance().hasAlarmPushPermission(systemInfo.getSerialNo())) {
                        // The status is written before linking. An exception from doLinkDevice
                        // would still leave status 2, so the link is not retried.
                        SharedPrefsHelper.getInstance(this).putInt("device_subscribe_status_" + systemInfo.getSerialNo(), 2);
                        AlarmPushManager manager = new AlarmPushManager(this);
                        SDBDeviceInfo SDBDeviceInfo = DataCenter.getInstance().findDeviceInfo(systemInfo.getSerialNo());
                        // The stored device name is used when DataCenter knows the device;
                        // otherwise the serial number stands in as the name.
                        manager.doLinkDevice(systemInfo.getSerialNo(), SDBDeviceInfo != null ? SDBDeviceInfo.getDevName() : systemInfo.getSerialNo(), 0);
                        SharedPrefsHelper.getInstance(this).putBoolean("device_push_" + systemInfo.getSerialNo(), true);
                    }
                }

                // Same parse-then-getObj order as the SystemInfo branch. The nested OtherFunction
                // and AlarmFunction objects are read without null checks.
                if (jsonName.equals("SystemFunction") && ex.pData != null && configData.getDataObj(ByteCodec.bytesToString(ex.pData), SystemFunctionBean.class)) {
                    systemFunction = (SystemFunctionBean) configData.getObj();
                    // The lock query is only started here. Its result and later DoorlockUpdate
                    // events decide the lock-related items.
                    if (systemFunction.OtherFunction.SupportDoorLock) {
                        queryDoorLockAdded();
                    }
                    // The smart device item needs all three flags together; if any one is false,
                    // the item is hidden.
                    if (systemFunction.AlarmFunction.ConsumerRemote && systemFunction.AlarmFunction.SensorAlarmCenter && systemFunction.OtherFunction.SupportConsSensorAlarmLink) {
                        smartDeviceItem.setVisibility(View.VISIBLE);
                    } else {
                        smartDeviceItem.setVisibility(View.GONE);
                    }
                    if (systemFunction.AlarmFunction.PEAInHumanPed) {
                        alarmPushItem.setTitle(FunSDK.TS("TR_Smart_Alarm"));
                    } else {
                        alarmPushItem.setTitle(FunSDK.TS("TR_Normal_Alarm"));
                    }
                    // One-key masking takes precedence. Timing sleep is shown only when masking is
                    // unsupported, and neither item is hidden here otherwise.
                    if (systemFunction.OtherFunction.SupportOneKeyMaskVideo) {
                        setViewVisibility2(R.id.one_key_mask_video, View.VISIBLE);
                    } else if (systemFunction.OtherFunction.SupportTimingSleep) {
                        setViewVisibility2(R.id.timing_sleep, View.VISIBLE);
                    }
                    // The camera link item is only ever shown here, never hidden.
                    if (systemFunction.OtherFunction.SupportGunBallTwoSensorPtzLocate) {
                        cameraLinkItem.setVisibility(View.VISIBLE);
                    }
                }
                break;
            }
            // 获取随机用户返回
            case EUIMSG.CONFIG_NOT_LOGIN:
                // This is the reply to the GetRandomUser request sent from the psd_manage case of
                // onResultCode.
                LoadingDialog.getInstance(DevSettingActivity.this).dismiss();
                String jsonStr = ByteCodec.bytesToString(ex.pData);
                if (!CommonUtils.isStringNull(jsonStr)) {
                    JSONObject jsonObject = JSON.parseObject(jsonStr);

                    if (jsonObject != null) {
                        JSONObject getRandomUserJsonObj = jsonObject
                                .getJSONObject("GetRandomUser");
                        if (getRandomUserJsonObj != null) {
                            String info = getRandomUserJsonObj
                                    .getString("Info");

                            String user = null;
                            String pwd = null;
                            // The Info string is decoded by CommonUtils.decodeRandomUser and then
                            // by PasswordBean.decEncode. Only when both give a non-empty user and
                            // password are the credentials saved and SetDevPsdActivity opened.
                            String getUser = CommonUtils.decodeRandomUser(getDevId(),
                                    info);
                            if (!CommonUtils.isStringNull(getUser)) {
                                PasswordBean temp = PasswordBean
                                        .decEncode(getUser);
                                if (temp != null) {
                                    user = temp.getUser();
                                    pwd = temp.getPwd();
                                }
                            }

                            if (!TextUtils.isEmpty(user) && !TextUtils.isEmpty(pwd)) {
                                CommonUtils.saveDevUserPwd(getDevId(), user, pwd);
                                Intent it = new Intent(this, SetDevPsdActivity.class)
                                        .putExtra("fromActivity", DevSettingActivity.class.getSimpleName())
                                        .putExtra("isShowLoginNameEt", true);
                                startActivity(it);
                                // This break skips the fallback below, so only one password screen
                                // opens.
                                break;
                            }
                        }
                    }
                }
                // Any failed step in the chain (empty data, missing object, decode failure, empty
                // user or password) ends here with the plain password management screen.
                startActivity(new Intent(this, DevPsdManageActivity.class));
                break;
        }

        return 0;
    }

    @Override
    public void onResultCode(int id) {
        // Most cases only build an intent, which the end of the method starts. Cases that wait for
        // a reply or return early leave it null.
        Intent intent = null;
        switch (id) {
            case R.id.basic_set:
                intent = new Intent(this, DevBasicSettingActivity.class);
                break;
            case R.id.advanced_set:
                intent = new Intent(this, DevAdvancedSettingActivity.class);
                break;
            case R.id.psd_manage:
                // When getLastLoginType returns 3, no screen opens yet. The not-logged-in
                // GetRandomUser request is sent instead, and OnFunSDKResult opens a screen from
                // its reply.
                if (DataCenter.getInstance().getLastLoginType(this) == 3) {
                    LoadingDialog.getInstance(DevSettingActivity.this).show();
                    FunSDK.DevConfigJsonNotLogin(getFunSdkUserId(), getDevId(), "GetRandomUser", null, 1660, -1, 0, 8000, 0);
                } else {
                    intent = new Intent(this, DevPsdManageActivity.class);
                }
                break;
            case R.id.storage_manage:
                intent = new Intent(this, DevStorageSettingActivity.class);
                break;
            case R.id.record_set:
                intent = new Intent(this, DevRecordSettingActivity.class);
                break;
            case R.id.general:
                intent = new Intent(this, DevAboutSettingActivity.class);
                break;
            case R.id.dync_alarm: {
                intent = new Intent(this, DevAlarmPushSetActivity.class);
                break;
            }
            case R.id.psd_and_per: {
                intent = new Intent(this, PassAndPermActivity.class);
                break;
            }
            case R.id.door_lock_power: {
                intent = new Intent(this, ContactsPowerActivity.class);
                break;
            }
            case R.id.door_lock_scene: {
                intent = new Intent(this, SceneActivity.class);
                break;
            }
            case R.id.net_work_setting: {
                String tip = FunSDK.TS("No_Permission_ACCESS_FINE_LOCATION");
                // The network screen opens only from onPermissionGranted, after the location
                // permission (and on newer Android, the nearby Wi-Fi permission) is granted.
                checkPermissions(tip, Manifest.permission.ACCESS_FINE_LOCATION);
            }
            break;
            case R.id.storage_cloud: {
                // A network type of 0 shows a toast and returns, which also skips the final
                // startActivity.
                if (NetworkHelper.getNetworkType(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_LONG).show();
                    return;
                }

                boolean pic = ChannelInfoManager.getInstance().getBooleanValue(this, getDevId(),
                        "xmc.css.pic.support", false, null);

                boolean vid = ChannelInfoManager.getInstance().getBooleanValue(this, getDevId(),
                        "xmc.css.vid.support", false, null);

                // Lack of account permission blocks entry only when picture or video cloud storage
                // is supported. For example, with pic and vid both false, the page opens even
                // without permission.
                if (!AccountPermission.checkPermission(this, getDevId()) && (pic || vid)) {
                    Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                    return;
                }
                // Both branches assign the intent, so the putExtra below always has a non-null
                // target.
                if(CommonUtils.useNewCloudWeb()) {
                    intent = new Intent(this, CloudWebActivity.class);
                }else{
                    intent = new Intent(this, OldCloudWebActivity.class);
                }
                intent.putExtra("routing", "index");
                break;
            }
            case R.id.smart_device_set: {
                intent = new Intent(this, SmartDeviceAlarmActivity.class);
                break;
            }
            case R.id.one_key_mask_video: {
                intent = new Intent(this, OneKeyShadingActivity.class);
                break;
            }
            case R.id.timing_sleep: {
                intent = new Intent(this, TimingSleepActivity.class);
                break;
            }
            case R.id.ext_aliele: {
                // Fresh cloud info is queried on each tap, and the screen is started from the
                // callback, so intent stays null for the final start. Nothing opens when the
                // enable key is absent.
                ChannelInfoManager.getInstance().queryCloudInfo(this, getDevId(), false, new OnDetectionResultCallback<Map<String, Object>>() {

                    @Override
                    public void onResult(Map<String, Object> info) {
                        try {
                            if (info != null && info.containsKey("ext.aliele.enable")) {
                                boolean supportAliele = (boolean) info.get("ext.aliele.enable");
                                // If the expiration key is missing or not numeric, this throws and
                                // the catch below prints it, so no screen opens.
                                long delayTime = Long.parseLong(info.get("ext.aliele.expirationtime").toString()) - System.currentTimeMillis() / 1000;
                                Intent intent = null;
                                // For example, with enable true and an expiration 60 seconds
                                // ahead, the kitchen settings screen opens. With enable false or
                                // an expiration already passed, the cloud web page for goodsType
                                // ext.aliele opens instead.
                                if (supportAliele && delayTime > 0) {
                                    intent = new Intent(DevSettingActivity.this, SunshineKitchenSetActivity.class);
                                    intent.putExtra("devId", getDevId());
                                    startActivity(intent);
                                } else {
                                    if (CommonUtils.useNewCloudWeb()) {
                                        intent = new Intent(DevSettingActivity.this, CloudWebActivity.class);
                                    }else{
                                        intent = new Intent(DevSettingActivity.this, OldCloudWebActivity.class);
                                    }
                                    intent.putExtra("devId", getDevId());
                                    intent.putExtra("goodsType", "ext.aliele");
                                    startActivity(intent);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The intent here is still null, because the screen is started from the callback
                // above.
                break;
            }
            case R.id.basic_camera_link: {
                // This is the last case, so falling out of the switch without a break reaches the
                // common start below.
                intent = new Intent(this, CameraLinkInitActivity.class);
            }
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Results for other devices are ignored. A non-null bean shows the new_version text on the
     * about item; null clears it.
     */
    @Override
    public void updateDevFirmwareInfo(String devId, DevFirmwareInfoBean bean) {
        if (StringUtils.contrast(devId, getDevId())) {
            aboutItem.setRightText(bean != null ? FunSDK.TS("new_version") : "");
        }
    }

    /**
     * The order matters: the layout must exist before initViews looks up views, and the views must
     * exist before any reply or event changes them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(R.layout.dev_set);

        // Registered before any request is sent and unregistered in onDestroy. Without the
        // unregister, the bus would keep calling updateDoorlock on a destroyed activity.
        EventBus.getDefault().register(this);
        initViews();
        requestDeviceInfo();
        queryXmcService();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Re-reads account permission when returning from another screen, so the lock items'
        // enabled state and icon match any change made there.
        refreshDoorLockPower();
    }

    /**
     * Only calls through to the base class.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Only calls through to the base class.
     */
    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        //注销订阅者
        EventBus.getDefault().unregister(this);
        // Releases the lock manager that queryDoorLockAdded used.
        DoorLockManager.getInstance().release();

        // cloudHelper is null only if requestDeviceInfo never ran.
        if (cloudHelper != null) {
            cloudHelper.removeListener(this);
        }

        super.onDestroy();
    }

    /**
     * 权限通过
     */
    @Override
    public void onPermissionGranted(Permission item) {
        // The permission chain runs in order: location first, then on Android 13 (TIRAMISU) and
        // later the nearby Wi-Fi permission, and only after that the wireless network screen.
        // Below Android 13, location alone is enough.
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(item.name)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                String tip = FunSDK.TS("TR_No_Permission_ACCESS_NEARBY_WIFI_DEVICES");
                checkPermissions(tip, Manifest.permission.NEARBY_WIFI_DEVICES);
            } else {
                startActivity(new Intent(this, DevWirelessNetWorkSettingActivity.class));
            }
        } else if (Manifest.permission.NEARBY_WIFI_DEVICES.equals(item.name)) {
            // Reached only after the nearby Wi-Fi request that follows a location grant on Android
            // 13 and later.
            startActivity(new Intent(this, DevWirelessNetWorkSettingActivity.class));
        }
    }

    /**
     * 权限拒绝
     */
    @Override
    public void onPermissionDenied(Permission item) {

    }

    /**
     * Nothing happens here, so the settings result leaves the menu unchanged.
     */
    @Override
    public void onSettingsResult(boolean granted, Permission item) {

    }
}
