/*
 * Robolectric tests that drive the base-station setting screens as a user would, then read the
 * stored config back from the device layer with DevConfig.read to check what was saved. Each test
 * takes a fresh serial number from DevConfig.newSn, so no state is shared between tests through
 * the device. Screens are reached in one of three ways: through the home tab's gear for a new
 * account (stationSettings), started directly with a "devId" extra (openScreen), or built with no
 * intent after DevConfig.start. Several tests then open the same screen again, or restart it, to
 * prove that the value shown is reloaded rather than kept in memory.
 */
package com.sydevia.devset.wbs;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.MainActivity;
import com.sydevia.devset.DevConfig;
import com.sydevia.devset.iot.view.AddIOTGuideActivity;
import com.sydevia.devset.iot.view.IOTAddSceneActivity;
import com.sydevia.devset.iot.view.IOTSceneSetActivity;
import com.sydevia.devset.iot.view.SelectWbsAddIOTActivity;
import com.sydevia.devset.wbs.channelset.view.WbsChannelSettingActivity;
import com.sydevia.devset.wbs.smartalertset.view.WbsSmartAlertSetActivity;
import com.sydevia.devset.wbs.view.WbsDevSettingActivity;
import com.sydevia.devset.wbs.wired.view.DevWiredNetWorkSettingActivity;
import com.sydevia.devset.wbs.wirelesschnmanager.view.WirelessChnManagerActivity;
import com.sydevia.fragment.device.HomeTest;
import com.ui.controls.ListSelectItem;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Base-station settings, each value set through its screen and read back from the device. */
@RunWith(RobolectricTestRunner.class)
public class BaseStationSettingsTest {
    /**
     * The test reuses the rule object that HomeTest exposes, so these tests run under the same
     * rule as the home tests.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /** The current channel is back to the first, as the tests after these expect. */
    @After
    public void firstChannel() {
        // DataCenter is reached through getInstance, so the index set here lives outside any
        // single activity and outlasts the test that changed it.
        DataCenter.getInstance().setChannelIndex(0);
    }

    /** A base station of a new account, its settings opened by the gear of its row on the home tab. */
    private static WbsDevSettingActivity stationSettings(String sn) {
        // Uses the type 0x12310001; the IoT tests pass 0x12310003 through the overload instead.
        return stationSettings(sn, 0x12310001).get();
    }

    /**
     * Returns the controller rather than the activity, so hub tests can later run pause, stop,
     * restart, start and resume on the same page to make it reload.
     */
    private static ActivityController<WbsDevSettingActivity> stationSettings(String sn, int type) {
        // The account name is "bs" plus the serial, and its one device is written as
        // "serial:type".
        MainActivity main = HomeTest.home("bs" + sn, sn + ":" + type);
        // tapRow hands back the Intent the gear click produced, so the settings page is built with
        // exactly the extras the home tab sends.
        Intent it = HomeTest.tapRow(main, sn, R.id.dev_set);
        // Finishing the home activity leaves the settings page as the only live screen for the
        // rest of the test.
        main.finish();
        ActivityController<WbsDevSettingActivity> page = Robolectric.buildActivity(WbsDevSettingActivity.class, it).setup();
        // Idling lets the config loads queued during setup deliver their results before the test
        // reads any view.
        ShadowLooper.idleMainLooper();
        return page;
    }

    /** The list's item at position, laid out, clicked. */
    private static void click(RecyclerView list, int position) {
        // A RecyclerView makes no child rows until it is measured and laid out; a spec of 0 is
        // UNSPECIFIED, and the 1000 by 1000 bounds give room for the rows. The position is a child
        // index, so it matches the adapter position only while nothing is scrolled.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(position).performClick();
    }

