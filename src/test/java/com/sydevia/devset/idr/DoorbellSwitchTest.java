/*
 * Drives the doorbell's settings screens end to end under Robolectric. `menu` signs a new account
 * in with one doorbell and opens its settings menu from the home row's gear. `open` follows one of
 * that menu's rows to a screen. `tapShownSwitch` then taps a row's switch through real touch
 * dispatch, and the test reads the value the device stored back through DevConfig. Every test
 * makes a fresh serial with `DevConfig.newSn`, so the values it reads belong to that doorbell
 * only.
 */
package com.sydevia.devset.idr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mobile.lite.R;
import com.sydevia.MainActivity;
import com.sydevia.devset.DevConfig;
import com.sydevia.devset.idr.humandetection.HumanDetectionActivity;
import com.sydevia.devset.idr.intervalmanager.IntervalManagerActivity;
import com.sydevia.devset.idr.keymanager.KeyManagerActivity;
import com.sydevia.devset.idr.nodisturb.NoDisturbActivity;
import com.sydevia.devset.idr.workmode.WorkModeActivity;
import com.sydevia.fragment.device.HomeTest;
import com.ui.controls.ListSelectItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The doorbell's settings switches, from the launcher: the doorbell row's gear → settings menu → a screen. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellSwitchTest {
    /**
     * The shared HomeTest rule brackets every test, so state kept in process-wide singletons does
     * not carry from one test into the next.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /** Logs a new account in with a doorbell and opens its settings menu from the row's gear. */
    static IDRMainSetActivity menu(String name, String sn) {
        // The device string is the serial plus a device type after the colon, so the account
        // starts with a doorbell already on its home list.
        assertTrue(HomeTest.login(name, "pass1234", sn + ":21"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main looper is drained so the home list is filled before the gear of its row is
        // looked up.
        ShadowLooper.idleMainLooper();
        HomeTest.tap(main.findViewById(R.id.dev_set));
        // The gear only asks for the next activity; the wait lets that request be queued before
        // DevConfig.next turns it into the menu screen.
        HomeTest.idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return DevConfig.next(main, IDRMainSetActivity.class);
    }

    /**
     * Rows are found by their visible text, so the labels must match exactly what the menu shows.
     */
    static <T extends Activity> T open(IDRMainSetActivity menu, String row, Class<T> type) {
        HomeTest.withText(menu.getWindow().getDecorView(), row).performClick();
        return DevConfig.next(menu, type);
    }

    /** A finger's tap on the middle of view, given to its window. */
    static void tapOn(View view) {
        // getLocationInWindow gives window coordinates, which are the ones the root view's
        // dispatchTouchEvent expects.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre of the view; for example, a switch at window x 300 with width 60 gives x = 330.
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        // Sending the gesture through the root rather than calling performClick means the switch
        // reacts only if layout really puts it under that point and no sibling takes the touch
        // first.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 10 ms after the down event, well inside a tap, so the view treats the
        // pair as a click.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // The click handler may post its save to the device, and draining the looper lets that run
        // before the caller reads the value back.
        ShadowLooper.idleMainLooper();
    }

    /** The switch of the row shows, and a tap on it is saved on the doorbell. */
    static void tapShownSwitch(ListSelectItem row) {
        // A hidden or unmeasured switch would let the tap land elsewhere and the test would fail
        // on the stored value; these checks report the real cause first.
        assertEquals(View.VISIBLE, row.imageRight.getVisibility());
        assertTrue(row.imageRight.getWidth() > 0);
        tapOn(row.imageRight);
    }

    @Test
    public void switchesShowAndSave() {
        String sn = DevConfig.newSn();
        IDRMainSetActivity menu = menu("bellsw1", sn);

        KeyManagerActivity keys = open(menu, "TR_Key_Manager", KeyManagerActivity.class);
        tapShownSwitch(keys.findViewById(R.id.short_press_record)); // off at first, under the short press that is on
        // Reading the stored object shows the tap turned Record on under ShortPress, proving the
        // click reached the device and was not only drawn.
        assertEquals(true, ((JSONObject) DevConfig.read(sn, "Dev.KeyFunction", -1)).getJSONObject("ShortPress").getBooleanValue("Record"));

        HumanDetectionActivity human = open(menu, "TR_Human_Detection", HumanDetectionActivity.class);
        tapShownSwitch(human.lsiDetectionAlarm);
        // The detection switch starts on, so one tap leaves the first PIR alarm entry's Enable
        // false.
        assertEquals(false, ((JSONArray) DevConfig.read(sn, "Alarm.PIR", -1)).getJSONObject(0).getBooleanValue("Enable"));

        IntervalManagerActivity interval = open(menu, "TR_Interval_Manager", IntervalManagerActivity.class);
        tapShownSwitch(interval.functionItem);
        // This switch starts off, so one tap leaves Enable on the interval wake-up true. The
        // no-disturb switch below behaves the same way.
        assertEquals(true, ((JSONObject) DevConfig.read(sn, "Dev.IntervalWakeUp", -1)).getBooleanValue("Enable"));

        NoDisturbActivity quiet = open(menu, "TR_No_Disturb", NoDisturbActivity.class);
        tapShownSwitch(quiet.findViewById(R.id.no_disturb_manager));
        assertEquals(true, ((JSONObject) DevConfig.read(sn, "Dev.NoDisturb", -1)).getBooleanValue("Enable"));

        WorkModeActivity work = open(menu, "TR_Work_Mode", WorkModeActivity.class);
        tapShownSwitch(work.findViewById(R.id.lsi_smart_mode));
        // On this screen the switch only stages the choice; the title bar's right button saves it,
        // and only then is ModeType written as 1.
        work.findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((JSONObject) DevConfig.read(sn, "LPDev.WorkMode", -1)).getIntValue("ModeType"));
    }

    @Test
    public void flipSwitchOfAudioAndVideoSaves() {
        String sn = DevConfig.newSn();
        // The menu is opened and left straight away for the audio-and-video screen, because this
        // test flips only one switch.
        AudioAndVideoActivity av = open(menu("bellsw2", sn), "TR_Audio_And_Video", AudioAndVideoActivity.class);
        // The tap goes to the switch inside the row (moreSelectSwitch), not to the row itself.
        tapOn(av.upDownItem.moreSelectSwitch);
        JSONObject param = ((JSONArray) DevConfig.read(sn, "Camera.Param", -1)).getJSONObject(0);
        // Integer.decode accepts plain decimal as well as a 0x-prefixed string, so the check holds
        // whichever form the device stores PictureFlip in.
        assertEquals(1, (int) Integer.decode(param.getString("PictureFlip")));
        // The screen's own switch state must agree with the device, so the view and the stored
        // value are checked together.
        assertEquals(1, av.upDownItem.getSwitchState());
    }
}
