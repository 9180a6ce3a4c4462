package com.sydevia.activity.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lib.SdkState;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.lite.R;
import com.sydevia.MainActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorPortraitActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.activity.monitor.view.NotPreviewActivity;
import com.sydevia.calendarpageview.CalendarCardView;
import com.sydevia.devset.DevConfig;
import com.sydevia.fragment.device.DeviceFragment;
import com.sydevia.fragment.device.HomeTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** A peephole's playback from its portrait live view: the records of a day, the newest playing by itself. */
@RunWith(RobolectricTestRunner.class)
public class PortraitPlaybackTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /** The device recorded the last minute (from midnight at the earliest): the start of that record, today's newest. */
    static long recordedNow(String sn) {
        Calendar midnight = Calendar.getInstance();
        long now = midnight.getTimeInMillis() / 1000;
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        long start = Math.max(midnight.getTimeInMillis() / 1000, now - 60);
        assertTrue(SdkState.addVideoRecord(sn, 0, start, start + 60));
        return start;
    }

    /** The device recorded half a minute from after (a record's start), an alarm starting it: its start. */
    static long alarmRecordedAfter(String sn, long after) {
        long start = after + 60;
        assertTrue(SdkState.addVideoRecord(sn, 0, start, start + 30));
        assertTrue(SdkState.addAlarm(sn, start, "VideoMotion", 0));
        return start;
    }

    /** Starts of the records the screen's file list shows. */
    static List<Long> starts(PlayBackByFileFragment files) {
        List<Long> out = new java.util.ArrayList<>();
        for (H264_DVR_FILE_DATA r : files.dataManager.records) {
            out.add(r.st_3_beginTime.getTime().getTime() / 1000);
        }
        return out;
    }

    /** Logs in with the peephole, which recorded just now, opens its live view from its row and presses playback: the popup menu's view. */
    static View playbackMenu(String name, String sn, DoorLockMonitorPortraitActivity[] live) {
        assertTrue(HomeTest.login(name, "pass1234", sn + ":26"));
        recordedNow(sn);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = ((DeviceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceFragment).findFirst().get()).listView;
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        HomeTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        live[0] = Robolectric.buildActivity(DoorLockMonitorPortraitActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        ShadowLooper.idleMainLooper();
        live[0].findViewById(R.id.monitor_play_back).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Start of the device's newest video record on day's date (0: none). */
    static long newestOf(String sn, Calendar day) {
        Calendar c = (Calendar) day.clone();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long from = c.getTimeInMillis() / 1000;
        List<long[]> records = SdkState.videoRecords(sn, 0, from, from + 86399);
        return records.isEmpty() ? 0 : records.get(records.size() - 1)[0];
    }

    /** The screen plays the record its gallery shows as current, the newest of the day, with no tap and no wait left. */
    static void playsNewest(PlayBackByFileFragment files, java.util.function.IntSupplier playState, long newest) {
        HomeTest.idleUntil(() -> playState.getAsInt() == 0);
        assertEquals(0, playState.getAsInt());
        H264_DVR_FILE_DATA shown = (H264_DVR_FILE_DATA) files.gallery.getSelectedItem();
        assertEquals(newest, shown.st_3_beginTime.getTime().getTime() / 1000);
        HomeTest.idleUntil(() -> !app.widget.dialog.loading.LoadingDialog.isShowing(files.getActivity()));
        assertFalse(app.widget.dialog.loading.LoadingDialog.isShowing(files.getActivity())); // the search's wait is over
    }

    @Test
    public void sdCardPlaybackWithoutCloudServicePlaysTheNewestRecord() {
        String sn = "a1b2c3d4e5f6a026";
        DoorLockMonitorPortraitActivity[] live = new DoorLockMonitorPortraitActivity[1];
        View menu = playbackMenu("peep1", sn, live);
        // the cloud capabilities are answered on another thread: the item goes once they are
        HomeTest.idleUntil(() -> menu.findViewById(R.id.popup_cloud).getVisibility() == View.GONE);
        assertEquals(View.GONE, menu.findViewById(R.id.popup_cloud).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.popup_record).getVisibility());
        menu.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        for (int id : new int[]{R.id.popup_record, R.id.popup_album, R.id.popup_cancel}) { // items a user sees and taps
            TextView item = menu.findViewById(id);
            assertTrue(item.getMeasuredHeight() > 0 && item.length() > 0);
        }
        menu.findViewById(R.id.popup_record).performClick();
        Intent next = shadowOf(live[0]).getNextStartedActivity();
        long newest = newestOf(sn, Calendar.getInstance());
        PlayBackPortraitActivity playback = Robolectric.buildActivity(PlayBackPortraitActivity.class, next).setup().get();
        playsNewest(playback.fileFragment, () -> playback.playController.getPlayState(), newest);
    }

    @Test
    public void cloudPlaybackPlaysTheNewestRecordOnFirstOpen() throws Exception {
        String sn = "a1b2c3d4e5f6b026";
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            server.give("caps:" + sn, "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true, \"xmc.service.normal\": true}");
            DoorLockMonitorPortraitActivity[] live = new DoorLockMonitorPortraitActivity[1];
            View menu = playbackMenu("peep2", sn, live);
            assertEquals(View.VISIBLE, menu.findViewById(R.id.popup_cloud).getVisibility());
            menu.findViewById(R.id.popup_cloud).performClick();
            // the wait for the device's cloud service ends with the calendar
            HomeTest.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && PlaybackTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarCardView.class) != null);
            // today, the day of the newest record, picked in the calendar
            Calendar day = Calendar.getInstance();
            CalendarCardView card = PlaybackTest.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarCardView.class);
            Calendar first = (Calendar) day.clone();
            first.set(Calendar.DAY_OF_MONTH, 1);
            int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
            float x = (cell % 7 + 0.5f) * card.getWidth() / 7, y = (cell / 7 + 0.5f) * card.getHeight() / 6;
            long t = SystemClock.uptimeMillis();
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(live[0]).getNextStartedActivity();
            assertEquals(CloudPlayBackPortraitActivity.class.getName(), next.getComponent().getClassName());
            CloudPlayBackPortraitActivity cloud = Robolectric.buildActivity(CloudPlayBackPortraitActivity.class, next).setup().get();
            long regular = newestOf(sn, day);
            playsNewest(cloud.fileFragment, () -> cloud.playPresenter.getPlayState(), regular);
            // an alarm recording made since: the search after "alarm" is unticked leaves it out, ticked again lists it
            long alarm = alarmRecordedAfter(sn, regular);
            cloud.alarmRecordCheck.performClick();
            HomeTest.idleUntil(() -> starts(cloud.fileFragment).equals(java.util.Collections.singletonList(regular)));
            assertEquals(java.util.Collections.singletonList(regular), starts(cloud.fileFragment));
            cloud.alarmRecordCheck.performClick();
            HomeTest.idleUntil(() -> starts(cloud.fileFragment).contains(alarm));
            assertTrue(starts(cloud.fileFragment).contains(regular));
        } finally {
            server.stop();
        }
    }

    /** A door lock with its video masked: the tip leads to the not-preview screen, whose playback plays the day's record. */
    @Test
    public void maskedLockPlaysRecordsFromNotPreview() {
        String sn = "a1b2c3d4e5f6c026";
        MainActivity main = HomeTest.home("lockmask", sn + ":" + 0x11110001);
        JSONObject functions = (JSONObject) DevConfig.read(sn, "SystemFunction", -1);
        functions.getJSONObject("OtherFunction").put("SupportOneKeyMaskVideo", true);
        DevConfig.write(sn, "SystemFunction", -1, functions);
        DevConfig.write(sn, "General.OneKeyMaskVideo", -1, JSON.parse("{\"Enable\":true}"));
        long newest = recordedNow(sn);
        MonitorActivity live = Robolectric.buildActivity(MonitorActivity.class, HomeTest.tapRow(main, sn, 0)).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(live.isPlaying());
        HomeTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "confirm").performClick();
        NotPreviewActivity masked = DevConfig.next(live, NotPreviewActivity.class);
        masked.playbackButton.performClick();
        PlayBackPortraitActivity playback = DevConfig.next(masked, PlayBackPortraitActivity.class);
        playsNewest(playback.fileFragment, () -> playback.playController.getPlayState(), newest);
        // and no error dialog (with its feedback button) over it
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()
                && HomeTest.withText(d.getWindow().getDecorView(), "feedback_title") != null));
    }
}
