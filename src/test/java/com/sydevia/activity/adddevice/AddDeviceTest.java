package com.sydevia.activity.adddevice;

import static com.sydevia.fragment.device.HomeTest.accountDevices;
import static com.sydevia.fragment.device.HomeTest.idleUntil;
import static com.sydevia.fragment.device.HomeTest.login;
import static com.sydevia.fragment.device.HomeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mobile.lite.R;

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
    private static int tests;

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
        screen.snEditText.setText("ADD0000000000001");
        screen.findViewById(R.id.add_device).performClick();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
        idleUntil(() -> accountDevices() == 1);
        assertEquals(1, accountDevices());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("Add_dev_s", ShadowToast.getTextOfLatestToast());
        assertEquals("com.sydevia.MainActivity", next.getComponent().getClassName());
    }

    @Test
    public void refused() {
        assertTrue(login("add2", "pass1234", "ADD0000000000002"));
        SnAddDevActivity screen = snScreen();
        // 10 letters: the stand-in takes it, the screen asks for 16 to 32.
        screen.snEditText.setText("SNADD00001");
        screen.findViewById(R.id.add_device).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("sn_invalid", ShadowToast.getTextOfLatestToast());
        assertEquals(1, accountDevices());

        // A device already in the account is not added twice.
        SnAddDevActivity again = snScreen();
        again.snEditText.setText("ADD0000000000002");
        again.findViewById(R.id.add_device).performClick();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
        String exists = "TR_Error_Content:EE_ADD_DEVICE_EXSIT_ERROR";
        idleUntil(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), exists) != null);
        assertNotNull(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), exists));
        assertEquals(1, accountDevices());
    }

    @Test
    public void quickWifiConfig() throws Exception {
        assertTrue(login("add3", "pass1234"));
        ShadowSystemClock.advanceBy(java.time.Duration.ofHours(++tests));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.NEARBY_WIFI_DEVICES);
        // ConfigManager keeps the Wi-Fi service of the first test's application: start it afresh.
        java.lang.reflect.Field held = app.misc.ConfigManager.class.getDeclaredField("instance");
        held.setAccessible(true);
        held.set(null, null);
        android.net.DhcpInfo lease = new android.net.DhcpInfo();
        lease.ipAddress = 0x0201a8c0;
        shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.WIFI_SERVICE)).setDhcpInfo(lease);
        RouteSettingActivity route = Robolectric.buildActivity(RouteSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RouteSettingActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        route.ssidInput.setEnabled(true);
        route.ssidInput.setText("HomeNet");
        route.passwordInput.setText("wifipass1");
        route.findViewById(R.id.btn_route_set).setEnabled(true);
        route.findViewById(R.id.btn_route_set).performClick();
        ShadowLooper.idleMainLooper();
        Intent config = shadowOf(route).getNextStartedActivity();
        assertEquals("wifipass1", config.getStringExtra("password"));
        // The hub's base-station entry: the screen searches for the device that joins.
        app.base.util.SharedPrefsHelper.getInstance(route).putInt("add_dev_type", 6);
        QuickConfigResultActivity result = Robolectric.buildActivity(QuickConfigResultActivity.class, config).setup().get();
        idleUntil(() -> accountDevices() == 1);
        assertEquals(1, accountDevices());
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertNotNull(withText(main.getWindow().getDecorView(), "ji_qi_ren1"));
    }

    @Test
    public void addFromLanSearch() {
        assertTrue(login("add4", "pass1234"));
        AddDeviceWithWifiBaseStationActivity hub = Robolectric.buildActivity(AddDeviceWithWifiBaseStationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddDeviceWithWifiBaseStationActivity.class)).setup().get();
        androidx.recyclerview.widget.RecyclerView found = hub.deviceRecyclerView;
        idleUntil(() -> found.getAdapter().getItemCount() > 0);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        assertNotNull(withText(found, "a1b2c3d4e5f60001"));
        found.getChildAt(0).performClick();
        idleUntil(() -> accountDevices() == 1);
        assertEquals(1, accountDevices());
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
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(SetDevNameActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The device now takes the new password (saved by the screen) and refuses the old empty one.
        int[] answer = {1};
        int user = com.lib.FunSDK.RegUser((m, c) -> {
            answer[0] = m.arg1;
            return 0;
        });
        com.lib.FunSDK.DevGetConfigByJson(user, "ADD0000000000005", "SystemInfo", 1024, -1, 8000, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(answer[0] >= 0);
        com.lib.FunSDK.DevSetLocalPwd("ADD0000000000005", "admin", "");
        com.lib.FunSDK.DevGetConfigByJson(user, "ADD0000000000005", "SystemInfo", 1024, -1, 8000, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(answer[0] < 0);
    }
}
