/*
 * Robolectric tests of the SD-card playback screens, cloud playback, record download and clip
 * sharing for the camera DEV. Before every test, start() wakes DEV, takes the start time of its
 * older alarm recording from SdkState's alarm history, registers the device in DataCenter as
 * online, and makes it current. open() builds any playback screen with the extras the live view
 * sends, plus an optional day. Tests then compare what the screens list against the recordings
 * SdkState reports for the same time range. The cloud tests start a local vendor server, point the
 * app at it, and stop it in a finally block whatever the outcome.
 */
package com.sydevia.activity.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.lib.SdkState;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Calendar;
import com.sydevia.activity.DownloadTaskActivity;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;
import org.robolectric.Shadows;
import java.util.List;
import java.util.Locale;

import android.view.View;
import android.view.ViewGroup;
import androidx.viewpager.widget.ViewPager;
import com.sydevia.calendarpageview.CalendarCardView;
import java.lang.reflect.Field;
import java.util.Map;
import core.startup.check.AppStateChecker;

/** Playback of a stand-in LAN camera's SD-card records, opened as the live view opens it. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;
    /**
     * This device must already exist in SdkState; start() fails every test when it does not.
     */
    static final String DEV = "a1b2c3d4e5f60001";
    /** Start time of the camera's older alarm recording (a day ago), from its record history. */
    long older;

    @Before
    public void start() {
        AppStateChecker.getInstance().markStarted();
        assertTrue(SdkState.deviceExists(DEV));
        com.lib.FunSDK.DevWakeUp(0, DEV, 0); // awake for its card, though the playback screen of an earlier test let it sleep on closing
        // The last entry of the alarm list is taken as the older recording, and its start time is
        // parsed into seconds.
        List<JSONObject> alarms = SdkState.alarms(DEV, -1, 0, Long.MAX_VALUE / 2);
        older = SdkState.parseTime(alarms.get(alarms.size() - 1).getJSONObject("AlarmInfo").getString("StartTime"));
        SDBDeviceInfo info = new SDBDeviceInfo();
        // The serial's bytes go straight into the mac field; its length gives the byte count since
        // the serial is plain ASCII.
        System.arraycopy(DEV.getBytes(), 0, info.st_0_Devmac, 0, DEV.length());
        info.st_7_nType = 7;
        info.isOnline = true;
        DataCenter.getInstance().addDeviceInfo(info);
        // Marking the device online and current matches how it appears when the device list opens
        // it.
        DataCenter.getInstance().setCurrentDevId(DEV); // as the device list does on opening a device
    }

    static <T extends Activity> T open(Class<T> screen, Calendar day) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("devId", DEV);
        intent.putExtra("devType", 7);
        // The flag is false here, so these screens are opened without the sleep-on-destroy
        // behaviour the cloud test below asks for.
        intent.putExtra("is_activity_destroy_sleep_dev", false);
        if (day != null) {
            // Calendar's month is zero-based and is passed on unchanged, so the screen receives
            // the same zero-based month.
            intent.putExtra("year", day.get(Calendar.YEAR));
            intent.putExtra("month", day.get(Calendar.MONTH));
            intent.putExtra("day", day.get(Calendar.DAY_OF_MONTH));
        }
        T a = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /**
     * A depth-first search that returns the first view of the given class, already cast; null
     * means none was found.
     */
    static <V> V find(View v, Class<V> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            V found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static String dayOf(Calendar c) {
        // Calendar months start at zero, hence the +1; the fields are zero-padded to four, two and
        // two digits, matching the start date format of the records.
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void recordsOfTheDayAskedAreListed() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(older * 1000);
        PlayBackActivity a = open(PlayBackActivity.class, day);
        PlayBackByFileFragment files = (PlayBackByFileFragment) a.getSupportFragmentManager().findFragmentById(R.id.record_by_file_fragment);
        List<H264_DVR_FILE_DATA> records = files.dataManager.records;
        assertFalse(records.isEmpty());
        boolean found = false;
        for (H264_DVR_FILE_DATA r : records) {
            // Every listed record must start on the day asked for, and one of them must begin at
            // the very second of the older alarm recording.
            assertEquals(dayOf(day), r.getStartDate());
            found |= r.st_3_beginTime.getTime().getTime() / 1000 == older;
        }
        assertTrue(found);
        // The gallery shows one item per record held by the data manager.
        assertEquals(records.size(), files.gallery.getCount());
    }

    @Test
    public void calendarMarksOnlyDaysWithRecords() throws Exception {
        PlayBackActivity a = open(PlayBackActivity.class, null);
        a.findViewById(R.id.iv_playback_title_bar_date).performClick();
        ShadowLooper.idleMainLooper(); // the month pages are laid out and ask the device
        ShadowLooper.idleMainLooper(); // the device answers
        ViewPager pager = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ViewPager.class);
        CalendarCardView card = find(pager, CalendarCardView.class);
        // fileCalendars is private to CalendarCardView; its keys are day strings without dashes
        // and its values mark days that hold records.
        Field marks = CalendarCardView.class.getDeclaredField("fileCalendars");
        marks.setAccessible(true);
        Map<?, ?> recordMap = (Map<?, ?>) marks.get(card);
        Calendar c = Calendar.getInstance();
        int month = c.get(Calendar.MONTH);
        int empty = 0;
        // The loop walks every day of the current month, setting each day to midnight before
        // reading its seconds.
        for (c.set(Calendar.DAY_OF_MONTH, 1); c.get(Calendar.MONTH) == month; c.add(Calendar.DAY_OF_MONTH, 1)) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            long from = c.getTimeInMillis() / 1000;
            // 86399 is the last second of a day (86400 - 1), so the range covers exactly one day.
            boolean has = !SdkState.videoRecords(DEV, -1, from, from + 86399).isEmpty();
            String key = dayOf(c).replace("-", "");
            if (has) {
                assertEquals(key + " " + recordMap, Boolean.TRUE, recordMap.get(key));
            } else {
                assertNull(recordMap.get(key));
                empty++;
            }
        }
        // At least one day of the month must have no records, otherwise a card that marks every
        // day would also pass.
        assertTrue(empty > 0);
    }

    @Test
    public void calendarShowsItsTitle() {
        PlayBackActivity a = open(PlayBackActivity.class, null);
        a.findViewById(R.id.iv_playback_title_bar_date).performClick();
        ShadowLooper.idleMainLooper();
        com.ui.controls.XTitleBar bar = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), com.ui.controls.XTitleBar.class);
        assertTrue(bar.isShown());
        // The title has to equal the translated SELECT_DATE string, not just be present.
        assertEquals(com.lib.FunSDK.TS("SELECT_DATE"), bar.titleTextView.getText().toString());
    }

    @Test
    public void cloudPlaybackFindsNothingWhenUnpaid() {
        CloudPlayBackActivity a = open(CloudPlayBackActivity.class, null);
        // No cloud service is given for DEV in this test, so the cloud screen's list stays empty.
        assertTrue(a.fileFragment.dataManager.records.isEmpty());
    }

    @Test
    public void cloudPlaybackListsAndPlaysTheDaysRecordingsWhenTheServiceIsGiven() throws Exception {
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // The capability entry for DEV makes the server report cloud video as supported and
            // enabled for it.
            server.give("caps:" + DEV, "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true}");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudPlayBackActivity.class);
            intent.putExtra("is_activity_destroy_sleep_dev", true); // as the device row's cloud button opens it
            intent.putExtra("goodsType", "xmc.css");
            intent.putExtra("devId", DEV);
            CloudPlayBackActivity a = Robolectric.buildActivity(CloudPlayBackActivity.class, intent).setup().get();
            // Four idles let the chain of searches finish: the day, the month, then the latest day
            // with recordings.
            for (int i = 0; i < 4; i++) {
                ShadowLooper.idleMainLooper(); // day search, month fallback, search of the latest day with recordings
            }
            // The day the screen settled on is cloned and set to midnight, so the check covers the
            // same day the screen searched.
            Calendar day = (Calendar) a.calendar.clone();
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            long from = day.getTimeInMillis() / 1000;
            List<long[]> recorded = SdkState.videoRecords(DEV, 0, from, from + 86399);
            List<H264_DVR_FILE_DATA> listed = a.fileFragment.dataManager.records;
            assertFalse(listed.isEmpty());
            // The listed records must match the SdkState recordings one to one, in the same order
            // of start time.
            assertEquals(recorded.size(), listed.size());
            for (int i = 0; i < listed.size(); i++) {
                assertEquals(recorded.get(i)[0], listed.get(i).st_3_beginTime.getTime().getTime() / 1000);
            }
            a.fileFragment.gallery.performItemClick(null, 0, 0); // the first tap makes the recording current,
            a.fileFragment.gallery.performItemClick(null, 0, 0); // a tap on the current one plays it
            ShadowLooper.idleMainLooper();
            // Play state 0 is what the controller must report after the tap on the current
            // recording.
            assertEquals(0, a.playController.getPlayState());
        } finally {
            server.stop();
        }
    }

    /** Live view → cloud playback item of a camera whose cloud video is given: the day's newest record plays with no tap. */
    @Test
    public void cloudPlaybackFromLiveViewPlaysTheNewestRecordByItself() throws Exception {
        String sn = "SNPLAYCLOUD00001";
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            server.give("caps:" + sn, "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true}");
            com.sydevia.MainActivity main = com.sydevia.fragment.device.HomeTest.home("cloudplay1", sn);
            // A recording is made at the moment of the call, and its start time is kept as the
            // newest one expected to play.
            long newest = PortraitPlaybackTest.recordedNow(sn);
            com.sydevia.activity.monitor.view.MonitorActivity live = Robolectric.buildActivity(
                    com.sydevia.activity.monitor.view.MonitorActivity.class, com.sydevia.fragment.device.HomeTest.tapRow(main, sn, 0)).setup().get();
            com.sydevia.activity.monitor.view.MonitorActivity.getBottomFragment(live).cloudPlaybackItem.performClick();
            com.sydevia.fragment.device.HomeTest.idleUntil(() -> Shadows.shadowOf(live).peekNextStartedActivity() != null);
            CloudPlayBackActivity a = Robolectric.buildActivity(CloudPlayBackActivity.class, Shadows.shadowOf(live).getNextStartedActivity()).setup().get();
            PortraitPlaybackTest.playsNewest(a.fileFragment, () -> a.playController.getPlayState(), newest);
            // an alarm recording made since: the search after "regular" is unticked lists it, not the regular one
            long alarm = PortraitPlaybackTest.alarmRecordedAfter(sn, newest);
            a.regularRecordCheck.performClick();
            // The search after unticking can take several looper turns, so idling goes on until
            // the alarm recording is listed.
            com.sydevia.fragment.device.HomeTest.idleUntil(() -> PortraitPlaybackTest.starts(a.fileFragment).contains(alarm));
            List<Long> listed = PortraitPlaybackTest.starts(a.fileFragment);
            assertTrue(listed.toString(), listed.contains(alarm) && !listed.contains(newest));
        } finally {
            server.stop();
        }
    }

    @Test
    public void selectedRecordsDownloadIntoTheDownloadList() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(older * 1000);
        PlayBackActivity a = open(PlayBackActivity.class, day);
        PlayBackByFileFragment files = (PlayBackByFileFragment) a.getSupportFragmentManager().findFragmentById(R.id.record_by_file_fragment);
        int count = files.dataManager.records.size();
        // The shared download list is cleared first, so its size afterwards counts only the
        // records queued by this test.
        DataCenter.getInstance().getDownloadInfos().clear();
        a.findViewById(R.id.playback_download_scr).performClick();
        a.findViewById(R.id.edit_select).performClick();
        // The three clicks go in order: enter download mode, select, then download.
        a.findViewById(R.id.edit_download).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(DownloadTaskActivity.class.getName(), next.getComponent().getClassName());
        List<DownloadInfo> list = DataCenter.getInstance().getDownloadInfos();
        // Every record of the day is queued, so select picked all of them.
        assertEquals(count, list.size());
        // Each service the screen started is run by hand through create and startCommand, with an
        // idle after each, since Robolectric only records started services.
        for (Intent service; (service = Shadows.shadowOf(a).getNextStartedService()) != null; ) {
            Robolectric.buildService(VideoDownLoadService.class, service).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
        DownloadTaskActivity tasks = Robolectric.buildActivity(DownloadTaskActivity.class, next).setup().get();
        assertEquals(count, tasks.adapter.getItemCount());
        for (DownloadInfo info : list) {
            // Every entry must reach download state 3 and leave a non-empty file behind.
            assertEquals(3, info.getDownloadState());
            assertTrue(new File(info.getFileName()).length() > 0);
        }
        // A row's delete button drops the download and its file.
        View rows = tasks.findViewById(R.id.rv_download_task);
        // The recycler view gets a fixed size and layout so its row views, and with them the
        // delete buttons, exist.
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 720, 1280);
        File first = new File(list.get(0).getFileName());
        // Tags are per row; btDelete_0 is the first row's delete button, matching the first entry
        // of the list.
        rows.findViewWithTag("btDelete_0").performClick();
        assertEquals(count - 1, tasks.adapter.getItemCount());
        assertFalse(first.exists());
    }

    @Test
    public void aClipCutFromTheRecordingIsShared() {
        // The share state is reset first, so only this clip's share is seen.
        com.sydevia.activity.alarm.AlarmTest.freshShare();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(older * 1000);
        PlayBackActivity a = open(PlayBackActivity.class, day);
        a.findViewById(R.id.playback_montage).performClick();
        // Recording a clip starts on the montage button; pausing playback ends the clip, after
        // which the notice that offers sharing shows.
        a.findViewById(R.id.playback_stop).performClick(); // pausing ends the clip
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_show_notice_message).getVisibility());
        a.findViewById(R.id.ll_show_notice_message).performClick();
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        // The started activity is a chooser, and the send intent it wraps carries the video
        // stream.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("video/*", send.getType());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
    }

    @Test
    public void portraitScreensListTheDaysRecordsCloudOnlyWhenPaid() {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(older * 1000);
        PlayBackPortraitActivity p = open(PlayBackPortraitActivity.class, day);
        List<H264_DVR_FILE_DATA> records = p.fileFragment.dataManager.records;
        assertFalse(records.isEmpty());
        for (H264_DVR_FILE_DATA r : records) {
            assertEquals(dayOf(day), r.getStartDate());
        }
        // The portrait cloud screen opens for the same day but lists nothing, since no cloud
        // service is given here.
        CloudPlayBackPortraitActivity c = open(CloudPlayBackPortraitActivity.class, day);
        assertTrue(c.fileFragment.dataManager.records.isEmpty());
    }
}
