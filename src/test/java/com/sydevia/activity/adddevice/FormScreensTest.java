/*
 * Robolectric tests that reach screens the way a user does, from the home tab or the login page,
 * lay each one out at 540x960 and check that the views to tap are shown, have a size and draw. A
 * test taps a view with HomeTest's tap, then calls next, which waits for the started intent,
 * checks its class, builds that activity and lays it out. Each test thus chains screens: each
 * returned activity is the starting point for the next tap.
 */
package com.sydevia.activity.adddevice;

import static com.sydevia.fragment.device.HomeTest.home;
import static com.sydevia.fragment.device.HomeTest.homeTab;
import static com.sydevia.fragment.device.HomeTest.idleUntil;
import static com.sydevia.fragment.device.HomeTest.newProcess;
import static com.sydevia.fragment.device.HomeTest.tap;
import static com.sydevia.fragment.device.HomeTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.mobile.lite.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.account.register.view.RegisterActivity;

import core.startup.check.AppStateChecker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The add-device hub and the register form, at a phone's size: what the user taps is there and drawn. */
@RunWith(RobolectricTestRunner.class)
public class FormScreensTest {
    /**
     * Applies the rule object HomeTest exposes as PROCESS around every test, as AddDeviceTest
     * does.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /** Lays the screen out at 540x960. */
    static void layOut(Activity screen) {
        // Measuring with EXACTLY and then laying out gives every view real bounds; without this,
        // widths and heights stay 0 and assertShown fails.
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 960);
    }

    /**
     * For each id, checks that the view is shown, has a width and height above 0 and, for an
     * ImageView, has a drawable or a background; failure messages use the resource entry name,
     * such as "right_ib shown".
     */
    static void assertShown(Activity screen, int... ids) {
        for (int id : ids) {
            View v = screen.findViewById(id);
            String name = screen.getResources().getResourceEntryName(id);
            assertTrue(name + " shown", v.isShown());
            assertTrue(name + " has a size", v.getWidth() > 0 && v.getHeight() > 0);
            if (v instanceof ImageView) {
                assertTrue(name + " draws", ((ImageView) v).getDrawable() != null || v.getBackground() != null);
            }
        }
    }

    /**
     * Waits for the activity that from starts, checks it is the expected class, then builds it
     * from that intent, idles and lays it out, so it is ready to check and tap.
     */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        layOut(opened);
        return opened;
    }

    @Test
    public void addDeviceHubFromTheHomeTab() {
        MainActivity main = home("form1");
        layOut(main);
        View add = homeTab(main).titleBar.findViewById(R.id.right_ib);
        assertShown(main, R.id.right_ib);
        tap(add);
        AddDeviceWithWifiBaseStationActivity hub = next(main, AddDeviceWithWifiBaseStationActivity.class);
        assertShown(hub, R.id.left_ib, R.id.btn_add_device_other, R.id.bc_add_wifi_camera, R.id.bc_add_4g_camera,
                R.id.bc_add_wireless_base_station, R.id.bc_add_from_share, R.id.bc_add_nvr_dvr, R.id.iv_add_dev);
        // The share entry leads to the serial-number screen.
        tap(hub.findViewById(R.id.bc_add_from_share));
        next(hub, SnAddDevActivity.class);
    }

    @Test
    public void serialNumberFormFromThe4gCameraGuide() {
        MainActivity main = home("form3");
        tap(homeTab(main).titleBar.findViewById(R.id.right_ib));
        AddDeviceWithWifiBaseStationActivity hub = next(main, AddDeviceWithWifiBaseStationActivity.class);
        tap(hub.findViewById(R.id.bc_add_4g_camera));
        ShadowLooper.idleMainLooper();
        tap(hub.fourGDialog.nextButton);
        tap(hub.fourGDialog.nextButton);
        SnAddDevActivity sn = next(hub, SnAddDevActivity.class);
        // The scanner opens first; the scanned serial fills the field and the device type shows.
        Intent scan = shadowOf(sn).getNextStartedActivityForResult().intent;
        // Feeds the scanner's result back as RESULT_OK with the code in Scan_QrCode_Result, which
        // the screen copies into the field.
        shadowOf(sn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("Scan_QrCode_Result", "SNFORM0000000003"));
        // Laid out again after the result, so the filled field and the device-type button have
        // their sizes.
        layOut(sn);
        assertEquals("SNFORM0000000003", sn.snEditText.getText().toString());
        assertShown(sn, R.id.edit_serial, R.id.scan_btn, R.id.btn_show_dev_type, R.id.add_device);
        assertTrue(sn.snEditText.getWidth() > 0 && sn.snEditText.getHeight() > 0);
        assertEquals("Add", ((Button) sn.findViewById(R.id.add_device)).getText().toString());
    }

    @Test
    public void registerFromTheLoginPage() {
        // newProcess runs first and the app is marked started before the login page is built.
        newProcess();
        AppStateChecker.getInstance().markStarted();
        LoginPageActivity page = Robolectric.buildActivity(LoginPageActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        layOut(page);
        tap(withText(page.getWindow().getDecorView(), "Register"));
        // Register first asks for agreement in a dialog; only Agree goes on to the register form.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        View agree = withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree");
        assertNotNull(agree);
        agree.performClick();
        RegisterActivity register = next(page, RegisterActivity.class);
        assertShown(register, R.id.btnBack, R.id.btnNext, R.id.etInputAccount, R.id.etInputPassword,
                R.id.etInputPasswordConfirm, R.id.btnShowPassword, R.id.btnShowPasswordConfirm, R.id.btnPasswordRule);
        tap(register.findViewById(R.id.btnShowPassword));
        // Tapping the first show-password button also selects the confirm field's button.
        assertTrue(register.findViewById(R.id.btnShowPasswordConfirm).isSelected());
    }
}