    /** The name of channel 2, set on its page of the station's channel list, is its own. */
    @Test
    public void channelNameIsSavedAndShownAgain() {
        String sn = DevConfig.newSn();
        WbsDevSettingActivity station = stationSettings(sn);
        click(station.findViewById(R.id.rv_chn_list), 2);
        WbsChannelSettingActivity page = DevConfig.next(station, WbsChannelSettingActivity.class);
        page.findViewById(R.id.lsi_chn_name).performClick();
        ShadowLooper.idleMainLooper();
        // Types "Gate" into the edit dialog that the name row's click opened, and confirms it.
        DevConfig.enterText(page, "onShowEditDialog", "Gate");
        JSONObject widget = (JSONObject) DevConfig.read(sn, "AVEnc.VideoWidget", 2);
        assertEquals("Gate", widget.getJSONObject("ChannelTitle").getString("Name"));
        // Channel 0 still holds "CAM1", which shows the write went to channel 2 only.
        assertEquals("CAM1", ((JSONObject) DevConfig.read(sn, "AVEnc.VideoWidget", 0)).getJSONObject("ChannelTitle").getString("Name"));
        // Opening channel 2 again from the station list shows that the name is loaded from the
        // device.
        click(station.findViewById(R.id.rv_chn_list), 2);
        page = DevConfig.next(station, WbsChannelSettingActivity.class);
        assertEquals("Gate", ((ListSelectItem) page.findViewById(R.id.lsi_chn_name)).getRightText());
    }

    /** A channel page opened while the station sleeps: the station wakes, the retry after 15 s finds it, and the page stays open. */
    @Test
    public void channelPageOfAWakingStationStaysOpen() {
        String sn = DevConfig.newSn();
        WbsDevSettingActivity station = stationSettings(sn);
        // The station is put to sleep before the channel page opens, so the page's first load
        // fails.
        com.lib.FunSDK.DevSleep(0, sn, 0);
        click(station.findViewById(R.id.rv_chn_list), 2);
        WbsChannelSettingActivity page = DevConfig.next(station, WbsChannelSettingActivity.class);
        assertFalse(page.channelReady);
        // The timeline is 5 s asleep, then wake, then 11 s more: 16 s in all, which passes the 15
        // s retry named above.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        com.lib.FunSDK.DevWakeUp(0, sn, 0);
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(page.channelReady);
        // A further 20 s shows that no later timeout closes a page that has already loaded.
        ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(page.isFinishing());
    }

