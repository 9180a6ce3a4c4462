/*
 * Robolectric tests drive the device-list home screen end to end and check what it starts, which
 * dialogs and toasts appear, and what the account holds afterwards as FunSDK and ShareService
 * report it. Every test sets up through login or home: newProcess clears per-process throttles, an
 * account is registered with the code read back from the FunSDK log, devices are added, and
 * LoginPresenter logs in before MainActivity is built. Part of the work runs on background
 * threads, so the helpers poll with idleUntil, or with idleLate when the list's delayed redraw
 * must pass, rather than idling once. Views are found either by laying out the list in row or by
 * shown text in withText. The PROCESS rule tears down every screen, window, network call and
 * queued message after each test.
 */
package com.sydevia.fragment.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.main.DataCenter;
import com.mobile.lite.R;
import com.sydevia.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.codec.ByteCodec;
import app.main.ui.account.login.presenter.LoginPresenter;
import app.main.ui.account.login.view.LoginView;
import core.startup.check.AppStateChecker;

/**
 * Robolectric simulates the Android framework, the main looper and system services in the JVM;
 * several private app fields are reached by name through ReflectionHelpers, so renaming one of
 * them makes these tests fail at run time, not at compile time.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The rule is the static PROCESS instance, so the same teardown runs after each test here;
     * being public and static, other test classes can declare it as their rule too.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = PROCESS;

    /**
     * What a new process starts with (the clock starts anew in every test): no dialog throttled, no tap just before.
     */
    public static void newProcess() {
        // Timestamps recorded in an earlier test can lie ahead of this test's restarted clock,
        // which would hold back a dialog the new test expects to see at once.
        app.dialog.DialogHelper.throttleTimestamps.clear();
        // lastClickTime is a private static field and is reset by reflection, so the first tap of
        // a test is not taken as a quick repeat of the last tap of the test before; the lastTimes
        // map of the WhiteListManager singleton is emptied for the same reason.
        org.robolectric.util.ReflectionHelpers.setStaticField(app.base.util.CommonUtils.class, "lastClickTime", 0L);
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(app.base.utils.WhiteListManager.getInstance(), "lastTimes")).clear();
    }

    /**
     * Ends each test as its process ends, so nothing it started reaches the next test's main looper (which the next
     * set-up idles before there is an application): every screen still open is paused, stopped and destroyed, so its
     * own clean-up stops its players, timers and image loads, and its windows go; the app's requests are cut off; and
     * what its threads still post is dropped until they are done.
     */
    public static final org.junit.rules.TestRule PROCESS = new org.junit.rules.ExternalResource() {
        // ExternalResource runs after() once a test ends, whether it passed or failed; the order
        // matters: screens go first so their own clean-up runs, then leftover windows, then open
        // calls, and only then is the main queue drained of what came in late.
        @Override
        protected void after() {
            // The ActivityThread's mActivities map holds one record per activity launched and not
            // yet removed, keyed by the activity's token.
            android.app.ActivityThread thread = (android.app.ActivityThread) RuntimeEnvironment.getActivityThread();
            android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
            java.util.Map<android.os.IBinder, ?> open = org.robolectric.util.ReflectionHelpers.getField(thread, "mActivities");
            // The loop walks a copy of the keys, so it does not depend on whether destroying an
            // activity changes the map it came from.
            for (android.os.IBinder token : new java.util.ArrayList<>(open.keySet())) {
                android.app.Activity a = thread.getActivity(token);
                // An activity that is already destroyed is skipped so its lifecycle callbacks do
                // not run a second time.
                if (!a.isDestroyed()) {
                    // Only a resumed activity is paused, keeping Android's own order of pause,
                    // then stop, then destroy.
                    if (a.isResumed()) {
                        instrumentation.callActivityOnPause(a);
                    }
                    // performStop is hidden, so it is called reflectively with its boolean and
                    // String arguments.
                    org.robolectric.util.ReflectionHelpers.callInstanceMethod(a, "performStop",
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true),
                            org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "stop"));
                    // onDestroy is where each screen releases its players, timers and loads.
                    instrumentation.callActivityOnDestroy(a);
                }
            }
            // What is still attached after the screens are gone, such as dialogs and popups their
            // owners never dismissed, is taken out of the window manager.
            android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
            for (View window : windows.getWindowViews()) {
                // The true argument asks for immediate removal instead of a posted one that the
                // queue reset below would drop.
                windows.removeView(window, true);
            }
            // CLIENT is a private static OkHttpClient of ApiFactory; its dispatcher tracks every
            // queued and running call the app made through it.
            okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) org.robolectric.util.ReflectionHelpers.getStaticField(
                    app.core.net.api.ApiFactory.class, "CLIENT")).dispatcher();
            // Cancelling stops responses from reaching callbacks after the test has ended.
            calls.cancelAll();
            // What its threads post until a while passes with no request running and nothing posted is dropped, as
            // a process that ends runs none of it.
            org.robolectric.shadows.ShadowPausedMessageQueue main = (org.robolectric.shadows.ShadowPausedMessageQueue)
                    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper().getQueue());
            // At most 100 rounds of 50 ms, so this wait is bounded at about 5 s of real time.
            for (int i = 0; i < 100; i++) {
                // reset drops every message queued on the main looper without running it,
                // including anything a background thread posted since the previous round.
                main.reset();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt ends the wait early; the rest of the teardown still runs.
                    break;
                }
                // The wait ends early once, 50 ms after a reset, no OkHttp call is running and
                // getNextScheduledTaskTime reports zero, meaning nothing is queued on the main
                // looper.
                if (calls.runningCallsCount() == 0 && ShadowLooper.shadowMainLooper().getNextScheduledTaskTime().isZero()) {
                    break;
                }
            }
            // The transfer toasts' repeat guard goes with the process (the next test's clock starts again).
            org.robolectric.util.ReflectionHelpers.setStaticField(com.sydevia.upload.UploadManager.class, "lastMessage", new kotlin.Pair<>("", 0L));
        }
    };

    /** Registers name@test (code read from the stand-in's log), adds the devices ("sn" or "sn:type") and logs in through LoginPresenter. */
    public static boolean login(String name, String password, String... sns) {
        // newProcess runs on every login, so a second login in the same test, as in shareToUser,
        // is not held back by the throttles of the first.
        newProcess();
        // Each account name yields its own mail address, which the log search below matches on.
        String mail = name + "@test.example";
        // The sink ignores every result; these setup steps are checked through the log and the
        // final login instead.
        IFunSDKResult sink = (m, c) -> 0;
        // RegUser returns the handle that the following Sys calls report their results to.
        int user = FunSDK.RegUser(sink);
        // The code request replies through the main looper, so the idle must run before the log is
        // read.
        FunSDK.SysSendEmailCode(user, mail, "reg", 0);
        ShadowLooper.idleMainLooper();
        String code = null;
        // Every FunSDK-tagged line is scanned and the last match is kept, so when a code is
        // requested again for the same address the newest one wins.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FunSDK");
        for (ShadowLog.LogItem item : logs) {
            if (item.msg.startsWith("verification code for " + mail + ": ")) {
                // The code is the text after the line's final space, e.g. a line ending ": 4821"
                // gives "4821"; if no line matches, code stays null and is passed on as it is.
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            }
        }
        // Registration needs the code just read; the idle after it lets the reply land before the
        // device list is asked for.
        FunSDK.SysRegUserToXM(user, name, password, code, mail, 0);
        ShadowLooper.idleMainLooper();
        // The device list is asked for through the same user handle that the adds below use.
        FunSDK.SysGetDevList(user, name, password, 0);
        for (String sn : sns) {
            SDBDeviceInfo info = new SDBDeviceInfo();
            // Each argument is "sn" or "sn:type": the part before the colon fills st_0_Devmac and
            // the number after it fills st_7_nType, 0 when there is no colon; e.g.
            // "SNHOMEBELL000003:21" gives serial SNHOMEBELL000003 and type 21, while "SNHOME0001"
            // gives type 0.
            ByteCodec.copyStringTo(info.st_0_Devmac, sn.split(":")[0]);
            // Tests build the type text by concatenating an int constant, so it arrives in decimal
            // form, which parseInt reads back unchanged.
            info.st_7_nType = sn.contains(":") ? Integer.parseInt(sn.split(":")[1]) : 0;
            // ByteCodec.pack turns the struct into the byte form SysAddDevice takes; the two empty
            // strings and the 0 are the same for every device.
            FunSDK.SysAddDevice(user, ByteCodec.pack(info), "", "", 0);
        }
        // One idle after all the adds runs their replies before the login starts.
        ShadowLooper.idleMainLooper();
        AppStateChecker.getInstance().markStarted();
        // The permission reminder of the first main screen was seen at an earlier start.
        app.base.util.SharedPrefsHelper.getInstance(RuntimeEnvironment.getApplication()).putBoolean(MainActivity.KEY_PERMISSION_ALARM_SHOWN, true);
        // A one-slot array lets the anonymous view set the flag, since an inner class can capture
        // only effectively final locals.
        boolean[] ok = new boolean[1];
        // The view answers the presenter as a settled screen that is not finishing would, with the
        // application as context and auto-login off; only onLoginSuccess records anything.
        LoginPresenter presenter = new LoginPresenter(new LoginView() {
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public void onLoginStarted() { }
            public void onLoginSuccess() { ok[0] = true; }
            public void onFailure() { }
            public boolean onLoginFailed(int msgId) { return false; }
            public boolean isActivityFinishing() { return false; }
            public void showCountryList(List<com.lib.sdk.bean.account.CountryFlagBean> l, com.lib.sdk.bean.account.CountryFlagBean d) { }
            public void onCountrySelected(com.lib.sdk.bean.account.CountryFlagBean f, com.sydevia.data.CountryItem i) { }
            public void onRelogin(int loginType) { }
            public boolean isAutoLoginChecked() { return false; }
        });
        // The outcome comes back through the view's callbacks after background work and
        // main-looper posts, hence the polling wait below.
        presenter.login(name, password, 0);
        idleUntil(() -> ok[0]);
        // This is false when no success arrived within idleUntil's 5 s bound, and callers assert
        // on it.
        return ok[0];
    }

    /** The views under root, in layout order, whose text is text. */
    public static View withText(View root, String text) {
        // A search depth-first from root that returns the first match only: a TextView (which
        // includes Button) whose text equals text character for character and which isShown,
        // meaning it and all its ancestors are visible and attached.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return root;
        }
        // Children are searched in index order, so the first match in layout order wins; a view
        // that is neither a TextView nor a group ends its branch.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        // null when nothing under root matches.
        return null;
    }

    /** Idles the main looper until done holds (work also runs on background threads), 5 s at most. */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        // The condition is checked before each round, so a condition already true skips the loop;
        // 100 rounds with a 50 ms sleep give the 5 s bound.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                // The sleep gives background threads real time to finish and post, which idling
                // the looper alone does not.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt returns at once, without the final idle.
                return;
            }
        }
        // A last idle runs whatever the final check's work posted, whether the condition held or
        // time ran out, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /** idleUntil, with the clock moving on: the list redraws 500 ms after the status answers. */
    static void idleLate(java.util.function.BooleanSupplier done) {
        // Every check first moves the paused clock 600 ms, past the 500 ms redraw delay, and runs
        // what has come due, so up to 100 checks advance simulated time by up to about 60 s.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
            return done.getAsBoolean();
        });
    }

    /**
     * Sends a down and an up 10 ms apart at (1, 1) in the view's own coordinates, so the click
     * goes through dispatchTouchEvent and any touch listener, unlike performClick; the idle runs
     * the click, which the view posts on the up event rather than running it at once.
     */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
    }

    /** The number of devices the stand-in holds for the logged-in account. */
    public static int accountDevices() {
        // The count stays -1 when the callback does not run during the idle, so a caller can tell
        // that no answer came from an empty list.
        int[] n = {-1};
        // Each call registers a fresh user handle whose callback receives the reply.
        FunSDK.SysGetCurrentUserDevList(FunSDK.RegUser((m, c) -> {
            // The device count comes back in the result message's arg1.
            n[0] = m.arg1;
            return 0;
        }), 0);
        ShadowLooper.idleMainLooper();
        return n[0];
    }

    /**
     * Logs in with the fixed password pass1234 and the given devices, failing the test if login
     * fails, then builds MainActivity through setup (create, start, resume); the idle runs what
     * the first list load posted.
     */
    public static MainActivity home(String name, String... sns) {
        assertTrue(login(name, "pass1234", sns));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Both serials must appear as shown text somewhere in the main window after the first load.
     */
    @Test
    public void loadList() {
        MainActivity main = home("home1", "SNHOME0001", "SNHOME0002");
        View root = main.getWindow().getDecorView();
        assertNotNull(withText(root, "SNHOME0001"));
        assertNotNull(withText(root, "SNHOME0002"));
    }

    @Test
    public void deleteFromMenu() {
        // The assertions below expect SNHOME0003 to be the first row, the one the menu deletes.
        MainActivity main = home("home2", "SNHOME0003", "SNHOME0004");
        deleteFirstFromMenu(main);
        ShadowLooper.idleMainLooper();
        // The account must hold exactly the other device once the delete completes.
        assertEquals(1, accountDevices());
        assertNull(withText(main.getWindow().getDecorView(), "SNHOME0003"));
    }

    /** The first row's menu → delete → confirm. */
    static void deleteFirstFromMenu(MainActivity main) {
        // findViewById returns the first btn_fun_more in the view tree, which is taken to be the
        // first row's.
        tap(main.findViewById(R.id.btn_fun_more));
        // The menu is a DialogFragment added under this tag, and its commit is posted, so the test
        // waits for it to appear.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog") != null);
        DialogFragment menu = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog");
        // The idle after the click lets the confirmation dialog show; the Delete button is then
        // looked for in the latest dialog, so the confirmation must be the dialog created last.
        menu.getView().findViewById(R.id.dev_delete).performClick();
        ShadowLooper.idleMainLooper();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
    }

    /** With the push service running, the device's pushes are unlinked first, then it is deleted; a sort while the unlink is pending keeps the other device. */
    @Test
    public void deleteWithPushServiceRunningUnlinksFirst() {
        MainActivity main = home("home2b", "SNHOMEX000000013", "SNHOMEY000000014");
        // Creating the service gives an instance whose unlinkTasks the end of the test inspects.
        org.robolectric.android.controller.ServiceController<com.sydevia.service.push.AlarmPushService> push =
                Robolectric.buildService(com.sydevia.service.push.AlarmPushService.class).create();
        // ActivityManager's shadow is told that this service is running, so the app's query for
        // running services finds it; the finally block destroys the service and empties the list
        // again even when an assertion fails.
        android.app.ActivityManager.RunningServiceInfo running = new android.app.ActivityManager.RunningServiceInfo();
        running.service = new android.content.ComponentName(main, com.sydevia.service.push.AlarmPushService.class);
        org.robolectric.Shadows.shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
        try {
            DeviceFragment home = homeTab(main);
            // Tapping the title opens the sort panel; with no device used yet, sorting by use
            // falls back to serial order, so X comes before Y.
            home.titleBar.titleTextView.performClick();
            home.sortUseTimesCheck.performClick(); // none used yet: by serial
            // tapRow also takes the started settings screen off the queue, so later checks of
            // started screens do not see it.
            tapRow(main, "SNHOMEY000000014", R.id.dev_set); // its settings opened: used once
            // With serial order, the first row deleted here is SNHOMEX000000013, and its delete
            // waits on the unlink.
            deleteFirstFromMenu(main);
            ShadowDialog.getLatestDialog().cancel(); // back closes the wait
            home.titleBar.titleTextView.performClick();
            // Sorting again while the unlink is pending must keep both rows, Y first because it
            // was used once.
            home.sortUseTimesCheck.performClick();
            assertEquals("SNHOMEY SNHOMEX", rowNames(home));
            // Once the account holds one device, the list shows only Y and the service has no
            // unlink left over.
            idleUntil(() -> accountDevices() == 1);
            assertEquals(1, accountDevices());
            assertEquals("SNHOMEY", rowNames(home));
            assertTrue(push.get().unlinkTasks.isEmpty());
        } finally {
            push.destroy();
            org.robolectric.Shadows.shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE))
                    .setServices(java.util.Collections.emptyList());
        }
    }

    @Test
    public void openLiveView() {
        // The test expects the list's first device row to open the live view of the only device.
        MainActivity main = home("home3", "SNHOME0005");
        DeviceFragment home = (DeviceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceFragment).findFirst().get();
        android.widget.ListView list = home.listView;
        // Header views take the first positions, so the first device row sits at position
        // getHeaderViewsCount; getChildAt with the same index expects the list to show from
        // position 0.
        int row = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        assertOpensLiveView(main, "SNHOME0005");
    }

    /** The main screen opens the live view of sn. */
    static void assertOpensLiveView(MainActivity main, String sn) {
        // Waits until the main screen has started something, then takes that start off the queue,
        // so later checks see only newer ones.
        idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.sydevia.activity.monitor.view.MonitorActivity", next.getComponent().getClassName());
        // The device to show comes first in the devIds string array.
        assertEquals(sn, next.getStringArrayExtra("devIds")[0]);
    }

    /** Taps the device's row on the home tab (id 0) or a button of it: the Intent of the screen that starts. */
    public static android.content.Intent tapRow(MainActivity main, String sn, int id) {
        // idleLate is used because the list redraws 500 ms after the status answers, and row lays
        // the list out again on each check.
        DeviceFragment home = homeTab(main);
        idleLate(() -> row(home, sn) != null);
        View row = row(home, sn);
        // id 0 means the row itself: the click goes through the list with the adapter position
        // derived from the row view; any other id taps that button inside the row.
        if (id != 0) {
            tap(row.findViewById(id));
        } else {
            int position = home.listView.getPositionForView(row);
            home.listView.performItemClick(row, position, home.listView.getItemIdAtPosition(position));
        }
        idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        // The Intent is taken off the queue; it is null when nothing started within idleUntil's
        // bound.
        return org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
    }

    /** The gear of a doorbell opens the doorbell's settings, that of a base station the station's. */
    @Test
    public void gearOpensTheSettingsOfTheDeviceKind() {
        // The two rows differ only in the type after the colon; each tapRow takes its own start
        // off the queue, so the second assertion sees only the second screen.
        MainActivity main = home("home4", "SNHOMEBELL000003:21", "SNHOMESTATION001:" + 0x12310001);
        assertEquals(com.sydevia.devset.idr.IDRMainSetActivity.class.getName(),
                tapRow(main, "SNHOMEBELL000003", R.id.dev_set).getComponent().getClassName());
        assertEquals(com.sydevia.devset.wbs.view.WbsDevSettingActivity.class.getName(),
                tapRow(main, "SNHOMESTATION001", R.id.dev_set).getComponent().getClassName());
    }

    @Test
    public void shareToUser() {
        // The sharee is registered first so it exists when the sharer searches, and the sharer
        // logs in last, leaving it the current account for the share screen.
        assertTrue(login("sharee1", "pass1234"));
        assertTrue(login("sharer1", "pass1234", "SNHOME0006"));
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.sydevia.activity.share.view.UserQueryActivity.class);
        intent.putExtra("devId", "SNHOME0006");
        intent.putExtra("permissions", "");
        com.sydevia.activity.share.view.UserQueryActivity screen =
                Robolectric.buildActivity(com.sydevia.activity.share.view.UserQueryActivity.class, intent).setup().get();
        ((TextView) screen.findViewById(R.id.et_search_user)).setText("sharee1");
        screen.findViewById(R.id.btn_search_user).performClick();
        androidx.recyclerview.widget.RecyclerView found = screen.findViewById(R.id.rv_search_user_list);
        idleUntil(() -> found.getAdapter().getItemCount() > 0);
        // A RecyclerView creates item views only once measured and laid out; measure(0, 0) passes
        // unspecified specs, and the 1000 by 1000 layout gives the first result a child view.
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.getChildAt(0).findViewById(R.id.btn_search_user_share).performClick();
        ShadowLooper.idleMainLooper();
        // The share is confirmed through the dialog's ok button; it counts as done when the latest
        // toast reads TR_Share_S and ShareService lists one user for the device.
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok").performClick();
        idleUntil(() -> "TR_Share_S".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("TR_Share_S", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(1, com.lib.ShareService.sharedUsers("SNHOME0006").size());
    }


    /**
     * Returns the first DeviceFragment among the main screen's top-level fragments, without
     * looking into child fragments; get() throws NoSuchElementException when there is none.
     */
    public static DeviceFragment homeTab(MainActivity main) {
        return (DeviceFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DeviceFragment).findFirst().get();
    }

    /**
     * Returns the simple class name of the next started screen, or null if none started in time;
     * the greedy ".*\." removes everything up to the last dot, e.g.
     * ".activity.alarm.AlarmMessActivity" gives "AlarmMessActivity".
     */
    static String nextStarted(MainActivity main) {
        idleUntil(() -> org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity() != null);
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        return next == null ? null : next.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }

    @Test
    public void rowOpensSettingsMessagesPlayback() throws Exception {
        // The local server is started and the app pointed at it before login, so the device's caps
        // come from the answer given here, with both video flags true.
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        server.give("caps", "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true}");
        MainActivity main = home("home5", "SNHOME0010ABCDEF");
        // The account has one device, so the first matching button in the window is its row's;
        // each nextStarted takes one start off the queue, so each assertion sees the screen opened
        // by its own tap.
        tap(main.findViewById(R.id.dev_set));
        assertEquals("DevSettingActivity", nextStarted(main));
        tap(main.findViewById(R.id.btn_main_dev_list_msg));
        assertEquals("AlarmMessActivity", nextStarted(main));
        tap(main.findViewById(R.id.btn_main_dev_list_cloud));
        assertEquals("CloudPlayBackActivity", nextStarted(main));
        server.stop();
    }

    /**
     * Reads the adapter, not the views, in adapter order, keeping the first 7 characters of each
     * serial joined by spaces, e.g. SNHOMEA000000001 gives "SNHOMEA"; trim removes the trailing
     * space, and an empty adapter gives "".
     */
    static String rowNames(DeviceFragment home) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < home.listAdapter.getCount(); i++) {
            out.append(((com.lib.sdk.struct.SDBDeviceInfo) home.listAdapter.getItem(i)).getSN().substring(0, 7)).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void sortAndDrag() throws Exception {
        // The devices are added in C, A, B order so that sorting by serial has to reorder them.
        MainActivity main = home("home6", "SNHOMEC000000003", "SNHOMEA000000001", "SNHOMEB000000002");
        DeviceFragment home = homeTab(main);
        // The title opens the sort panel, which must be visible before a sort check is clicked.
        home.titleBar.titleTextView.performClick();
        assertEquals(View.VISIBLE, home.sortModeLayout.getVisibility());
        home.sortSnCheck.performClick();
        assertEquals("SNHOMEA SNHOMEB SNHOMEC", rowNames(home));
        // custom order: the drag editor, SNHOMEC dragged to the top, saved
        home.titleBar.titleTextView.performClick();
        // Choosing the user order switches the fragment into drag mode with its own list.
        home.sortUserCheck.performClick();
        assertTrue(home.isDragMode);
        // mDropListener is private in DragSortListView; calling its drop(2, 0) directly moves the
        // item at position 2 to position 0 as a finished drag would, without touch gestures: A B C
        // becomes C A B.
        java.lang.reflect.Field drop = com.mobeta.android.dslv.DragSortListView.class.getDeclaredField("mDropListener");
        drop.setAccessible(true);
        ((com.mobeta.android.dslv.DragSortListView.DropListener) drop.get(home.dragListView)).drop(2, 0);
        // The right text of the sort title bar saves the order; the idle runs what saving posted.
        home.sortTitleBar.rightTextView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("SNHOMEC SNHOMEA SNHOMEB", rowNames(home));
        // the saved order outlives the screen
        main.finish();
        // A new main screen built after the first is finished must read the saved order back.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("SNHOMEC SNHOMEA SNHOMEB", rowNames(homeTab(again)));
    }

    /**
     * Measures the list exactly 1080 by 8000 so that every row of the small test accounts is laid
     * out at once; laying out on each call also picks up data changes since the last call.
     */
    public static View row(DeviceFragment home, String sn) {
        android.widget.ListView list = home.listView;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Child i shows position getFirstVisiblePosition + i; headers and other items that are
            // not SDBDeviceInfo are skipped, and null means no shown row has that serial.
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof SDBDeviceInfo && sn.equals(((SDBDeviceInfo) item).getSN())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Expects the button's first child to be a group whose second child is the ImageView, and
     * returns the resource id that Robolectric's drawable shadow recorded for its image.
     */
    static int shownRes(View buttonCheck) {
        android.widget.ImageView image = (android.widget.ImageView) ((ViewGroup) ((ViewGroup) buttonCheck).getChildAt(0)).getChildAt(1);
        return org.robolectric.Shadows.shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void onlineAndSleepState() {
        // The second doorbell is put to sleep before login, so its first status shows it asleep;
        // the sink ignores the reply.
        FunSDK.DevSleep(FunSDK.RegUser((m, c) -> 0), "SNHOMEBELL000002", 0);
        MainActivity main = home("home7", "SNHOMEBELL000001:21", "SNHOMEBELL000002:21");
        DeviceFragment home = homeTab(main);
        View awake = row(home, "SNHOMEBELL000001");
        View asleep = row(home, "SNHOMEBELL000002");
        assertEquals(R.drawable.icon_online, shownRes(awake.findViewById(R.id.tv_cloud_state)));
        assertEquals(R.drawable.ic_sleep, shownRes(asleep.findViewById(R.id.tv_cloud_state)));
        // The play button shows only on the awake row.
        assertEquals(View.VISIBLE, awake.findViewById(R.id.play).getVisibility());
        assertEquals(View.GONE, asleep.findViewById(R.id.play).getVisibility());
    }

    /**
     * Opens the share screen for sn with DP_PTZ permission as the account that is logged in; the
     * idle runs its first load.
     */
    static com.sydevia.activity.share.view.UserQueryActivity shareScreen(String sn) {
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.sydevia.activity.share.view.UserQueryActivity.class);
        intent.putExtra("devId", sn);
        intent.putExtra("permissions", "DP_PTZ");
        com.sydevia.activity.share.view.UserQueryActivity screen =
                Robolectric.buildActivity(com.sydevia.activity.share.view.UserQueryActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    @Test
    public void cancelShare() {
        assertTrue(login("sharee3", "pass1234"));
        assertTrue(login("sharer3", "pass1234", "SNHOMESHARE00003"));
        // The share is made directly through ShareService, to the first user the search returns,
        // so only cancelling goes through the screen.
        com.lib.ShareService.share("SNHOMESHARE00003", com.lib.ShareService.searchUsers("sharee3").get(0).getUserId(), "DP_PTZ");
        com.sydevia.activity.share.view.UserQueryActivity screen = shareScreen("SNHOMESHARE00003");
        androidx.recyclerview.widget.RecyclerView shared = screen.findViewById(R.id.rv_shared_user_list);
        // Measuring and laying out make the adapter's single item get a child view the test can
        // click.
        shared.measure(0, 0);
        shared.layout(0, 0, 1000, 1000);
        assertEquals(1, shared.getAdapter().getItemCount());
        shared.getChildAt(0).findViewById(R.id.btn_shared_user_cancel).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok").performClick();
        // After ok, the test waits until the list is empty; showedToast matches any toast shown
        // during the test, not only the latest.
        idleUntil(() -> shared.getAdapter().getItemCount() == 0);
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("TR_Cancel_Share_S"));
        assertEquals(0, shared.getAdapter().getItemCount());
        assertEquals(0, com.lib.ShareService.sharedUsers("SNHOMESHARE00003").size());
    }

    /** Needs the APP_KEY meta-data of the manifest: without it the app asks for no banner. */
    @Test
    public void bannerPopup() throws Exception {
        standin.server.LocalVendorServer server = standin.server.LocalVendorServer.start();
        server.pointAppAtIt();
        // The server answers the banner request with one campaign of type 2 shown at most once
        // (times 1), with its picture served from the server's own base URL.
        server.give("banners", "{\"id\": 7, \"campaignType\": 2, \"businessType\": 5, \"picUrl\": \"" + server.baseUrl()
                + "pic.png\", \"targetUrl\": \"jftech:http://https://promo.example/page?lang={{lang}}\", "
                + "\"displayFrequencyEntity\": {\"id\": 7, \"type\": \"numberOfTimes\", \"times\": 1}}");
        // The first start shows the guide, so the banner is checked on a second start.
        home("home8", "SNHOMEBANNER0001").finish(); // the first start shows the guide instead
        // The static flag would otherwise carry over from the first start within the same JVM.
        com.sydevia.dialog.HomePopManager.isRequesting = false; // a new process
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait moves the clock until the latest dialog is the banner, the one holding ivImage.
        idleLate(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.ivImage) != null);
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.ivImage).performClick();
        // Tapping the picture must start a page whose url extra begins with the target's https
        // part, and must close the popup.
        android.content.Intent page = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertTrue(page.getStringExtra("url").startsWith("https://promo.example/page?lang="));
        assertTrue(!popup.isShowing());
        // shown once a day (times 1): the next start asks again and shows nothing
        com.sydevia.dialog.HomePopManager.isRequesting = false;
        Robolectric.buildActivity(MainActivity.class).setup();
        // Splitting the request log on the campaign marker gives one piece more than the number of
        // requests, so a length above 2 means a second request has arrived.
        idleLate(() -> server.read("requests").split("\"campaignType\":\"2\"").length > 2);
        // The server answers on real threads, so a full second of wall-clock time is allowed for a
        // late answer before counting.
        long answered = System.currentTimeMillis() + 1000;
        idleUntil(() -> System.currentTimeMillis() > answered);
        // The assertion expects exactly two requests, from the second and third starts, and
        // exactly one banner dialog ever shown.
        assertEquals(3, server.read("requests").split("\"campaignType\":\"2\"").length);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.ivImage) != null).count());
        server.stop();
    }

    /** Needs the SUPPORT_NEW_SHARE meta-data of the manifest: without it the list holds no share to me. */
    @Test
    public void acceptAndRefuseShare() {
        assertTrue(login("sharee4", "pass1234"));
        // The sharee is registered first and owns no device; both of the sharer's devices are then
        // shared to it with DP_PTZ.
        assertTrue(login("sharer4", "pass1234", "SNHOMESHARE00004", "SNHOMESHARE00005"));
        String sharee = com.lib.ShareService.searchUsers("sharee4").get(0).getUserId();
        com.lib.ShareService.share("SNHOMESHARE00004", sharee, "DP_PTZ");
        com.lib.ShareService.share("SNHOMESHARE00005", sharee, "DP_PTZ");
        // Logging in as the sharee makes its list hold the two shares; the wait ends when the
        // second share's row has appeared.
        MainActivity main = home("sharee4");
        DeviceFragment home = homeTab(main);
        idleLate(() -> row(home, "SNHOMESHARE00005") != null);
        // Each entry gives a serial, the button text to press in the dialog the row opens, and the
        // toast expected: the first share is accepted, the second refused.
        for (String[] answer : new String[][]{{"SNHOMESHARE00004", "TR_Accpet", "TR_Accpet_Share_S"},
                {"SNHOMESHARE00005", "TR_Reject", "TR_Reject_Share_S"}}) {
            View row = row(home, answer[0]);
            int position = home.listView.getPositionForView(row);
            home.listView.performItemClick(row, position, home.listView.getItemIdAtPosition(position));
            withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer[1]).performClick();
            idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast(answer[2]));
            assertTrue(org.robolectric.shadows.ShadowToast.showedToast(answer[2]));
        }
        // Only the accepted share is left for the sharee, and its state is ACCEPTED.
        List<com.lib.sdk.bean.share.OtherShareDevUserBean> mine = com.lib.ShareService.sharesToMe();
        assertEquals(1, mine.size());
        assertEquals("SNHOMESHARE00004", mine.get(0).getDevId());
        assertEquals(com.lib.ShareService.ACCEPTED, (int) mine.get(0).getShareState());
    }

    /** An accepted share deleted from its row's menu is refused: it leaves the list and the wait dialog goes. */
    @Test
    public void deleteAcceptedShare() {
        assertTrue(login("sharee7", "pass1234"));
        assertTrue(login("sharer7", "pass1234", "SNHOMESHARE00007"));
        com.lib.ShareService.share("SNHOMESHARE00007", com.lib.ShareService.searchUsers("sharee7").get(0).getUserId(), "DP_PTZ");
        MainActivity main = home("sharee7");
        DeviceFragment home = homeTab(main);
        // The share's row is awaited and then tapped, and the dialog it opens is answered with
        // TR_Accpet.
        idleLate(() -> row(home, "SNHOMESHARE00007") != null);
        View row = row(home, "SNHOMESHARE00007");
        int position = home.listView.getPositionForView(row);
        home.listView.performItemClick(row, position, home.listView.getItemIdAtPosition(position));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TR_Accpet").performClick();
        idleUntil(() -> org.robolectric.shadows.ShadowToast.showedToast("TR_Accpet_Share_S"));
        // The row is looked up again because the list redrew after the accept.
        tap(row(home, "SNHOMESHARE00007").findViewById(R.id.btn_fun_more)); // a share's menu is its delete prompt
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete").performClick();
        // The row must leave the list, no share must be left for the sharee, and the loading
        // dialog must be closed.
        idleLate(() -> row(home, "SNHOMESHARE00007") == null);
        assertNull(row(home, "SNHOMESHARE00007"));
        assertTrue(com.lib.ShareService.sharesToMe().isEmpty());
        assertTrue(!app.widget.dialog.loading.LoadingDialog.isShowing(main));
    }

    /** What a scanner reads from the QR code the image view shows. */
    static String scan(android.widget.ImageView view) throws Exception {
        // Requires the image to be a BitmapDrawable; its pixels are read as ARGB ints,
        // RGBLuminanceSource turns them into brightness, HybridBinarizer thresholds them, and
        // MultiFormatReader tries every format it knows, throwing NotFoundException when no code
        // is found.
        android.graphics.Bitmap bmp = ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[bmp.getWidth() * bmp.getHeight()];
        bmp.getPixels(px, 0, bmp.getWidth(), 0, 0, bmp.getWidth(), bmp.getHeight());
        return new com.google.zxing.MultiFormatReader().decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(
                new com.google.zxing.RGBLuminanceSource(bmp.getWidth(), bmp.getHeight(), px)))).getText();
    }

    /** Needs the SUPPORT_NEW_SHARE meta-data of the manifest: without it a scanned share is not taken. */
    @Test
    public void shareByQrCode() throws Exception {
        assertTrue(login("sharee5", "pass1234"));
        assertTrue(login("sharer5", "pass1234", "SNHOMESHARE00006"));
        // The code is read from the share screen while the sharer is still logged in, before the
        // sharee logs in.
        String qr = scan(shareScreen("SNHOMESHARE00006").findViewById(R.id.iv_dev_share_qr_code));
        MainActivity main = home("sharee5");
        // The left title button must start SnAddDevActivity, which is taken off the queue.
        homeTab(main).titleBar.leftBtn.performClick(); // the serial-number page, which scans
        android.content.Intent scanPage = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.sydevia.activity.adddevice.SnAddDevActivity", scanPage.getComponent().getClassName());
        // receiveResult hands back the scanned text as that page would when it finishes with
        // RESULT_OK.
        org.robolectric.Shadows.shadowOf(main).receiveResult(scanPage, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("Scan_QrCode_Result", qr));
        // Success is the Add_dev_s toast, the device listed as shared to the sharee, and its row
        // appearing after the delayed redraw.
        idleLate(() -> org.robolectric.shadows.ShadowToast.showedToast("Add_dev_s"));
        assertTrue(org.robolectric.shadows.ShadowToast.showedToast("Add_dev_s"));
        assertEquals("SNHOMESHARE00006", com.lib.ShareService.sharesToMe().get(0).getDevId());
        idleLate(() -> row(homeTab(main), "SNHOMESHARE00006") != null);
        assertNotNull(row(homeTab(main), "SNHOMESHARE00006"));
    }

    /** The arm buttons of a base station's row set the gateway's mode; the row shows the mode it holds. */
    @Test
    public void armButtonsSetTheGatewayMode() {
        MainActivity main = home("home10", "SNHOMEIOT0000001:" + 0x12310003);
        // The leave-home button must set CurMode 1 in the device's IOT.GateWayMode config as
        // DevConfig reads it back.
        tap(row(homeTab(main), "SNHOMEIOT0000001").findViewById(R.id.btn_iot_leave_home));
        assertEquals(1, ((com.alibaba.fastjson.JSONObject) com.sydevia.devset.DevConfig.read("SNHOMEIOT0000001", "IOT.GateWayMode", -1)).getIntValue("CurMode"));
        // The row is looked up again after the tap, and its leave-home button must now show the
        // selected icon.
        com.xm.ui.widget.ButtonTouch leave = row(homeTab(main), "SNHOMEIOT0000001").findViewById(R.id.btn_iot_leave_home);
        assertEquals(R.drawable.ic_dev_iot_leave_home_sel, org.robolectric.Shadows.shadowOf(leave.iconView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void multiChannelRow() {
        MainActivity main = home("home9", "SNHOMENVR0000001:" + 0x12310001);
        View row = row(homeTab(main), "SNHOMENVR0000001");
        androidx.viewpager.widget.ViewPager pages = row.findViewById(R.id.vp_more_chn);
        assertEquals(View.VISIBLE, pages.getVisibility());
        // The existing comment gives the expected page count: four channels on one page.
        assertEquals(1, pages.getAdapter().getCount()); // four channels, one page of four windows
        ViewGroup page = (ViewGroup) ((app.adapter.MultiWinPagerAdapter) pages.getAdapter()).getWindows().get(0);
        // The page is measured and laid out at 400 by 400 so its windows have bounds for the touch
        // below.
        page.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        page.layout(0, 0, 400, 400);
        // The fourth window, child 3, must show its channel state button.
        assertEquals(View.VISIBLE, page.getChildAt(3).findViewById(R.id.btn_chn_state).getVisibility());
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 210, 10, 0)); // the second window
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 210, 10, 0));
        // The clock moves 400 ms so that work the tap scheduled with a delay runs before the
        // started screen is read.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.content.Intent live = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.sydevia.activity.wbs.view.WbsMonitorActivity", live.getComponent().getClassName());
        assertEquals("SNHOMENVR0000001", live.getStringArrayExtra("devIds")[0]);
        // chnId 1 is the second window's channel, counted from zero.
        assertEquals(1, live.getIntExtra("chnId", -1));
    }
    /** The alarm list a tap on the notification of an alarm of sn at time opens (the welcome screen takes the tap). */
    static android.content.Intent tapPush(MainActivity[] main, String sn, String time) {
        // The data message carries the serial, a HumanDetect event and the start time the alarm
        // list should open on.
        android.os.Bundle data = new android.os.Bundle();
        data.putString("SerialNumber", sn);
        data.putString("Event", "HumanDetect");
        data.putString("StartTime", time);
        android.app.NotificationManager notifications = (android.app.NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.cancelAll(); // a tapped notification goes away
        // A fresh service instance receives the message; the idle runs what it posted, after which
        // its notification is the only one, read as get(0).
        Robolectric.buildService(com.xm.csee.MyFireBaseMessagingService.class).create().get()
                .onMessageReceived(new com.google.firebase.messaging.RemoteMessage(data));
        ShadowLooper.idleMainLooper();
        android.app.Notification shown = org.robolectric.Shadows.shadowOf(notifications).getAllNotifications().get(0);
        // The welcome screen is started with the Intent saved in the notification's content
        // PendingIntent, as a tap would do.
        android.app.Activity welcome = Robolectric.buildActivity(com.mobile.lite.WelcomePageActivity.class,
                org.robolectric.Shadows.shadowOf(shown.contentIntent).getSavedIntent()).setup().get();
        // The one-slot array lets a cold start build the main screen and hand it back to the
        // caller, so the next call reuses it.
        if (main[0] == null) { // a cold start: the welcome screen goes on to the login, which opens the main screen
            idleLate(() -> org.robolectric.Shadows.shadowOf(welcome).peekNextStartedActivity() != null);
            assertEquals("com.sydevia.activity.account.LoginPageActivity",
                    org.robolectric.Shadows.shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            main[0] = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        idleLate(() -> org.robolectric.Shadows.shadowOf(main[0]).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(main[0]).getNextStartedActivity();
    }

    /** A tapped alarm push opens its device's alarms of its day: at a cold start, then with the main screen open. */
    @Test
    public void tappedPushOpensTheAlarmsOfItsDay() {
        // Only login runs here, with no main screen built, so the first round is a cold start.
        assertTrue(login("push1", "pass1234", "SNHOMEPUSH000001"));
        app.misc.NotifyPermissionHelper.setAgreed(RuntimeEnvironment.getApplication(), true); // at an earlier start
        MainActivity[] main = new MainActivity[1];
        // The first day runs as a cold start and the second with the main screen the first round
        // built.
        for (int daysAgo : new int[]{10, 12}) { // both before the last seven days the list shows by default
            java.util.Calendar day = java.util.Calendar.getInstance();
            day.add(java.util.Calendar.DAY_OF_MONTH, -daysAgo);
            // Digits are not pattern letters in SimpleDateFormat, so the text is that day's date
            // followed by 10:20:30 as written.
            String time = new java.text.SimpleDateFormat("yyyy-MM-dd 10:20:30", java.util.Locale.US).format(day.getTime());
            android.content.Intent next = tapPush(main, "SNHOMEPUSH000001", time);
            assertEquals(com.sydevia.activity.alarm.AlarmMessActivity.class.getName(), next.getComponent().getClassName());
            com.sydevia.activity.alarm.AlarmMessActivity list =
                    Robolectric.buildActivity(com.sydevia.activity.alarm.AlarmMessActivity.class, next).setup().get();
            android.widget.ListAdapter rows = ((android.widget.ListView) list.findViewById(R.id.alarm_mess_list)).getAdapter();
            idleUntil(() -> rows.getCount() > 0);
            // from is the start of the alarm's day, taken from its first 10 characters; adding
            // 86399, one short of the seconds in a day, ends the range at 23:59:59 of that day.
            long from = com.lib.SdkState.parseTime(time.substring(0, 10) + " 00:00:00");
            // The list must hold exactly that day's alarms, with the pushed alarm in the first
            // row.
            assertEquals(com.lib.SdkState.alarms("SNHOMEPUSH000001", -1, from, from + 86399).size(), rows.getCount());
            assertEquals(time, ((com.lib.sdk.bean.alarm.AlarmInfo) rows.getItem(0)).getStartTime());
        }
    }

    /** A device link (the app's scheme) resolved by the host reaches the welcome screen, which has the main screen open the device. */
    @Test
    public void deviceLinkOpensTheDevice() {
        MainActivity main = home("link1", "SNHOMELINK000001");
        app.misc.NotifyPermissionHelper.setAgreed(main, true);
        android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.parse("app.vendor.example://SNHOMELINK000001"));
        // Resolving with MATCH_DEFAULT_ONLY picks the activity the system would choose for the
        // link.
        android.content.pm.ResolveInfo by = main.getPackageManager().resolveActivity(link, android.content.pm.PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(com.mobile.lite.WelcomePageActivity.class.getName(), by.activityInfo.name);
        // The welcome screen is started with the same link made explicit, and the main screen
        // already open must open the device's live view.
        Robolectric.buildActivity(com.mobile.lite.WelcomePageActivity.class, link.setClassName(main, by.activityInfo.name)).setup();
        assertOpensLiveView(main, "SNHOMELINK000001");
    }

    /** A device never opened on this phone gets its pushes linked by its row's push button. */
    @Test
    public void pushSetupLinksADeviceNewToThisPhone() {
        MainActivity main = home("push2", "SNHOMEPUSH000002");
        // Link state 0 means the device is not yet linked on this phone; the guard button must
        // move it to 1.
        assertEquals(0, com.lib.Mps.MpsClient.GetLinkState("SNHOMEPUSH000002"));
        tap(main.findViewById(R.id.btn_main_dev_list_guard));
        idleUntil(() -> com.lib.Mps.MpsClient.GetLinkState("SNHOMEPUSH000002") == 1);
        assertEquals(1, com.lib.Mps.MpsClient.GetLinkState("SNHOMEPUSH000002"));
    }
}
