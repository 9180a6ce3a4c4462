package com.sydevia.devset;

import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.sydevia.devset.alarm.view.DevAlarmPushSetActivity;
import com.mobile.lite.R;
import com.ui.controls.ListSelectItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A11: device settings, each value set through its screen and read back from the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    private DevSettingActivity menu;

    /** A device of its own for each test: the stand-in keeps devices for the whole run. */
    private String sn;

    @Before
    public void openMenu() {
        app.dialog.DialogHelper.throttleTimestamps.clear(); // a new process: no dialog throttled
        sn = DevConfig.newSn();
        DevConfig.start(sn);
        menu = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    private <T extends android.app.Activity> T open(int item, Class<T> type) {
        menu.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        return DevConfig.next(menu, type);
    }

    @Test
    public void renameIsSavedAndShownAgain() {
        DevBasicSettingActivity basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        basic.findViewById(R.id.set_dev_name).performClick();
        ShadowLooper.idleMainLooper();
        DevConfig.enterText(basic, "onShowEditDialog", "Hall");
        assertEquals("Hall", FunSDK.SysGetDevInfoByField(sn, "devName"));
        assertEquals("Hall", ((JSONArray) DevConfig.read(sn, "ChannelTitle", -1)).getString(0));
        JSONObject widget = (JSONObject) DevConfig.read(sn, "AVEnc.VideoWidget", 0);
        assertEquals("Hall", widget.getJSONObject("ChannelTitle").getString("Name"));
        basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        assertEquals("Hall", ((ListSelectItem) basic.findViewById(R.id.set_dev_name)).getRightText());
    }

    @Test
    public void flipIsSavedAndShownAgain() {
        DevBasicSettingActivity basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        basic.findViewById(R.id.set_flip_ud).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject param = (JSONObject) DevConfig.read(sn, "Camera.Param", 0);
        assertEquals(1, (int) Integer.decode(param.getString("PictureFlip")));
        basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        assertEquals(1, ((ListSelectItem) basic.findViewById(R.id.set_flip_ud)).getRightValue());
    }

    @Test
    public void recordSwitchIsSavedAndShownAgain() {
        DevRecordSettingActivity record = open(R.id.record_set, DevRecordSettingActivity.class);
        record.findViewById(R.id.ad_record_switch).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject param = (JSONObject) DevConfig.read(sn, "Record", 0);
        assertEquals(6, (int) Integer.decode(param.getJSONArray("Mask").getJSONArray(0).getString(0)));
        record = open(R.id.record_set, DevRecordSettingActivity.class);
        assertEquals(0, ((ListSelectItem) record.findViewById(R.id.ad_record_switch)).getRightValue());
    }

    @Test
    public void alarmSwitchIsSavedAndShownAgain() {
        JSONObject motion = (JSONObject) DevConfig.read(sn, "Detect.MotionDetect", 0);
        motion.put("Enable", false);
        DevConfig.write(sn, "Detect.MotionDetect", 0, motion);
        DataCenter.getInstance().setLastLoginType(1);
        menu = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DevAlarmPushSetActivity alarm = open(R.id.dync_alarm, DevAlarmPushSetActivity.class);
        alarm.findViewById(R.id.lsi_alarm_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((JSONObject) DevConfig.read(sn, "Detect.MotionDetect", 0)).getBooleanValue("Enable"));
        alarm = open(R.id.dync_alarm, DevAlarmPushSetActivity.class);
        assertEquals(1, ((ListSelectItem) alarm.findViewById(R.id.lsi_alarm_switch)).getRightValue());
    }

    private void changePassword(DevPsdManageActivity screen, String old, String neu) {
        ((EditText) screen.findViewById(R.id.et_dev_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_dev_new_pwd)).setText(neu);
        ((EditText) screen.findViewById(R.id.et_dev_confirm_pwd)).setText(neu);
        screen.findViewById(R.id.btn_dev_psd_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void devicePasswordChangeAndWrongOldPassword() {
        DevPsdManageActivity screen = open(R.id.psd_manage, DevPsdManageActivity.class);
        ((EditText) screen.findViewById(R.id.et_dev_new_pwd)).setText("abc123");
        ((EditText) screen.findViewById(R.id.et_dev_confirm_pwd)).setText("abc124");
        screen.findViewById(R.id.btn_dev_psd_save).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Password_not_same", ShadowToast.getTextOfLatestToast());

        changePassword(screen, "wrong", "abc123");
        assertFalse(screen.isFinishing());
        assertEquals("", FunSDK.DevGetLocalPwd(sn));
        assertNotNull(DevConfig.read(sn, "Record", 0));

        changePassword(screen, "", "abc123");
        assertTrue(screen.isFinishing());
        assertEquals("abc123", FunSDK.DevGetLocalPwd(sn));
        // the device now answers the app that logs in with the new password only
        assertNotNull(DevConfig.read(sn, "Record", 0));
    }

    @Test
    public void irCutSwapInHiddenAdvancedSettingsIsSaved() {
        DevAdvancedSettingActivity advanced = open(R.id.advanced_set, DevAdvancedSettingActivity.class);
        for (int i = 0; i < 11; i++) {
            advanced.findViewById(R.id.layoutRoot).performClick();
        }
        assertEquals(android.view.View.VISIBLE, advanced.findViewById(R.id.lsi_ir_cut).getVisibility());
        advanced.findViewById(R.id.lsi_ir_cut).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0).getIntValue("IrcutSwap"));
        advanced = open(R.id.advanced_set, DevAdvancedSettingActivity.class);
        assertEquals(1, ((ListSelectItem) advanced.findViewById(R.id.lsi_ir_cut)).getSwitchState());
    }

    @Test
    public void smartAlertRecordSwitchIsSavedAndShownAgain() {
        DevIntelligentAlertActivity.start(menu, true);
        DevIntelligentAlertActivity alert = DevConfig.next(menu, DevIntelligentAlertActivity.class);
        assertEquals(1, ((ListSelectItem) alert.findViewById(R.id.lsi_record_enable)).getSwitchState());
        alert.findViewById(R.id.lsi_record_enable).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(((JSONObject) DevConfig.read(sn, "NetWork.SetEnableVideo", -1)).getBooleanValue("Enable"));
        DevIntelligentAlertActivity.start(menu, true);
        alert = DevConfig.next(menu, DevIntelligentAlertActivity.class);
        assertEquals(0, ((ListSelectItem) alert.findViewById(R.id.lsi_record_enable)).getSwitchState());
    }

    @Test
    public void factoryResetFromAboutRestoresTheSettingsAndReturnsHome() {
        JSONObject param = ((JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        param.put("PictureFlip", "0x00000001");
        DevConfig.write(sn, "Camera.Param", 0, param);
        DevAboutSettingActivity about = open(R.id.general, DevAboutSettingActivity.class);
        about.findViewById(R.id.about_tip).performClick();
        DevConfig.pressInDialog(FunSDK.TS("confirm"));
        param = ((JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        assertEquals(0, (int) Integer.decode(param.getString("PictureFlip")));
        assertEquals(com.sydevia.MainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiPageShowsTheDeviceNetworkAndSwitchesToAp() {
        JSONObject wifi = (JSONObject) DevConfig.read(sn, "NetWork.Wifi", -1);
        wifi.put("SSID", "Home");
        wifi.put("Keys", "pw123");
        DevConfig.write(sn, "NetWork.Wifi", -1, wifi);
        org.robolectric.Shadows.shadowOf(menu.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.NEARBY_WIFI_DEVICES);
        DevWirelessNetWorkSettingActivity page = open(R.id.net_work_setting, DevWirelessNetWorkSettingActivity.class);
        assertEquals("Home", ((android.widget.TextView) page.findViewById(R.id.wifi)).getText().toString());
        assertEquals("pw123", ((EditText) page.findViewById(R.id.wifi_psd)).getText().toString());
        page.findViewById(R.id.ap_setting).performClick();
        page.findViewById(R.id.right_tv).performClick();
        DevConfig.pressInDialog(FunSDK.TS("confirm"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraLinkInitThenCentrePointIsSent() {
        com.sydevia.devset.cameralink.CameraLinkInitActivity init =
                open(R.id.basic_camera_link, com.sydevia.devset.cameralink.CameraLinkInitActivity.class);
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("100%", ((android.widget.TextView) init.findViewById(R.id.tv_progress)).getText().toString());
        com.sydevia.devset.cameralink.CameraLinkActivity link =
                DevConfig.next(init, com.sydevia.devset.cameralink.CameraLinkActivity.class);
        assertTrue(init.isFinishing());
        link.findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject point = ((JSONArray) DevConfig.read(sn, "OPGunBallPtzLocateAdjust", -1)).getJSONObject(0);
        assertTrue(Math.abs(point.getIntValue("xoffset")) <= 4096 && Math.abs(point.getIntValue("yoffset")) <= 4096);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
    }

    @Test
    public void aboutPageShowsHowTheDeviceIsReached() {
        DevAboutSettingActivity about = open(R.id.general, DevAboutSettingActivity.class);
        assertEquals(FunSDK.TS("Transmit_Mode"), ((ListSelectItem) about.findViewById(R.id.about_net_mode)).getRightText());
    }
}
