/*
 * Robolectric tests that drive the device settings screens with clicks, touches and seek bar
 * callbacks, then read the device's state back through DevConfig.read, FunSDK, AlarmPushManager
 * and the latest toast. openMenu gives every test a new serial, registers it with DevConfig and
 * builds DevSettingActivity into the menu field. open clicks a row of that menu and returns the
 * activity it started, taken through DevConfig.next. Tests that need a logged-in home screen
 * replace menu with the one fromHome reaches from the home row. Each click that saves is followed
 * by an idle of the main looper, so work posted to the main thread has run before the assertions
 * read back.
 */
package com.sydevia.devset;

import android.view.MotionEvent;
import android.view.View;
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

/** Device settings, each value set through its screen and read back from the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    /**
     * This is the same rule object as HomeTest.PROCESS, so these tests run under the same per-test
     * wrapper as the home tests.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /**
     * Settings menu that open clicks in; openMenu builds it, and fromHome or a rebuild after
     * setLastLoginType replaces it, so open always acts on the latest one.
     */
    private DevSettingActivity menu;

    /** A device of its own for each test: the stand-in keeps devices for the whole run. */
    private String sn;

    @Before
    public void openMenu() {
        app.dialog.DialogHelper.throttleTimestamps.clear(); // a new process: no dialog throttled
        // The new serial is started in DevConfig before any screen is built, so every read and
        // write later in the test addresses this device.
        sn = DevConfig.newSn();
        DevConfig.start(sn);
        // setup() takes the activity through create, start and resume and makes it visible; the
        // idle that follows runs work it posted while starting.
        menu = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Clicks a row of the current menu, runs the posted work, then has DevConfig.next build the
     * activity the menu started, typed as type; pages opened from other screens call
     * DevConfig.next on their own launcher instead.
     */
    private <T extends android.app.Activity> T open(int item, Class<T> type) {
        menu.findViewById(item).performClick();
        ShadowLooper.idleMainLooper();
        return DevConfig.next(menu, type);
    }

    /** The settings of the device, opened from its row on the home tab of an account that holds it. */
    private DevSettingActivity fromHome(String account) {
        // Signs in with the account and this test's serial; a false result fails the test before
        // any screen is built.
        assertTrue(com.sydevia.fragment.device.HomeTest.login(account, "pass1234", sn));
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Taps the device row's settings button, going through HomeTest.tap rather than a bare
        // performClick.
        com.sydevia.fragment.device.HomeTest.tap(main.findViewById(R.id.dev_set));
        // peekNextStartedActivity leaves the intent in place, so DevConfig.next on the next line
        // can still take it.
        com.sydevia.fragment.device.HomeTest.idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return DevConfig.next(main, DevSettingActivity.class);
    }

    /** Lays the screen out at a phone's 540x960 and checks the views the user reads or taps have a size there. */
    private static void assertSized(android.app.Activity screen, int... ids) {
        // Measuring alone sets only the measured sizes; the layout call that follows is what gives
        // getWidth and getHeight their values.
        android.view.View root = screen.getWindow().getDecorView();
        root.measure(android.view.View.MeasureSpec.makeMeasureSpec(540, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(960, android.view.View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 960);
        for (int id : ids) {
            android.view.View v = screen.findViewById(id);
            String name = screen.getResources().getResourceEntryName(id);
            // isShown needs the view and each ancestor to be visible; the resource entry name in
            // the message tells which view failed.
            assertTrue(name + " has a size", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }
    }

    /** Home row → settings → about, at a phone's size: the titles are there to read, the rows to tap. */
    @Test
    public void settingsAndAboutRowsHaveASizeFromTheHomeRow() {
        // Replaces the menu built in openMenu, so the open call further down clicks in the screen
        // reached from the home row.
        menu = fromHome("sized40");
        assertSized(menu, R.id.basic_set, R.id.psd_manage, R.id.dync_alarm, R.id.storage_manage, R.id.record_set,
                R.id.advanced_set, R.id.general);
        android.widget.TextView title = ((com.ui.controls.XTitleBar<?>) menu.findViewById(R.id.dev_set_title)).titleTextView;
        // The top 8 bits of an ARGB color are its alpha: 0xFF000000 >>> 24 gives 255, and 0 would
        // mean fully transparent text that has a width but cannot be read.
        assertTrue(title.getWidth() > 0 && (title.getCurrentTextColor() >>> 24) != 0);
        DevAboutSettingActivity about = open(R.id.general, DevAboutSettingActivity.class);
        assertSized(about, R.id.about_tip, R.id.reboot_dev, R.id.rl_dev_about_video_update);
    }

    /**
     * Same exact-size measure and layout as assertSized, at any size; the scroll test calls it
     * before reading positions.
     */
    private static void layOut(View root, int width, int height) {
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
    }

    /** The last row shown under view, in layout order. */
    private static ListSelectItem lastRow(View view) {
        // The view counts only if it is itself a shown ListSelectItem; otherwise the search starts
        // from null and null is returned when no row is found.
        ListSelectItem last = view instanceof ListSelectItem && view.isShown() ? (ListSelectItem) view : null;
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListSelectItem row = lastRow(((android.view.ViewGroup) view).getChildAt(i));
            // A row found in a later child overrides any earlier one, so the result is the last
            // row in depth-first order: under a root holding row A and then a group with row C, C
            // wins.
            last = row != null ? row : last;
        }
        return last;
    }

    private static void touch(View root, long time, int action, float x, float y) {
        // Each event uses downTime 0 and the given event time, so a gesture's timing rests on the
        // times the caller passes.
        root.dispatchTouchEvent(MotionEvent.obtain(0, time, action, x, y, 0));
    }

    /** Home row → settings → alarm at a 360x640 dp phone: a finger drags the page to its last row, which lies on the screen and takes a tap. */
    @Test
    public void alarmPageScrollsToItsLastRowAtAPhoneSize() {
        menu = fromHome("scroll43");
        DevAlarmPushSetActivity alarm = open(R.id.dync_alarm, DevAlarmPushSetActivity.class);
        float density = alarm.getResources().getDisplayMetrics().density;
        // Converts dp to pixels: at density 1.5 this is 540x960 px.
        int w = (int) (360 * density), h = (int) (640 * density);
        View root = alarm.getWindow().getDecorView();
        layOut(root, w, h);
        ListSelectItem last = lastRow(root);
        long t = 0; // slow moves: the page stops where the finger leaves it
        touch(root, t, MotionEvent.ACTION_DOWN, w / 2f, h - 10);
        // Steps the finger up by 10 px per move until y reaches h/10; with h = 960 it moves from
        // 940 to 100 in 85 moves, and the UP lands at 96.
        for (int y = h - 20; y > h / 10; y -= 10) {
            touch(root, t += 1000, MotionEvent.ACTION_MOVE, w / 2f, y);
        }
        touch(root, t += 1000, MotionEvent.ACTION_UP, w / 2f, h / 10f);
        // Lays out again after the gesture, so the scrolled positions are in place before the
        // row's location is read.
        layOut(root, w, h);
        int[] at = new int[2];
        last.getLocationInWindow(at);
        View title = alarm.findViewById(R.id.xb_dev_alarm_push_title);
        // The row must begin at or below the title's bottom edge and end within the window height
        // h, so that it is on screen and not under the title bar.
        assertTrue("the last row has a size on the screen", last.getWidth() > 0 && last.getHeight() > 0 && at[1] >= title.getBottom() && at[1] + last.getHeight() <= h);
        java.util.List<View> clicked = new java.util.ArrayList<>();
        View.OnClickListener tapped = clicked::add;
        // Records every view whose performClick runs; the finally block removes the listener, so a
        // failed tap does not leave it registered for later tests.
        org.robolectric.shadows.ShadowView.addGlobalPerformClickListener(tapped);
        try {
            // DOWN and UP 50 ms apart at the row's vertical middle make a short tap, well below
            // the long-press timeout.
            touch(root, t += 1000, MotionEvent.ACTION_DOWN, w / 2f, at[1] + last.getHeight() / 2f);
            touch(root, t + 50, MotionEvent.ACTION_UP, w / 2f, at[1] + last.getHeight() / 2f);
            ShadowLooper.idleMainLooper();
        } finally {
            org.robolectric.shadows.ShadowView.removeGlobalPerformClickListener(tapped);
        }
        // The recorded click has to be the row itself, not only one of its children.
        assertTrue(clicked.contains(last));
    }

    @Test
    public void recordStreamIsSavedFromTheHomeRow() {
        menu = fromHome("record27");
        DevRecordSettingActivity record = open(R.id.record_set, DevRecordSettingActivity.class);
        ((ListSelectItem) record.findViewById(R.id.lis_ad_mod)).getExtraSpinner().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Channel -1 reads the config for the whole device, not for one channel.
        assertEquals(1, ((JSONObject) DevConfig.read(sn, "Storage.RecordStream", -1)).getIntValue("MainStream"));
    }

    @Test
    public void formatLeavesTheCardEmpty() {
        menu = fromHome("format27");
        DevStorageSettingActivity storage = open(R.id.storage_manage, DevStorageSettingActivity.class);
        // The format runs straight from the button, with no dialog pressed first.
        storage.findViewById(R.id.btn_storage_format).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject part = ((JSONArray) DevConfig.read(sn, "StorageInfo", -1)).getJSONObject(0).getJSONArray("Partition").getJSONObject(0);
        // After a format the remaining space has to equal the total space, and the label shows the
        // remaining capacity in MB after the translated prefix.
        assertEquals(part.getString("TotalSpace"), part.getString("RemainSpace"));
        assertEquals(FunSDK.TS("Remain_Capacity") + ": 7424 MB",
                ((android.widget.TextView) storage.findViewById(R.id.tv_storage_remain)).getText().toString());
        // Channel -1 with a range from 0 to Long.MAX_VALUE asks for every record of the device;
        // none may be left.
        assertTrue(com.lib.SdkState.videoRecords(sn, -1, 0, Long.MAX_VALUE).isEmpty());
    }

    /** Home row → menu → settings: only the rows the camera's abilities allow, the mask row by its ability. */
    @Test
    public void menuShowsOnlyTheRowsTheAbilitiesAllow() {
        // Runs once without the mask ability and once with it, each with a new serial and its own
        // account ("rowsfalse", "rowstrue"), so the two runs share no device or login.
        for (boolean mask : new boolean[]{false, true}) {
            String cam = DevConfig.newSn();
            assertTrue(com.sydevia.fragment.device.HomeTest.login("rows" + mask, "pass1234", cam));
            // The ability is written before MainActivity is built, so the home screen and the menu
            // reached from it are created after the change.
            JSONObject functions = (JSONObject) DevConfig.read(cam, "SystemFunction", -1);
            functions.getJSONObject("OtherFunction").put("SupportOneKeyMaskVideo", mask);
            DevConfig.write(cam, "SystemFunction", -1, functions);
            com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            com.sydevia.fragment.device.HomeTest.tap(main.findViewById(R.id.btn_fun_more));
            // Waits for the function list dialog by its fragment tag before clicking its settings
            // entry.
            com.sydevia.fragment.device.HomeTest.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog") != null);
            ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog"))
                    .getView().findViewById(R.id.dev_set).performClick();
            com.sydevia.fragment.device.HomeTest.idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
            DevSettingActivity page = DevConfig.next(main, DevSettingActivity.class);
            // The mask row is shown exactly when the ability is set; the basic row is shown and
            // the rows listed below are hidden in both runs.
            assertEquals(mask, page.findViewById(R.id.one_key_mask_video).isShown());
            assertTrue(page.findViewById(R.id.basic_set).isShown());
            for (int row : new int[]{R.id.door_lock_power, R.id.door_lock_scene, R.id.psd_and_per, R.id.timing_sleep,
                    R.id.basic_camera_link, R.id.net_work_setting, R.id.storage_cloud, R.id.ext_aliele}) {
                // The entry name in the message says which row was shown when it should not be.
                assertFalse(page.getResources().getResourceEntryName(row), page.findViewById(row).isShown());
            }
        }
    }

    @Test
    public void renameIsSavedAndShownAgain() {
        // Uses the menu built in openMenu, with no login.
        DevBasicSettingActivity basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        basic.findViewById(R.id.set_dev_name).performClick();
        ShadowLooper.idleMainLooper();
        // Types the new name into the dialog through DevConfig.enterText, naming the method that
        // shows it.
        DevConfig.enterText(basic, "onShowEditDialog", "Hall");
        // The rename has to reach three places: the local device info, entry 0 of ChannelTitle,
        // and channel 0's video widget title.
        assertEquals("Hall", FunSDK.SysGetDevInfoByField(sn, "devName"));
        assertEquals("Hall", ((JSONArray) DevConfig.read(sn, "ChannelTitle", -1)).getString(0));
        JSONObject widget = (JSONObject) DevConfig.read(sn, "AVEnc.VideoWidget", 0);
        assertEquals("Hall", widget.getJSONObject("ChannelTitle").getString("Name"));
        // Reopening the page makes it read the name back from the device instead of keeping what
        // was typed.
        basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        assertEquals("Hall", ((ListSelectItem) basic.findViewById(R.id.set_dev_name)).getRightText());
    }

    @Test
    public void flipIsSavedAndShownAgain() {
        DevBasicSettingActivity basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        basic.findViewById(R.id.set_flip_ud).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject param = (JSONObject) DevConfig.read(sn, "Camera.Param", 0);
        // PictureFlip is held as a string such as "0x00000001"; Integer.decode reads the hex form
        // and gives 1.
        assertEquals(1, (int) Integer.decode(param.getString("PictureFlip")));
        basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        assertEquals(1, ((ListSelectItem) basic.findViewById(R.id.set_flip_ud)).getRightValue());
    }

    @Test
    public void flipIsShownForADeviceWithoutLanguages() {
        // Reading Camera.Param on channel 0 returns one object, which is changed and written back
        // whole.
        JSONObject param = (JSONObject) DevConfig.read(sn, "Camera.Param", 0);
        param.put("PictureFlip", "0x00000001");
        DevConfig.write(sn, "Camera.Param", 0, param);
        // An empty MultiLanguage list: the language row must stay hidden while the flip row still
        // shows the saved value.
        DevConfig.write(sn, "MultiLanguage", -1, new JSONArray());
        DevBasicSettingActivity basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        assertEquals(1, ((ListSelectItem) basic.findViewById(R.id.set_flip_ud)).getRightValue());
        assertFalse(basic.findViewById(R.id.lsi_device_language).isShown());
    }

    @Test
    public void recordSwitchIsSavedAndShownAgain() {
        DevRecordSettingActivity record = open(R.id.record_set, DevRecordSettingActivity.class);
        record.findViewById(R.id.ad_record_switch).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject param = (JSONObject) DevConfig.read(sn, "Record", 0);
        // The first entry of the first Mask row is decoded from its hex string and must be 6 after
        // the switch is tapped once.
        assertEquals(6, (int) Integer.decode(param.getJSONArray("Mask").getJSONArray(0).getString(0)));
        record = open(R.id.record_set, DevRecordSettingActivity.class);
        // The reopened page reads the switch as off (0).
        assertEquals(0, ((ListSelectItem) record.findViewById(R.id.ad_record_switch)).getRightValue());
    }

    @Test
    public void alarmSwitchIsSavedAndShownAgain() {
        // Motion detection is turned off first, so the tap has to switch it on.
        JSONObject motion = (JSONObject) DevConfig.read(sn, "Detect.MotionDetect", 0);
        motion.put("Enable", false);
        DevConfig.write(sn, "Detect.MotionDetect", 0, motion);
        // The login type is set before the menu is rebuilt, so the new menu and the alarm page it
        // opens are created under it.
        DataCenter.getInstance().setLastLoginType(1);
        menu = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DevAlarmPushSetActivity alarm = open(R.id.dync_alarm, DevAlarmPushSetActivity.class);
        alarm.findViewById(R.id.lsi_alarm_switch).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((JSONObject) DevConfig.read(sn, "Detect.MotionDetect", 0)).getBooleanValue("Enable"));
        alarm = open(R.id.dync_alarm, DevAlarmPushSetActivity.class);
        assertEquals(1, ((ListSelectItem) alarm.findViewById(R.id.lsi_alarm_switch)).getRightValue());
        // the owner changes the device's password from another phone: the device refuses the next save
        FunSDK.DevSetConfigByJson(0, sn, "ModifyPassword", "{\"UserName\":\"admin\",\"PassWord\":\""
                + FunSDK.DevMD5Encrypt("") + "\",\"NewPassWord\":\"" + FunSDK.DevMD5Encrypt("other1") + "\"}", -1, 8000, 0);
        ListSelectItem sensitivity = alarm.findViewById(R.id.lsi_alarm_sensitivity);
        sensitivity.performClick();
        // Picks the first sensitivity entry (index 0); the save that follows must end in the
        // Save_Failed toast.
        sensitivity.getExtraSpinner().getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FunSDK.TS("Save_Failed"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Writes the new password into both the new and confirm fields, so only the old password
     * decides the outcome.
     */
    private void changePassword(DevPsdManageActivity screen, String old, String neu) {
        ((EditText) screen.findViewById(R.id.et_dev_old_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_dev_new_pwd)).setText(neu);
        ((EditText) screen.findViewById(R.id.et_dev_confirm_pwd)).setText(neu);
        screen.findViewById(R.id.btn_dev_psd_save).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void devicePasswordChangeAndWrongOldPassword() {
        // The old password field stays empty here; the confirm field differs by one character from
        // the new one.
        DevPsdManageActivity screen = open(R.id.psd_manage, DevPsdManageActivity.class);
        ((EditText) screen.findViewById(R.id.et_dev_new_pwd)).setText("abc123");
        ((EditText) screen.findViewById(R.id.et_dev_confirm_pwd)).setText("abc124");
        screen.findViewById(R.id.btn_dev_psd_save).performClick();
        ShadowLooper.idleMainLooper();
        // The toast text is compared with the untranslated key.
        assertEquals("Password_not_same", ShadowToast.getTextOfLatestToast());

        // A wrong old password keeps the screen open, leaves the stored password empty and the
        // device still answers reads.
        changePassword(screen, "wrong", "abc123");
        assertFalse(screen.isFinishing());
        assertEquals("", FunSDK.DevGetLocalPwd(sn));
        assertNotNull(DevConfig.read(sn, "Record", 0));

        // The old password is empty, matching the device's, so the change goes through and the
        // screen finishes.
        changePassword(screen, "", "abc123");
        assertTrue(screen.isFinishing());
        assertEquals("abc123", FunSDK.DevGetLocalPwd(sn));
        // the device now answers the app that logs in with the new password only
        assertNotNull(DevConfig.read(sn, "Record", 0));
    }

    @Test
    public void advancedQualityPickIsSaved() {
        // Quality is picked from the spinner the row opens when clicked.
        DevAdvancedSettingActivity advanced = open(R.id.advanced_set, DevAdvancedSettingActivity.class);
        ListSelectItem quality = advanced.findViewById(R.id.lis_ad_quality);
        quality.performClick();
        // The sixth entry (index 5) must be stored as Quality 6 in the first encode entry's
        // MainFormat.
        quality.getExtraSpinner().getChildAt(5).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject main = ((JSONArray) DevConfig.read(sn, "Simplify.Encode", -1)).getJSONObject(0).getJSONObject("MainFormat");
        assertEquals(6, main.getJSONObject("Video").getIntValue("Quality"));
    }

    @Test
    public void irCutSwapInHiddenAdvancedSettingsIsSaved() {
        DevAdvancedSettingActivity advanced = open(R.id.advanced_set, DevAdvancedSettingActivity.class);
        // Eleven taps on the page root make the IR-cut row visible;
        // developerPageSavesTheBodyTriggerSwitch uses ten to show the developer row.
        for (int i = 0; i < 11; i++) {
            advanced.findViewById(R.id.layoutRoot).performClick();
        }
        assertEquals(android.view.View.VISIBLE, advanced.findViewById(R.id.lsi_ir_cut).getVisibility());
        advanced.findViewById(R.id.lsi_ir_cut).performClick();
        ShadowLooper.idleMainLooper();
        // Read with channel -1, Camera.Param comes back as an array; its first entry holds the
        // saved IrcutSwap.
        assertEquals(1, ((JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0).getIntValue("IrcutSwap"));
        advanced = open(R.id.advanced_set, DevAdvancedSettingActivity.class);
        assertEquals(1, ((ListSelectItem) advanced.findViewById(R.id.lsi_ir_cut)).getSwitchState());
    }

    @Test
    public void smartAlertRecordSwitchIsSavedAndShownAgain() {
        // The page is started from the menu activity, so DevConfig.next takes it from there.
        DevIntelligentAlertActivity.start(menu, true);
        DevIntelligentAlertActivity alert = DevConfig.next(menu, DevIntelligentAlertActivity.class);
        // The switch starts on (1); one tap must store Enable false, and the reopened page shows
        // 0.
        assertEquals(1, ((ListSelectItem) alert.findViewById(R.id.lsi_record_enable)).getSwitchState());
        alert.findViewById(R.id.lsi_record_enable).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(((JSONObject) DevConfig.read(sn, "NetWork.SetEnableVideo", -1)).getBooleanValue("Enable"));
        DevIntelligentAlertActivity.start(menu, true);
        alert = DevConfig.next(menu, DevIntelligentAlertActivity.class);
        assertEquals(0, ((ListSelectItem) alert.findViewById(R.id.lsi_record_enable)).getSwitchState());
    }

    /** A camera with the intelligent alert and its light: the page draws the alert's rows, its ringtone and light as the device holds them. */
    @Test
    public void smartAlertPageDrawsTheAlertRows() throws Exception {
        // Gives the device the intelligent alert and low-power alarm light abilities before the
        // page is opened, so the page is built with both.
        com.sydevia.activity.monitor.view.LiveViewRowTest.give(sn, "abilities", "AlarmFunction/IntellAlertAlarm", 1);
        com.sydevia.activity.monitor.view.LiveViewRowTest.give(sn, "abilities", "OtherFunction/SupportLowPowerSetAlarmLed", 1);
        DevIntelligentAlertActivity.start(menu, true);
        DevIntelligentAlertActivity alert = DevConfig.next(menu, DevIntelligentAlertActivity.class);
        ListSelectItem ringtone = alert.findViewById(R.id.lsi_alarm_ringtone);
        assertTrue(alert.findViewById(R.id.lsi_alarm_time).isShown() && ringtone.isShown());
        // The ringtone row shows the name the device holds, "Alarm".
        assertEquals("Alarm", ringtone.getRightText());
        assertTrue(alert.findViewById(R.id.lsi_smart_alarm_light).isShown());
    }

    @Test
    public void factoryResetFromAboutRestoresTheSettingsAndReturnsHome() {
        // Sets the flip to 1 first, so the reset shows in the stored value going back to 0.
        JSONObject param = ((JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        param.put("PictureFlip", "0x00000001");
        DevConfig.write(sn, "Camera.Param", 0, param);
        DevAboutSettingActivity about = open(R.id.general, DevAboutSettingActivity.class);
        about.findViewById(R.id.about_tip).performClick();
        // Confirms the reset through the dialog button that carries the translated confirm label.
        DevConfig.pressInDialog(FunSDK.TS("confirm"));
        param = ((JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        assertEquals(0, (int) Integer.decode(param.getString("PictureFlip")));
        // After the reset the page starts MainActivity.
        assertEquals(com.sydevia.MainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wifiPageShowsTheDeviceNetworkAndSwitchesToAp() {
        JSONObject wifi = (JSONObject) DevConfig.read(sn, "NetWork.Wifi", -1);
        wifi.put("SSID", "Home");
        wifi.put("Keys", "pw123");
        DevConfig.write(sn, "NetWork.Wifi", -1, wifi);
        // Location and nearby Wi-Fi permissions are granted before the page is opened, so it does
        // not stop at a permission request.
        org.robolectric.Shadows.shadowOf(menu.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.NEARBY_WIFI_DEVICES);
        DevWirelessNetWorkSettingActivity page = open(R.id.net_work_setting, DevWirelessNetWorkSettingActivity.class);
        // The page shows the SSID and key just written to the device.
        assertEquals("Home", ((android.widget.TextView) page.findViewById(R.id.wifi)).getText().toString());
        assertEquals("pw123", ((EditText) page.findViewById(R.id.wifi_psd)).getText().toString());
        // Picks AP mode, saves with the title bar's right button and confirms; success shows as
        // the Save_Success toast.
        page.findViewById(R.id.ap_setting).performClick();
        page.findViewById(R.id.right_tv).performClick();
        DevConfig.pressInDialog(FunSDK.TS("confirm"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraLinkInitThenCentrePointIsSent() {
        com.sydevia.devset.cameralink.CameraLinkInitActivity init =
                open(R.id.basic_camera_link, com.sydevia.devset.cameralink.CameraLinkInitActivity.class);
        // Runs the main looper for 600 ms of clock time, long enough for the progress to reach
        // 100% and the link screen to start.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("100%", ((android.widget.TextView) init.findViewById(R.id.tv_progress)).getText().toString());
        com.sydevia.devset.cameralink.CameraLinkActivity link =
                DevConfig.next(init, com.sydevia.devset.cameralink.CameraLinkActivity.class);
        assertTrue(init.isFinishing());
        link.findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject point = ((JSONArray) DevConfig.read(sn, "OPGunBallPtzLocateAdjust", -1)).getJSONObject(0);
        // The saved centre offsets must each lie within ±4096, and the screen finishes after the
        // success toast.
        assertTrue(Math.abs(point.getIntValue("xoffset")) <= 4096 && Math.abs(point.getIntValue("yoffset")) <= 4096);
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(link.isFinishing());
    }

    @Test
    public void aboutPageShowsHowTheDeviceIsReached() {
        DevAboutSettingActivity about = open(R.id.general, DevAboutSettingActivity.class);
        // The row shows the translated Transmit_Mode text for how the device is reached.
        assertEquals(FunSDK.TS("Transmit_Mode"), ((ListSelectItem) about.findViewById(R.id.about_net_mode)).getRightText());
    }

    @Test
    public void volumeAndLanguageAreSavedAndShownAgain() {
        DevBasicSettingActivity basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        ListSelectItem volume = basic.findViewById(R.id.set_dev_audio_volume);
        // The device's starting volume is 70.
        assertEquals("70", volume.getRightText());
        android.widget.SeekBar bar = volume.getExtraSeekbar();
        bar.setProgress(40);
        // setProgress does not call onStopTrackingTouch, so the listener is called directly to act
        // as the end of a drag.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        JSONObject saved = ((JSONArray) DevConfig.read(sn, "fVideo.Volume", -1)).getJSONObject(0);
        // The new volume is stored as RightVolume 40 in the first fVideo.Volume entry.
        assertEquals(40, saved.getIntValue("RightVolume"));
        ListSelectItem language = basic.findViewById(R.id.lsi_device_language);
        // The language spinner's second entry is stored as SimpChinese, and the reopened page
        // shows it translated.
        language.getExtraSpinner().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("SimpChinese", DevConfig.read(sn, "General.Location.Language", -1));
        basic = open(R.id.basic_set, DevBasicSettingActivity.class);
        assertEquals("40", ((ListSelectItem) basic.findViewById(R.id.set_dev_audio_volume)).getRightText());
        assertEquals(FunSDK.TS("SimpChinese"), ((ListSelectItem) basic.findViewById(R.id.lsi_device_language)).getRightText());
    }

    @Test
    public void timeSyncSetsTheZoneAndRebootIsSent() {
        JSONObject zone = (JSONObject) DevConfig.read(sn, "System.TimeZone", -1);
        // timeMin 300 is shown as West5.0: 300 / 60 = 5 hours, a positive value being west.
        zone.put("timeMin", 300);
        DevConfig.write(sn, "System.TimeZone", -1, zone);
        DevAboutSettingActivity about = open(R.id.general, DevAboutSettingActivity.class);
        ListSelectItem zoneItem = about.findViewById(R.id.about_dev_time_zone);
        assertEquals(FunSDK.TS("West") + "5.0", zoneItem.getRightText());
        // The phone's zone is swapped only for the sync and restored in finally, so later tests
        // keep the original default.
        java.util.TimeZone phone = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Tokyo"));
            about.findViewById(R.id.auto_synctime).performClick();
            DevConfig.pressInDialog(FunSDK.TS("confirm"));
        } finally {
            java.util.TimeZone.setDefault(phone);
        }
        // Tokyo is UTC+9, stored as -540 = -9 × 60 and shown as East9.0; the video format is set
        // to PAL along with it.
        assertEquals(-540, ((JSONObject) DevConfig.read(sn, "System.TimeZone", -1)).getIntValue("timeMin"));
        assertEquals("PAL", ((JSONObject) DevConfig.read(sn, "General.Location", -1)).getString("VideoFormat"));
        assertEquals(FunSDK.TS("East") + "9.0", zoneItem.getRightText());
        // The reboot is sent as OPMachine with Action Reboot, and the page then starts
        // MainActivity.
        about.findViewById(R.id.reboot_dev).performClick();
        DevConfig.pressInDialog(FunSDK.TS("confirm"));
        assertEquals("Reboot", ((JSONObject) DevConfig.read(sn, "OPMachine", -1)).getString("Action"));
        assertEquals(com.sydevia.MainActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firmwareUpgradeRunsToTheLatestVersion() {
        JSONObject info = (JSONObject) DevConfig.read(sn, "SystemInfo", -1);
        // Keeps the current version as the one the upgrade must reach, then writes another version
        // string so the page offers the update.
        String latest = info.getString("SoftWareVersion");
        info.put("SoftWareVersion", "V5.00.R01.000000.20250101");
        DevConfig.write(sn, "SystemInfo", -1, info);
        DevAboutSettingActivity about = open(R.id.general, DevAboutSettingActivity.class);
        android.widget.TextView state = about.findViewById(R.id.tv_dev_about_video_update);
        assertEquals(FunSDK.TS("click_update"), state.getText().toString());
        about.findViewById(R.id.rl_dev_about_video_update).performClick();
        ShadowLooper.idleMainLooper();
        // Presses the dialog's button labelled click_now; afterwards the stored version is the
        // kept one and the label reads already_latest.
        DevConfig.pressInDialog(FunSDK.TS("click_now"));
        assertEquals(latest, ((JSONObject) DevConfig.read(sn, "SystemInfo", -1)).getString("SoftWareVersion"));
        assertEquals(FunSDK.TS("already_latest"), state.getText().toString());
    }

    @Test
    public void pushSwitchLinksAndUnlinksTheDevice() {
        com.sydevia.devset.alarm.view.DevPushSetActivity push =
                Robolectric.buildActivity(com.sydevia.devset.alarm.view.DevPushSetActivity.class).setup().get();
        ListSelectItem sw = push.findViewById(R.id.lsi_alarm_switch);
        // The switch starts from whatever link state the device has.
        boolean linked = app.alarm.push.AlarmPushManager.isLinked(sn);
        assertEquals(linked ? 1 : 0, sw.getSwitchState()); // 1: linked for push
        // Two taps: the first flips the link, the second flips it back, each one checked against
        // AlarmPushManager.
        for (int i = 0; i < 2; i++) {
            sw.performClick();
            ShadowLooper.idleMainLooper();
            linked = !linked;
            assertEquals(linked, app.alarm.push.AlarmPushManager.isLinked(sn));
        }
    }

    @Test
    public void alarmTypeDialogSavesTheBeep() {
        // The login type is set before the menu is rebuilt, as in alarmSwitchIsSavedAndShownAgain.
        DataCenter.getInstance().setLastLoginType(1);
        menu = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        DevAlarmPushSetActivity alarm = open(R.id.dync_alarm, DevAlarmPushSetActivity.class);
        alarm.findViewById(R.id.lsi_alarm_mode).performClick();
        ShadowLooper.idleMainLooper();
        // The alarm type dialog is the latest dialog shown after the row is clicked.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.alarm_voice).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject motion = (JSONObject) DevConfig.read(sn, "Detect.MotionDetect", 0);
        // Choosing the voice option stores VoiceEnable in the motion handler, and the row's text
        // names the translated Beep.
        assertTrue(motion.getJSONObject("EventHandler").getBooleanValue("VoiceEnable"));
        assertTrue(((ListSelectItem) alarm.findViewById(R.id.lsi_alarm_mode)).getRightText().contains(FunSDK.TS("Beep")));
    }

    @Test
    public void wifiConfigKeepsThePasswordAndStartsTheConfig() {
        // Permissions are granted before the Wi-Fi configuration page is reached, so it reads the
        // current SSID without a request.
        org.robolectric.Shadows.shadowOf(menu.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.NEARBY_WIFI_DEVICES);
        DevAdvancedSettingActivity advanced = open(R.id.advanced_set, DevAdvancedSettingActivity.class);
        advanced.findViewById(R.id.lis_wifi_connection).performClick();
        com.sydevia.devset.wificonnection.WifiConfigActivity config =
                DevConfig.next(advanced, com.sydevia.devset.wificonnection.WifiConfigActivity.class);
        // The SSID shown on the page is the key the password is stored under.
        String ssid = ((android.widget.TextView) config.findViewById(R.id.wifi)).getText().toString();
        ((EditText) config.findViewById(R.id.wifi_psd)).setText("pw-456");
        config.findViewById(R.id.btn_route_set).performClick();
        ShadowLooper.idleMainLooper();
        // The result screen receives the serial and the typed password as extras, the password is
        // kept for that SSID, and the configuration page finishes.
        android.content.Intent next = org.robolectric.Shadows.shadowOf(config).getNextStartedActivity();
        assertEquals(com.sydevia.devset.wificonnection.WifiConfigResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sn, next.getStringExtra("sn"));
        assertEquals("pw-456", next.getStringExtra("wifiPwd"));
        assertEquals("pw-456", app.alarm.push.WifiPasswordStore.getInstance(config).getPassword(config, ssid));
        assertTrue(config.isFinishing());
    }

    @Test
    public void channelAboutPageShowsTheCameraVersion() {
        // Channel index 0 is set before the channel settings page is built from its intent.
        DataCenter.getInstance().setChannelIndex(0);
        android.content.Intent intent = new android.content.Intent(menu,
                com.sydevia.devset.wbs.channelset.view.WbsChannelSettingActivity.class)
                .putExtra("devId", sn).putExtra("isIdrChn", false);
        com.sydevia.devset.wbs.channelset.view.WbsChannelSettingActivity channel = Robolectric.buildActivity(
                com.sydevia.devset.wbs.channelset.view.WbsChannelSettingActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        channel.findViewById(R.id.general).performClick();
        ShadowLooper.idleMainLooper();
        DevAboutChannelSettingActivity about = DevConfig.next(channel, DevAboutChannelSettingActivity.class);
        ShadowLooper.idleMainLooper();
        JSONObject info = (JSONObject) DevConfig.read(sn, "SystemInfo", -1);
        // The channel's about page shows the device's SoftWareVersion, and its tip row is enabled.
        assertEquals(info.getString("SoftWareVersion"), ((ListSelectItem) about.findViewById(R.id.about_soft)).getRightText());
        assertTrue(about.findViewById(R.id.about_tip).isEnabled());
    }

    @Test
    public void sunshineKitchenLinkIsSwitchedOnFromTheMenu() throws Exception {
        // The local server answers the app's capability queries during the test; finally stops it
        // even when an assertion fails.
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // Kitchen link support and enable flags, with an expiry one day after the current
            // time.
            server.give("caps:" + sn, "{\"ext.aliele.support\": true, \"ext.aliele.enable\": true, "
                    + "\"ext.aliele.expirationtime\": " + (System.currentTimeMillis() / 1000 + 86400) + "}");
            // GB28181 starts disabled with a server ID, so turning the switch on is visible in the
            // device config.
            JSONObject sip = new JSONObject();
            sip.put("Enable", false);
            sip.put("ServerID", "34020000002000000001");
            DevConfig.write(sn, "NetWork.GB28181", -1, sip);
            DevSettingActivity page = Robolectric.buildActivity(DevSettingActivity.class).setup().get();
            ListSelectItem item = page.findViewById(R.id.ext_aliele);
            // Waits for the row to report in_normal_use, which needs the capability answer from
            // the server.
            com.sydevia.fragment.MeTabTest.waitFor(() -> FunSDK.TS("in_normal_use").equals(item.getRightText()));
            item.performClick();
            com.sydevia.fragment.MeTabTest.waitFor(() -> org.robolectric.Shadows.shadowOf(page).peekNextStartedActivity() != null);
            com.sydevia.devset.ext.aliele.view.SunshineKitchenSetActivity kitchen =
                    DevConfig.next(page, com.sydevia.devset.ext.aliele.view.SunshineKitchenSetActivity.class);
            assertEquals(android.view.View.GONE, kitchen.findViewById(R.id.ll_sunshine_kitchen).getVisibility());
            ((ListSelectItem) kitchen.findViewById(R.id.lis_sunshine_kitchen_switch)).imageRight.performClick();
            ShadowLooper.idleMainLooper();
            // After the switch, GB28181 is enabled, the settings block is shown and the SIP server
            // row shows the stored ID.
            assertTrue(((JSONObject) DevConfig.read(sn, "NetWork.GB28181", -1)).getBooleanValue("Enable"));
            assertEquals(android.view.View.VISIBLE, kitchen.findViewById(R.id.ll_sunshine_kitchen).getVisibility());
            assertEquals("34020000002000000001", ((ListSelectItem) kitchen.findViewById(R.id.lis_sip_server_no)).getRightText());
        } finally {
            server.stop();
        }
    }

    /** The cloud storage row opens the cloud page at the route the menu hands it. */
    @Test
    public void cloudStorageRowOpensTheCloudPageAtItsRoute() throws Exception {
        // Marks the active network as Wi-Fi with internet before the cloud row is clicked, so the
        // menu finds a connection.
        android.net.ConnectivityManager cm = menu.getSystemService(android.net.ConnectivityManager.class);
        android.net.NetworkCapabilities nc = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        org.robolectric.Shadows.shadowOf(nc).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        org.robolectric.Shadows.shadowOf(nc).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
        menu.findViewById(R.id.storage_cloud).performClick();
        ShadowLooper.idleMainLooper();
        android.content.Intent it = org.robolectric.Shadows.shadowOf(menu).getNextStartedActivity();
        // The started class is loaded from the intent by name and built, then cast to
        // CloudWebActivity.
        com.sydevia.activity.cloud.view.CloudWebActivity web = (com.sydevia.activity.cloud.view.CloudWebActivity) Robolectric.buildActivity(
                Class.forName(it.getComponent().getClassName()).asSubclass(android.app.Activity.class), it).setup().get();
        String url = org.robolectric.Shadows.shadowOf(web.webView).getLastLoadedUrl();
        // The loaded URL's routing parameter must end with "index"; the URL is the assert message
        // on failure.
        assertTrue(url, android.net.Uri.parse(url).getQueryParameter("routing").endsWith("index"));
    }

    @Test
    public void developerPageSavesTheBodyTriggerSwitch() {
        // The stored PIR switch is read first, so the test checks a flip of it and not a fixed
        // value.
        boolean before = ((JSONObject) DevConfig.read(sn, "Alarm.PIR", 0)).getBooleanValue("Enable");
        DevAdvancedSettingActivity advanced = open(R.id.advanced_set, DevAdvancedSettingActivity.class);
        for (int i = 0; i < 10; i++) {
            advanced.findViewById(R.id.layoutRoot).performClick();
        }
        assertTrue(advanced.findViewById(R.id.lis_developer_options).isShown());
        advanced.findViewById(R.id.lis_developer_options).performClick();
        DeveloperActivity dev = DevConfig.next(advanced, DeveloperActivity.class);
        android.widget.CheckBox body = dev.findViewById(R.id.body_trigger_switch);
        // Setting the box to the stored value and then clicking leaves it at the opposite,
        // whatever the device held.
        body.setChecked(before);
        body.performClick();
        // The title bar's right button saves; the device must hold the flipped value, the toast
        // must read Save_Success and the page must finish.
        dev.findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!before, ((JSONObject) DevConfig.read(sn, "Alarm.PIR", 0)).getBooleanValue("Enable"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        assertTrue(dev.isFinishing());
    }

    @Test
    public void alertRuleDirectionIsPickedAndSaved() {
        DevIntelligentAlertActivity.start(menu, true);
        DevIntelligentAlertActivity alert = DevConfig.next(menu, DevIntelligentAlertActivity.class);
        // Goes from the alert page to the rules page, then to the drawing page for the human
        // detection rule.
        alert.findViewById(R.id.lsi_human_detection_rule).performClick();
        com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity rules = DevConfig.next(alert,
                com.sydevia.devset.intelligentvigilance.view.IntelligentVigilanceActivity.class);
        rules.findViewById(R.id.lsi_human_detection_rule).performClick();
        com.sydevia.devset.alert.view.AlertSetActivity draw =
                DevConfig.next(rules, com.sydevia.devset.alert.view.AlertSetActivity.class);
        // A line has to be chosen before the direction button is pressed.
        draw.findViewById(R.id.btn_alert_line).performClick();
        draw.findViewById(R.id.btn_alert_direction).performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                draw.getSupportFragmentManager().findFragmentByTag("direction");
        // Picks two-way and confirms; saving stores RuleDirection 2 with ShowRule on and finishes
        // the drawing page.
        dialog.getView().findViewById(R.id.lsi_direction_two_way).performClick();
        dialog.getView().findViewById(R.id.tv_sure).performClick();
        ShadowLooper.idleMainLooper();
        draw.findViewById(R.id.btn_alert_save).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject rule = (JSONObject) DevConfig.read(sn, "Detect.HumanDetection", 0);
        assertEquals(2, rule.getIntValue("RuleDirection"));
        assertTrue(rule.getBooleanValue("ShowRule"));
        assertTrue(draw.isFinishing());
    }
}