    @Test
    public void iotSceneIsAddedAndListed() {
        String sn = DevConfig.newSn();
        // Starting the device here lets the scene screen, built with no intent, read and write
        // this serial.
        DevConfig.start(sn);
        // an accessory paired with the gateway, as the gateway lists it
        JSONObject sensor = new JSONObject();
        sensor.put("DevID", "10001");
        sensor.put("Name", "Door sensor");
        JSONArray accessories = new JSONArray();
        accessories.add(sensor);
        // The -1 in place of a channel index is used for every device-wide config in these tests;
        // only channel configs pass 0 or 2.
        DevConfig.write(sn, "IOT.GateWay", -1, accessories);

        IOTSceneSetActivity scenes = Robolectric.buildActivity(IOTSceneSetActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        scenes.findViewById(R.id.ll_add_scene).performClick();
        IOTAddSceneActivity add = DevConfig.next(scenes, IOTAddSceneActivity.class);
        ListView list = add.findViewById(R.id.lv_scene_accessory);
        // The ListView is never laid out, so row 0's view is built from the adapter and passed
        // straight to performItemClick.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        add.findViewById(R.id.cb_scene_leave_home).performClick();
        add.findViewById(R.id.btn_scene_save).performClick();
        ShadowLooper.idleMainLooper();

        JSONObject scene = ((JSONArray) DevConfig.read(sn, "IOT.GateWayScene", -1)).getJSONObject(0);
        assertEquals("10001", scene.getString("DevID"));
        // Ticking leave-home stores mode 1, the same value the arm-mode test reads back as CurMode
        // for leave-home.
        assertEquals("[1]", scene.getJSONArray("Modes").toJSONString());
        assertTrue(add.isFinishing());
        // A new scene screen has to load the list from the device, so one row there means the save
        // reached the gateway scene config.
        scenes = Robolectric.buildActivity(IOTSceneSetActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) scenes.findViewById(R.id.rv_scene_list)).getAdapter().getItemCount());
    }

    /** A base-station screen started as its menu starts it (the device id as extra). */
    private static <T extends android.app.Activity> T openScreen(Class<T> type, String sn) {
        // The extra key "devId" is the only input these screens get; the activity is set up and
        // then idled so its first load finishes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("devId", sn);
        T screen = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void wiredNetworkShowsTheDeviceAndSavesAFixedAddress() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        com.sydevia.devset.wbs.advance.view.WbsAdvanceSettingActivity advance =
                openScreen(com.sydevia.devset.wbs.advance.view.WbsAdvanceSettingActivity.class, sn);
        advance.findViewById(R.id.wbs_advance_wired).performClick();
        DevWiredNetWorkSettingActivity wired = DevConfig.next(advance, DevWiredNetWorkSettingActivity.class);
        assertEquals("192.168.1.30", wired.et_ip_address.getEditText());
        assertEquals(1, wired.lsi_dhcp_enable.getSwitchState());
        // DHCP is turned off before the address is typed, so the fixed address is what gets saved.
        wired.lsi_dhcp_enable.performClick();
        wired.et_ip_address.setEditText("192.168.1.77");
        // The right title-bar text saves, and the page finishes after the write.
        wired.findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("192.168.1.77", ((JSONObject) DevConfig.read(sn, "NetWork.NetCommon", -1)).getString("HostIP"));
        // NetDHCP is read as an array, and its first entry holds the Enable flag that this screen
        // sets.
        assertEquals(false, ((JSONArray) DevConfig.read(sn, "NetWork.NetDHCP", -1)).getJSONObject(0).getBooleanValue("Enable"));
        assertTrue(wired.isFinishing());
    }

    @Test
    public void turningAutoWirelessChannelOffIsSaved() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        WirelessChnManagerActivity chn = openScreen(WirelessChnManagerActivity.class, sn);
        // While auto channel is on, the manual channel row is shown disabled.
        assertEquals(1, chn.lsi_auto_chn.getSwitchState());
        assertEquals(false, chn.lsi_wireless_chn.isEnabled());
        // There is no save button here: the switch click writes AutoChannel itself.
        chn.lsi_auto_chn.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(false, ((JSONObject) DevConfig.read(sn, "NetWork.WirelessChannel", -1)).getBooleanValue("AutoChannel"));
        // A fresh screen shows the switch off and the manual row enabled again, which the stored
        // false drives.
        chn = openScreen(WirelessChnManagerActivity.class, sn);
        assertEquals(0, chn.lsi_auto_chn.getSwitchState());
        assertTrue(chn.lsi_wireless_chn.isEnabled());
    }

    @Test
    public void smartAlertSwitchIsSavedAndShownAgain() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        WbsSmartAlertSetActivity alert = openScreen(WbsSmartAlertSetActivity.class, sn);
        ListSelectItem smart = alert.findViewById(R.id.lsi_smart_alert_switch);
        // Smart alert starts off, and one click both turns it on and writes it, with no separate
        // save.
        assertEquals(0, smart.getSwitchState());
        smart.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((JSONObject) DevConfig.read(sn, "WIFINVR.SmartAlert", -1)).getBooleanValue("Enable"));
        alert = openScreen(WbsSmartAlertSetActivity.class, sn);
        assertEquals(1, ((ListSelectItem) alert.findViewById(R.id.lsi_smart_alert_switch)).getSwitchState());
    }

    @Test
    public void timeSyncAndLanguageAreSavedAndShown() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        com.sydevia.devset.wbs.view.WbsDevSettingActivity page =
                Robolectric.buildActivity(com.sydevia.devset.wbs.view.WbsDevSettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        android.widget.TextView zone = page.findViewById(R.id.lsi_time_zone).findViewById(R.id.tv_time_zone);
        // The zone shown at first is read from the device, as the translated "East" followed by
        // the offset 8.0.
        assertEquals(com.lib.FunSDK.TS("East") + "8.0", zone.getText().toString());
        // The default zone is process-wide, so it is swapped only inside the try and restored in
        // finally, before any later test runs.
        java.util.TimeZone phone = java.util.TimeZone.getDefault();
        try {
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/Bogota"));
            page.findViewById(R.id.lsi_time_zone).performClick();
            // The dialog has to be confirmed while the default is still Bogota, because the
            // phone's zone is what gets synced to the device.
            DevConfig.pressInDialog(com.lib.FunSDK.TS("ok"));
        } finally {
            java.util.TimeZone.setDefault(phone);
        }
        // Bogota runs five hours behind UTC, and the stored timeMin is 300, which is 5 times 60
        // minutes.
        assertEquals(300, ((JSONObject) DevConfig.read(sn, "System.TimeZone", -1)).getIntValue("timeMin"));
        ListSelectItem language = page.findViewById(R.id.lsi_device_language);
        // Spinner entry 1 stores the language value "SimpChinese".
        language.getExtraSpinner().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("SimpChinese", DevConfig.read(sn, "General.Location.Language", -1));
    }

    /** The smart alert of channel 2 is its own: channel 0's stays off. */
    @Test
    public void channelSmartAlertIsSavedAndShownAgain() {
        String sn = DevConfig.newSn();
        WbsDevSettingActivity station = stationSettings(sn);
        station.findViewById(R.id.lsi_alert_set).performClick();
        WbsSmartAlertSetActivity alert = DevConfig.next(station, WbsSmartAlertSetActivity.class);
        RecyclerView list = alert.findViewById(R.id.rv_chn_list);
        click(list, 2);
        com.sydevia.devset.wbs.smartalertset.view.WbsSmartAlertChnSetActivity chn =
                DevConfig.next(alert, com.sydevia.devset.wbs.smartalertset.view.WbsSmartAlertChnSetActivity.class);
        ListSelectItem sw = chn.findViewById(R.id.lsi_alarm_switch);
        // The alarm switch of channel 2 starts off.
        assertEquals(0, sw.getSwitchState());
        sw.performClick();
        // The title-bar button saves the switch; clicking the switch alone is not what is checked.
        chn.findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(((JSONObject) DevConfig.read(sn, "Alarm.IntellAlertAlarm", 2)).getBooleanValue("Enable"));
        // Channel 0 stays off, which shows the alert config is kept per channel.
        assertFalse(((JSONObject) DevConfig.read(sn, "Alarm.IntellAlertAlarm", 0)).getBooleanValue("Enable"));
        click(list, 2);
        chn = DevConfig.next(alert, com.sydevia.devset.wbs.smartalertset.view.WbsSmartAlertChnSetActivity.class);
        assertEquals(1, ((ListSelectItem) chn.findViewById(R.id.lsi_alarm_switch)).getSwitchState());
    }

    @Test
    public void armModeIsSavedAndShownAgain() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        IOTSceneSetActivity scenes = Robolectric.buildActivity(IOTSceneSetActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Disarm is the mode checked at first.
        assertTrue(((com.ui.controls.ButtonCheck) scenes.findViewById(R.id.bc_iot_disarm)).isChecked());
        scenes.findViewById(R.id.bc_iot_leave_home).performClick();
        ShadowLooper.idleMainLooper();
        // A leave-home click writes CurMode 1 at once.
        assertEquals(1, ((JSONObject) DevConfig.read(sn, "IOT.GateWayMode", -1)).getIntValue("CurMode"));
        scenes = Robolectric.buildActivity(IOTSceneSetActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(((com.ui.controls.ButtonCheck) scenes.findViewById(R.id.bc_iot_leave_home)).isChecked());
        // The checks are exclusive: after reload, leave-home is checked and disarm is not.
        assertTrue(!((com.ui.controls.ButtonCheck) scenes.findViewById(R.id.bc_iot_disarm)).isChecked());
    }

    @Test
    public void deletingAChannelRemovesItFromTheList() {
        WbsDevSettingActivity page = stationSettings(DevConfig.newSn());
        RecyclerView list = page.findViewById(R.id.rv_chn_list);
        // The rows are laid out by hand here, as in click, because the delete button sits inside a
        // row rather than being the row itself.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        int before = list.getAdapter().getItemCount();
        // The second row's delete button opens a confirmation, and pressInDialog answers it.
        list.getChildAt(1).findViewById(R.id.tv_chn_delete).performClick();
        DevConfig.pressInDialog(com.lib.FunSDK.TS("ok"));
        assertEquals(com.lib.FunSDK.TS("Delete_dev_s"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The count before the delete is checked after the fact: a new station lists 4 channels,
        // so the list must drop to 3.
        assertEquals(4, before);
        assertEquals(before - 1, list.getAdapter().getItemCount());
    }

    @Test
    public void iotAccessoryIsScannedPairedToTheHubAndListed() {
        String sn = DevConfig.newSn();
        // The page is kept as a controller so it can be restarted later to reload its IoT list.
        ActivityController<WbsDevSettingActivity> hub = stationSettings(sn, 0x12310003); // the IoT base station
        hub.get().findViewById(R.id.iv_add_iot).performClick();
        com.sydevia.activity.adddevice.GoogleScanQRCodeActivity scan =
                DevConfig.next(hub.get(), com.sydevia.activity.adddevice.GoogleScanQRCodeActivity.class);
        android.widget.EditText code = scan.findViewById(R.id.et_scan_qr_code);
        // A non-numeric sensor value is refused with the "sn_invalid" toast, and the scan page
        // stays open.
        code.setText("iot?conType=433&brand=1&type=1&sensor=Door&model=1");
        scan.findViewById(R.id.btn_scan_qr_code_ok).performClick();
        assertEquals(com.lib.FunSDK.TS("sn_invalid"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // Numeric sensor and model values are accepted, and the scan page finishes; the model 7 is
        // what the paired accessory later reports.
        code.setText("iot?conType=433&brand=1&type=1&sensor=2&model=7");
        scan.findViewById(R.id.btn_scan_qr_code_ok).performClick();
        assertTrue(scan.isFinishing());
        SelectWbsAddIOTActivity pick = DevConfig.next(scan, SelectWbsAddIOTActivity.class);
        pick.wbsList.measure(0, 0);
        pick.wbsList.layout(0, 0, 1000, 1000);
        // The station row is found by matching its text to the serial rather than by position, and
        // clicking it selects this station for pairing.
        for (int i = 0; i < pick.wbsList.getChildCount(); i++) {
            if (sn.contentEquals(((android.widget.TextView) pick.wbsList.getChildAt(i)).getText())) {
                pick.wbsList.getChildAt(i).performClick();
            }
        }
        pick.nextButton.performClick();
        AddIOTGuideActivity guide = DevConfig.next(pick, AddIOTGuideActivity.class);
        guide.findViewById(R.id.btn_add_iot_pair).performClick();
        ShadowLooper.idleMainLooper();
        // The guide finishes once pairing has written the accessory to the gateway.
        assertTrue(guide.isFinishing());
        // Restarting the hub page makes it load its IoT list again, so the single row comes from
        // the device.
        hub.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((RecyclerView) hub.get().findViewById(R.id.rv_iot_list)).getAdapter().getItemCount());
        JSONObject paired = ((JSONArray) DevConfig.read(sn, "IOT.GateWay", -1)).getJSONObject(0);
        assertEquals("7", paired.getString("Model"));
        // The accessory id is the station serial followed by "_1".
        assertEquals(sn + "_1", paired.getString("DevID"));
    }

    /** Back on the hub's page, an accessory deleted before the list has loaded again: the deletion is reported and the list reloads without it. */
    @Test
    public void iotAccessoryDeletedWhileTheListReloads() {
        String sn = DevConfig.newSn();
        ActivityController<WbsDevSettingActivity> hub = stationSettings(sn, 0x12310003); // the IoT base station
        // Two accessories are written straight to the gateway config, without any pairing screens.
        DevConfig.write(sn, "IOT.GateWay", -1, JSONArray.parseArray("[{\"DevID\":\"" + sn + "_1\",\"Name\":\"Door\"},"
                + "{\"DevID\":\"" + sn + "_2\",\"Name\":\"Window\"}]"));
        hub.pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
        RecyclerView list = hub.get().findViewById(R.id.rv_iot_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // No idle follows this restart, so the reload it starts is still pending when the delete
        // below is clicked.
        hub.pause().stop().restart().start().resume(); // back from another page: the list loads again
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.tv_iot_delete).performClick();
        DevConfig.pressInDialog(com.lib.FunSDK.TS("ok"));
        // The "Delete_S" toast and the single remaining entry show that the delete went through
        // despite the reload in flight.
        assertEquals(com.lib.FunSDK.TS("Delete_S"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((JSONArray) DevConfig.read(sn, "IOT.GateWay", -1)).size());
        // The list shown after the reload also holds one row, so the reload did not bring back the
        // deleted accessory.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** The cloud row opens the cloud page at its start route; leaving that page puts the station to sleep. */
    @Test
    public void cloudRowOpensTheCloudPageAndLeavingItPutsTheStationToSleep() throws Exception {
        // A local server is started and the app is pointed at it; the finally block stops it even
        // when an assertion fails.
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            String sn = DevConfig.newSn();
            DevConfig.start(sn);
            // The active network is made to report Wi-Fi with internet capability before the cloud
            // row is clicked.
            android.net.ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class);
            android.net.NetworkCapabilities nc = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
            org.robolectric.Shadows.shadowOf(nc).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
            org.robolectric.Shadows.shadowOf(nc).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
            org.robolectric.Shadows.shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
            com.sydevia.devset.wbs.view.WbsDevSettingActivity page =
                    Robolectric.buildActivity(com.sydevia.devset.wbs.view.WbsDevSettingActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            page.findViewById(R.id.storage_cloud).performClick();
            // The click starts the cloud page only after some asynchronous work, so the test polls
            // until a started activity is queued.
            com.sydevia.fragment.MeTabTest.waitFor(() -> org.robolectric.Shadows.shadowOf(page).peekNextStartedActivity() != null);
            Intent it = org.robolectric.Shadows.shadowOf(page).getNextStartedActivity();
            org.robolectric.android.controller.ActivityController<? extends android.app.Activity> web = Robolectric.buildActivity(
                    Class.forName(it.getComponent().getClassName()).asSubclass(android.app.Activity.class), it).setup();
            String url = org.robolectric.Shadows.shadowOf(((com.sydevia.activity.cloud.view.CloudWebActivity) web.get()).webView).getLastLoadedUrl();
            // The loaded URL carries a "routing" query value ending in "index" and the station
            // serial as "sn".
            assertTrue(url, android.net.Uri.parse(url).getQueryParameter("routing").endsWith("index"));
            assertEquals(sn, android.net.Uri.parse(url).getQueryParameter("sn"));
            // The state read with 3 is 0 while the page is open and becomes 1 once the page is
            // destroyed and the looper has run.
            assertEquals(0, com.lib.FunSDK.GetDevState(sn, 3));
            web.pause().stop().destroy();
            ShadowLooper.idleMainLooper();
            assertEquals(1, com.lib.FunSDK.GetDevState(sn, 3));
        } finally {
            server.stop();
        }
    }
}
