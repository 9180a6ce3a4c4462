/*
 * Drives the live view the way a user reaches it: a logged-in home screen from HomeTest, a tap on
 * the device's row, and a MonitorActivity built from the Intent that tap started. open is the
 * shared entry. give edits the device's ability or config maps through SdkState before the screen
 * opens, so the screen reads the changed values as it is set up. touch and laidOut feed synthetic
 * multi-pointer gestures to a measured layout. Effects are checked afterwards through
 * DoorLockTest.readConfig, alertMsg and speeds, and each test uses its own account name and
 * serial.
 */
package com.sydevia.activity.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.alibaba.fastjson.JSON;
import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.activity.playback.PlayBackActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.activity.doorlock.DoorLockTest;
import com.sydevia.widget.MultiWinLayout;
import com.video.opengl.GLSurfaceView20;

import com.sydevia.MainActivity;
import com.sydevia.fragment.device.DeviceFragment;
import com.sydevia.fragment.device.HomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Live view opened from the home list's row, after logging in. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewRowTest {
    /**
     * Reuses HomeTest.PROCESS as a JUnit rule around every test here, the same rule LiveViewTest
     * applies.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /** Taps the device's row of the home list and opens the live view from the Intent the list started. */
    static MonitorActivity open(MainActivity main, String sn) {
        // The row is looked up by serial, so its position comes from the list view itself, header
        // rows included, rather than being assumed.
        DeviceFragment home = HomeTest.homeTab(main);
        View row = HomeTest.row(home, sn);
        int position = home.listView.getPositionForView(row);
        home.listView.performItemClick(row, position, home.listView.getItemIdAtPosition(position));
        // The main looper is idled until an Intent is queued; peek leaves that Intent in place for
        // getNextStartedActivity on the next line.
        HomeTest.idleUntil(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start, resume and visible, and the idle that
        // follows lets posted work such as starting playback finish before the caller asserts.
        MonitorActivity live = Robolectric.buildActivity(MonitorActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return live;
    }

    /** Puts key = value into a map of the stand-in's device (its "abilities" or its "configs"), as its firmware would have it. */
    @SuppressWarnings("unchecked")
    public static void give(String sn, String map, String key, Object value) throws Exception {
        // findDevice is called statically on com.lib.SdkState, and the map field named by map is
        // changed in place; call this before open so the screen sees the value while it opens.
        // Ability keys are slash paths and config keys are the config names.
        Object device = ReflectionHelpers.callStaticMethod(Class.forName("com.lib.SdkState"), "findDevice",
                ReflectionHelpers.ClassParameter.from(String.class, sn));
        ((Map<String, Object>) ReflectionHelpers.getField(device, map)).put(key, value);
    }

    /** A touch event with one pointer per (x, y) pair, dispatched to v. */
    static void touch(View v, long time, int action, float... xy) {
        // Coordinates are read as x,y pairs; an odd trailing value is dropped by the integer
        // division, and pointer ids follow the order of the pairs, so pointer 0 is always the
        // first pair.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The down time is set 100 ms before the event time. Meta and button state, device, edge
        // flags, source and flags are all zero, and both precisions are 1.
        v.dispatchTouchEvent(MotionEvent.obtain(time - 100, time, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Measures and lays out the window layout at 900 by 900 through LiveViewTest.layout, so that
     * gestures land on windows that have a size.
     */
    static MultiWinLayout laidOut(MonitorActivity live) {
        MultiWinLayout layout = MonitorActivity.getMultiWinLayout(live);
        LiveViewTest.layout(layout);
        return layout;
    }

    /** The bottom panel's function list (presets first) is filled as the live view opens. */
    @Test
    public void panelListsFunctionsAtOpen() {
        MonitorActivity live = open(HomeTest.home("row1", "SNROWLIVE0000001"), "SNROWLIVE0000001");
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(live);
        // The adapter's items are checked without calling buildFunctionList, unlike
        // LiveViewTest.openFunction, so the list must already be filled when the screen opens.
        assertTrue(bottom.functionAdapter.items.contains(1));
    }

    /** A camera that tracks people: the function list's tracking item opens the tour panel. */
    @Test
    public void tourPanelOpens() throws Exception {
        MainActivity main = HomeTest.home("row2", "SNROWLIVE0000002");
        // The detect-track ability is set before open, so the function list built at opening can
        // hold the item looked up below by its value 0.
        give("SNROWLIVE0000002", "abilities", "OtherFunction/SupportDetectTrack", 1);
        MonitorActivity live = open(main, "SNROWLIVE0000002");
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(live);
        // indexOf(0) turns the item value into a row position, and the list is laid out first so
        // that this row exists as a child.
        LiveViewTest.layout(bottom.functionList).getChildAt(bottom.functionAdapter.items.indexOf(0))
                .findViewById(R.id.btn_item).performClick();
        ShadowLooper.idleMainLooper();
        // Besides the fragment being visible, its sensitivity list must show, which the test ties
        // to a camera that tracks.
        assertTrue(bottom.tourFragment.isVisible());
        assertEquals(View.VISIBLE, bottom.tourFragment.getView().findViewById(R.id.lis_sensitivity).getVisibility());
    }

    /** A white-light camera: the light popup's switch turns the camera's white light on. */
    @Test
    public void lightPopupSwitchSetsWhiteLight() throws Exception {
        String sn = "SNROWLIVE0000003";
        MainActivity main = HomeTest.home("row3", sn);
        // Both abilities and a WhiteLight config with WorkMode Close are in place before open; the
        // tap on the switch is expected to rewrite WorkMode to KeepOpen on the device.
        give(sn, "abilities", "OtherFunction/SupportCameraWhiteLight", 1);
        give(sn, "abilities", "AlarmFunction/IntellAlertAlarm", 1);
        give(sn, "configs", "Camera.WhiteLight", JSON.parse("[{\"WorkMode\":\"Close\",\"WorkPeriod\":{\"Enable\":0}}]"));
        MonitorActivity live = open(main, sn);
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(live);
        bottom.lightAlarmItem.performClick();
        ShadowLooper.idleMainLooper();
        // find walks the popup depth-first and returns the first CheckBox, so the light switch
        // must come before any other CheckBox in that layout.
        View lightSwitch = LiveViewTest.find(bottom.lightAlarmLayout, CheckBox.class);
        HomeTest.tap(lightSwitch);
        String held = DoorLockTest.readConfig(sn, "Camera.WhiteLight");
        assertTrue(held, held.contains("\"WorkMode\":\"KeepOpen\""));
        // without the manual alert there is no alert switch
        assertNull(LiveViewTest.find(bottom.lightAlarmLayout, CompoundButton.class, "TR_Alert"));
    }

    /** A camera with the manual alert: its live view plays, the light popup's alert switch starts the alert, and once
     * closed in its dialog the alert goes off and can be started again. */
    @Test
    public void manualAlertStartsFromLightPopup() throws Exception {
        String sn = "SNROWLIVE0000009";
        MainActivity main = HomeTest.home("row8", sn);
        give(sn, "abilities", "OtherFunction/SupportCameraWhiteLight", 1);
        give(sn, "abilities", "AlarmFunction/IntellAlertAlarm", 1);
        give(sn, "abilities", "AlarmFunction/ManuIntellAlertAlarm", 1);
        // The same flags are also written into the SystemFunction config, so the screen finds them
        // in the abilities map and in the device's config alike.
        give(sn, "configs", "SystemFunction", JSON.parse("{\"AlarmFunction\":{\"IntellAlertAlarm\":true,"
                + "\"ManuIntellAlertAlarm\":true},\"OtherFunction\":{\"SupportCameraWhiteLight\":true}}"));
        MonitorActivity live = open(main, sn);
        assertTrue(live.isPlaying());
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(live);
        bottom.lightAlarmItem.performClick();
        ShadowLooper.idleMainLooper();
        CompoundButton alert = (CompoundButton) LiveViewTest.find(bottom.lightAlarmLayout, CompoundButton.class, "TR_Alert");
        HomeTest.tap(alert);
        // Tapping the alert switch must raise alarmRunning at once, before any idle.
        assertTrue(live.alarmRunning);
        // The close button is looked up by its text in alertHelper's own window, not in the
        // activity's views.
        LiveViewTest.find(live.alertHelper.getWindow().getDecorView(), android.widget.Button.class, "close").performClick();
        ShadowLooper.idleMainLooper();
        // Closing from the dialog sends the off command, read back as the msg of the last
        // OPRemoteCtrl config.
        assertEquals("0x00000000", alertMsg(sn));
        // The popup's switch still shows on: the user turns it off and on again.
        HomeTest.tap(alert);
        // Two taps are needed because the switch stayed checked after the dialog closed: the first
        // turns it off, the second sends the on command again.
        HomeTest.tap(alert);
        assertEquals("0x00000001", alertMsg(sn));
    }

    /** The manual alert command the device last got: "0x00000001" on, "0x00000000" off. */
    static String alertMsg(String sn) {
        // Parses the stored OPRemoteCtrl JSON and reads the msg string of its inner OPRemoteCtrl
        // object.
        return JSON.parseObject(DoorLockTest.readConfig(sn, "OPRemoteCtrl")).getJSONObject("OPRemoteCtrl").getString("msg");
    }

    /** A camera with the one-key mask: its live view opens and plays. */
    @Test
    public void oneKeyMaskCameraPlays() throws Exception {
        String sn = "SNROWLIVE0000010";
        MainActivity main = HomeTest.home("row9", sn);
        give(sn, "abilities", "OtherFunction/SupportOneKeyMaskVideo", 1);
        assertTrue(open(main, sn).isPlaying());
    }

    /** Two cameras: a fling on the first one's window turns to the second one's. */
    @Test
    public void flingTurnsToOtherDevice() {
        // Two serials give the home list two rows; the live view opens on the first, and the fling
        // is expected to move window 0 to the second device.
        MonitorActivity live = open(HomeTest.home("row4", "SNROWLIVE0000004", "SNROWLIVE0000005"), "SNROWLIVE0000004");
        MultiWinLayout layout = laidOut(live);
        long t = SystemClock.uptimeMillis();
        // The swipe runs from x 800 to x 200 at a fixed y within 40 ms, a 600 px leftward move at
        // 15 px per ms, which the test expects to count as a fling rather than a drag.
        touch(layout, t, MotionEvent.ACTION_DOWN, 800, 300);
        touch(layout, t + 20, MotionEvent.ACTION_MOVE, 500, 300);
        touch(layout, t + 40, MotionEvent.ACTION_UP, 200, 300);
        ShadowLooper.idleMainLooper();
        assertEquals("SNROWLIVE0000005", live.windows[0].getDevId());
        assertTrue(live.isPlaying());
        // The title must follow the new device: it is compared with the name DataCenter holds for
        // the second serial.
        assertEquals(com.mobile.main.DataCenter.getInstance().findDeviceInfo("SNROWLIVE0000005").getDevName(),
                live.titleBar.getTitleText());
    }

    /** A pinch that doubles the picture: the player reports the view's zoom. */
    @Test
    public void pinchZoomReachesPlayer() {
        MonitorActivity live = open(HomeTest.home("row5", "SNROWLIVE0000006"), "SNROWLIVE0000006");
        laidOut(live);
        View view = live.windows[0].getVideoWnd();
        int[] at = new int[2];
        int[] picture = new int[2];
        View gl = live.windows[0].getVideoWnd().getView(0);
        view.getLocationInWindow(at);
        gl.getLocationInWindow(picture);
        // The touch point is the centre of the GL picture view in the video window's coordinates:
        // the picture's window location minus the video window's, plus half the picture's size.
        float x = picture[0] - at[0] + gl.getWidth() / 2f;
        float y = picture[1] - at[1] + gl.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(view, t, MotionEvent.ACTION_DOWN, x - 100, y);
        // 1 << ACTION_POINTER_INDEX_SHIFT marks pointer index 1 as the finger going down; the same
        // shift on POINTER_UP lifts that finger.
        touch(view, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 100, y, x + 100, y);
        // The finger spans go 200, 250, then 500 px. The asserted 2.0 is the ratio of the last
        // span (500) to the first move's span (250); 200 to 500 would give 2.5.
        touch(view, t + 20, MotionEvent.ACTION_MOVE, x - 125, y, x + 125, y);
        touch(view, t + 30, MotionEvent.ACTION_MOVE, x - 250, y, x + 250, y);
        touch(view, t + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 250, y, x + 250, y);
        touch(view, t + 50, MotionEvent.ACTION_UP, x - 250, y);
        // The zoom is checked in two places, the GL view's currentScale and the window's getScale,
        // each within 0.01.
        assertEquals(2.0f, ((GLSurfaceView20) live.windows[0].getVideoWnd().getView(0)).currentScale, 0.01f);
        assertEquals(2.0f, live.windows[0].getScale(), 0.01f);
    }

    /** Local playback opened from the live view: in full screen a step faster reaches the play session. */
    @Test
    public void playbackSpeedStepReachesSession() throws Exception {
        String sn = "SNROWLIVE0000008";
        MonitorActivity live = open(HomeTest.home("row6", sn), sn);
        // The playback Intent is taken from the live view's started activities and built as its
        // own activity.
        MonitorActivity.getBottomFragment(live).localPlaybackItem.performClick();
        ActivityController<PlayBackActivity> controller = Robolectric.buildActivity(PlayBackActivity.class,
                Shadows.shadowOf(live).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        PlayBackActivity playback = controller.get();
        // The full screen button is clicked, then the landscape rotation is delivered through the
        // controller, as the device would deliver it after the button's request.
        playback.findViewById(R.id.bc_playback_full).performClick();
        Configuration landscape = new Configuration(playback.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(landscape);
        playback.findViewById(R.id.playback_speed_up).performClick();
        ShadowLooper.idleMainLooper();
        // speeds gathers the speed of every media session of this device; one step up is expected
        // to have set speed 1 on at least one of them.
        assertTrue(speeds(sn).contains(1));
    }

    /** The play speeds of the stand-in's media sessions of the device. */
    static List<Object> speeds(String sn) throws Exception {
        List<Object> out = new ArrayList<>();
        // Reads the static SESSIONS map of com.lib.Media by reflection and keeps the sessions
        // whose devId equals sn; the result holds one speed per matching session and may be empty.
        for (Object session : ((Map<?, ?>) ReflectionHelpers.getStaticField(Class.forName("com.lib.Media"), "SESSIONS")).values()) {
            if (sn.equals(ReflectionHelpers.getField(session, "devId"))) {
                out.add(ReflectionHelpers.getField(session, "speed"));
            }
        }
        return out;
    }

    /** A door lock's live view: the lock panel's snapshot writes a picture where the media tab reads it. */
    @Test
    public void lockPanelSnapshotWritesPicture() {
        String sn = "SNROWLOCK0000001";
        // The home row is given as serial:type with 0x11110001 as the type, and this device's live
        // view opens with a DoorLockFragment panel.
        MonitorActivity live = open(HomeTest.home("row7", sn + ":" + 0x11110001), sn);
        // The panel is found among the activity's fragments by type; get() throws if no
        // DoorLockFragment was added.
        DoorLockFragment panel = (DoorLockFragment) live.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DoorLockFragment).findFirst().get();
        panel.snapshotButton.performClick();
        ShadowLooper.idleMainLooper();
        // The snapshot folder of this serial must hold exactly one non-empty .jpg after the click.
        File[] files = new File(MyApplication.getSnapshotPath(sn)).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
    }

    /** A door lock's live view: once the lock panel has taken the bottom panel's place, the screen lays out again. */
    @Test
    public void lockLiveViewLaysOutAfterPanel() {
        String sn = "SNROWLOCK0000002";
        MonitorActivity live = open(HomeTest.home("row10", sn + ":" + 0x11110001), sn);
        assertTrue(live.getSupportFragmentManager().findFragmentByTag(DoorLockFragment.class.getName()).isVisible());
        // A fresh layout request is run for 100 ms of looper time, then the decor must have a
        // positive height, showing the pass finished with the lock panel in place.
        live.getWindow().getDecorView().requestLayout();
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(live.getWindow().getDecorView().getHeight() > 0);
    }
}
