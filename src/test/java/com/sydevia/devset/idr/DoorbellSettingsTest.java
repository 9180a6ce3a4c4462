/*
 * Exercises the doorbell settings menu under Robolectric, plus the call-record database and the
 * sleep service. Most tests register a fresh serial with DevConfig, open the menu as the live view
 * would, click a row by its title, and drive the screen that row opens. They then read back the
 * config document DevConfig holds for that serial, and often reopen the screen to check it shows
 * the saved value. DevConfig.start must run before the menu opens, and the main looper is idled
 * after each save so posted work has run before anything is asserted.
 */
package com.sydevia.devset.idr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.devset.DevConfig;
import com.sydevia.devset.idr.basicset.BasicSetActivity;
import com.sydevia.devset.idr.contacts.ContactsActivity;
import com.sydevia.devset.idr.keymanager.KeyManagerActivity;
import com.sydevia.devset.idr.nodisturb.NoDisturbActivity;
import com.sydevia.devset.idr.reservation.CallSetActivity;
import com.sydevia.devset.idr.reservation.ReservationListActivity;
import com.sydevia.devset.idr.workmode.WorkModeActivity;
import com.ui.controls.ListSelectItem;
import com.xm.device.idr.IDRSleepService;
import com.xm.device.idr.entity.CallRecordNew;
import com.xm.device.idr.entity.CallRecordNewDao;
import com.xm.device.idr.entity.DaoMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import app.device.idr.db.helper.CallRecordDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doorbell settings through the doorbell settings menu; the call-record database. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellSettingsTest {
    /**
     * The same rule object as HomeTest, so JUnit wraps every test here in the same setup and
     * teardown that class gets.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /** The doorbell settings menu as the doorbell's live view opens it. */
    private IDRMainSetActivity openMenu() {
        // A plain Activity plays the caller, because start() only launches an Intent and the test
        // needs an activity whose shadow records it.
        Activity liveView = Robolectric.buildActivity(Activity.class).setup().get();
        // The leaving-the-menu test passes true as the last argument; every other test opens the
        // menu through this helper with false.
        IDRMainSetActivity.start(liveView, 1, false);
        Intent intent = shadowOf(liveView).getNextStartedActivity();
        // The menu is built from the captured Intent, so it sees the same extras start() put there
        // for the live view.
        IDRMainSetActivity menu = Robolectric.buildActivity(IDRMainSetActivity.class, intent).setup().get();
        // Runs whatever setup posted to the main looper, so the rows exist before row() searches
        // them.
        ShadowLooper.idleMainLooper();
        return menu;
    }

    /**
     * Matches a row by the exact text it shows, so the key passed in must equal the displayed
     * title. Every child of idr_set_items is cast to TextView, so any other kind of child would
     * throw here.
     */
    private static View row(IDRMainSetActivity menu, String title) {
        ViewGroup list = menu.findViewById(R.id.idr_set_items);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails with its title instead of returning null and failing later on a
        // click.
        throw new AssertionError("no row " + title);
    }

    private WorkModeActivity openWorkMode() {
        IDRMainSetActivity menu = openMenu();
        row(menu, "TR_Work_Mode").performClick();
        // DevConfig.next hands back the screen the click started, typed as the class the caller
        // expects.
        return DevConfig.next(menu, WorkModeActivity.class);
    }

    @Test
    public void workModeIsSavedAndShownAgain() {
        // A new serial per test keeps one test's saved documents from showing up in another.
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        WorkModeActivity screen = openWorkMode();
        screen.findViewById(R.id.lsi_smart_mode).performClick();
        // The mode is only saved when the title-bar button is pressed; selecting the item alone
        // does not write it.
        screen.findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((JSONObject) DevConfig.read(sn, "LPDev.WorkMode", -1)).getIntValue("ModeType"));
        // Reopening through a new menu makes the shown selection come from the stored document,
        // not from the old screen's state.
        screen = openWorkMode();
        assertEquals(1, ((ListSelectItem) screen.findViewById(R.id.lsi_smart_mode)).getRightValue());
        assertEquals(0, ((ListSelectItem) screen.findViewById(R.id.lsi_low_power_mode)).getRightValue());
    }

    @Test
    public void callRecordIsSavedAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        // The session is opened with CallRecordDao.DB_NAME, so the rows land in the database that
        // queryRecords reads.
        CallRecordNewDao dao = DaoMaster.newDevSession(app, CallRecordDao.DB_NAME).getCallRecordNewDao();
        dao.insert(new CallRecordNew("e5f6a7b8c9d0ffff", "alarm-1", true, "2026-12-14 10:00:00", "admin"));
        dao.insert(
                new CallRecordNew("e5f6a7b8c9d0ffff", "alarm-0", false, "2026-12-13 10:00:00", "admin"));
        // The second record is older than the cutoff passed here, so getting exactly one result
        // shows that older calls for the serial are left out.
        List<CallRecordNew> calls = CallRecordDao.queryRecords(app, "e5f6a7b8c9d0ffff", "2026-12-14 00:00:00");
        assertEquals(1, calls.size());
        assertEquals("alarm-1", calls.get(0).getAlarmID());
        assertEquals(true, calls.get(0).getIsAnswered());
        assertEquals("admin", calls.get(0).getUserName());
    }

    @Test
    public void leavingTheMenuPutsTheDoorbellToSleep() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        Activity liveView = Robolectric.buildActivity(Activity.class).setup().get();
        // True as the last argument is the setup under which tearing the menu down is expected to
        // start a service.
        IDRMainSetActivity.start(liveView, 1, true);
        ActivityController<IDRMainSetActivity> menu =
                Robolectric.buildActivity(IDRMainSetActivity.class, shadowOf(liveView).getNextStartedActivity()).setup();
        Application app = RuntimeEnvironment.getApplication();
        // Clears services started during setup, so the next started service can only come from the
        // teardown below.
        shadowOf(app).clearStartedServices();
        // Runs the full lifecycle teardown in Android's order, as happens when the user leaves the
        // menu.
        menu.pause().stop().destroy();
        Intent sleep = shadowOf(app).getNextStartedService();
        // Robolectric does not run started services by itself, so the test builds IDRSleepService
        // from the captured Intent and delivers one start command (flags 0, start id 1).
        Robolectric.buildService(IDRSleepService.class, sleep).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // Checks the state FunSDK reports for the serial once the service command has run.
        assertEquals(1, FunSDK.GetDevState(sn, 3));
    }

    /** The screen the menu row with that title opens, for a device of its own. */
    private <T extends Activity> T openRow(String sn, String title, Class<T> type) {
        // Every call registers the device and builds a new menu, so calling openRow twice really
        // reopens the screen.
        DevConfig.start(sn);
        IDRMainSetActivity menu = openMenu();
        row(menu, title).performClick();
        return DevConfig.next(menu, type);
    }

    @Test
    public void basicFlipIsSavedWithTheTitleButton() {
        String sn = DevConfig.newSn();
        BasicSetActivity basic = openRow(sn, "TR_Basic_Settings", BasicSetActivity.class);
        basic.findViewById(R.id.set_flip_ud).performClick();
        // The flip is held on the screen until this save button; afterwards the screen finishes
        // itself.
        basic.findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject param = ((com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        // Integer.decode accepts both decimal and hex-prefixed text, so the check holds whichever
        // form the stored value uses.
        assertEquals(1, (int) Integer.decode(param.getString("PictureFlip")));
        assertTrue(basic.isFinishing());
    }

    @Test
    public void talkModeIsSavedWithTheTitleButton() {
        String sn = DevConfig.newSn();
        BasicSetActivity basic = openRow(sn, "TR_Basic_Settings", BasicSetActivity.class);
        // The test compares against the value read before the click, so it holds whatever the
        // default talk mode is.
        boolean before = app.sdk.device.manager.cache.CacheUtils.isTalkModeEnabled(basic, sn);
        basic.findViewById(R.id.basic_talk_mode).performClick();
        basic.findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!before, app.sdk.device.manager.cache.CacheUtils.isTalkModeEnabled(basic, sn));
    }

    @Test
    public void basicSettingsAreSavedWithTheMicVolumeOpen() {
        String sn = DevConfig.newSn();
        BasicSetActivity basic = openRow(sn, "TR_Basic_Settings", BasicSetActivity.class);
        basic.findViewById(R.id.set_flip_ud).performClick();
        // Opens the item's extra view so that saving is checked with it shown; the saved flip and
        // the finishing screen must match the plain flip test.
        basic.findViewById(R.id.set_dev_mic_volume).performClick();
        assertTrue(((ListSelectItem) basic.findViewById(R.id.set_dev_mic_volume)).isExtraShown());
        basic.findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        JSONObject param = ((com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        assertEquals(1, (int) Integer.decode(param.getString("PictureFlip")));
        assertTrue(basic.isFinishing());
    }

    @Test
    public void lampSwitchIsSavedAndShownAgain() {
        String sn = DevConfig.newSn();
        LightSettingActivity light = openRow(sn, "TR_Light_Setting", LightSettingActivity.class);
        ListSelectItem lamp = light.findViewById(R.id.set_open_lamp);
        // The lamp starts on for a fresh device, and a single click saves it with no separate save
        // button.
        assertEquals(1, lamp.getSwitchState());
        lamp.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((JSONObject) DevConfig.read(sn, "FbExtraStateCtrl", -1)).getIntValue("ison"));
        // Reopening shows the stored off state, proving the screen reads ison back from the device
        // document.
        light = openRow(sn, "TR_Light_Setting", LightSettingActivity.class);
        assertEquals(0, ((ListSelectItem) light.findViewById(R.id.set_open_lamp)).getSwitchState());
    }

    @Test
    public void longPressKeySwitchIsSaved() {
        String sn = DevConfig.newSn();
        KeyManagerActivity keys = openRow(sn, "TR_Key_Manager", KeyManagerActivity.class);
        com.ui.controls.ButtonCheck longPress = keys.findViewById(R.id.long_press);
        // Long press starts unchecked; one click writes Dev.KeyFunction, and the saved document
        // also carries ShortPress enabled.
        assertEquals(false, longPress.isChecked());
        longPress.performClick();
        ShadowLooper.idleMainLooper();
        JSONObject config = (JSONObject) DevConfig.read(sn, "Dev.KeyFunction", -1);
        assertEquals(true, config.getJSONObject("LongPress").getBooleanValue("Enable"));
        assertEquals(true, config.getJSONObject("ShortPress").getBooleanValue("Enable"));
        assertEquals(true, longPress.isChecked());
    }

    @Test
    public void doNotDisturbIsTurnedOnAndShownAgain() {
        String sn = DevConfig.newSn();
        NoDisturbActivity quiet = openRow(sn, "TR_No_Disturb", NoDisturbActivity.class);
        ListSelectItem manager = quiet.findViewById(R.id.no_disturb_manager);
        assertEquals(0, manager.getRightValue());
        // The switch is toggled through the item's right image, not the row itself.
        manager.imageRight.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, ((JSONObject) DevConfig.read(sn, "Dev.NoDisturb", -1)).getBooleanValue("Enable"));
        quiet = openRow(sn, "TR_No_Disturb", NoDisturbActivity.class);
        assertEquals(1, ((ListSelectItem) quiet.findViewById(R.id.no_disturb_manager)).getRightValue());
        // Once enabled, the reopened screen also shows the detail section holding the hours.
        assertEquals(View.VISIBLE, quiet.findViewById(R.id.ll_no_disturb_item).getVisibility());
    }

    /** The quiet hours the device holds show on their row. */
    @Test
    public void doNotDisturbShowsItsHours() {
        NoDisturbActivity quiet = openRow(DevConfig.newSn(), "TR_No_Disturb", NoDisturbActivity.class);
        ListSelectItem hours = quiet.findViewById(R.id.no_disturb_time);
        // The expected text is the fresh device's stored hours followed by the translated next-day
        // suffix.
        assertEquals("22:00-07:00(" + FunSDK.TS("Next_Day") + ")", hours.getRightText());
        assertEquals(View.VISIBLE, hours.getRightView().getVisibility());
    }

    @Test
    public void callReservationIsAddedAndListed() {
        String sn = DevConfig.newSn();
        ReservationListActivity list = openRow(sn, "TR_Call_Reservation", ReservationListActivity.class);
        list.findViewById(R.id.reservation_add).performClick();
        // The add button opens CallSetActivity, and saving it with its default fields is enough to
        // create one reservation.
        CallSetActivity add = DevConfig.next(list, CallSetActivity.class);
        add.findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(add.isFinishing());
        list = openRow(sn, "TR_Call_Reservation", ReservationListActivity.class);
        android.widget.ListView rows = list.findViewById(R.id.reservation_list);
        // A new menu and list are built here, so the one row must come from the stored
        // Dev.ReserveWakeUp list.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void aSixthCallReservationIsRefused() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        com.alibaba.fastjson.JSONArray five = new com.alibaba.fastjson.JSONArray();
        // With i from 1 to 5, prefixing a 0 gives a two-digit hour, for example i = 3 gives hour
        // 03. Each entry gets its own ID, name and time.
        for (int i = 1; i <= 5; i++) {
            JSONObject r = new JSONObject();
            r.put("ID", "2026121400000" + i);
            r.put("Name", "Call" + i);
            r.put("DateTime", "2026-12-14 0" + i + ":00:00");
            five.add(r);
        }
        // Writing five reservations before the screen opens puts the list at its limit from the
        // start.
        DevConfig.write(sn, "Dev.ReserveWakeUp", -1, five);
        ReservationListActivity list = openRow(sn, "TR_Call_Reservation", ReservationListActivity.class);
        assertEquals(5, ((android.widget.ListView) list.findViewById(R.id.reservation_list)).getAdapter().getCount());
        list.findViewById(R.id.reservation_add).performClick();
        CallSetActivity add = DevConfig.next(list, CallSetActivity.class);
        add.findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        // A sixth save is refused with this toast, leaves the stored list at five, and keeps the
        // add screen open.
        assertEquals("Call_Time_List_Can_Not_Exceed_Five", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Dev.ReserveWakeUp", -1)).size());
        assertEquals(false, add.isFinishing());
    }

    @Test
    public void contactChosenBecomesTheMaster() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        com.alibaba.fastjson.JSONArray contacts = com.alibaba.fastjson.JSON.parseArray(
                "[{\"UserId\":\"u1\",\"Name\":\"Alice\",\"IsMaster\":true},{\"UserId\":\"u2\",\"Name\":\"Bob\",\"IsMaster\":false}]");
        // The first contact starts as the master, so choosing the second must move the flag rather
        // than just set it.
        DevConfig.write(sn, "Dev.Contacts", -1, contacts);
        ContactsActivity screen = openRow(sn, "TR_Contacts", ContactsActivity.class);
        androidx.recyclerview.widget.RecyclerView list = screen.findViewById(R.id.contacts_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Adapter position 1 is the second contact; confirming saves the whole list with the
        // master flag moved to it.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        screen.findViewById(R.id.modify_ok_btn).performClick();
        ShadowLooper.idleMainLooper();
        com.alibaba.fastjson.JSONArray saved = (com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Dev.Contacts", -1);
        assertEquals(true, saved.getJSONObject(1).getBooleanValue("IsMaster"));
        assertEquals(false, saved.getJSONObject(0).getBooleanValue("IsMaster"));
        assertTrue(screen.isFinishing());
    }
    @Test
    public void mirrorIsSavedFromAudioAndVideo() {
        String sn = DevConfig.newSn();
        AudioAndVideoActivity av = openRow(sn, "TR_Audio_And_Video", AudioAndVideoActivity.class);
        // The mirror row starts visible and off, and a single click saves it, with no title button
        // involved.
        assertEquals(View.VISIBLE, av.leftRightItem.getVisibility());
        assertEquals(0, av.leftRightItem.getSwitchState());
        av.leftRightItem.performClick();
        ShadowLooper.idleMainLooper();
        JSONObject param = ((com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        assertEquals(1, (int) Integer.decode(param.getString("PictureMirror")));
        // The toast confirms the save; reopening then shows the stored mirror state.
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
        av = openRow(sn, "TR_Audio_And_Video", AudioAndVideoActivity.class);
        assertEquals(1, av.leftRightItem.getSwitchState());
    }
    @Test
    public void humanDetectionAndPirAlarmAreTurnedOff() {
        String sn = DevConfig.newSn();
        com.sydevia.devset.idr.humandetection.HumanDetectionActivity screen = openRow(sn, "TR_Human_Detection",
                com.sydevia.devset.idr.humandetection.HumanDetectionActivity.class);
        assertEquals(View.VISIBLE, screen.lsiDetectSwitch.getVisibility());
        assertEquals(1, screen.lsiDetectSwitch.getRightValue());
        // The detection switch starts on; clicking its image writes Enable false into the first
        // element of the Detect.HumanDetection array.
        screen.lsiDetectSwitch.imageRight.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(false, ((com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Detect.HumanDetection", -1))
                .getJSONObject(0).getBooleanValue("Enable"));
        // The alarm switch saves to a different document, Alarm.PIR, and the latest toast must
        // still report success.
        screen.lsiDetectionAlarm.imageRight.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(false, ((com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Alarm.PIR", -1))
                .getJSONObject(0).getBooleanValue("Enable"));
        assertEquals(FunSDK.TS("Save_Success"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void detectionDurationIsSavedAndShownAgain() {
        String sn = DevConfig.newSn();
        com.sydevia.devset.idr.humandetection.HumanDetectionActivity screen = openRow(sn, "TR_Human_Detection",
                com.sydevia.devset.idr.humandetection.HumanDetectionActivity.class);
        android.widget.SeekBar bar = screen.lsiDetectionDuration.getExtraSeekbar();
        // setProgress alone does not reach the screen's stop-tracking listener, so the test calls
        // it directly, as a finished drag would.
        bar.setProgress(11);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        // Progress 11 is expected to be stored as 15 seconds, and on reopening the bar must map 15
        // back to 11 with "15" shown as text.
        assertEquals(15f, ((com.alibaba.fastjson.JSONArray) DevConfig.read(sn, "Alarm.PIR", -1))
                .getJSONObject(0).getFloatValue("PIRCheckTime"), 0.001f);
        screen = openRow(sn, "TR_Human_Detection", com.sydevia.devset.idr.humandetection.HumanDetectionActivity.class);
        assertEquals(11, screen.lsiDetectionDuration.getExtraSeekbar().getProgress());
        assertEquals("15" + FunSDK.TS("s"), screen.lsiDetectionDuration.getRightText());
    }
    @Test
    public void liveRecordingModeIsChosenOnTheBatteryScreen() {
        String sn = DevConfig.newSn();
        com.sydevia.devset.idr.batteryandworkmode.BatteryWorkModeActivity screen = openRow(sn, "TR_Battery_And_Work_Mode",
                com.sydevia.devset.idr.batteryandworkmode.BatteryWorkModeActivity.class);
        assertEquals(false, screen.isFinishing());
        // A fresh device shows alarm mode as the selected one, checked through the resource each
        // icon was created from.
        assertEquals(R.drawable.correct_sel, shadowOf(screen.alarmModeSelectIcon.getDrawable()).getCreatedFromResId());
        screen.liveModeLayout.performClick();
        ShadowLooper.idleMainLooper();
        // Choosing live mode saves ModeType 1 to the same document the work mode screen writes,
        // and moves the selected icon from alarm to live.
        assertEquals(1, ((JSONObject) DevConfig.read(sn, "LPDev.WorkMode", -1)).getIntValue("ModeType"));
        assertEquals(R.drawable.correct_sel, shadowOf(screen.liveModeSelectIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.correct_nor, shadowOf(screen.alarmModeSelectIcon.getDrawable()).getCreatedFromResId());
    }
    @Test
    public void batteryScreenShowsTheDevicePercent() {
        String sn = DevConfig.newSn();
        // the doorbell's battery runs down to 23 %: the percent of the document it holds changes
        JSONObject battery = (JSONObject) DevConfig.read(sn, "Dev.ElectCapacity", -1);
        battery.put("percent", 23);
        // The document is written back before the screen opens, so the screen reads 23 when it
        // starts.
        DevConfig.write(sn, "Dev.ElectCapacity", -1, battery);
        com.sydevia.devset.idr.batteryandworkmode.BatteryWorkModeActivity screen = openRow(sn, "TR_Battery_And_Work_Mode",
                com.sydevia.devset.idr.batteryandworkmode.BatteryWorkModeActivity.class);
        assertEquals("23%", screen.batteryPercentText.getText().toString());
    }
    @Test
    public void intervalCaptureIsTurnedOnWithTwoHours() {
        String sn = DevConfig.newSn();
        com.sydevia.devset.idr.intervalmanager.IntervalManagerActivity screen = openRow(sn, "TR_Interval_Manager",
                com.sydevia.devset.idr.intervalmanager.IntervalManagerActivity.class);
        // A fresh device shows a one-hour interval.
        assertEquals("1" + FunSDK.TS("hour"), screen.intervalItem.getRightText());
        // The function switch is turned on first, so the save caused by choosing a time also
        // carries Enable true.
        screen.functionItem.imageRight.performClick();
        screen.intervalItem.performClick();
        // The interval click adds timeSetFragment through a transaction; running pending
        // transactions makes the fragment and its list exist now.
        screen.getSupportFragmentManager().executePendingTransactions();
        android.widget.ListView times = screen.timeSetFragment.lv;
        // The shadow lays out the list's children so getChildAt(4) returns a view instead of null.
        shadowOf(times).populateItems();
        times.performItemClick(times.getChildAt(4), 4, 0);
        ShadowLooper.idleMainLooper();
        JSONObject saved = (JSONObject) DevConfig.read(sn, "Dev.IntervalWakeUp", -1);
        assertEquals(true, saved.getBooleanValue("Enable"));
        // Item 4 corresponds to 120 minutes, which the row then shows as two hours while the
        // function section stays visible.
        assertEquals(120, saved.getIntValue("IntervalTime"));
        assertEquals("2" + FunSDK.TS("hour"), screen.intervalItem.getRightText());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_interval_function_item).getVisibility());
    }
}
