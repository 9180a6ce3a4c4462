/*
 * Exercises the alarm screens for one LAN camera: the day's alarm list with its delete, filter and
 * select-all, the picture page with save, share, playback and live view, pushed alarms and
 * doorbell calls, push settings and video download. Before each test the camera is entered in
 * DataCenter as online and made current, so screens opened directly find it. Expected results are
 * read back from SdkState's alarm store rather than written in, and the helpers open screens with
 * the extras and layout passes a real tap would give: open() waits for the list to fill,
 * openFirstPicture() and openPicture() lead to the picture page.
 */
package com.sydevia.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lib.sdk.bean.PushMsgBean;
import com.mobile.lite.WelcomePageActivity;
import com.xm.csee.MyFireBaseMessagingService;
import org.robolectric.Shadows;
import android.view.View;

import alarm.picvideo.AlarmPicVideoAdapter;

import com.alibaba.fastjson.JSONObject;
import com.lib.SdkState;
import com.lib.sdk.bean.alarm.AlarmPicVideoInfo;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.activity.alarm.view.AlarmPicVideoShowActivity;
import com.xm.device.idr.ui.visitor.view.IDRVisitorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import core.startup.check.AppStateChecker;

/** The alarm list of a stand-in LAN camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * Uses the same PROCESS rule object as HomeTest.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;
    /**
     * Serial of the camera every test here works with; the helpers read its alarms from SdkState.
     */
    static final String DEV = "a1b2c3d4e5f60001";

    /**
     * Runs before each test: marks the app started and registers the camera in DataCenter, so
     * screens opened without the device list still find it.
     */
    @Before
    public void start() {
        AppStateChecker.getInstance().markStarted();
        // The device must already exist in SdkState; the test stops here otherwise.
        assertTrue(SdkState.deviceExists(DEV));
        SDBDeviceInfo info = new SDBDeviceInfo();
        // Copies the 16 ASCII bytes of the serial into the MAC field.
        System.arraycopy(DEV.getBytes(), 0, info.st_0_Devmac, 0, DEV.length());
        // Type 7, the same type the screens are opened with below.
        info.st_7_nType = 7;
        info.isOnline = true;
        DataCenter.getInstance().addDeviceInfo(info);
        DataCenter.getInstance().setCurrentDevId(DEV); // as the device list does on opening a device
    }

    /**
     * Opens the alarm list with the extras the device list sends and returns once idleUntil sees
     * at least one row.
     */
    static AlarmPicVideoShowActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmPicVideoShowActivity.class);
        intent.putExtra("devId", DEV);
        intent.putExtra("devType", 7);
        intent.putExtra("cloudState", 0);
        AlarmPicVideoShowActivity a = Robolectric.buildActivity(AlarmPicVideoShowActivity.class, intent).setup().get();
        com.sydevia.fragment.device.HomeTest.idleUntil(() -> a.adapter.getItemCount() > 0);
        return a;
    }

    /** The stand-in's alarms of today, newest first. */
    static List<JSONObject> today() {
        // Midnight of today in the default time zone; the milliseconds are not cleared, but the
        // division by 1000 drops them.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long from = c.getTimeInMillis() / 1000;
        // 86399 seconds after midnight is 23:59:59, so the range ends on the same day.
        return SdkState.alarms(DEV, -1, from, from + 86399);
    }

    @Test
    public void alarmListOfTheDay() {
        // An alarm one minute old, so today's list has an entry.
        SdkState.addAlarm(DEV, System.currentTimeMillis() / 1000 - 60, "VideoMotion", 0);
        // Read before the screen opens, from the same store the screen queries.
        List<JSONObject> expected = today();
        AlarmPicVideoShowActivity a = open();
        // The day's alarms first, newest first, then those of the days before it.
        String day = a.dateText.getText().toString();
        for (int i = 0; i < a.adapter.getItemCount(); i++) {
            String time = a.adapter.getStartTime(i);
            if (i < expected.size()) {
                assertEquals(expected.get(i).getJSONObject("AlarmInfo").getString("StartTime"), time);
            } else {
                assertTrue(time.compareTo(day) < 0);
            }
        }
        // At least today's alarms are listed; earlier days may add more.
        assertTrue(a.adapter.getItemCount() >= expected.size());
    }

    @Test
    public void deleteRemovesTheAlarmFromTheDevice() {
        SdkState.addAlarm(DEV, System.currentTimeMillis() / 1000 - 60, "VideoMotion", 0);
        // Counted from the store before the screen opens, to compare after the delete.
        int before = today().size();
        AlarmPicVideoShowActivity a = open();
        int listed = a.adapter.getItemCount();
        String first = a.adapter.getStartTime(0);
        // An exact 720 by 1280 measure and layout, so the list binds and sizes its first row.
        a.listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        a.listView.layout(0, 0, 720, 1280);
        AlarmPicVideoAdapter.AlarmViewHolder row = (AlarmPicVideoAdapter.AlarmViewHolder) a.listView.findViewHolderForAdapterPosition(0);
        // A row holds both a video and a picture layout; the visible one is the one used.
        AlarmPicVideoAdapter.ItemViews shown = row.videoItem.rootLayout.getVisibility() == View.VISIBLE ? row.videoItem : row.picItem;
        assertTrue(shown.thumbnail.getHeight() > 0 && shown.rootLayout.getHeight() > shown.thumbnail.getHeight()); // the tapped row holds its picture
        shown.deleteButton.performClick();
        ShadowLooper.idleMainLooper();
        // The deletion reaches the device's store, not just the list.
        assertEquals(before - 1, today().size());
        assertEquals(listed - 1, a.adapter.getItemCount());
        // The deleted alarm was the first row, so a different one takes its place.
        assertFalse(first.equals(a.adapter.getStartTime(0)));
    }

    /** A push that carries the alarm as JSON text under AlarmInfo is shown too. */
    @Test
    public void pushedAlarmInfoIsShown() {
        // fastjson's ordered JSONObject keeps the keys in insertion order in the pushed text.
        JSONObject info = new JSONObject(true);
        info.put("SerialNumber", DEV);
        info.put("Event", "HumanDetect");
        // Now, in the pattern StartTime uses here; Locale.US keeps the digits ASCII.
        info.put("StartTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        Bundle data = new Bundle();
        // The alarm goes in as one JSON string under AlarmInfo, unlike the flat keys of the next
        // test.
        data.putString("AlarmInfo", info.toJSONString());
        data.putString("ID", "push-3");
        // The service is created and handed the message directly, as Firebase delivery would.
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        // Exactly one notification, titled with the camera's serial.
        assertEquals(1, shown.size());
        assertEquals(DEV, shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pushedAlarmReachesWelcomesPushPath() {
        Bundle data = new Bundle();
        data.putString("SerialNumber", DEV);
        data.putString("Event", "HumanDetect");
        data.putString("StartTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US).format(new java.util.Date()));
        data.putString("ID", "push-1");
        MyFireBaseMessagingService service = Robolectric.buildService(MyFireBaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = Shadows.shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        // The intent wrapped by the notification's PendingIntent, which is what a tap on it
        // launches.
        Intent tap = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        app.misc.NotifyPermissionHelper.setAgreed(RuntimeEnvironment.getApplication(), true); // agreed on an earlier start
        // The welcome page started from the tapped notification stores the push in DataCenter.
        Robolectric.buildActivity(WelcomePageActivity.class, tap).setup();
        ShadowLooper.idleMainLooper();
        // The push's serial, ID and event all reach DataCenter unchanged.
        PushMsgBean push = DataCenter.getInstance().getPushMsgBean();
        assertEquals(DEV, push.getSn());
        assertEquals("push-1", push.getAlarmID());
        assertEquals("HumanDetect", push.getAlarmEvent());
    }

    /** A doorbell's pushed call opens the visitor screen: its name, and answer and hang up a user can tap. */
    @Test
    public void pushedDoorbellCallShowsTheVisitorScreen() {
        String bell = "SNVISITORBELL001";
        // Logs in with the doorbell in the account and opens the home screen.
        com.sydevia.MainActivity main = com.sydevia.fragment.device.HomeTest.home("visitor1", bell + ":21");
        Bundle data = new Bundle();
        data.putString("SerialNumber", bell);
        data.putString("Event", "RemoteCallAlarm");
        data.putString("ID", "push-2");
        Robolectric.buildService(MyFireBaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        // The service starts the visitor screen from the application context, so its intent is
        // taken from the application's queue.
        IDRVisitorActivity call = Robolectric.buildActivity(IDRVisitorActivity.class,
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View root = call.getWindow().getDecorView();
        // A 540 by 960 layout gives the views real sizes for the checks below.
        root.measure(View.MeasureSpec.makeMeasureSpec(540, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(960, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 540, 960);
        for (int id : new int[]{R.id.tv_visitor_title, R.id.btn_visitor_answer, R.id.btn_visitor_hangup}) {
            View v = call.findViewById(id);
            // Each of the three must be shown with a non-zero width and height.
            assertTrue(v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        }
        assertEquals(bell, ((android.widget.TextView) call.findViewById(R.id.tv_visitor_title)).getText().toString());
        // Answering opens the doorbell's live view.
        call.findViewById(R.id.btn_visitor_answer).performClick();
        assertEquals(com.sydevia.activity.monitor.view.MonitorActivity.class.getName(),
                Shadows.shadowOf(call).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Depth-first search for a shown TextView with exactly this text, clicking the first match.
     * The match's performClick result is returned, false when it has no click listener, and the
     * search then goes on in later siblings. Views that are not groups end the loop at once
     * through its instanceof condition.
     */
    static boolean click(View v, String text) {
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText()) && v.isShown()) {
            return v.performClick();
        }
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            if (click(((android.view.ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** As in a fresh process: the share sheet opens from the screen, file roots are those of this run's app. */
    public static void freshShare() {
        // Dropping the static instance makes the next share build a new helper.
        app.misc.ShareHelper.instance = null;
        try {
            // FileProvider keeps its roots in a private static cache; cleared, it rebuilds them
            // from this run's application.
            java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes a test failure at the call.
            throw new AssertionError(e);
        }
    }

    /** The picture screen of the list's first alarm, opened as a tap on its row opens it. */
    static AlarmPicViewActivity openFirstPicture() {
        // A fresh alarm, so the first row exists and belongs to today.
        SdkState.addAlarm(DEV, System.currentTimeMillis() / 1000 - 60, "VideoMotion", 0);
        AlarmPicVideoShowActivity list = open();
        list.listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.listView.layout(0, 0, 720, 1280);
        AlarmPicVideoAdapter.AlarmViewHolder row = (AlarmPicVideoAdapter.AlarmViewHolder) list.listView.findViewHolderForAdapterPosition(0);
        (row.videoItem.rootLayout.getVisibility() == View.VISIBLE ? row.videoItem.viewPicButton : row.picItem.rootLayout).performClick();
        Intent next = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(AlarmPicViewActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the page gets the exact extras the list sent.
        AlarmPicViewActivity a = Robolectric.buildActivity(AlarmPicViewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void alarmPictureIsSavedAndShared() {
        // Called before opening, so the share below finds no state left from an earlier test's
        // application.
        freshShare();
        AlarmPicViewActivity a = openFirstPicture();
        // The bar is hidden once the picture has loaded.
        assertEquals(View.GONE, a.loadingBar.getVisibility());
        a.findViewById(R.id.pic_view_download).performClick();
        // Download wrote a non-empty file at the page's save path.
        assertTrue(new java.io.File(a.savePath).length() > 0);
        a.findViewById(R.id.pic_view_share).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok")); // the app's reason for the permission
        ShadowLooper.idleMainLooper();
        // The request the page made after the reason dialog.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(a).getLastRequestedPermission();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED, so every asked
        // permission reads as granted.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        ShadowLooper.idleMainLooper();
        // The share sheet is a chooser whose EXTRA_INTENT is the SEND intent carrying the file as
        // its stream.
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM) != null);
        // The permission now held, a second share opens the share sheet at once.
        a.findViewById(R.id.pic_view_share).performClick();
        ShadowLooper.idleMainLooper();
        chooser = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /** The picture screen of an alarm of the stand-in, opened with the extras the list sends. */
    static AlarmPicViewActivity openPicture(JSONObject json) {
        // Parsed from the same JSON text the store returns.
        com.lib.sdk.bean.alarm.AlarmInfo alarm = new com.lib.sdk.bean.alarm.AlarmInfo();
        alarm.onParse(json.toJSONString());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmPicViewActivity.class);
        intent.putExtra("alarm", alarm);
        intent.putExtra("devId", DEV);
        // The channel comes from the parsed alarm.
        intent.putExtra("chnId", alarm.getChannel());
        intent.putExtra("devType", 7);
        AlarmPicViewActivity a = Robolectric.buildActivity(AlarmPicViewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void alarmWithoutRecordingOpensNoPlayback() {
        SdkState.addAlarm(DEV, System.currentTimeMillis() / 1000 - 60, "VideoMotion", 0);
        // The newest of today's alarms, the one just added, which has no recording.
        AlarmPicViewActivity a = openPicture(today().get(0));
        a.findViewById(R.id.pic_view_video).performClick();
        ShadowLooper.idleMainLooper();
        // The video button only shows a tip.
        assertEquals("menu_video_tip", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void alarmPictureFindsItsRecordingAndOpensLiveView() {
        // The camera's older alarm, recorded on its card.
        List<JSONObject> all = SdkState.alarms(DEV, -1, 0, Long.MAX_VALUE / 2);
        // The last alarm of the list, the oldest given the newest-first order.
        AlarmPicViewActivity a = openPicture(all.get(all.size() - 1));
        // The alarm as the page parsed it, used to compute the expected time.
        com.lib.sdk.bean.alarm.AlarmInfo alarm = a.alarmInfo;
        a.findViewById(R.id.pic_view_video).performClick();
        ShadowLooper.idleMainLooper();
        Intent play = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(com.sydevia.activity.playback.PlayBackActivity.class.getName(), play.getComponent().getClassName());
        Calendar c = Calendar.getInstance();
        // StartTime parsed to seconds and placed in the default time zone, in which the page's
        // extras are compared.
        c.setTimeInMillis(SdkState.parseTime(alarm.getStartTime()) * 1000);
        // Calendar.MONTH counts from 0 for January, so the month extra is expected zero-based too.
        assertEquals(c.get(Calendar.MONTH), play.getIntExtra("month", -1));
        assertEquals(c.get(Calendar.DAY_OF_MONTH), play.getIntExtra("day", -1));
        assertEquals(c.get(Calendar.HOUR_OF_DAY), play.getIntExtra("hour", -1));
        // The live button opens the same camera's live view.
        a.findViewById(R.id.pic_view_monitor).performClick();
        Intent live = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(com.sydevia.activity.monitor.view.MonitorActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(DEV, live.getStringArrayExtra("devIds")[0]);
    }

    /** Pushes on and off in the alarm settings; closed, the screen leaves neither its presenter nor its push link with the SDK. */
    @Test
    public void pushIsLinkedAndUnlinkedFromTheAlarmSettings() {
        org.robolectric.android.controller.ActivityController<com.sydevia.devset.alarm.view.DevAlarmPushSetActivity> screen =
                Robolectric.buildActivity(com.sydevia.devset.alarm.view.DevAlarmPushSetActivity.class).setup(); // as the device menu opens it
        com.sydevia.devset.alarm.view.DevAlarmPushSetActivity set = screen.get();
        ShadowLooper.idleMainLooper();
        com.ui.controls.ListSelectItem push = set.findViewById(R.id.lsi_push_switch);
        // Two passes flip pushes and flip them back, so the check holds whatever state the device
        // starts in and leaves it as it was.
        for (int i = 0; i < 2; i++) {
            boolean linked = app.alarm.push.AlarmPushManager.isLinked(DEV);
            assertEquals(linked ? 0 : 1, push.getRightValue()); // 1: pushes off
            push.performClick();
            ShadowLooper.idleMainLooper();
            if (linked) { // turning pushes off is confirmed first
                assertTrue(click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok"));
                ShadowLooper.idleMainLooper();
            }
            // The link in AlarmPushManager follows the switch, and the switch shows the new state.
            assertEquals(!linked, app.alarm.push.AlarmPushManager.isLinked(DEV));
            assertEquals(linked ? 1 : 0, push.getRightValue());
        }
        // The screen's presenter and its push manager, taken before destroy so they can be checked
        // afterwards.
        Object presenter = org.robolectric.util.ReflectionHelpers.getField(set, "presenter2");
        Object link = org.robolectric.util.ReflectionHelpers.getField(presenter, "pushManager");
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        // After destroy neither is still registered, as LiveViewTest's helper checks.
        assertFalse(com.sydevia.activity.monitor.view.LiveViewTest.registered(presenter));
        assertFalse(com.sydevia.activity.monitor.view.LiveViewTest.registered(link));
    }

    @Test
    public void filteredAlarmsAreSelectedAllAndDeleted() {
        long now = System.currentTimeMillis() / 1000;
        SdkState.addAlarm(DEV, now - 50, "VideoBlind", 0);
        SdkState.addAlarm(DEV, now - 40, "VideoBlind", 0);
        SdkState.addAlarm(DEV, now - 30, "VideoMotion", 0);
        // Today's alarms other than the two VideoBlind ones just added; the delete should leave
        // exactly these.
        int others = today().size() - 2;
        AlarmPicVideoShowActivity a = open();
        a.findViewById(R.id.btn_alarm_filter).performClick();
        android.app.AlertDialog menu = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The menu lists display names, so the index is found by matching the event's display
        // label.
        String label = app.alarm.push.AlarmPushManager.getAlarmDisplayName("VideoBlind");
        int item = 0;
        while (!label.equals(menu.getListView().getAdapter().getItem(item))) {
            item++;
        }
        // Picking that entry filters the list to VideoBlind alarms.
        Shadows.shadowOf(menu).clickOnItem(item);
        ShadowLooper.idleMainLooper();
        assertEquals(2, a.adapter.getItemCount());
        for (int i = 0; i < a.adapter.getItemCount(); i++) {
            assertEquals("VideoBlind", a.adapter.getAlarm(i).getAlarmInfo().getEvent());
        }
        a.listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        a.listView.layout(0, 0, 720, 1280);
        AlarmPicVideoAdapter.AlarmViewHolder row = (AlarmPicVideoAdapter.AlarmViewHolder) a.listView.findViewHolderForAdapterPosition(0);
        (row.videoItem.rootLayout.getVisibility() == View.VISIBLE ? row.videoItem : row.picItem).rootLayout.performLongClick();
        a.findViewById(R.id.btn_alarm_select_all).performClick();
        assertEquals(2, a.adapter.getCheckedItems().size());
        a.findViewById(R.id.btn_alarm_delete).performClick();
        ShadowLooper.idleMainLooper();
        // Only the filtered alarms were deleted from the store.
        assertEquals(others, today().size());
        for (JSONObject left : today()) {
            assertFalse("VideoBlind".equals(left.getJSONObject("AlarmInfo").getString("Event")));
        }
    }

    @Test
    public void playingAlarmVideoIsDownloadedToTheDeviceFolder() throws Exception {
        // A local server the app is pointed at; it is stopped in finally.
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // The capabilities the server reports for the camera, marking cloud video as
            // supported.
            server.give("caps:" + DEV, "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true}");
            AlarmPicVideoShowActivity a = open();
            // The camera's older alarm, whose recording the cloud holds: its row plays the video.
            List<JSONObject> all = SdkState.alarms(DEV, -1, 0, Long.MAX_VALUE / 2);
            String older = all.get(all.size() - 1).getJSONObject("AlarmInfo").getString("StartTime");
            // The older alarm may come in a later load; the wait ends once some row has its start
            // time.
            com.sydevia.fragment.MeTabTest.waitFor(() -> {
                for (int i = 0; i < a.adapter.getItemCount(); i++) {
                    if (older.equals(a.adapter.getStartTime(i))) {
                        return true;
                    }
                }
                return false;
            });
            int pos = 0;
            // Its position in the adapter, which the row lookup below needs.
            while (!older.equals(a.adapter.getStartTime(pos))) {
                pos++;
            }
            a.listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            a.listView.layout(0, 0, 720, 20000); // every row laid out
            // Only a row bound by the layout has a view holder; for this alarm it shows the video
            // layout.
            AlarmPicVideoAdapter.AlarmViewHolder row = (AlarmPicVideoAdapter.AlarmViewHolder) a.listView.findViewHolderForAdapterPosition(pos);
            assertEquals(View.VISIBLE, row.videoItem.rootLayout.getVisibility());
            // Plays the row's recording.
            row.videoItem.rootLayout.performClick();
            ShadowLooper.idleMainLooper();
            // Download opens the task list and starts the download service with the file's
            // details.
            a.findViewById(R.id.btn_alarm_download).performClick();
            Intent next = Shadows.shadowOf(a).getNextStartedActivity();
            assertEquals(com.sydevia.activity.DownloadTaskActivity.class.getName(), next.getComponent().getClassName());
            Intent service = Shadows.shadowOf(a).getNextStartedService();
            com.sydevia.data.DownloadInfo<?> info = (com.sydevia.data.DownloadInfo<?>) service.getSerializableExtra("download_info");
            // Robolectric does not run started services itself; the service is built from the
            // queued intent and its start command run with flags 0 and start id 1.
            Robolectric.buildService(com.sydevia.service.VideoDownLoadService.class, service).create().startCommand(0, 1);
            ShadowLooper.idleMainLooper();
            java.io.File file = new java.io.File(info.getFileName());
            // The file lands under the camera's own folder and is non-empty.
            assertTrue(file.getPath().startsWith(com.mobile.main.MyApplication.getDevicePath(DEV)));
            assertTrue(file.length() > 0);
            assertEquals(3, info.getDownloadState());
        } finally {
            server.stop();
        }
    }
}
