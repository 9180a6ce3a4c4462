/*
 * Drives the add-device screens under Robolectric, one account per test, from the serial-number,
 * router, quick-config, LAN-search, hotspot, Bluetooth and guide entries through to the password
 * and naming pages. Each test logs in through HomeTest's helpers, builds each screen from the
 * intent the screen before it started, taps views, and runs the main looper until the account's
 * device count or a started intent shows the outcome. The static counter links the tests: the
 * serial-number and router helpers move the fake clock further on each call. Static singletons are
 * reset by reflection before Wi-Fi screens are built, and device-password changes are undone in
 * finally blocks.
 */
package com.sydevia.activity.adddevice;

import static com.sydevia.fragment.device.HomeTest.accountDevices;
import static com.sydevia.fragment.device.HomeTest.idleUntil;
import static com.sydevia.fragment.device.HomeTest.login;
import static com.sydevia.fragment.device.HomeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mobile.lite.R;
import app.device.ble.BleManager;
import com.sydevia.dialog.AddDevByStationDlg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * Uses the same PROCESS rule object as HomeTest.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;
    /**
     * Counts screen openings over the whole class; being static it outlives each test instance, so
     * the clock steps grow: the first opening moves it 1 hour, the second 2 more, the third 3
     * more.
     */
    private static int tests;

    /**
     * Builds the serial-number screen from an explicit intent with no extras, after the clock
     * step; setup() takes it through create, start and resume, so its views are ready to type into
     * on return.
     */
    private static SnAddDevActivity snScreen() {
        // The fake clock restarts with each test while the repeat-tap guard keeps the time of the
        // last tap: each test's taps come an hour after the previous test's.
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(++tests));
        return Robolectric.buildActivity(SnAddDevActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SnAddDevActivity.class)).setup().get();
    }

    @Test
    public void addBySerialNumber() {
        assertTrue(login("add1", "pass1234"));
        SnAddDevActivity screen = snScreen();
        // Sixteen characters, the low end of the length the screen accepts.
        screen.snEditText.setText("ADD0000000000001");
        screen.findViewById(R.id.add_device).performClick();
        // Runs the tasks the click posted, so the confirm dialog is the latest one when it is
        // looked up.
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
        // The add completes asynchronously; the loop runs until the account lists one device.
        idleUntil(() -> accountDevices() == 1);
        assertEquals(1, accountDevices());
        // Taken before the toast check; getNextStartedActivity also removes the intent from the
        // queue.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("Add_dev_s", ShadowToast.getTextOfLatestToast());
        // On success the screen moves on to the main screen.
        assertEquals("com.sydevia.MainActivity", next.getComponent().getClassName());
    }

    @Test
    public void refused() {
        // The third argument puts this serial in the account at login, which the count of one
        // below relies on.
        assertTrue(login("add2", "pass1234", "ADD0000000000002"));
        SnAddDevActivity screen = snScreen();
        // 10 letters: the stand-in takes it, the screen asks for 16 to 32.
        screen.snEditText.setText("SNADD00001");
        screen.findViewById(R.id.add_device).performClick();
        ShadowLooper.idleMainLooper();
        // The short serial is turned down on the screen itself with a toast; no confirm dialog is
        // involved.
        assertEquals("sn_invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, accountDevices());

        // A device already in the account is not added twice.
        SnAddDevActivity again = snScreen();
        again.snEditText.setText("ADD0000000000002");
        again.findViewById(R.id.add_device).performClick();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
        String exists = "TR_Error_Content:EE_ADD_DEVICE_EXSIT_ERROR";
        // The lambda looks up the latest dialog on every pass, because the error dialog replaces
        // the confirm dialog clicked above.
        idleUntil(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), exists) != null);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), exists));
        assertEquals(1, accountDevices());
    }

    /** The router screen as the Wi-Fi camera guide opens it, the phone on the network HomeNet. */
    private static org.robolectric.android.controller.ActivityController<RouteSettingActivity> routeScreen() throws Exception {
        // The same clock step as snScreen, keeping the router screen's taps apart from earlier
        // tests' taps.
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(++tests));
        // Granted before the activity is built, since setup() runs its create and resume at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.NEARBY_WIFI_DEVICES);
        // ConfigManager keeps the Wi-Fi service of the first test's application: start it afresh.
        java.lang.reflect.Field held = app.misc.ConfigManager.class.getDeclaredField("instance");
        // The field is private, so access is opened before it is cleared; being static, it is set
        // with a null target.
        held.setAccessible(true);
        held.set(null, null);
        // A DHCP lease gives the phone an address on the Wi-Fi network; it is in place before the
        // router screen is built.
        android.net.DhcpInfo lease = new android.net.DhcpInfo();
        lease.ipAddress = 0x0201a8c0;
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(lease);
        org.robolectric.android.controller.ActivityController<RouteSettingActivity> route = Robolectric.buildActivity(
                RouteSettingActivity.class, new Intent(RuntimeEnvironment.getApplication(), RouteSettingActivity.class)).setup();
        // Lets work the screen posted during setup run before the caller inspects it.
        ShadowLooper.idleMainLooper();
        // The controller, not the activity, is returned so callers can drive configuration changes
        // and lifecycle steps.
        return route;
    }

    /** The config screen the router screen's OK opens, for the hub entry of add type type. */
    private static org.robolectric.android.controller.ActivityController<QuickConfigResultActivity> quickConfig(int type) throws Exception {
        RouteSettingActivity route = routeScreen().get();
        // The SSID field and the OK button are enabled by hand before use, whatever state the
        // screen left them in.
        route.ssidInput.setEnabled(true);
        route.ssidInput.setText("HomeNet");
        route.passwordInput.setText("wifipass1");
        route.findViewById(R.id.btn_route_set).setEnabled(true);
        route.findViewById(R.id.btn_route_set).performClick();
        ShadowLooper.idleMainLooper();
        // The intent the OK click queued; it is checked here and then reused unchanged to build
        // the config screen.
        Intent config = shadowOf(route).getNextStartedActivity();
        assertEquals("wifipass1", config.getStringExtra("password"));
        // Stored before the config screen is built, so the add type is in the preferences when its
        // setup runs: quickWifiConfig passes 6, the QR tests pass 1.
        app.base.util.SharedPrefsHelper.getInstance(route).putInt("add_dev_type", type);
        return Robolectric.buildActivity(QuickConfigResultActivity.class, config).setup();
    }

    @Test
    public void quickWifiConfig() throws Exception {
        assertTrue(login("add3", "pass1234"));
        // The hub's base-station entry: the screen searches for the device that joins.
        org.robolectric.android.controller.ActivityController<QuickConfigResultActivity> screen = quickConfig(6);
        QuickConfigResultActivity result = screen.get();
        // The device that joins the network is added to the account without any tap.
        idleUntil(() -> accountDevices() == 1);
        assertEquals(1, accountDevices());
        // The new device asks for its password, then for its name (kept as offered).
        idleUntil(() -> shadowOf(result).peekNextStartedActivity() != null);
        // The password page's intent is removed from the queue now and that page is built later,
        // after the restart check.
        Intent asks = shadowOf(result).getNextStartedActivity();
        // Back from the password page: the device found is not searched for again, no countdown
        // runs on to a timeout.
        screen.pause().stop().restart().start().resume();
        assertTrue(!result.countdownHandler.hasMessages(1));
        // After the resumed screen's posted work runs, the count is still one: no second add.
        ShadowLooper.idleMainLooper();
        assertEquals(1, accountDevices());
        // Built from the intent the config screen started, so it carries the device id that screen
        // gave it.
        SetDevPsdActivity password = Robolectric.buildActivity(SetDevPsdActivity.class, asks).setup().get();
        ((com.ui.controls.XMEditText) password.findViewById(R.id.et_set_dev_pwd)).setEditText("Cam#pass2026");
        ((com.ui.controls.XMEditText) password.findViewById(R.id.et_set_dev_pwd_sure)).setEditText("Cam#pass2026");
        // Both fields hold the same password, so the confirm goes on to the naming page.
        password.findViewById(R.id.confirm_psd_btn).performClick();
        idleUntil(() -> shadowOf(password).peekNextStartedActivity() != null);
        SetDevNameActivity naming = Robolectric.buildActivity(SetDevNameActivity.class, shadowOf(password).getNextStartedActivity()).setup().get();
        // OK without typing keeps the name the page offers.
        naming.findViewById(R.id.ok_btn).performClick();
        idleUntil(() -> shadowOf(naming).peekNextStartedActivity() != null);
        // A fresh main screen, so its device list is loaded after the add and the naming have
        // finished.
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The home view shows the device under the name the naming page offered.
        assertNotNull(withText(main.getWindow().getDecorView(), "ji_qi_ren1"));
        // Its live view, from the home row, plays: the device takes the password set.
        com.sydevia.activity.monitor.view.MonitorActivity live = com.sydevia.activity.monitor.view.LiveViewTest.fromHomeRow(main);
        assertTrue(live.isPlaying());
        // The local password stored for the first entry of the live view's devIds is the one typed
        // on the password page.
        assertEquals("Cam#pass2026", com.lib.FunSDK.DevGetLocalPwd(live.getIntent().getStringArrayExtra("devIds")[0]));
    }

    @Test
    public void wifiPickerNotOnTheTurnedRouterScreen() throws Exception {
        assertTrue(login("add13", "pass1234"));
        // One 2.4 GHz network with the name the router screen uses; set before the screen is built
        // so a scan returns it.
        android.net.wifi.ScanResult home = new android.net.wifi.ScanResult();
        home.SSID = "HomeNet";
        home.frequency = 2437;
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(java.util.Collections.singletonList(home));
        org.robolectric.android.controller.ActivityController<RouteSettingActivity> screen = routeScreen();
        RouteSettingActivity route = screen.get();
        // The user opens the network list and turns the phone before the scan ends: the page
        // destroyed shows no list (it has no window left).
        route.findViewById(R.id.rl_wifi_ssid).performClick();
        android.content.res.Configuration turned = new android.content.res.Configuration(route.getResources().getConfiguration());
        turned.orientation = android.content.res.Configuration.ORIENTATION_LANDSCAPE;
        // An orientation change makes Robolectric recreate the activity, so the old instance held
        // in route is destroyed, as asserted next.
        screen.configurationChange(turned);
        assertTrue(route.isDestroyed());
        // Runs the pending scan work; the check after it passes only if the old page's dialog
        // never came up.
        idleUntil(() -> route.wifiSelectDialog.isShowing());
        assertTrue(!route.wifiSelectDialog.isShowing());
    }

    @Test
    public void qrConfigNotStartedAfterLeaving() throws Exception {
        assertTrue(login("add14", "pass1234"));
        // The Wi-Fi camera entry shows the QR code; the user closes it and leaves within ten seconds.
        org.robolectric.android.controller.ActivityController<QuickConfigResultActivity> screen = quickConfig(1);
        screen.get().qrCodeDlg.dismiss();
        // Cancel, then the lifecycle is run down to destroy, as leaving the screen does.
        screen.get().findViewById(R.id.quick_config_result_cancel).performClick();
        screen.pause().stop().destroy();
        // Eleven seconds of fake time, past the ten-second mark, with the screen already gone.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        // The config manager's private running flag is read by reflection; false means the QR
        // configuration never started.
        assertEquals(false, org.robolectric.util.ReflectionHelpers.getField(screen.get().configManager, "running"));
    }

    @Test
    public void qrConfigAddsTheDeviceWithItsPassword() throws Exception {
        assertTrue(login("add15", "pass1234"));
        QuickConfigResultActivity screen = quickConfig(1).get();
        // Eleven seconds pass with the screen still open, past the ten-second mark, so the QR
        // configuration has had time to begin.
        ShadowLooper.idleMainLooper(11, java.util.concurrent.TimeUnit.SECONDS);
        // A device waiting on the LAN has a password; it reads the QR code and joins the network.
        devicePassword("a1399c6a7a5eff27", "", "qrPass99");
        // The finally block restores the device's empty password whatever the outcome, for later
        // tests that use this device.
        try {
            // Acts as the device reading the QR code: it joins with the network name and password
            // typed on the router page; the registered callback does nothing with the replies.
            com.lib.FunSDK.DevStartWifiConfigByAPLogin(com.lib.FunSDK.RegUser((m, c) -> 0), "192.168.1.33", "HomeNet", "wifipass1", -1);
            // Each poll advances the looper by one second, so timed work the screen posted gets to
            // run.
            idleUntil(() -> {
                ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
                return shadowOf(screen).peekNextStartedActivity() != null;
            });
            // It is kept with the account it reported, not as admin with no password, and asks for a new one.
            assertEquals("qrPass99", com.lib.FunSDK.DevGetLocalPwd("a1399c6a7a5eff27"));
            assertEquals(SetDevPsdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Back to the empty password the device started with.
            devicePassword("a1399c6a7a5eff27", "qrPass99", "");
        }
    }

    @Test
    public void addFromLanSearch() {
        assertTrue(login("add4", "pass1234"));
        // The hub screen starts its LAN search on its own; the test only waits for rows.
        AddDeviceWithWifiBaseStationActivity hub = Robolectric.buildActivity(AddDeviceWithWifiBaseStationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDeviceWithWifiBaseStationActivity.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView found = hub.deviceRecyclerView;
        idleUntil(() -> found.getAdapter().getItemCount() > 0);
        // Robolectric runs no layout pass by itself and RecyclerView creates its row views only on
        // layout, so without these calls getChildAt(0) would be null.
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        // The found device appears under its serial.
        assertNotNull(withText(found, "a1b2c3d4e5f60001"));
        // Tapping the row adds that device to the account.
        found.getChildAt(0).performClick();
        idleUntil(() -> accountDevices() == 1);
        assertEquals(1, accountDevices());
        // The loading dialog shown during the add is gone once the add completes.
        assertTrue(!app.widget.dialog.loading.LoadingDialog.isShowing(hub));
    }

    @Test
    public void setDevicePassword() {
        assertTrue(login("add5", "pass1234", "ADD0000000000005"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetDevPsdActivity.class);
        intent.putExtra("devId", "ADD0000000000005");
        SetDevPsdActivity screen = Robolectric.buildActivity(SetDevPsdActivity.class, intent).setup().get();
        ((com.ui.controls.XMEditText) screen.findViewById(R.id.et_set_dev_pwd)).setEditText("Cam#pass2026");
        ((com.ui.controls.XMEditText) screen.findViewById(R.id.et_set_dev_pwd_sure)).setEditText("Cam#pass2026");
        screen.findViewById(R.id.confirm_psd_btn).performClick();
        // The password change is asynchronous; the wait ends when the page starts its successor.
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SetDevNameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The device now takes the new password (saved by the screen) and refuses the old empty one.
        int[] answer = {1};
        // Registers a message callback and gets back the user id the SDK replies to.
        int user = com.lib.FunSDK.RegUser((m, c) -> {
            answer[0] = m.arg1;
            return 0;
        });
        // Asks for the device's SystemInfo with the password the app now stores for it.
        com.lib.FunSDK.DevGetConfigByJson(user, "ADD0000000000005", "SystemInfo", 1024, -1, 8000, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(answer[0] >= 0);
        // Puts the stored credentials back to admin with an empty password, the old ones, before
        // asking again.
        com.lib.FunSDK.DevSetLocalPwd("ADD0000000000005", "admin", "");
        com.lib.FunSDK.DevGetConfigByJson(user, "ADD0000000000005", "SystemInfo", 1024, -1, 8000, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(answer[0] < 0);
    }

    @Test
    public void setDeviceName() {
        assertTrue(login("add6", "pass1234", "ADD0000000000006"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetDevNameActivity.class);
        intent.putExtra("devId", "ADD0000000000006");
        // The password screen makes the device current before it opens this one.
        com.mobile.main.DataCenter.getInstance().setCurrentDevId("ADD0000000000006");
        SetDevNameActivity screen = Robolectric.buildActivity(SetDevNameActivity.class, intent).setup().get();
        // Runs the work posted during setup before the name field is set.
        ShadowLooper.idleMainLooper();
        // Quotes and backslashes are dropped: a name made only of them is refused.
        ((android.widget.EditText) screen.findViewById(R.id.dev_name)).setText(" \"\\\" ");
        screen.findViewById(R.id.ok_btn).performClick();
        // The cleaned name is empty, so the page refuses it with a toast and starts nothing.
        assertEquals("devname_null", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).peekNextStartedActivity());
        androidx.recyclerview.widget.RecyclerView rooms = screen.findViewById(R.id.rv_defalut_dev_name);
        // Lays out the suggestions list so its rows exist and can be clicked.
        rooms.measure(0, 0);
        rooms.layout(0, 0, 1000, 1000);
        // Picking a suggestion fills in the name; the second OK then goes through.
        withText(rooms, "TR_Garage").performClick();
        screen.findViewById(R.id.ok_btn).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(com.sydevia.activity.adddevice.guide.view.AfterAddDevGuideActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The account, the device's on-screen title and its channel title all hold the new name.
        assertEquals("TR_Garage", com.lib.FunSDK.SysGetDevInfoByField("ADD0000000000006", "devName"));
        // String.valueOf gives the stored value's text, a JSON array holding the one title.
        assertEquals("[\"TR_Garage\"]", String.valueOf(com.sydevia.devset.DevConfig.read("ADD0000000000006", "ChannelTitle", -1)));
    }

    /** The phone has joined the device's own hotspot (the device answers at 192.168.10.1). */
    private static SearchDevApActivity apScreen() throws Exception {
        // Cleared as in routeScreen, so the Wi-Fi service of this test's application is the one
        // used.
        java.lang.reflect.Field held = app.misc.ConfigManager.class.getDeclaredField("instance");
        held.setAccessible(true);
        held.set(null, null);
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Location services on, set before the screen is built.
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE))
                .setLocationEnabled(true);
        // Reports the phone as connected to the camera's hotspot network.
        android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("camera_0002");
        shadowOf((android.net.wifi.WifiManager) app.getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        SearchDevApActivity screen = Robolectric.buildActivity(SearchDevApActivity.class,
                new Intent(app, SearchDevApActivity.class)).setup().get();
        // Two seconds of fake time for the screen's search on the hotspot to run.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        return screen;
    }

    /**
     * Waits for the screen's next activity and checks it is the live view of the hotspot device,
     * with type 7, and that DataCenter now holds the device.
     */
    private static void assertOpensTheApDevice(SearchDevApActivity screen) {
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent monitor = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.sydevia.activity.monitor.view.MonitorActivity.class.getName(), monitor.getComponent().getClassName());
        assertEquals("a13bd9e4aa85a667", monitor.getStringArrayExtra("devIds")[0]);
        assertEquals(7, monitor.getIntArrayExtra("devTypes")[0]);
        assertNotNull(com.mobile.main.DataCenter.getInstance().getDeviceInfo("a13bd9e4aa85a667"));
    }

    @Test
    public void apModeOpensTheDeviceOnItsHotspot() throws Exception {
        assertTrue(login("add7", "pass1234"));
        assertOpensTheApDevice(apScreen());
    }

    /** The device's password as its owner sets it from another phone. */
    private static void devicePassword(String sn, String old, String now) {
        // A ChangeRandomUser request: the admin account's password goes from old to now; callers
        // pass an empty string as the device's starting password.
        String change = "{\"ChangeRandomUser\":{\"RandomName\":\"admin\",\"RandomPwd\":\"" + old
                + "\",\"NewName\":\"admin\",\"NewPwd\":\"" + now + "\"}}";
        // Sent without logging in to the device, by a user whose callback ignores replies.
        com.lib.FunSDK.DevConfigJsonNotLogin(com.lib.FunSDK.RegUser((m, c) -> 0), sn,
                "ChangeRandomUser", change, 1660, -1, 0, 8000, 0);
        // Runs the reply so the change has taken effect before returning.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void apModeAsksForTheDevicePassword() throws Exception {
        assertTrue(login("add12", "pass1234"));
        // Set before the screen opens, so its login with an empty password fails and it asks for
        // one.
        devicePassword("a13bd9e4aa85a667", "", "apPass99");
        try {
            SearchDevApActivity screen = apScreen();
            idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // The parent of the input_device_psd label is the dialog's form; its fourth child is
            // taken as the password field.
            android.view.ViewGroup form = (android.view.ViewGroup) withText(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView(), "input_device_psd").getParent();
            ((android.widget.EditText) form.getChildAt(3)).setText("apPass99");
            withText(form, "confirm").performClick();
            assertOpensTheApDevice(screen);
        } finally {
            // Back to the empty password the device started with.
            devicePassword("a13bd9e4aa85a667", "apPass99", "");
        }
    }

    @Test
    public void guidesLeadToTheirAddScreens() {
        assertTrue(login("add8", "pass1234"));
        AddDeviceWithWifiBaseStationActivity hub = Robolectric.buildActivity(AddDeviceWithWifiBaseStationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDeviceWithWifiBaseStationActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        // Wi-Fi camera: two pages, then the router settings.
        hub.findViewById(R.id.bc_add_wifi_camera).performClick();
        ShadowLooper.idleMainLooper();
        // Each next click turns a page; the second, on the last page, starts the router screen.
        hub.wifiDialog.nextButton.performClick();
        hub.wifiDialog.nextButton.performClick();
        assertEquals(RouteSettingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        // Dismissed so the next guide's dialog is not confused with it.
        hub.wifiDialog.dismiss();
        // 4G camera: two pages, then the serial number screen as add type 2.
        hub.findViewById(R.id.bc_add_4g_camera).performClick();
        ShadowLooper.idleMainLooper();
        hub.fourGDialog.nextButton.performClick();
        hub.fourGDialog.nextButton.performClick();
        Intent sn = shadowOf(hub).getNextStartedActivity();
        assertEquals(SnAddDevActivity.class.getName(), sn.getComponent().getClassName());
        // Default 0, so an intent without the extra fails the check.
        assertEquals(2, sn.getIntExtra("Add_Dev_Type", 0));
        hub.fourGDialog.dismiss();
        // Base station: the wired choice leads to the serial number screen as add type 6,
        // the wireless one (after OK) to the router settings.
        hub.findViewById(R.id.bc_add_wireless_base_station).performClick();
        ShadowLooper.idleMainLooper();
        AddDevByStationDlg station = hub.stationDialog;
        // Turns to the page with the wired and wireless choices.
        station.nextButton.performClick();
        // Wired is the preset choice, and the two exclusive: checking wireless clears wired.
        assertTrue(station.wiredCheck.isChecked());
        station.wirelessCheck.setChecked(true);
        assertTrue(!station.wiredCheck.isChecked());
        station.nextButton.performClick();
        // The wireless path asks for confirmation in a separate dialog.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok").performClick();
        assertEquals(RouteSettingActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        station.wiredCheck.setChecked(true);
        station.nextButton.performClick();
        station.nextButton.performClick();
        // The second queued intent, since the router screen's one was removed above.
        sn = shadowOf(hub).getNextStartedActivity();
        assertEquals(SnAddDevActivity.class.getName(), sn.getComponent().getClassName());
        assertEquals(6, sn.getIntExtra("Add_Dev_Type", 0));
    }

    @Test
    public void bluetoothTipOpensTheSettings() {
        assertTrue(login("add9", "pass1234"));
        // Bluetooth is turned off before the hub is built, so its tip sees it off.
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        AddDeviceWithWifiBaseStationActivity hub = Robolectric.buildActivity(AddDeviceWithWifiBaseStationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDeviceWithWifiBaseStationActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        hub.findViewById(R.id.open_bluetooth_tip).performClick();
        assertTrue(hub.bleTipHelper.popup.isShowing());
        // Bluetooth off and no scan permission: both rows offer to open, each its settings page.
        assertEquals("TR_Common_Go_Open", hub.bleTipHelper.openButton.getText().toString());
        // The open row leads to the system Bluetooth settings.
        hub.bleTipHelper.openButton.performClick();
        assertEquals(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());
        // The set row opens this app's details page, where its permissions are granted.
        hub.bleTipHelper.setButton.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(hub).getNextStartedActivity().getAction());
        // With Bluetooth reported on, the open button is disabled.
        hub.bleTipHelper.updateOpenButton(true);
        assertTrue(!hub.bleTipHelper.openButton.isEnabled());
    }

    /** The pairing screen as the router screen starts it for a device the Bluetooth scan found; the device then connects. */
    private static org.robolectric.android.controller.ActivityController<AddDeviceByBlueToothActivity> connecting(String mac) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both permissions granted and the adapter on before setup, since setup runs create and
        // resume at once.
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Only the MAC is filled in; it is the key the BLE manager files the connection under.
        com.sydevia.data.DevicePojo pojo = new com.sydevia.data.DevicePojo();
        pojo.mac = mac;
        Intent intent = new Intent(app, AddDeviceByBlueToothActivity.class);
        intent.putExtra("WifiName", "HomeNet");
        intent.putExtra("password", "wifipass1");
        intent.putExtra("isBle", true);
        intent.putExtra("devicePojo", pojo);
        org.robolectric.android.controller.ActivityController<AddDeviceByBlueToothActivity> screen =
                Robolectric.buildActivity(AddDeviceByBlueToothActivity.class, intent).setup();
        // BleManager's private gatts map, keyed by MAC, holds the connection the screen opens.
        java.lang.reflect.Field held = BleManager.class.getDeclaredField("gatts");
        held.setAccessible(true);
        java.util.Map<?, ?> gatts = (java.util.Map<?, ?>) held.get(BleManager.getInstance());
        // The screen connects asynchronously; the wait ends once the entry exists.
        idleUntil(() -> gatts.containsKey(mac));
        android.bluetooth.BluetoothGatt gatt = (android.bluetooth.BluetoothGatt) gatts.get(mac);
        // The device's service: the app writes to ff01, the device notifies on ff02.
        android.bluetooth.BluetoothGattService service = new android.bluetooth.BluetoothGattService(
                BleManager.SERVICE, android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
        android.bluetooth.BluetoothGattCharacteristic notify = new android.bluetooth.BluetoothGattCharacteristic(
                BleManager.NOTIFY, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        service.addCharacteristic(new android.bluetooth.BluetoothGattCharacteristic(
                BleManager.WRITE, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        service.addCharacteristic(notify);
        // Offered to service discovery once the connection is reported.
        shadowOf(gatt).addDiscoverableService(service);
        // Status 0 is BluetoothGatt.GATT_SUCCESS; this reports the link as up.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, android.bluetooth.BluetoothProfile.STATE_CONNECTED);
        return screen;
    }

    /** The pairing screen of connecting(mac); the device then reports result. */
    private static AddDeviceByBlueToothActivity pair(String mac, byte[] result) throws Exception {
        AddDeviceByBlueToothActivity screen = connecting(mac).get();
        // The same map as in connecting, read again for this MAC's connection.
        java.lang.reflect.Field held = BleManager.class.getDeclaredField("gatts");
        held.setAccessible(true);
        android.bluetooth.BluetoothGatt gatt = (android.bluetooth.BluetoothGatt) ((java.util.Map<?, ?>) held.get(BleManager.getInstance())).get(mac);
        android.bluetooth.BluetoothGattCharacteristic notify = gatt.getService(BleManager.SERVICE).getCharacteristic(BleManager.NOTIFY);
        // Waits until the app has written its network frame.
        idleUntil(() -> shadowOf(gatt).getLatestWrittenBytes() != null);
        // Frame funId 2, cmdId 1: "ssid\0password\0capabilities".
        assertEquals("HomeNet\0wifipass1\0", new String(shadowOf(gatt).getLatestWrittenBytes(), 4, 18));
        // The device acknowledges, then reports the result of joining the network.
        notify.setValue(new byte[]{2, 2, 0, 1, 1});
        // Delivers the acknowledgement as a notification on ff02.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        // Lets the app handle the acknowledgement before the result frame arrives.
        ShadowLooper.idleMainLooper();
        java.io.ByteArrayOutputStream frame = new java.io.ByteArrayOutputStream();
        // The same header form with the payload length as its fourth byte: a one-byte result gives
        // {2, 3, 0, 1}.
        frame.write(new byte[]{2, 3, 0, (byte) result.length});
        frame.write(result);
        notify.setValue(frame.toByteArray());
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        return screen;
    }

    @Test
    public void bluetoothPairingAddsTheDevice() throws Exception {
        assertTrue(login("add10", "pass1234"));
        // Joined: serial number, user, password, token, type.
        AddDeviceByBlueToothActivity screen = pair("AA:BB:CC:DD:EE:10", "\0BLE0000000000010\0admin\0\0tok10\07".getBytes());
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        // After a successful join the app goes to naming, with the serial from the result frame as
        // devId.
        assertEquals(SetDevNameActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BLE0000000000010", next.getStringExtra("devId"));
        assertEquals(1, accountDevices());
        // The pairing screen closes, so its 180 s timeout cannot pull the user off the naming page.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bluetoothPairingLeftAsTheDeviceConnects() throws Exception {
        assertTrue(login("add16", "pass1234"));
        // The device's connection comes as the user leaves: the closed screen does not reconnect.
        org.robolectric.android.controller.ActivityController<AddDeviceByBlueToothActivity> screen = connecting("AA:BB:CC:DD:EE:16");
        // Leaves by the title bar's back button right after the connection was reported.
        screen.get().titleBar.getLeftBtn().performClick();
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // No reconnect timer exists after the destroy.
        assertNull(screen.get().reconnectTimer);
    }

    @Test
    public void bluetoothPairingWithAWrongWifiPassword() throws Exception {
        assertTrue(login("add11", "pass1234"));
        // Error 83: the router refused the password.
        AddDeviceByBlueToothActivity screen = pair("AA:BB:CC:DD:EE:11", new byte[]{83});
        String tip = "TR_Device_Ddd_Connect_Network_Wrong_Pwd_Error_Tip";
        // Waits for the wrong-password tip dialog.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), tip) != null);
        // This error does not schedule a reconnect.
        assertNull(screen.reconnectTimer);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
        // Confirming the tip closes the pairing screen.
        assertTrue(screen.isFinishing());
        // Nothing was added to the account.
        assertEquals(0, accountDevices());
    }
}
