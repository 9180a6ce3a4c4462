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
}
