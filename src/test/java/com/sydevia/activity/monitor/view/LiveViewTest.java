/*
 * Robolectric tests that open one camera's MonitorActivity with the same extras the device list
 * sends, then press its buttons and check what follows. Before every test, open() resets the
 * process, marks the app started, fetches the device list, registers SN with both the SDK and
 * DataCenter, builds the activity and idles the main looper so replies posted during setup have
 * already arrived. After each click or touch, a test idles the looper again, then checks activity
 * state, files on disk, toasts, or the config the SDK now holds, read back through deviceConfig.
 * The static helpers are shared: password, home-row and listener checks are also used from other
 * test classes.
 */
package com.sydevia.activity.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.codec.ByteCodec;
import core.startup.check.AppStateChecker;

/** Live view of one camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewTest {
    /**
     * The rule object is the one HomeTest exposes, so every test here runs under the same rule as
     * HomeTest's own tests.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;
    /**
     * Serial of the main camera; deviceConfig always queries this serial, so it cannot read back
     * the config of the other devices the tests add.
     */
    static final String SN = "a1b2c3d4e5f60718";
    MonitorActivity screen;
    /**
     * Kept alongside screen so rotate can feed configuration changes and the closing test can
     * drive pause, stop and destroy on the same instance.
     */
    org.robolectric.android.controller.ActivityController<MonitorActivity> controller;

    /** Adds a device of the type to the account and to the app's device list. */
    static void addDevice(String sn, int type) {
        // The device has to exist in two places: in the SDK, so commands sent to it get answers,
        // and in DataCenter, so the app's own screens can look it up by serial.
        SDBDeviceInfo info = new SDBDeviceInfo();
        // The serial goes into the struct's mac byte field, which is the field the app keys
        // devices by.
        ByteCodec.copyStringTo(info.st_0_Devmac, sn);
        info.st_7_nType = type;
        // The SDK takes the struct only as packed bytes, so the Java object is serialized with
        // ByteCodec first.
        FunSDK.SysAddDevice(0, ByteCodec.pack(info), "", "", 0);
        DataCenter.getInstance().addDeviceInfo(info);
    }

    /** The device's live view, started as the device list starts it. */
    static org.robolectric.android.controller.ActivityController<MonitorActivity> openLiveView(String sn, int type) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class);
        // Four slots, with the unused ones null or 0, as the device list sends them;
        // splitShowsFourWindows shows that a one-slot array makes the screen refuse to split.
        it.putExtra("devIds", new String[]{sn, null, null, null});
        it.putExtra("devTypes", new int[]{type, 0, 0, 0});
        // setup() runs create, start, resume and visible in order, so the returned activity is
        // already in the foreground.
        return Robolectric.buildActivity(MonitorActivity.class, it).setup();
    }

    /** The app has started, the local list holds the camera, and the device list opens its live view. */
    @Before
    public void open() {
        // The process reset has to come first; everything after it writes into the fresh SDK and
        // DataCenter state.
        com.sydevia.fragment.device.HomeTest.newProcess();
        AppStateChecker.getInstance().markStarted();
        // The account's device list is fetched before the camera is added, so addDevice appends to
        // an already loaded list rather than one that is replaced later.
        FunSDK.SysGetDevList(0, "", "", 0);
        addDevice(SN, 7);
        controller = openLiveView(SN, 7);
        screen = controller.get();
        // Play start and other SDK replies are posted to the main looper during setup; without
        // this idle, isPlaying and most later asserts would see the screen before those replies.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensAndPlays() {
        assertTrue(screen.isPlaying());
    }

    @Test
    public void snapshotWritesPicture() {
        // The snapshot button belongs to the bottom fragment, which is reached through the
        // activity's static accessor rather than by a view id.
        MonitorActivity.getBottomFragment(screen).snapshotButton.performClick();
        ShadowLooper.idleMainLooper();
        File[] files = new File(MyApplication.getSnapshotPath(SN)).listFiles();
        // Exactly one file is expected, so the snapshot folder for SN must hold nothing else when
        // the test starts.
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".jpg") && files[0].length() > 0);
    }

    @Test
    public void recordWritesVideo() {
        // The record button is monitor_montage; a single click followed by one idle is enough for
        // a non-empty .mp4 to exist in SN's record folder.
        screen.findViewById(R.id.monitor_montage).performClick();
        ShadowLooper.idleMainLooper();
        File[] files = new File(MyApplication.getRecordPath(SN)).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".mp4") && files[0].length() > 0);
    }

    @Test
    public void recordStopsOnlyAfterMinimumTime() throws Exception {
        android.view.View record = screen.findViewById(R.id.monitor_montage);
        // The second click comes straight after the first, inside the minimum recording time, so
        // it is refused with the toast and recording stays on.
        record.performClick();
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Minimum_recording_time", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.getChannelWindow(0).isRecordingActive());
        // Thread.sleep moves only real time forward, not Robolectric's paused clock, so the wait
        // has to outlast the minimum measured in real time; this makes the test take over four
        // seconds.
        Thread.sleep(4300);
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(screen.getChannelWindow(0).isRecordingActive());
    }

    @Test
    public void ptzPressReachesCamera() {
        android.view.View ptz = MonitorActivity.getBottomFragment(screen).ptzControlView;
        long t = SystemClock.uptimeMillis();
        // The press lands at x -50, left of the view's origin, which the PTZ view turns into a
        // left move; no ACTION_UP follows, so the last command still has Stop false.
        ptz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, -50, 0, 0));
        ShadowLooper.idleMainLooper();
        // OPPTZControl is read back from the camera as the last PTZ command it received, rather
        // than read from app state.
        String last = deviceConfig("OPPTZControl");
        assertTrue(last, last.contains("DirectionLeft") && last.contains("\"Stop\":false"));
    }

    /** What the camera holds as config name, read as the app reads a config. */
    static String deviceConfig(String name) {
        // A one-element array lets the anonymous listener hand its result out; if no DEV_CMD reply
        // arrives during the idle, the method returns null.
        String[] last = new String[1];
        // GetId registers the listener with the SDK and returns the user id that the command below
        // is sent under, so the reply comes back to this listener.
        int user = FunSDK.GetId(0, new IFunSDKResult() {
            @Override
            public int OnFunSDKResult(Message msg, MsgContent ex) {
                // Only the command reply is taken; any other message reaching this listener is
                // ignored and left as null.
                if (msg.what == EUIMSG.DEV_CMD) {
                    last[0] = ByteCodec.decodeUtf8Text(ex.pData);
                }
                return 0;
            }
        });
        FunSDK.DevCmdGeneral(user, SN, 1400, name, -1, 8000, null, -1, 0);
        // The SDK delivers its reply through the main looper, so the looper is idled before the
        // slot is read.
        ShadowLooper.idleMainLooper();
        return last[0];
    }

    static void touch(View v, int action) {
        long t = SystemClock.uptimeMillis();
        // Point (5, 5) lies inside any view larger than a few pixels, so the event reaches the
        // view's own touch handling; down and up are sent as separate calls so a test can check
        // state while the view is held.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void soundButtonTurnsSoundOnAndOff() {
        // The starting sound state is read rather than assumed, and two clicks must bring it back
        // to that state.
        boolean before = screen.getChannelWindow(0).isSoundOn();
        View sound = screen.findViewById(R.id.monitor_voice);
        sound.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(!before, screen.getChannelWindow(0).isSoundOn());
        sound.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, screen.getChannelWindow(0).isSoundOn());
    }

    /** Intercom panel, then hold to talk: refused without the microphone permission, else talks while held. */
    @Test
    public void talkWhileHoldingButton() {
        screen.findViewById(R.id.monitor_intercom).performClick();
        ShadowLooper.idleMainLooper();
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(screen);
        assertEquals(View.VISIBLE, bottom.intercomLayout.getVisibility());
        // No RECORD_AUDIO permission has been granted yet, so this press is refused and isTalking
        // stays false.
        touch(bottom.talkButton, MotionEvent.ACTION_DOWN);
        assertFalse(screen.getChannelWindow(0).isTalking());
        // The up ends the refused gesture before the permission is granted, so the next down
        // starts a fresh press.
        touch(bottom.talkButton, MotionEvent.ACTION_UP);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        touch(bottom.talkButton, MotionEvent.ACTION_DOWN);
        // With the permission granted, talking lasts only as long as the press; the up below turns
        // it off.
        assertTrue(screen.getChannelWindow(0).isTalking());
        touch(bottom.talkButton, MotionEvent.ACTION_UP);
        assertFalse(screen.getChannelWindow(0).isTalking());
    }

    @Test
    public void fullScreenButtonTurnsToLandscape() {
        screen.findViewById(R.id.bc_monitor_full).performClick();
        // The requested orientation changes on the click itself, with no idle; the rotation that
        // follows is simulated separately by rotate.
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        rotate(android.content.res.Configuration.ORIENTATION_LANDSCAPE);
        assertTrue(MonitorActivity.isFullScreen(screen));
        screen.findViewById(R.id.monitor_scr).performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        rotate(android.content.res.Configuration.ORIENTATION_PORTRAIT);
        assertFalse(MonitorActivity.isFullScreen(screen));
    }

    /**
     * The phone turns: the screen handles the turn itself (onConfigurationChanged), it is not rebuilt;
     * the manifest has to declare that (configChanges orientation|screenSize), as set here until it does.
     */
    void rotate(int orientation) {
        // The current configuration is copied so that only the orientation differs in the change
        // handed to the controller.
        android.content.res.Configuration c = new android.content.res.Configuration(screen.getResources().getConfiguration());
        c.orientation = orientation;
        android.content.pm.ActivityInfo info = org.robolectric.Shadows.shadowOf(screen.getPackageManager())
                .addActivityIfNotPresent(screen.getComponentName());
        // Declaring these changes on the activity's info makes the controller call
        // onConfigurationChanged rather than destroy and rebuild the activity.
        info.configChanges |= android.content.pm.ActivityInfo.CONFIG_ORIENTATION | android.content.pm.ActivityInfo.CONFIG_SCREEN_SIZE;
        controller.configurationChange(c);
        ShadowLooper.idleMainLooper();
        // The identity check proves the activity was not rebuilt; a recreated screen would be a
        // new instance, and the screen field would point at a dead one.
        assertTrue(controller.get() == screen);
    }

    @Test
    public void splitShowsFourWindows() {
        assertEquals(1, MonitorActivity.getMultiWinLayout(screen).getViewCount());
        screen.findViewById(R.id.bc_monitor_split).performClick();
        ShadowLooper.idleMainLooper();
        // Split turns the single window into four, and the first window must keep playing through
        // the change.
        assertEquals(4, MonitorActivity.getMultiWinLayout(screen).getViewCount());
        assertTrue(screen.isPlaying());
        screen.findViewById(R.id.bc_monitor_split).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, MonitorActivity.getMultiWinLayout(screen).getViewCount());
        // a live view opened on one device alone (as after adding it over its own hotspot) cannot split
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MonitorActivity.class);
        it.putExtra("devIds", new String[]{SN});
        it.putExtra("devTypes", new int[]{7});
        // This second activity is built from one-element arrays only; the shared screen stays open
        // alongside it.
        MonitorActivity alone = Robolectric.buildActivity(MonitorActivity.class, it).setup().get();
        alone.findViewById(R.id.bc_monitor_split).performClick();
        assertEquals("Direct_Link_Not_Support", ShadowToast.getTextOfLatestToast());
        // After the refusal the lone screen keeps its single window.
        assertEquals(1, MonitorActivity.getMultiWinLayout(alone).getViewCount());
    }

    @Test
    public void zoomButtonZoomsWhileHeld() {
        View zoomIn = screen.findViewById(R.id.ptz_zoom_in);
        touch(zoomIn, MotionEvent.ACTION_DOWN);
        // PTZ.Last holds the last PTZ command the camera got; while the zoom button is held the
        // command carries Stop false, and releasing it sends the same command with Stop true.
        String held = deviceConfig("PTZ.Last");
        assertTrue(held, held.contains("\"Command\":8") && held.contains("\"Stop\":false"));
        touch(zoomIn, MotionEvent.ACTION_UP);
        assertTrue(deviceConfig("PTZ.Last").contains("\"Stop\":true"));
    }
    @Test
    public void addedPresetShowsInList() {
        DataCenter.getInstance().setCurrentDevId(SN); // as the device list sets it on opening
        com.sydevia.devset.preset.view.PresetFragment presets = openPresets(screen);
        // The camera starts with no presets, so the count rising to one shows the dialog's name
        // reached the list.
        assertEquals(0, presets.presets.size());
        addPreset(presets, "Door");
        assertEquals(1, presets.presets.size());
        assertEquals("Door", presets.presets.get(0).name);
    }

    /** Bottom panel -> the preset item (the first of the PTZ function list). */
    static com.sydevia.devset.preset.view.PresetFragment openPresets(MonitorActivity a) {
        return openFunction(a, 0);
    }

    /** Bottom panel -> item of the PTZ function list (0 presets, 1 tour when the camera has it). */
    static com.sydevia.devset.preset.view.PresetFragment openFunction(MonitorActivity a, int item) {
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(a);
        // The function list is built explicitly, and layout then gives it item views; before
        // layout, getChildAt(item) would have no child to return.
        bottom.buildFunctionList();
        layout(bottom.functionList).getChildAt(item).findViewById(R.id.btn_item).performClick();
        ShadowLooper.idleMainLooper();
        // Both the preset item and the tour item come back as the same presetFragment field; the
        // tour item sets its tourMode flag instead.
        return bottom.presetFragment;
    }

    static android.view.ViewGroup layout(android.view.ViewGroup list) {
        // Exact 900 by 900 specs give the list a fixed size, so measure and layout create child
        // views with no real window behind them.
        list.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 900, 900);
        return list;
    }

    /** The add button of the preset panel, a name in its dialog, confirm. */
    void addPreset(com.sydevia.devset.preset.view.PresetFragment presets, String name) {
        presets.addPresetButton.performClick();
        ShadowLooper.idleMainLooper();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment)
                screen.getSupportFragmentManager().findFragmentByTag("onShowEditDialog");
        android.view.ViewGroup root = (android.view.ViewGroup) dialog.getDialog().getWindow().getDecorView();
        ((android.widget.EditText) find(root, android.widget.EditText.class)).setText(name);
        // The confirm button is found by its text, which find compares against the given string.
        find(root, android.widget.Button.class, "confirm").performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A fish-eye camera (type 17, a 360 lens) opened as the device list opens it: its mode panel shows and switches the view. */
    @Test
    public void fishEyeModeButtonsSwitchTheView() {
        String fish = "fedcba9876543210";
        // A second device with its own serial and type 17 is added next to SN, so the shared
        // screen is left alone.
        addDevice(fish, 17);
        MonitorActivity fishScreen = openLiveView(fish, 17).get();
        ShadowLooper.idleMainLooper();
        com.sydevia.widget.SwitchFishEyeView panel = fishScreen.fishEyeView;
        assertEquals(View.VISIBLE, panel.leftControlsLayout.getVisibility());
        panel.findViewById(R.id.fish_mode_cylinder).performClick();
        // The cylinder button sets display mode 3 and the ball button sets mode 0; each is checked
        // on the first window right after its click, with no idle.
        assertEquals(3, fishScreen.getChannelWindow(0).getDisplayMode());
        panel.findViewById(R.id.fish_mode_ball).performClick();
        assertEquals(0, fishScreen.getChannelWindow(0).getDisplayMode());
    }

    @Test
    public void tourGoesThroughThreePresets() {
        DataCenter.getInstance().setCurrentDevId(SN);
        com.sydevia.devset.preset.view.PresetFragment tour = openFunction(screen, 1);
        // Item 1 of the function list opens the preset panel in tour mode.
        assertTrue(tour.tourMode);
        for (String name : new String[]{"Door", "Gate", "Yard"}) {
            addPreset(tour, name);
        }
        // Three presets exist but none is picked for the tour yet, so the start button stays
        // disabled.
        assertFalse(tour.startTourButton.isEnabled());
        for (int i = 0; i < 3; i++) {
            // Each click picks one row of the first page's recycler view; layout is forced first
            // so rows 0 to 2 exist.
            layout((android.view.ViewGroup) tour.pageViews.get(0).findViewById(R.id.recycler_view)).getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(tour.startTourButton.isEnabled());
        String held = deviceConfig("Uart.PTZTour");
        // The camera's Uart.PTZTour config wraps the tour in an array of arrays, and the first
        // object's Tour array must list the three picked presets.
        assertEquals(held, 3, com.alibaba.fastjson.JSON.parseObject(held).getJSONArray("Uart.PTZTour")
                .getJSONArray(0).getJSONObject(0).getJSONArray("Tour").size());
        tour.startTourButton.performClick();
        ShadowLooper.idleMainLooper();
        // Start and stop both toggle the fragment's touring flag, and each sends a StartTour or
        // StopTour command to the camera, which is read back as the last OPPTZControl.
        assertTrue(tour.touring && deviceConfig("OPPTZControl").contains("StartTour"));
        tour.startTourButton.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!tour.touring && deviceConfig("OPPTZControl").contains("StopTour"));
    }

    /** The definition button plays the SD (extra) stream, then the HD (main) one again. */
    @Test
    public void definitionButtonSwitchesStream() {
        app.core.player.window.PlayWindow window = screen.getChannelWindow(0);
        assertEquals(0, window.getStreamType());
        // The handle is kept so the switch can be shown to start a new player rather than reuse
        // the old one.
        int hdHandle = window.getPlayHandle();
        screen.findViewById(R.id.monitor_type).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, window.getStreamType());
        // Stream 1 plays under a new handle, and the screen still reports playing once the switch
        // settles.
        assertTrue(window.getPlayHandle() != hdHandle && screen.isPlaying());
        screen.findViewById(R.id.monitor_type).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, window.getStreamType());
        assertTrue(screen.isPlaying());
    }

    /** A camera asleep on its timer refuses live view: the tip's confirm opens the sleeping screen, which shows it asleep. */
    @Test
    public void sleepingCameraLeadsToNotPreviewScreen() {
        String sleepy = "0a1b2c3d4e5f6071";
        addDevice(sleepy, 7);
        // The camera first has to claim timing-sleep support in SystemFunction; the second config
        // then marks it asleep and not manually woken, both before the live view opens.
        FunSDK.DevSetConfigByJson(0, sleepy, "SystemFunction", "{\"OtherFunction\":{\"SupportTimingSleep\":true}}", -1, 8000, 0);
        FunSDK.DevSetConfigByJson(0, sleepy, "General.TimingSleep", "{\"InSleeping\":true,\"ManualWakeUp\":false}", 0, 8000, 0);
        MonitorActivity live = openLiveView(sleepy, 7).get();
        ShadowLooper.idleMainLooper();
        // The tip is taken as the latest dialog, the one shown while the sleeping camera's live
        // view opened.
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        find(tip.getWindow().getDecorView(), android.widget.Button.class, "confirm").performClick();
        // Confirming the tip starts NotPreviewActivity, carrying the serial as devId.
        Intent next = org.robolectric.Shadows.shadowOf(live).getNextStartedActivity();
        assertEquals(NotPreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(sleepy, next.getStringExtra("devId"));
        NotPreviewActivity sleeping = Robolectric.buildActivity(NotPreviewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        // A button value of 1 on the sleeping screen is what shows the camera asleep; clicking the
        // button then starts no other screen.
        assertEquals(1, sleeping.videoButton.getBtnValue());
        sleeping.videoButton.performClick();
        assertEquals(null, org.robolectric.Shadows.shadowOf(sleeping).getNextStartedActivity());
    }

    /** Closed, the live view leaves neither its panel's device model nor its window's talk handler with the SDK. */
    @Test
    public void closingReleasesPanelModelAndTalkHandler() {
        // Both objects are captured while the screen is open, since both are checked again after
        // the activity is gone.
        Object model = MonitorActivity.getBottomFragment(screen).deviceModel;
        Object talk = screen.getChannelWindow(0).getTalkHandler();
        assertTrue(registered(model) && registered(talk));
        // The full lifecycle is run in order, so the release must happen in one of these
        // callbacks, and any posts they make run in the idle that follows.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        assertFalse(registered(model));
        assertFalse(registered(talk));
    }

    /** Whether the SDK still holds listener to hand its replies to. */
    public static boolean registered(Object listener) {
        // USERS is a private static map inside SdkState and is read by reflection; a listener
        // counts as registered while it is still among the map's values.
        return ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(com.lib.SdkState.class, "USERS"))
                .containsValue(listener);
    }

    /** The title bar's settings button opens the device's settings; the bottom panel's local playback opens its playback. */
    @Test
    public void goesOnToSettingsAndPlayback() {
        com.ui.controls.XTitleBar title = screen.findViewById(R.id.monitor_title);
        // The settings button is the title bar's right button; before this intent is checked,
        // DataCenter's current device must already be SN.
        title.rightBtn.performClick();
        Intent settings = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(com.sydevia.devset.DevSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(SN, DataCenter.getInstance().getCurrentDevId());
        // The settings screen is built from the captured intent, and not finishing right away
        // shows it accepted that intent.
        android.app.Activity opened = Robolectric.buildActivity(com.sydevia.devset.DevSettingActivity.class, settings).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(opened.isFinishing());
        // The same live view is used for the second check; the settings intent was already taken
        // off the queue, so the next started activity is the playback one.
        MonitorActivity.getBottomFragment(screen).localPlaybackItem.performClick();
        Intent playback = org.robolectric.Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(com.sydevia.activity.playback.PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(SN, playback.getStringExtra("devId"));
        opened = Robolectric.buildActivity(com.sydevia.activity.playback.PlayBackActivity.class, playback).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(opened.isFinishing());
    }

    /** The function grid's PTZ settings item opens the flip/mirror dialog; turning flip on saves it on the camera. */
    @Test
    public void gridPtzSettingsFlipsPicture() {
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(screen);
        bottom.buildFunctionList();
        // The grid holds item codes, and which items appear depends on the camera, so the position
        // of code 3 is looked up rather than fixed.
        int item = bottom.functionAdapter.items.indexOf(3);
        layout(bottom.functionList).getChildAt(item).findViewById(R.id.btn_item).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(bottom.ptzSettingsDialog.isShowing());
        ((android.widget.CompoundButton) bottom.ptzSettingsDialog.findViewById(R.id.sw_flip)).setChecked(true);
        ShadowLooper.idleMainLooper();
        String held = deviceConfig("Uart.PTZControlCmd");
        assertTrue(held, held.contains("\"FlipOperation\":true") && held.contains("\"ModifyCfg\":true"));
    }

    /**
     * A doorbell's live view: after the wake-up its battery view shows the device's percent (low: the tip shows,
     * no charging icon); asked again while the device charges, the charging icon shows.
     */
    @Test
    public void doorbellBatteryFollowsDevice() throws Exception {
        String bell = "0b1c2d3e4f506172";
        addDevice(bell, 0x15);
        // The battery config is set before the live view opens: not charging at 15 percent, which
        // the screen treats as low.
        FunSDK.DevSetConfigByJson(0, bell, "Dev.ElectCapacity", "{\"electable\":0,\"percent\":15,\"level\":1}", -1, 8000, 0);
        MonitorActivity live = openLiveView(bell, 0x15).get();
        ShadowLooper.idleMainLooper();
        // percent is a private field of BatteryView, read by reflection because the view offers no
        // getter for it.
        java.lang.reflect.Field percent = com.ui.controls.BatteryView.class.getDeclaredField("percent");
        percent.setAccessible(true);
        assertEquals(15, percent.getInt(MonitorActivity.getBatteryView(live)));
        assertEquals(View.GONE, MonitorActivity.getChargingIcon(live).getVisibility());
        assertEquals("Door_Bell_Low_Electric", ShadowToast.getTextOfLatestToast());
        FunSDK.DevSetConfigByJson(0, bell, "Dev.ElectCapacity", "{\"electable\":1,\"percent\":16,\"level\":1}", -1, 8000, 0);
        // Setting the activity's own status listener again on the first window makes it ask the
        // device again, so the new config with charging on and 16 percent is shown.
        MonitorActivity.getVideoWindows(live)[0].setStatusListener(live.statusListener);
        ShadowLooper.idleMainLooper();
        assertEquals(16, percent.getInt(MonitorActivity.getBatteryView(live)));
        assertEquals(View.VISIBLE, MonitorActivity.getChargingIcon(live).getVisibility());
    }

    /**
     * A doorbell's stream is refused for a wrong password and the bell falls asleep; the user enters the right
     * password in the dialog: the live view wakes the bell again (RetryPassEvent) and plays.
     */
    @Test
    public void doorbellRetriesAfterPasswordGivenAgain() {
        String bell = "0b1c2d3e4f506173";
        addDevice(bell, 0x15);
        passwordChangedElsewhere(bell, "right");
        MonitorActivity live = openLiveView(bell, 0x15).get();
        ShadowLooper.idleMainLooper();
        // A refused play reply with code -11301 is built by hand and fed straight to the first
        // window's result handler.
        Message refused = Message.obtain(null, EUIMSG.MEDIA_PLAY, -11301, 0);
        live.windows[0].OnFunSDKResult(refused, new MsgContent());
        // The bell is put to sleep after the refusal, so playing again has to go through a
        // wake-up.
        FunSDK.DevSleep(0, bell, 0);
        givePassword("right");
        assertEquals("right", FunSDK.DevGetLocalPwd(bell));
        // The first player bound to the wake-up callback shows the screen woke the bell before
        // playing again, and the password was stored locally.
        assertTrue(live.playerArray[0].isBoundTo(live.wakeUpResultCallback));
        assertTrue(live.isPlaying());
    }

    /**
     * A camera whose password was changed from another phone: its live view, opened from the home row, is refused and
     * asks for the password; with the right one the app keeps it and the live view plays.
     */
    @Test
    public void changedPasswordAskedThenPlays() {
        String cam = "0c1d2e3f40516273";
        // The camera belongs to a logged-in account here, so it reaches the live view through the
        // home tab's row rather than through addDevice.
        assertTrue(com.sydevia.fragment.device.HomeTest.login("live1", "pass1234", cam));
        passwordChangedElsewhere(cam, "right99");
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        tapFirstRow(main);
        givePassword("right99");
        assertEquals("right99", FunSDK.DevGetLocalPwd(cam));
        assertTrue(liveViewStarted(main).isPlaying());
    }

    /** The device's empty password, changed to password by its owner from another phone. */
    static void passwordChangedElsewhere(String sn, String password) {
        // The change is sent as a ModifyPassword config holding the MD5 of the old, empty password
        // and of the new one.
        FunSDK.DevSetConfigByJson(0, sn, "ModifyPassword", "{\"UserName\":\"admin\",\"PassWord\":\""
                + FunSDK.DevMD5Encrypt("") + "\",\"NewPassWord\":\"" + FunSDK.DevMD5Encrypt(password) + "\"}", -1, 8000, 0);
    }

    /** The password typed into the device password dialog shown, confirmed. */
    static void givePassword(String password) {
        // The dialog may come up only after several looper turns, so idling goes on until the
        // latest dialog holds an EditText.
        com.sydevia.fragment.device.HomeTest.idleUntil(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.widget.EditText.class) != null);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The dialog's layout root is the first child of its content view, and the password field
        // is its fourth child, so this depends on that child order.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) root.getChildAt(3)).setText(password);
        find(root, android.widget.Button.class, "confirm").performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The live view the home tab's first row opens. */
    public static MonitorActivity fromHomeRow(com.sydevia.MainActivity main) {
        tapFirstRow(main);
        return liveViewStarted(main);
    }

    static void tapFirstRow(com.sydevia.MainActivity main) {
        android.widget.ListView list = ((com.sydevia.fragment.device.DeviceFragment) main.pages[com.sydevia.MainActivity.TAB_DEVICE]).listView;
        // Header views come before the first data row, so skipping them gives the index of the
        // first device row.
        int row = list.getHeaderViewsCount();
        // The loop body is empty; each call removes one queued intent, so only the intent started
        // by the tap below is left for liveViewStarted.
        while (org.robolectric.Shadows.shadowOf(main).getNextStartedActivity() != null) {
            // screens the main screen opened by itself (a guide on the first start)
        }
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        ShadowLooper.idleMainLooper();
    }

    static MonitorActivity liveViewStarted(com.sydevia.MainActivity main) {
        // peek leaves the intent queued; idling continues until the row tap has started something.
        com.sydevia.fragment.device.HomeTest.idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        MonitorActivity live = Robolectric.buildActivity(MonitorActivity.class,
                org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper();
        return live;
    }

    static View find(View v, Class<?> type, String... text) {
        // Only the first text argument is compared, and when text is given the matching view is
        // cast to TextView, so the type passed must be a TextView kind.
        if (type.isInstance(v) && (text.length == 0 || text[0].contentEquals(((android.widget.TextView) v).getText()))) {
            return v;
        }
        // The search is depth-first in child order and returns the first match; null means nothing
        // in the tree matched.
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), type, text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }
}
