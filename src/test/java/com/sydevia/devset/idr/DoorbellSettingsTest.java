package com.sydevia.devset.idr;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.mobile.lite.R;
import com.sydevia.devset.DevConfig;
import com.sydevia.devset.idr.workmode.WorkModeActivity;
import com.ui.controls.ListSelectItem;
import com.xm.device.idr.IDRSleepService;
import com.xm.device.idr.entity.CallRecordNew;
import com.xm.device.idr.entity.CallRecordNewDao;
import com.xm.device.idr.entity.DaoMaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.device.idr.db.helper.CallRecordDao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A13: doorbell settings through the doorbell settings menu; the call-record database. */
@RunWith(RobolectricTestRunner.class)
public class DoorbellSettingsTest {

    /** The doorbell settings menu as the doorbell's live view opens it. */
    private IDRMainSetActivity openMenu() {
        Activity liveView = Robolectric.buildActivity(Activity.class).setup().get();
        IDRMainSetActivity.start(liveView, 1, false);
        Intent intent = shadowOf(liveView).getNextStartedActivity();
        IDRMainSetActivity menu = Robolectric.buildActivity(IDRMainSetActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return menu;
    }

    private static View row(IDRMainSetActivity menu, String title) {
        ViewGroup list = menu.findViewById(R.id.idr_set_items);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (title.contentEquals(((TextView) list.getChildAt(i)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private WorkModeActivity openWorkMode() {
        IDRMainSetActivity menu = openMenu();
        row(menu, "TR_Work_Mode").performClick();
        return DevConfig.next(menu, WorkModeActivity.class);
    }

    @Test
    public void workModeIsSavedAndShownAgain() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        WorkModeActivity screen = openWorkMode();
        screen.findViewById(R.id.lsi_smart_mode).performClick();
        screen.findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((JSONObject) DevConfig.read(sn, "LPDev.WorkMode", -1)).getIntValue("ModeType"));
        screen = openWorkMode();
        assertEquals(1, ((ListSelectItem) screen.findViewById(R.id.lsi_smart_mode)).getRightValue());
        assertEquals(0, ((ListSelectItem) screen.findViewById(R.id.lsi_low_power_mode)).getRightValue());
    }

    @Test
    public void callRecordIsSavedAndReadBack() {
        Application app = RuntimeEnvironment.getApplication();
        CallRecordNewDao dao = DaoMaster.newDevSession(app, CallRecordDao.DB_NAME).getCallRecordNewDao();
        dao.insert(new CallRecordNew("e5f6a7b8c9d0ffff", "alarm-1", true, "2026-12-14 10:00:00", "admin"));
        dao.insert(
                new CallRecordNew("e5f6a7b8c9d0ffff", "alarm-0", false, "2026-12-13 10:00:00", "admin"));
        List<CallRecordNew> calls = CallRecordDao.queryRecords(app, "e5f6a7b8c9d0ffff", "2026-12-14 00:00:00");
        assertEquals(1, calls.size());
        assertEquals("alarm-1", calls.get(0).getAlarmID());
        assertEquals(true, calls.get(0).getIsAnswered());
        assertEquals("admin", calls.get(0).getUserName());
    }

    @Test
    public void leavingTheMenuPutsTheDoorbellToSleep() {
        String sn = DevConfig.newSn();
        DevConfig.start(sn);
        Activity liveView = Robolectric.buildActivity(Activity.class).setup().get();
        IDRMainSetActivity.start(liveView, 1, true);
        ActivityController<IDRMainSetActivity> menu =
                Robolectric.buildActivity(IDRMainSetActivity.class, shadowOf(liveView).getNextStartedActivity()).setup();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices();
        menu.pause().stop().destroy();
        Intent sleep = shadowOf(app).getNextStartedService();
        Robolectric.buildService(IDRSleepService.class, sleep).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(1, FunSDK.GetDevState(sn, 3));
    }
}
