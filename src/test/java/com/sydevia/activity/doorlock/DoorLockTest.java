/*
 * Robolectric tests drive the door lock's screens end to end: the lock settings menu and its
 * sub-screens, the landscape and portrait live views with their lock panels, and the lock message
 * list. Before each test, addLock registers one lock (SN, TYPE) with both the SDK's device list
 * and DataCenter. Each screen is built with Robolectric, driven by clicks or touch events, and the
 * main looper is idled so posted work runs. Outcomes are checked by reading the device's JSON
 * configs back through readConfig, or the alarms kept by SdkState. The static helpers are shared
 * between tests here and are open to other test classes in the package.
 */
package com.sydevia.activity.doorlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;

import com.lib.EUIMSG;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.codec.ByteCodec;
import core.startup.check.AppStateChecker;

/** The door lock: temporary password, unlock from the lock panel, live view. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {
    /**
     * The rule instance comes from HomeTest, so these tests run under the same rule as the home
     * screen tests.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;
    /**
     * Used both as the device id extra of every screen and as the MAC field of the registered
     * device info, so every helper defaults to it.
     */
    static final String SN = "abcdef0123456789";
    /**
     * Passed as the devType/devTypes extras and written to st_7_nType, so the registered device
     * and the opened screens carry the same type.
     */
    static final int TYPE = 0x11110001;

    /** The app has started and the local list holds the lock. */
    @Before
    public void addLock() {
        AppStateChecker.getInstance().markStarted();
        // Order matters here: the app is marked started, the local list is loaded, and only then
        // is the packed info added to the SDK and to DataCenter, so both SDK-side and app-side
        // lookups find the lock.
        FunSDK.SysGetDevList(0, "", "", 0);
        SDBDeviceInfo info = new SDBDeviceInfo();
        // The serial is copied into the fixed byte field, and pack turns the whole struct into the
        // bytes SysAddDevice takes.
        ByteCodec.copyStringTo(info.st_0_Devmac, SN);
        info.st_7_nType = TYPE;
        FunSDK.SysAddDevice(0, ByteCodec.pack(info), "", "", 0);
        DataCenter.getInstance().addDeviceInfo(info);
    }

    /** Opens the temporary password screen from the lock settings menu. */
    TempPwdActivity openTempPwd() {
        // The menu gets the same devId and devType extras that the lock menu expects from its
        // caller.
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DoorLockMainSetActivity.class);
        it.putExtra("devId", SN);
        it.putExtra("devType", TYPE);
        DoorLockMainSetActivity menu = Robolectric.buildActivity(DoorLockMainSetActivity.class, it).setup().get();
        // Under Robolectric, the click only records the intent for the next activity; it starts
        // nothing.
        menu.findViewById(R.id.dl_set_temp_pwd).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(TempPwdActivity.class.getName(), next.getComponent().getClassName());
        // The screen is built from the recorded intent itself, so the extras the menu put on it
        // carry over. Idling afterwards lets the screen's posted loads finish before callers read
        // its fields.
        TempPwdActivity screen = Robolectric.buildActivity(TempPwdActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * Shortcut for reading from the lock registered in addLock.
     */
    static String readConfig(String name) {
        return readConfig(SN, name);
    }

    /** Reads a document of the device stand-in through the SDK. */
    public static String readConfig(String sn, String name) {
        // A one-element array is used because the anonymous callback can only capture effectively
        // final locals. If no matching answer arrives, the method returns null.
        String[] last = new String[1];
        // GetId registers the callback and returns the handle passed as the first argument below,
        // which routes the config answer back to this callback.
        int user = FunSDK.GetId(0, new IFunSDKResult() {
            @Override
            public int OnFunSDKResult(Message msg, MsgContent ex) {
                // Only config answers that carry data are kept. A later answer overwrites an
                // earlier one.
                if (msg.what == EUIMSG.DEV_GET_CONFIG && ex.pData != null) {
                    last[0] = ByteCodec.decodeUtf8Text(ex.pData);
                }
                return 0;
            }
        });
        // The request is answered through the main looper, so the idle on the next line must run
        // before last[0] is read.
        FunSDK.DevGetConfigByJson(user, sn, name, 8192, -1, 8000, 0);
        ShadowLooper.idleMainLooper();
        return last[0];
    }

    @Test
    public void tempPasswordIsStoredAndShownAgain() {
        TempPwdActivity screen = openTempPwd();
        screen.passwordView.setPassword("135790");
        // The last argument selects which time is set. The assertion below expects 2030-01-03, the
        // date given in the call with 1, in the stored config.
        screen.timeSelectListener.onTimeSelected("2030", "01", "02", "08", "00", 0);
        screen.timeSelectListener.onTimeSelected("2030", "01", "03", "08", "00", 1);
        screen.validCountEdit.setText("5");
        screen.okButton.performClick();
        ShadowLooper.idleMainLooper();
        // Nothing is read until OK has been clicked and the looper idled, because the save is sent
        // as posted work.
        String stored = readConfig("Consumer.DoorLockTempPasswd");
        // The stored JSON is the failure message, so a mismatch shows what the device actually
        // holds.
        assertTrue(stored, stored.contains("135790") && stored.contains("2030-01-03"));

        // A second, fresh screen must get its values back from the device config, not from the
        // first screen's fields.
        TempPwdActivity again = openTempPwd();
        assertEquals("135790", again.passwordView.getPassword());
        assertEquals("5", again.validCountEdit.getText().toString());
    }

    /** Opens the lock's live view with the extras the device list passes. */
    DoorLockMonitorActivity openMonitor() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DoorLockMonitorActivity.class);
        // The live view takes four-slot arrays, one slot per window. Only slot 0 holds the lock;
        // the other slots are null and 0.
        it.putExtra("devIds", new String[]{SN, null, null, null});
        it.putExtra("devTypes", new int[]{TYPE, 0, 0, 0});
        DoorLockMonitorActivity screen = Robolectric.buildActivity(DoorLockMonitorActivity.class, it).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void unlockFromPanelReachesLock() {
        DoorLockMonitorActivity screen = openMonitor();
        DoorLockFragment panel = DoorLockFragment.newInstance(true);
        // commitNow attaches the panel synchronously, so its views exist before setDoorlockInfo
        // and the click.
        screen.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, panel).commitNow();
        // The panel is bound to SN before the click, because the unlock is sent to the device it
        // names.
        panel.setDoorlockInfo(SN, "1", TYPE);
        panel.unlockView.performClick();
        ShadowLooper.idleMainLooper();
        android.app.Dialog dialog = panel.unlockDialog.getDialog();
        assertNotNull(dialog);
        // Relies on the dialog's layout order: the first child of its content holds the password
        // field at index 0 and the confirm button at index 1.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        ((android.widget.EditText) root.getChildAt(0)).setText("246810");
        root.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // The unlock command is read back under its name, which shows that the typed password
        // reached the lock.
        String sent = readConfig("OPDoorLockUnlock");
        assertTrue(sent, sent.contains("246810"));
    }

    @Test
    public void liveViewOpensForLock() {
        DoorLockMonitorActivity screen = openMonitor();
        assertFalse(screen.isFinishing());
        assertEquals(SN, screen.devIds[0]);
        // The window's wake-up must have finished during openMonitor's idle.
        assertTrue(screen.idrManagers[0].isAwake());
        // The lock has no password yet: its first picture stops the stream for the set-password prompt; declining plays again.
        assertFalse(screen.players[0].isPlaying());
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The negative button declines the set-password prompt, which lets the stream start again.
        prompt.findViewById(R.id.rl_dialog_negative).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.players[0].isPlaying());
        // Selecting the playing window shows the panel of the lock paired to the device.
        screen.multiWin.setSelected(0);
        ShadowLooper.idleMainLooper();
        // The panel is looked up by the tag it is added with, its class name.
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(DoorLockFragment.class.getName()));
    }

    /** A second tap on record after the minimum time ends the window's recording. */
    @Test
    public void recordStopsOnSecondTapAfterMinimumTime() {
        DoorLockMonitorActivity screen = openMonitor();
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) { // the set-password prompt of a lock without one, declined
            prompt.findViewById(R.id.rl_dialog_negative).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertTrue(screen.players[0].isPlaying());
        // Passes the record button and a supplier that reads window 0's recording state.
        recordStopsOnSecondTap(screen.findViewById(R.id.monitor_montage), () -> screen.players[0].isRecording());
    }

    /** Record tapped, then again after the minimum time: the window's recording has ended. */
    static void recordStopsOnSecondTap(android.view.View record, java.util.function.BooleanSupplier recording) {
        record.performClick();
        // The first tap must start recording at once.
        assertTrue(recording.getAsBoolean());
        // Advancing the main looper's clock 5 seconds runs delayed work and puts the second tap
        // past the minimum recording time.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        record.performClick();
        ShadowLooper.idleMainLooper();
        // Only after the idle following the second tap must recording have ended.
        assertFalse(recording.getAsBoolean());
    }

    /** Opens a screen of the lock settings menu by its row. */
    /** The lock's menu → messages → notices; the messages are an account's: signed in as the login page sets it. */
    static com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity messagesWithNoticesOpened() {
        DataCenter.getInstance().setLastLoginType(1);
        com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity pre =
                fromMenu(R.id.dl_set_msg, com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity.class);
        // Only the click happens here. Callers pick up the notices screen it starts with
        // DevConfig.next.
        pre.findViewById(R.id.dl_notify).performClick();
        return pre;
    }

    /**
     * Each call builds a fresh menu. Use the three-argument form to open several screens from one
     * menu.
     */
    static <T extends android.app.Activity> T fromMenu(int row, Class<T> type) {
        return fromMenu(lockMenu(), row, type);
    }

    static DoorLockMainSetActivity lockMenu() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DoorLockMainSetActivity.class)
                .putExtra("devId", SN).putExtra("devType", TYPE);
        // setup() takes the menu through create, start and resume, so its rows are clickable.
        return Robolectric.buildActivity(DoorLockMainSetActivity.class, it).setup().get();
    }

    static <T extends android.app.Activity> T fromMenu(DoorLockMainSetActivity menu, int row, Class<T> type) {
        menu.findViewById(row).performClick();
        // DevConfig.next is given the menu and the expected class and returns the screen that the
        // click started.
        return com.sydevia.devset.DevConfig.next(menu, type);
    }

    /** The lock's enrolled users (two passwords, push on), as the lock itself reports them. */
    static void enrolUsers() {
        // One lock, L1, whose first user list holds two users with push on; its other two lists
        // are empty. The tests index users through UserList[0].Users.
        com.alibaba.fastjson.JSONArray locks = com.alibaba.fastjson.JSON.parseArray("[{\"DoorLockID\": \"L1\", \"UserList\": ["
                + "{\"Users\": [{\"Serial\": \"01\", \"NickName\": \"ann\", \"MessagePushEnable\": true},"
                + " {\"Serial\": \"02\", \"NickName\": \"bob\", \"MessagePushEnable\": true}]},"
                + " {\"Users\": []}, {\"Users\": []}]}]");
        // Written with -1, the same value readConfig passes, so later reads see this list.
        com.sydevia.devset.DevConfig.write(SN, "Consumer.DoorLockAuthManage", -1, locks);
    }

    @Test
    public void lockUserRemovedAndRenamed() {
        enrolUsers();
        com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity screen =
                fromMenu(R.id.dl_set_users, com.sydevia.devset.doorlock.contactspower.ContactsPowerActivity.class);
        // This item shows the password users' fragment, which loads the two users written by
        // enrolUsers.
        screen.lockPwdItem.performClick();
        ShadowLooper.idleMainLooper();
        com.sydevia.devset.doorlock.contactspower.ContactsPowerFragment list = screen.lockPwdFragment;
        assertEquals(2, list.users.size());
        // Worked example: deleting index 0 removes ann, so the rename of index 0 then applies to
        // bob, who becomes carl.
        list.itemListener.onItemDelete(null, 0);
        list.itemListener.onItemRename(null, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) dialog.findViewById(R.id.dev_name)).setText("carl");
        dialog.findViewById(R.id.modify_ok).performClick();
        // The title's right button saves. Before it, the delete and rename live only in the
        // screen.
        list.rootView.findViewById(R.id.dev_set_title).findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        String stored = readConfig("Consumer.DoorLockAuthManage");
        // The saved list must hold carl and neither original name.
        assertTrue(stored, !stored.contains("ann") && stored.contains("carl") && !stored.contains("bob"));
    }

    @Test
    public void pushTurnedOffForOneUser() {
        enrolUsers();
        pushOffForSecondUser(fromMenu(R.id.dl_set_push, com.sydevia.devset.doorlock.pushmanager.PushManagerActivity.class));
    }

    /** The second user's push switched off on the push screen and saved: the lock keeps it. */
    static void pushOffForSecondUser(com.sydevia.devset.doorlock.pushmanager.PushManagerActivity screen) {
        assertEquals(2, screen.adapter.getCount());
        // Position 1 is the second user, bob.
        screen.listView.performItemClick(null, 1, 1);
        com.sydevia.devset.doorlock.pushmanager.PushManagerEditActivity edit = com.sydevia.devset.DevConfig.next(
                screen, com.sydevia.devset.doorlock.pushmanager.PushManagerEditActivity.class);
        // The switch starts on from enrolUsers, so this click turns push off.
        edit.messagePushSwitch.imageRight.performClick();
        edit.findViewById(R.id.doorlock_push_manager_edit_title).findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        // The answer wraps the lock array under the config name. The path goes from the first lock
        // to its first user list's users.
        com.alibaba.fastjson.JSONArray users = com.alibaba.fastjson.JSON.parseObject(readConfig("Consumer.DoorLockAuthManage"))
                .getJSONArray("Consumer.DoorLockAuthManage").getJSONObject(0).getJSONArray("UserList").getJSONObject(0).getJSONArray("Users");
        // The first user's push must stay on, showing that only the chosen user changed.
        assertTrue(users.getJSONObject(0).getBooleanValue("MessagePushEnable"));
        assertFalse(users.getJSONObject(1).getBooleanValue("MessagePushEnable"));
    }

    @Test
    public void pushSaveForUserGoneFromLockIsRefused() {
        enrolUsers();
        com.sydevia.devset.doorlock.pushmanager.PushManagerActivity screen =
                fromMenu(R.id.dl_set_push, com.sydevia.devset.doorlock.pushmanager.PushManagerActivity.class);
        screen.listView.performItemClick(null, 1, 1);
        // The edit screen is opened for bob before his removal below.
        com.sydevia.devset.doorlock.pushmanager.PushManagerEditActivity edit = com.sydevia.devset.DevConfig.next(
                screen, com.sydevia.devset.doorlock.pushmanager.PushManagerEditActivity.class);
        // Meanwhile the user is deleted on the lock itself.
        com.sydevia.devset.DevConfig.write(SN, "Consumer.DoorLockAuthManage", -1, com.alibaba.fastjson.JSON.parseArray(
                "[{\"DoorLockID\": \"L1\", \"UserList\": [{\"Users\": [{\"Serial\": \"01\", \"NickName\": \"ann\"}]}]}]"));
        // The save targets a user who is no longer on the lock.
        edit.messagePushSwitch.imageRight.performClick();
        edit.findViewById(R.id.doorlock_push_manager_edit_title).findViewById(R.id.right_tv).performClick();
        ShadowLooper.idleMainLooper();
        // A refused save keeps the edit screen open, shows Save_Failed, and does not put bob back.
        assertFalse(edit.isFinishing());
        assertEquals(FunSDK.TS("Save_Failed"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(readConfig("Consumer.DoorLockAuthManage").contains("bob"));
    }

    @Test
    public void lockMessageIsListedAndCleared() {
        // The lock rings now: its push reaches the app (no time given: the server stamps it now).
        android.os.Bundle data = new android.os.Bundle();
        data.putString("SerialNumber", SN);
        data.putString("Event", "DoorLockNotify");
        data.putString("Channel", "0");
        // The messaging service is created and its receive method is called directly with the
        // bundle, as a delivered push would be.
        Robolectric.buildService(com.xm.csee.MyFireBaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity pre = messagesWithNoticesOpened();
        com.sydevia.devset.doorlock.message.DoorLockMsgActivity notices = com.sydevia.devset.DevConfig.next(
                pre, com.sydevia.devset.doorlock.message.DoorLockMsgActivity.class);
        android.widget.ListView list = notices.findViewById(R.id.dl_list);
        // Polls up to 50 times with 20 ms sleeps, about one second, until at least one row past
        // the headers exists. Idling alone is not enough, because the answer is posted from
        // another thread.
        for (int i = 0; i < 50 && list.getAdapter().getCount() - list.getHeaderViewsCount() < 1; i++) {
            ShadowLooper.idleMainLooper(); // the search answers from the stand-in's thread
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertFalse(pre.isFinishing() || notices.isFinishing());
        // only the lock's notice: the camera's motion alarms are not lock messages
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Index 1 is the first row after the header; the count check above leaves exactly one
        // entry there.
        assertEquals("DoorLockNotify", ((com.lib.sdk.bean.alarm.AlarmInfo) list.getAdapter().getItem(1)).getEvent());
        // Alarms are queried from time 0 to a day past now, in seconds, so a notice stamped by the
        // server at about now falls inside the range.
        long now = System.currentTimeMillis() / 1000;
        assertTrue(com.lib.SdkState.alarms(SN, -1, 0, now + 86400).size() > 0);
        list.performItemClick(null, 1, 1);
        // The notice carries no picture, so tapping it shows only the No_Push_Pic toast.
        assertEquals(FunSDK.TS("No_Push_Pic"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // clearing the messages empties the lock's list on the server
        pre.findViewById(R.id.dev_set_title).findViewById(R.id.right_tv).performClick();
        // The right button of the confirm dialog carries out the clear.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(FunSDK.TS("Delete_S"), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        // The same range that held the notice must now be empty.
        assertEquals(0, com.lib.SdkState.alarms(SN, -1, 0, now + 86400).size());
    }

    /** A lock with cloud messages, pulled down after a new notice: each frame between the search's answers shows its entries. */
    @Test
    public void lockMessagesShownAsTheyArriveOnRefresh() throws Exception {
        // The local server is started and the app is pointed at it. The finally block stops it
        // even when an assertion fails.
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // The server is given an answer under the caps key for this lock before the message
            // screen opens.
            server.give("caps:" + SN, "{\"xmc.service.normal\": true}");
            long now = System.currentTimeMillis() / 1000;
            // The first notice, 60 seconds old, is the one entry the opened list must show.
            com.lib.SdkState.addAlarm(SN, now - 60, "DoorLockNotify", 0);
            com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity pre = messagesWithNoticesOpened();
            com.sydevia.devset.doorlock.message.DoorLockMsgActivity notices = com.sydevia.devset.DevConfig.next(
                    pre, com.sydevia.devset.doorlock.message.DoorLockMsgActivity.class);
            android.widget.ListView list = notices.findViewById(R.id.dl_list);
            com.sydevia.fragment.device.HomeTest.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() == 1);
            // The second notice, 30 seconds old, exists only on the server until the pull below
            // fetches it.
            com.lib.SdkState.addAlarm(SN, now - 30, "DoorLockNotify", 0);
            long t = android.os.SystemClock.uptimeMillis();
            // A drag from y 10 to y 700 at x 100 over 200 ms pulls the list down to refresh it.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, 100, 700, 0));
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, 100, 700, 0));
            // each answer is followed by a frame that lays the screen out
            android.view.View root = notices.getWindow().getDecorView();
            org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
            // Runs queued tasks one at a time. After each, the window is measured and laid out as
            // a frame would, so the list's children match what a user sees between the search's
            // answers.
            while (!looper.isIdle()) {
                looper.runOneTask();
                root.measure(android.view.View.MeasureSpec.makeMeasureSpec(root.getWidth(), android.view.View.MeasureSpec.EXACTLY),
                        android.view.View.MeasureSpec.makeMeasureSpec(root.getHeight(), android.view.View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getWidth(), root.getHeight());
                java.util.List<String> shown = new java.util.ArrayList<>(), held = new java.util.ArrayList<>();
                // While the list is hidden, shown stays empty, so the adapter must then hold no
                // entries either.
                for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
                    // Header children are skipped by their adapter position, so only message rows
                    // are compared.
                    if (list.getFirstVisiblePosition() + i >= list.getHeaderViewsCount()) {
                        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(0);
                        // A row's third text view holds the start time, which is compared with the
                        // adapter's AlarmInfo start time.
                        shown.add(((android.widget.TextView) row.getChildAt(2)).getText().toString());
                    }
                }
                for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
                    held.add(((com.lib.sdk.bean.alarm.AlarmInfo) list.getAdapter().getItem(i)).getStartTime());
                }
                assertEquals(held, shown);
            }
            // After the refresh, both notices are listed.
            assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount());
        } finally {
            server.stop();
        }
    }

    /** The lock's row opens its live view; the gear there opens the lock's settings, whose values reach the lock. */
    @Test
    public void settingsFromLiveViewGearReachTheLock() {
        // Signs in with an account whose device list holds the lock, given as serial and type
        // joined by a colon.
        assertTrue(com.sydevia.fragment.device.HomeTest.login("lockowner", "pass1234", SN + ":" + TYPE));
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        com.sydevia.fragment.device.DeviceFragment home = (com.sydevia.fragment.device.DeviceFragment) main.getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof com.sydevia.fragment.device.DeviceFragment).findFirst().get();
        // The first row after the headers is the lock's row.
        int row = home.listView.getHeaderViewsCount();
        home.listView.performItemClick(home.listView.getChildAt(row), row, home.listView.getItemIdAtPosition(row));
        // The row click starts the live view only after some posted work, so the test waits until
        // a start is recorded.
        com.sydevia.fragment.device.HomeTest.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        com.sydevia.activity.monitor.view.MonitorActivity live = com.sydevia.devset.DevConfig.next(main, com.sydevia.activity.monitor.view.MonitorActivity.class);
        live.titleBar.findViewById(R.id.right_ib).performClick();
        DoorLockMainSetActivity menu = com.sydevia.devset.DevConfig.next(live, DoorLockMainSetActivity.class);
        // The gear must pass along the same device id.
        assertEquals(SN, menu.getIntent().getStringExtra("devId"));
        // Users are enrolled only now, and the same menu is then reused for the push screen and
        // the basic and advanced screens.
        enrolUsers();
        pushOffForSecondUser(fromMenu(menu, R.id.dl_set_push, com.sydevia.devset.doorlock.pushmanager.PushManagerActivity.class));
        basicAndAdvancedSaved(menu);
    }

    @Test
    public void basicAndAdvancedSettingsAreSaved() {
        basicAndAdvancedSaved(lockMenu());
    }

    /** The mirror switched on the basic screen and the low-battery push on the advanced one reach the lock. */
    static void basicAndAdvancedSaved(DoorLockMainSetActivity menu) {
        // The exact JSON fragment of the mirror turned on.
        String mirror = "\"PictureMirror\":\"0x00000001\"";
        // The starting state is read first, so the check holds whichever way the lock starts. For
        // example, if it starts unmirrored, the fragment must be present after the save.
        boolean mirrored = readConfig("Camera.Param").contains(mirror);
        com.sydevia.devset.doorlock.BasicSet.BasicSetActivity basic =
                fromMenu(menu, R.id.dl_set_basic, com.sydevia.devset.doorlock.BasicSet.BasicSetActivity.class);
        basic.flipLeftRightItem.imageRight.performClick();
        basic.findViewById(R.id.dev_set_title).findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(readConfig("Camera.Param"), !mirrored, readConfig("Camera.Param").contains(mirror));

        // Same pattern: the low-battery push must end up the opposite of how it started.
        boolean pushOff = readConfig("Consumer.DoorLockAdvanced").contains("\"LowBatteryPush\":false");
        com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity advanced =
                fromMenu(menu, R.id.dl_set_advanced, com.sydevia.devset.doorlock.advanced.DoorlockAdvancedActivity.class);
        advanced.lowBatteryPushItem.imageRight.performClick();
        advanced.findViewById(R.id.dev_set_title).findViewById(R.id.right_ib).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(readConfig("Consumer.DoorLockAdvanced"), !pushOff, readConfig("Consumer.DoorLockAdvanced").contains("\"LowBatteryPush\":false"));
    }
    @Test
    public void talkAndSnapshotFromLockPanel() {
        DoorLockMonitorActivity screen = openMonitor();
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The set-password prompt appears only for a lock without a password, so it is declined
        // only when it is showing.
        if (prompt != null && prompt.isShowing()) {
            prompt.findViewById(R.id.rl_dialog_negative).performClick();
        }
        screen.multiWin.setSelected(0);
        ShadowLooper.idleMainLooper();
        DoorLockFragment panel = (DoorLockFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(DoorLockFragment.class.getName());
        // Record-audio is granted before talking, so a permission check does not stop the talk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        // talk lasts while the button is held
        panel.talkButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.players[0].isTalking());
        panel.talkButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(screen.players[0].isTalking());
        panel.snapshotButton.performClick();
        ShadowLooper.idleMainLooper();
        // The snapshot must set a save path and write a non-empty file there.
        assertNotNull(screen.snapshotSavePath);
        assertTrue(screen.snapshotSavePath, new java.io.File(screen.snapshotSavePath).length() > 0);
    }

    /** On the portrait live view too, a second tap on record after the minimum time ends the window's recording. */
    @Test
    public void portraitRecordStopsOnSecondTapAfterMinimumTime() {
        String sn = "a1b2c3d4e5f6e026";
        // A second lock, of type 26, is put on the home screen. tapRow returns the intent its row
        // starts, which builds the portrait live view.
        com.sydevia.MainActivity main = com.sydevia.fragment.device.HomeTest.home("peeprec", sn + ":26");
        DoorLockMonitorPortraitActivity screen = Robolectric.buildActivity(DoorLockMonitorPortraitActivity.class,
                com.sydevia.fragment.device.HomeTest.tapRow(main, sn, 0)).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.channelViews[0].isPlaying());
        // Same record check as the landscape view, on the portrait view's first channel.
        recordStopsOnSecondTap(screen.findViewById(R.id.monitor_montage), () -> screen.channelViews[0].isRecording());
    }

    @Test
    public void portraitLiveViewTalksFromItsPanel() {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), DoorLockMonitorPortraitActivity.class);
        // The same four-slot extras as openMonitor, sent to the portrait live view.
        it.putExtra("devIds", new String[]{SN, null, null, null});
        it.putExtra("devTypes", new int[]{TYPE, 0, 0, 0});
        DoorLockMonitorPortraitActivity screen = Robolectric.buildActivity(DoorLockMonitorPortraitActivity.class, it).setup().get();
        ShadowLooper.idleMainLooper();
        // once the lock is awake its window plays; selecting it shows the lock's panel
        assertTrue(screen.players[0].isAwake());
        assertTrue(screen.channelViews[0].isPlaying());
        // Selecting window 0 attaches the portrait panel, which is found under its class name as
        // tag.
        screen.windowLayout.setSelected(0);
        ShadowLooper.idleMainLooper();
        com.sydevia.devset.doorlock.menu.DoorLockPortraitFragment panel = screen.doorLockFragment;
        assertNotNull(screen.getSupportFragmentManager().findFragmentByTag(panel.getClass().getName()));
        // Granted before pressing talk, as in the landscape test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO");
        panel.talkButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.channelViews[0].isTalking());
        panel.talkButton.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 9, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(screen.channelViews[0].isTalking());
    }
}
