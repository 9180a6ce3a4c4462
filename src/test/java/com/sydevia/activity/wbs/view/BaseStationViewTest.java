/*
 * Exercises WbsMonitorActivity, the base station live screen, with a chosen number of channels. It
 * covers paging through the split popup and by swipes, channel selection by tap, talk, PTZ and
 * presets, the manual alarm, settings visibility by shared rights, the firmware upgrade, snapshot
 * and record files, and the not-preview handoff. open() logs in a fresh owner account, and
 * optionally a second account the station is shared with. It sets the channel count by reflection
 * on SdkState's device, taps the station row and keeps the ActivityController in screen so close()
 * can tear it down after each test. The helpers size MultiWinLayout, send touch sequences and
 * search view trees by text.
 */
package com.sydevia.activity.wbs.view;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lib.ShareService;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.sydevia.devset.wbs.view.WbsDevSettingActivity;
import com.sydevia.data.UpgradeBean;
import com.sydevia.devset.DevConfig;
import com.sydevia.fragment.device.HomeTest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import app.core.player.window.PlayWindow;
import app.misc.DialogHelper;

/** Live view of a base station's channels, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class BaseStationViewTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;
    static final String SN = "abcdef0123459999";
    /**
     * Set by every open(). close() calls it unconditionally, so a test that never opens a screen
     * would throw there.
     */
    ActivityController<WbsMonitorActivity> screen;

    /** The screen is closed, so it hears nothing of the tests after it; the current channel is back to the first. */
    @After
    public void close() {
        // Full teardown in lifecycle order, then an idle so the posted cleanup runs. The channel
        // index is reset because DataCenter is shared and a settings test leaves it at 8.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        DataCenter.getInstance().setChannelIndex(0);
    }

    @Test
    public void opensOneWindowPerChannel() {
        // Four channels give four windows showing channels 0 to 3, each with play state 0.
        WbsMonitorActivity a = open(4);
        // One window per channel, each playing its own channel.
        assertEquals(4, a.windows.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(SN, a.windows[i].getDevId());
            assertEquals(i, a.windows[i].getChannel());
            assertEquals(0, a.windows[i].getPlayState());
        }
    }

    /** A base station of n channels opened from the device list, all channels online. */
    WbsMonitorActivity open(int n) {
        return open(n, null);
    }

    /**
     * Static and never reset, so each open() in the class logs in with new account names.
     */
    static int accounts;

    /** sharedRights: null for one's own base station, else the rights another account shared it with. */
    WbsMonitorActivity open(int n, String sharedRights) {
        // Pre-increment: the first call uses station1, then station2, and so on.
        String user = "station" + ++accounts;
        if (sharedRights != null) {
            // The receiving account logs in once first, before the owner searches for it by name
            // below; get(0) there throws if the search finds no one.
            assertTrue(HomeTest.login(user, "pass1234"));
        }
        assertTrue(HomeTest.login(user + "owner", "pass1234", SN + ":" + 0x12310001));
        // The channel count is set after the owner's login and before the home screen opens the
        // station.
        cameras(n);
        if (sharedRights != null) {
            ShareService.share(SN, ShareService.searchUsers(user).get(0).getUserId(), sharedRights);
            assertTrue(HomeTest.login(user, "pass1234"));
            ShareService.accept(SN);
        } else {
            // For an own station, the home screen is opened as the owner.
            user += "owner";
        }
        // The station's row on the home tab opens its live view.
        MainActivity main = HomeTest.home(user);
        Intent it = HomeTest.tapRow(main, SN, 0);
        // Finished so that only the live screen remains active.
        main.finish();
        // The controller is kept so close() can run the rest of the lifecycle.
        screen = Robolectric.buildActivity(WbsMonitorActivity.class, it).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /** The station holds n cameras (4 is what it is first seen with). */
    static void cameras(int n) {
        try {
            // Reflection on the device object's private int field channels: renaming it turns
            // every test into an AssertionError from the catch below.
            Field channels = standin().getClass().getDeclaredField("channels");
            channels.setAccessible(true);
            channels.setInt(standin(), n);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stand-in's device behind SN. */
    static Object standin() throws ReflectiveOperationException {
        // SdkState.findDevice is private and static, so it is invoked with a null receiver.
        Method find = Class.forName("com.lib.SdkState").getDeclaredMethod("findDevice", String.class);
        find.setAccessible(true);
        return find.invoke(null, SN);
    }

    /**
     * The channel of each window in order; the length follows the current window count.
     */
    static int[] channels(WbsMonitorActivity a) {
        int[] c = new int[a.windows.length];
        for (int i = 0; i < c.length; i++) {
            c[i] = a.windows[i].getChannel();
        }
        return c;
    }

    /**
     * The split button's popup belongs to fishEyeController. Each call clicks again and returns
     * that popup's current content.
     */
    static View splitPopup(WbsMonitorActivity a) {
        a.findViewById(R.id.bc_monitor_split).performClick();
        ShadowLooper.idleMainLooper();
        return a.fishEyeController.getPopupWindow().getContentView();
    }

    /**
     * With 10 channels, four windows show first. Nine-window item 0 shows channels 0 to 8, and
     * four-window item 2, the third page, shows only 8 and 9 because 10 splits into pages of 4, 4
     * and 2. One window then keeps channel 8 alone.
     */
    @Test
    public void splitPopupShowsNineFourOrOneWindowsAndPages() {
        WbsMonitorActivity a = open(10);
        assertArrayEquals(new int[]{0, 1, 2, 3}, channels(a));
        // Nine windows, first page.
        ((GridView) splitPopup(a).findViewById(R.id.gv_split_nine_wnd)).performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8}, channels(a));
        // Four windows, third page: only the last two channels are left.
        ((GridView) splitPopup(a).findViewById(R.id.gv_split_wnd)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        // The third page would hold channels 8 to 11, but only 10 channels exist, so it holds 8
        // and 9.
        assertArrayEquals(new int[]{8, 9}, channels(a));
        assertEquals(0, a.windows[0].getPlayState());
        // One window: the selected channel alone.
        splitPopup(a).findViewById(R.id.one_wnd).performClick();
        ShadowLooper.idleMainLooper();
        // The single window keeps the selected channel, which is the first of the page shown
        // before, 8.
        assertArrayEquals(new int[]{8}, channels(a));
        assertEquals(1, a.multiWinLayout.getViewCount());
    }

    @Test
    public void tapSelectsAChannelAndSwipeTurnsThePage() {
        WbsMonitorActivity a = open(10);
        // A tap on the third window selects channel 2: the panel works on it.
        View w = sized(a.multiWinLayout).getChildWindow(2);
        float x = w.getLeft() + w.getWidth() / 2f, y = w.getTop() + w.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        a.multiWinLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.multiWinLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
        // Advances the clock by 400 ms, so delayed work posted by the tap runs before the
        // selection is read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals(2, a.multiWinLayout.getSelectedId());
        assertEquals(2, a.bottomFragment.getMonitorInfoBean().getChannelId());
        // Swipe left: the next page; swipe right: back to the first.
        swipe(a.multiWinLayout, -1);
        // A left swipe moves from page one (0 to 3) to page two (4 to 7).
        assertArrayEquals(new int[]{4, 5, 6, 7}, channels(a));
        swipe(a.multiWinLayout, 1);
        assertArrayEquals(new int[]{0, 1, 2, 3}, channels(a));
    }

    /** The placeholder layout leaves the windows no height: give them the 400 px square a phone gives. */
    static com.sydevia.widget.MultiWinLayout sized(com.sydevia.widget.MultiWinLayout v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 400, 400);
        return v;
    }

    /**
     * direction -1 swipes left and 1 swipes right. From the centre at a quarter of the height, the
     * finger moves a quarter of the width in two steps over 40 ms: at 400 px wide and -1, x goes
     * 200, 150, 100.
     */
    static void swipe(com.sydevia.widget.MultiWinLayout v, int direction) {
        sized(v);
        long t = android.os.SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 4f, d = direction * v.getWidth() / 4f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + d / 2, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + d, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Down or up at (1, 1) with zero times, enough for views that act on the press and the
     * release.
     */
    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Holding talk does nothing without RECORD_AUDIO. Once the permission is granted, a press
     * starts talk on the selected channel's window and the release ends it.
     */
    @Test
    public void holdingTalkTalksToTheSelectedChannel() {
        WbsMonitorActivity a = open(4);
        a.findViewById(R.id.monitor_intercom).performClick();
        ShadowLooper.idleMainLooper();
        View talk = a.bottomFragment.getView().findViewById(R.id.monitor_talk);
        // Window of the selected channel, captured before the touches.
        PlayWindow w = a.windows[a.multiWinLayout.getSelectedId()];
        // No microphone permission yet: no talk.
        touch(talk, MotionEvent.ACTION_DOWN);
        assertFalse(w.isTalking());
        touch(talk, MotionEvent.ACTION_UP);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        touch(talk, MotionEvent.ACTION_DOWN);
        assertTrue(w.isTalking());
        touch(talk, MotionEvent.ACTION_UP);
        assertFalse(w.isTalking());
    }

    /**
     * On the third of three pages, a press left of the PTZ pad sends a running DirectionRight
     * command for channel 8. Preset 5 is then saved on channel 8 through the keypad.
     */
    @Test
    public void ptzOfTheShownPageMovesThatChannelAndSavesAPreset() throws Exception {
        WbsMonitorActivity a = open(10);
        givePtz();
        ((GridView) splitPopup(a).findViewById(R.id.gv_split_wnd)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        a.findViewById(R.id.monitor_ptz).performClick();
        ShadowLooper.idleMainLooper();
        View ptz = a.bottomFragment.getView().findViewById(R.id.btn_ptz);
        assertEquals(View.VISIBLE, a.bottomFragment.getView().findViewById(R.id.fragment_monitor_ptz).getVisibility());
        // x = -50 is left of the pad's own bounds.
        ptz.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, -50, 0, 0));
        ShadowLooper.idleMainLooper();
        // The channel's mirror state is not known yet: the panel takes the picture as mirrored.
        JSONObject last = (JSONObject) DevConfig.read(SN, "OPPTZControl", -1);
        assertEquals("DirectionRight", last.getString("Command"));
        assertEquals(8, last.getJSONObject("Parameter").getIntValue("Channel"));
        assertFalse(last.getJSONObject("Parameter").getBooleanValue("Stop"));
        // The preset keypad: number 5 saved on channel 8.
        a.bottomFragment.getView().findViewById(R.id.btn_add_preset).performClick();
        ShadowLooper.idleMainLooper();
        View keypad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        keypad.findViewById(R.id.btn_keypad_5).performClick();
        keypad.findViewById(R.id.btn_add_preset).performClick();
        ShadowLooper.idleMainLooper();
        // The presets are read for channel 8, and the first entry must carry id 5.
        JSONArray presets = (JSONArray) DevConfig.read(SN, "Uart.PTZPreset", 8);
        assertEquals(5, presets.getJSONObject(0).getIntValue("Id"));
    }

    /**
     * The manual alarm button sends OPRemoteCtrl with msg 0x1 and starts the alarm sound. With no
     * alarm config read, the sound lasts 10 s: it still plays after 9 s and has stopped after one
     * more.
     */
    @Test
    public void manualAlarmSoundsForItsTimeThenStops() {
        WbsMonitorActivity a = open(4);
        a.findViewById(R.id.monitor_manual_scr).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("0x1", ((JSONObject) DevConfig.read(SN, "OPRemoteCtrl", -1)).getString("msg"));
        assertTrue(a.alarmPlayer.isPlaying());
        // No alarm config read: the alarm lasts 10 s.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
        assertTrue(a.alarmPlayer.isPlaying());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(a.alarmPlayer.isPlaying());
    }

    @Test
    public void tapOnTheBottomBackgroundTurnsTheLightSwitchOff() {
        WbsMonitorActivity a = open(4);
        // Checked first, so the click has something to turn off.
        a.audioCheckBox.setChecked(true);
        a.bottomFragment.getView().findViewById(R.id.ll_bottom_bg).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.audioCheckBox.isChecked());
    }

    /**
     * On the third page, channel 8 is current. The settings icon opens WbsDevSettingActivity and
     * leaves DataCenter's channel index at 8, which close() resets.
     */
    @Test
    public void settingsOpenForTheShownChannelOfOwnStation() {
        WbsMonitorActivity a = open(10);
        ((GridView) splitPopup(a).findViewById(R.id.gv_split_wnd)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_monitor_title_bar_set).getVisibility());
        a.findViewById(R.id.iv_monitor_title_bar_set).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(WbsDevSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(8, DataCenter.getInstance().getChannelIndex());
    }

    @Test
    public void sharedStationWithoutConfigRightHidesSettings() {
        // Shared with only the rights Intercom and PTZ: the settings icon is INVISIBLE and the
        // title bar's right button GONE.
        WbsMonitorActivity a = open(4, "Intercom,PTZ");
        assertEquals(View.INVISIBLE, a.findViewById(R.id.iv_monitor_title_bar_set).getVisibility());
        assertEquals(View.GONE, a.titleBar.getRightBtn().getVisibility());
    }

    /**
     * The station reports its latest firmware, so the first attempt ends in upgrade_failed. After
     * an older SoftWareVersion is written, a retry restores the latest version and the title
     * becomes upgrade_successful.
     */
    @Test
    public void upgradeFailsWithoutNewerFirmwareThenRetryInstallsIt() {
        WbsMonitorActivity a = open(4);
        // As the firmware check opens it on the live view.
        UpgradeBean bean = new UpgradeBean();
        bean.devID = SN;
        DataCenter.getInstance().setCurDevId(SN);
        Intent it = new Intent(a, UpgradeActivity.class).putExtra("upgradeBean", bean);
        Robolectric.buildActivity(UpgradeActivity.class, it).setup();
        ShadowLooper.idleMainLooper();
        // Texts here equal their string keys, as the titles checked below show, so the button is
        // found by its key.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TR_Upgrade").performClick();
        ShadowLooper.idleMainLooper();
        // The station already runs the latest firmware: the device refuses.
        DialogHelper.UpgradeProgressDialog progress = DialogHelper.UpgradeProgressDialog.getInstance();
        assertEquals("upgrade_failed", progress.tvTitle.getText().toString());
        // Older firmware on the station, then retry.
        JSONObject info = (JSONObject) DevConfig.read(SN, "SystemInfo", -1);
        String latest = info.getString("SoftWareVersion");
        info.put("SoftWareVersion", "V1.00.R01.000000.20200101");
        DevConfig.write(SN, "SystemInfo", -1, info);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The retry button lives in the progress dialog's view tree, reached from the root of
        // errorGroup.
        progress.errorGroup.getRootView().findViewById(R.id.tv_retry).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(latest, ((JSONObject) DevConfig.read(SN, "SystemInfo", -1)).getString("SoftWareVersion"));
        assertEquals("upgrade_successful", DialogHelper.UpgradeProgressDialog.getInstance().tvTitle.getText().toString());
    }

    @Test
    public void snapshotAndRecordOfTheSelectedChannelWriteFiles() throws Exception {
        WbsMonitorActivity a = open(10);
        ((GridView) splitPopup(a).findViewById(R.id.gv_split_wnd)).performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        PlayWindow w = a.windows[a.multiWinLayout.getSelectedId()];
        assertEquals(8, w.getChannel());
        // Snapshot: a picture in the app's image folder of the station.
        a.findViewById(R.id.monitor_capture).performClick();
        ShadowLooper.idleMainLooper();
        // Exactly one picture is expected, so the folder must start empty. listFiles returns null
        // if the folder is missing, and length would then throw.
        File[] pics = new File(MyApplication.getSnapshotPath(SN)).listFiles();
        assertEquals(1, pics.length);
        assertTrue(pics[0].getName().endsWith(".jpg") && pics[0].length() > 0);
        // Record: starts on the selected channel, stops after the minimum time, the mp4 is written.
        View record = a.findViewById(R.id.monitor_montage);
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(w.isRecordingActive());
        // Real time passes through Thread.sleep rather than a looper idle, which adds 4.3 s to the
        // test.
        Thread.sleep(4300);
        record.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(w.isRecordingActive());
        File[] videos = new File(MyApplication.getRecordPath(SN)).listFiles();
        assertEquals(1, videos.length);
        assertTrue(videos[0].getName().endsWith(".mp4") && videos[0].length() > 0);
        // After the stop, currentDeviceSn holds the path of the written video.
        assertEquals(videos[0].getPath(), a.currentDeviceSn);
    }

    /** In one window, the not-preview tip's confirm opens the sleeping screen with the station's device list under the key it reads. */
    @Test
    public void notPreviewTipHandsTheDeviceListOn() {
        WbsMonitorActivity a = open(4);
        splitPopup(a).findViewById(R.id.one_wnd).performClick();
        ShadowLooper.idleMainLooper();
        // The station is marked online before the tip is shown.
        DataCenter.getInstance().findDeviceInfo(SN).isOnline = true;
        a.showNotPreviewTips(SN);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(com.sydevia.activity.monitor.view.NotPreviewActivity.class.getName(), next.getComponent().getClassName());
        // Four copies of SN, one per channel of the four-channel station, even though only one
        // window shows.
        assertArrayEquals(new String[]{SN, SN, SN, SN}, next.getStringArrayExtra("devIds"));
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; contentEquals also
     * compares styled text by its characters.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = withText(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    /** The base station's cameras turn (a device ability the stand-in's default device lacks). */
    static void givePtz() throws Exception {
        com.sydevia.activity.monitor.view.LiveViewRowTest.give(SN, "abilities", "OtherFunction/SupportPTZDirectionHorizontalControl", 1);
    }
}
