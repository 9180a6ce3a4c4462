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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.List;

import core.startup.check.AppStateChecker;

/** The alarm list of a stand-in LAN camera, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    static final String DEV = "a1b2c3d4e5f60001";

    @Before
    public void start() {
        AppStateChecker.getInstance().markStarted();
        assertTrue(SdkState.deviceExists(DEV));
        SDBDeviceInfo info = new SDBDeviceInfo();
        System.arraycopy(DEV.getBytes(), 0, info.st_0_Devmac, 0, DEV.length());
        info.st_7_nType = 7;
        info.isOnline = true;
        DataCenter.getInstance().addDeviceInfo(info);
        DataCenter.getInstance().setCurrentDevId(DEV); // as the device list does on opening a device
    }

    static AlarmPicVideoShowActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmPicVideoShowActivity.class);
        intent.putExtra("devId", DEV);
        intent.putExtra("devType", 7);
        intent.putExtra("cloudState", 0);
        AlarmPicVideoShowActivity a = Robolectric.buildActivity(AlarmPicVideoShowActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The stand-in's alarms of today, newest first. */
    static List<JSONObject> today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        long from = c.getTimeInMillis() / 1000;
        return SdkState.alarms(DEV, -1, from, from + 86399);
    }

    @Test
    public void alarmListOfTheDay() {
        SdkState.addAlarm(DEV, System.currentTimeMillis() / 1000 - 60, "VideoMotion", 0);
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
        assertTrue(a.adapter.getItemCount() >= expected.size());
    }

    @Test
    public void deleteRemovesTheAlarmFromTheDevice() {
        SdkState.addAlarm(DEV, System.currentTimeMillis() / 1000 - 60, "VideoMotion", 0);
        int before = today().size();
        AlarmPicVideoShowActivity a = open();
        int listed = a.adapter.getItemCount();
        String first = a.adapter.getStartTime(0);
        a.listView.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        a.listView.layout(0, 0, 720, 1280);
        AlarmPicVideoAdapter.AlarmViewHolder row = (AlarmPicVideoAdapter.AlarmViewHolder) a.listView.findViewHolderForAdapterPosition(0);
        (row.videoItem.rootLayout.getVisibility() == View.VISIBLE ? row.videoItem : row.picItem).deleteButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before - 1, today().size());
        assertEquals(listed - 1, a.adapter.getItemCount());
        assertFalse(first.equals(a.adapter.getStartTime(0)));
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
        Intent tap = Shadows.shadowOf(shown.get(0).contentIntent).getSavedIntent();
        app.misc.NotifyPermissionHelper.setAgreed(RuntimeEnvironment.getApplication(), true); // agreed on an earlier start
        Robolectric.buildActivity(WelcomePageActivity.class, tap).setup();
        ShadowLooper.idleMainLooper();
        PushMsgBean push = DataCenter.getInstance().getPushMsgBean();
        assertEquals(DEV, push.getSn());
        assertEquals("push-1", push.getAlarmID());
        assertEquals("HumanDetect", push.getAlarmEvent());
    }
}
