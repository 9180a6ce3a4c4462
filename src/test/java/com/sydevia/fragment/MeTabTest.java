/*
 * Tests the me tab and the screens it leads to under Robolectric. The checks cover local media,
 * account and tool switches, received files, voice assistants, feedback, logout, permissions, the
 * image folder and LINE. Each test runs in a fresh process state set up by HomeTest.newProcess,
 * under the shared PROCESS rule. Server-backed tests start the local vendor server, point the app
 * at it, and stop it in a finally block. Shared helpers are reused by other test classes:
 * `waitFor` polls work that finishes off the main thread, `write` makes three-byte files,
 * `clickText` presses dialog buttons by their label, `online` reports Wi-Fi with internet, and
 * `meTab` signs in and opens the tab.
 */
package com.sydevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.activity.coin.CoinMediaActivity;
import com.sydevia.widget.LocalMediaChooseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import core.startup.check.AppStateChecker;
import com.sydevia.activity.localset.FeedbackActivity;
import standin.server.LocalVendorServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /**
     * Polls up to 500 times with a 20 ms sleep and a main-looper drain between checks, about 10 s
     * in all. The final assert fails the test if the condition never held.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            // Background work usually posts its result to the main thread, so each pass drains the
            // main looper or the condition could never become true.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Creates any missing parent folders and writes exactly three bytes {1, 2, 3}. Tests later
     * rely on that length of 3.
     */
    public static File write(String path) throws Exception {
        File f = new File(path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{1, 2, 3});
        }
        return f;
    }

    /**
     * Searches the tree depth first and clicks the first TextView whose text equals the label. It
     * returns what performClick returned, or false if no view matched.
     */
    static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v.performClick();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (clickText(g.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @org.junit.Before
    public void newProcess() throws Exception {
        // Each test starts from the same clean process state HomeTest prepares, so sign-ins,
        // preferences and files from an earlier test are gone.
        com.sydevia.fragment.device.HomeTest.newProcess();
    }

    @Test
    public void localMediaListsTheFilesOfADayAndDeleteRemovesTheFile() throws Exception {
        // The app is marked as started, so its startup checks do not stop the screen from opening.
        AppStateChecker.getInstance().markStarted();
        File today = write(MyApplication.getImagePath() + "/SN1/2026-12-01/a.jpg");
        write(MyApplication.getImagePath() + "/SN1/2026-11-30/b.jpg");
        CoinMediaActivity activity = Robolectric.buildActivity(CoinMediaActivity.class).setup().get();
        RecyclerView photos = activity.findViewById(R.id.recycler_view);
        // Loading runs off the main thread; before it finishes the adapter may still be null,
        // which the check allows for.
        waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 2);

        LocalMediaChooseView chooser = activity.findViewById(R.id.pic_choose_view);
        View dateText = chooser.getChildAt(1);
        // The chooser's second child is the date text, and clicking it opens the date picker.
        dateText.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so 11 picks the month of the first file's
        // folder. Only that file is listed afterwards.
        picker.updateDate(2026, 11, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        // Measuring and laying out the list creates the view holder for position 0, which is
        // needed before it can be clicked.
        photos.measure(480, 800);
        photos.layout(0, 0, 480, 800);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.edit_delete).performClick();
        // The delete asks for confirmation in a dialog, and its "Delete" button must be found and
        // clicked.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete"));
        // The file is deleted on disk and also removed from the list, and the check waits for
        // both.
        waitFor(() -> !today.exists() && photos.getAdapter().getItemCount() == 0);
        assertFalse(today.exists());
        assertEquals(0, photos.getAdapter().getItemCount());
    }

    @Test
    public void localMediaSharesPhotosTogetherAndOneVideoAtATime() throws Exception {
        AppStateChecker.getInstance().markStarted();
        // Share roots kept in memory from an earlier test would change which content Uris are
        // handed out.
        com.sydevia.activity.alarm.AlarmTest.freshShare(); // a fresh process: no share roots kept from another test
        write(MyApplication.getImagePath() + "/SN1/2026-12-01/a.jpg");
        write(MyApplication.getImagePath() + "/SN1/2026-12-01/b.jpg");
        write(MyApplication.getVideoPath() + "/SN1/2026-12-01/c.mp4");
        write(MyApplication.getVideoPath() + "/SN1/2026-12-01/d.mp4");
        CoinMediaActivity activity = Robolectric.buildActivity(CoinMediaActivity.class).setup().get();
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.media_view_pager);
        // Each page of the pager has its own list, with photos on page 0 and videos on page 1.
        RecyclerView photos = (RecyclerView) pager.getChildAt(0).findViewById(R.id.recycler_view);
        RecyclerView videos = (RecyclerView) pager.getChildAt(1).findViewById(R.id.recycler_view);
        waitFor(() -> photos.getAdapter().getItemCount() == 2 && videos.getAdapter().getItemCount() == 2);
        for (RecyclerView list : new RecyclerView[]{photos, videos}) {
            list.measure(480, 800);
            list.layout(0, 0, 480, 800);
        }
        // Both photos go out in one share.
        activity.findViewById(R.id.edit_select).performClick();
        activity.findViewById(R.id.edit_share).performClick();
        // The share goes out as a chooser, and the real share intent travels inside it under
        // EXTRA_INTENT.
        android.content.Intent send = shadowOf(activity).getNextStartedActivity()
                .getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals(android.content.Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM).size());
        // Two videos are refused; one is shared.
        pager.setCurrentItem(1);
        ((com.ui.controls.XTitleBar) activity.findViewById(R.id.media_title)).getRightBtn().performClick();
        activity.findViewById(R.id.edit_select).performClick();
        activity.findViewById(R.id.edit_share).performClick();
        // Sharing two videos at once is refused with a toast, and no activity is started.
        assertEquals("share_video_tip", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ((com.ui.controls.XTitleBar) activity.findViewById(R.id.media_title)).getRightBtn().performClick();
        // After leaving selection mode the list is drawn again, so it is laid out once more before
        // a row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        videos.measure(480, 800);
        videos.layout(0, 0, 480, 800);
        // Tapping a row on the video page selects that single video for the share that follows.
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        activity.findViewById(R.id.edit_share).performClick();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertTrue(send.hasExtra(android.content.Intent.EXTRA_STREAM));
    }

    @Test
    public void meTabShowsTheNameTheAccountServerGives() {
        assertTrue(com.sydevia.fragment.device.HomeTest.login("metab1", "pass1234"));
        // As after a fresh start: nothing about the user is kept yet.
        com.mobile.main.DataCenter.getInstance().clearUserInfo();
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name shown is formatted for display, while the stored user name stays plain.
        assertEquals(app.base.util.CommonUtils.formatDisplayText("metab1"),
                ((TextView) main.findViewById(R.id.local_user)).getText().toString());
        // Since the user info was cleared before the screen opened, the name can only have come
        // from the account server.
        assertEquals("metab1", com.mobile.main.DataCenter.getInstance().getUserInfo().getUsername());
    }

    @Test
    public void accountSettingsKeepTheSwitchesAndOpenThePasswordChange() {
        assertTrue(com.sydevia.fragment.device.HomeTest.login("metab2", "pass1234"));
        com.sydevia.activity.localset.PersonalSettingActivity settings =
                Robolectric.buildActivity(com.sydevia.activity.localset.PersonalSettingActivity.class).setup().get();
        assertEquals(View.VISIBLE, settings.cancelAccountBtn.getVisibility());
        // The g-sensor switch starts at 0, and one tap turns it to 1.
        assertEquals(0, settings.gsensorItem.getRightValue());
        // The taps go to each row's right image, which is where the switch sits.
        settings.gsensorItem.imageRight.performClick();
        settings.autoPopAppItem.imageRight.performClick();
        settings.faceCheckItem.imageRight.performClick();
        // A second screen reads the switches back from where they were saved, so 1 there means
        // each tap was kept.
        com.sydevia.activity.localset.PersonalSettingActivity again =
                Robolectric.buildActivity(com.sydevia.activity.localset.PersonalSettingActivity.class).setup().get();
        assertEquals(1, again.gsensorItem.getRightValue());
        assertEquals(1, again.autoPopAppItem.getRightValue());
        assertEquals(1, again.faceCheckItem.getRightValue());
        // The hard-decode switch was not tapped and stays 0, which shows the taps did not spread
        // to other rows.
        assertEquals(0, again.hardDecodeItem.getRightValue());
        // An account signed in with a password may change it.
        assertEquals(View.VISIBLE, again.modifyPwdItem.getVisibility());
        again.modifyPwdItem.performClick();
        assertEquals(com.sydevia.activity.account.ModifyUserPwdActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fileOpenedWithTheAppIsKeptInReceivedFilesAndDeleted() throws Exception {
        AppStateChecker.getInstance().markStarted();
        File sent = write(RuntimeEnvironment.getApplication().getCacheDir() + "/inbox/report.pdf");
        android.content.Intent view = new android.content.Intent(android.content.Intent.ACTION_VIEW,
                android.net.Uri.fromFile(sent));
        // The privacy terms were agreed at an earlier start.
        app.misc.NotifyPermissionHelper.setAgreed(RuntimeEnvironment.getApplication(), true);
        // The welcome page is started with the file's view intent, as the system would start it.
        android.app.Activity welcome = Robolectric.buildActivity(com.mobile.lite.WelcomePageActivity.class, view).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent open = shadowOf(welcome).getNextStartedActivity();
        assertEquals(com.sydevia.activity.ReceiveFileActivity.class.getName(), open.getComponent().getClassName());
        com.sydevia.activity.ReceiveFileActivity files =
                Robolectric.buildActivity(com.sydevia.activity.ReceiveFileActivity.class, open).setup().get();
        // The file is copied into the receive folder. Its length of 3 matches the three bytes
        // `write` put in the original.
        File kept = new File(com.sydevia.activity.ReceiveFileActivity.getReceiveDir(), "report.pdf");
        assertEquals(3, kept.length());
        assertEquals(1, files.fileList.getAdapter().getCount());
        assertEquals(View.GONE, files.emptyView.getVisibility());
        // The row's delete button removes the file.
        View row = files.fileList.getAdapter().getView(0, null, files.fileList);
        row.findViewById(R.id.btn_delete).performClick();
        assertFalse(kept.exists());
        assertEquals(View.VISIBLE, files.emptyView.getVisibility());
    }

    @Test
    public void voiceAssistantsOpenTheLinkPagesOfTheUser() throws Exception {
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        com.sydevia.MainActivity main;
        try {
            assertTrue(com.sydevia.fragment.device.HomeTest.login("metab3", "pass1234"));
            // Attribute 12 is read as the signed-in user's id, and the same id is given to the
            // server and to the user info.
            String uid = com.lib.FunSDK.GetFunStrAttr(12);
            // The assistants this app offers, as the vendor server holds them for the account.
            server.give("disk_config", "{\"uid\":\"" + uid + "\",\"disk\":false,\"spk\":[\"ax\",\"gl\"]}");
            com.lib.sdk.bean.XMUserInfoBean user = new com.lib.sdk.bean.XMUserInfoBean();
            user.setUserId(uid);
            com.mobile.main.DataCenter.getInstance().setUserInfo(user);
            app.base.util.SharedPrefsHelper prefs = app.base.util.SharedPrefsHelper.getInstance(RuntimeEnvironment.getApplication());
            // The saved list is removed first, so the value checked next can only come from this
            // start.
            prefs.remove("support_voice_speaker");
            main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
            // The main screen fetches the list and saves it as "ax,gl". Once it is saved the
            // server is no longer needed, so it is stopped before the UI checks.
            waitFor(() -> "ax,gl".equals(prefs.getString("support_voice_speaker", "")));
        } finally {
            server.stop();
        }
        main.findViewById(R.id.main_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.il_third_voice_service).performClick();
        android.content.Intent open = shadowOf(main).getNextStartedActivity();
        com.sydevia.activity.localset.ThirdServiceActivity voice =
                Robolectric.buildActivity(com.sydevia.activity.localset.ThirdServiceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The two offered assistants show and the one not offered stays hidden, following the
        // saved list.
        assertEquals(View.VISIBLE, voice.findViewById(R.id.iv_alexa).getVisibility());
        assertEquals(View.VISIBLE, voice.findViewById(R.id.ghome_btn).getVisibility());
        assertEquals(View.GONE, voice.findViewById(R.id.iv_Xdu).getVisibility());
        String uid = com.lib.FunSDK.GetFunStrAttr(12);
        assertEquals(uid, voice.userId);
        voice.findViewById(R.id.iv_alexa).performClick();
        // The Alexa link page carries the user id as a middle query parameter, which is why it has
        // "&" on both sides.
        assertTrue(voice.webViewDlg.url, voice.webViewDlg.url.contains("/pages/index/index?")
                && voice.webViewDlg.url.contains("&userid=" + uid + "&"));
        voice.findViewById(R.id.ghome_btn).performClick();
        assertTrue(voice.webViewDlg.url.startsWith("https://guide."));
    }

    /** The phone is on Wi-Fi with internet, as a device in use is. */
    public static void online() {
        // The active network is given Wi-Fi transport and internet capability, so the app's
        // connectivity checks pass.
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities nc = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(nc).addTransportType(android.net.NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(nc).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        AppStateChecker.getInstance().markStarted();
        online();
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // Feedback needs the network, so online() is called before the screen is built.
            FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            // Empty text is refused before anything is asked or sent.
            activity.findViewById(R.id.feedback_send_message).performClick();
            // With empty text no dialog opens at all, so the agreement step is never reached.
            assertEquals(null, ShadowDialog.getLatestDialog());
            ((TextView) activity.findViewById(R.id.feedback_information)).setText("camera offline");
            activity.findViewById(R.id.feedback_send_message).performClick();
            // The send asks for agreement in a dialog, and only "Agree" lets the message go to the
            // server.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Agree");
            // The server's "feedback" record must contain the typed text.
            waitFor(() -> server.read("feedback").contains("camera offline"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void logOutReturnsToLogin() throws Exception {
        AppStateChecker.getInstance().markStarted();
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            String uid = com.sydevia.activity.cloud_store.CloudTest.signIn("me@b.c", "pw1234");
            com.lib.sdk.bean.XMUserInfoBean user = new com.lib.sdk.bean.XMUserInfoBean();
            user.setUserId(uid);
            com.mobile.main.DataCenter.getInstance().setUserInfo(user);
            // Setting the last login type makes the session look like a password sign-in before
            // logging out.
            com.mobile.main.DataCenter.getInstance().setLastLoginType(1);
            com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
            main.findViewById(R.id.main_tab_me).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.logout_account).performClick();
            // Logout asks for confirmation, and the "ok" press is what signs the user out.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(com.sydevia.activity.account.LoginPageActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertTrue(main.isFinishing());
            // The main screen finishes, the login page is started, and the DataCenter no longer
            // counts the user as logged in.
            assertFalse(com.mobile.main.DataCenter.getInstance().isLoggedIn(main));
        } finally {
            server.stop();
        }
    }

    @Test
    public void localVideoPlaysTheRecording() throws Exception {
        AppStateChecker.getInstance().markStarted();
        File video = write(MyApplication.getVideoPath() + "/SN1/2026-12-01/clip.mp4");
        // Robolectric's media player knows only registered sources; a 65000 ms duration is given
        // for this file.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(video.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(65000, 0));
        // As the media list opens a video it is tapped on.
        android.content.Intent intent = new android.content.Intent(RuntimeEnvironment.getApplication(),
                com.sydevia.activity.localset.LocalVideoActivity.class);
        intent.putExtra("filePath", video.getPath());
        com.sydevia.activity.localset.LocalVideoActivity activity =
                Robolectric.buildActivity(com.sydevia.activity.localset.LocalVideoActivity.class, intent).setup().get();
        // Playback starts on its own once the player is prepared.
        waitFor(() -> activity.player.isPlaying());
        assertEquals("clip.mp4", activity.titleBar.getLeftTextView().getText().toString());
        // The seek bar counts whole seconds, so 65000 ms gives a maximum of 65.
        assertEquals(65, activity.progressSeekBar.getMax());
        // The same 65 s shown as hours, minutes and seconds is 00:01:05.
        assertEquals("00:01:05", ((TextView) activity.findViewById(R.id.seekbar_right_tv)).getText().toString());
        // The play button pauses and plays again.
        activity.onButtonClick(activity.playButton, false);
        assertFalse(activity.player.isPlaying());
        activity.onButtonClick(activity.playButton, false);
        assertTrue(activity.player.isPlaying());
    }

    @Test
    public void toolsClearTheCacheAndKeepTheSwitches() throws Exception {
        AppStateChecker.getInstance().markStarted();
        // A file in the cache path makes the shown cache size non-zero before clearing.
        File temp = write(MyApplication.cachePath + "/old.tmp");
        com.sydevia.activity.localset.PersonalToolsActivity tools =
                Robolectric.buildActivity(com.sydevia.activity.localset.PersonalToolsActivity.class).setup().get();
        assertFalse("0B".equals(tools.clearCacheItem.getRightText()));
        tools.clearCacheItem.performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "ok");
        // Clearing runs off the main thread, and its toast marks the end; the file must be gone by
        // then.
        waitFor(() -> "clear_tip".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertFalse(temp.exists());
        // Data encryption is on until the user turns it off; the choice is kept.
        assertEquals(1, tools.dataEncryptItem.getSwitchState());
        tools.dataEncryptItem.performClick();
        // The preference is read with a default of 1, so a 0 can only come from the click writing
        // it.
        assertEquals(0, app.base.util.SharedPrefsHelper.getInstance(tools).getInt("P2P_Data_Encrypt_Enable", 1));
        // Auto brightness starts off; one click turns it on, and the second screen must read it as
        // 1.
        tools.autoBrightItem.performClick();
        com.sydevia.activity.localset.PersonalToolsActivity again =
                Robolectric.buildActivity(com.sydevia.activity.localset.PersonalToolsActivity.class).setup().get();
        assertEquals(0, again.dataEncryptItem.getSwitchState());
        assertEquals(1, again.autoBrightItem.getSwitchState());
    }

    @Test
    public void aboutOpensThePermissionList() {
        AppStateChecker.getInstance().markStarted();
        // The camera is granted and the microphone denied, so the two rows should show different
        // texts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(android.Manifest.permission.RECORD_AUDIO);
        com.sydevia.activity.localset.AboutAppActivity about =
                Robolectric.buildActivity(com.sydevia.activity.localset.AboutAppActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.version)).getText().toString().startsWith("Version_With_NumV"));
        about.permissionsItem.performClick();
        android.content.Intent open = shadowOf(about).getNextStartedActivity();
        com.sydevia.activity.permissionalarm.PermissionListActivity list =
                Robolectric.buildActivity(com.sydevia.activity.permissionalarm.PermissionListActivity.class, open).setup().get();
        assertEquals("Already_Open", list.cameraItem.getRightText());
        assertEquals("Go_To_Setting", list.microphoneItem.getRightText());
        // A granted permission can only be taken back in the system's page for the app.
        list.cameraItem.performClick();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                shadowOf(list).getNextStartedActivity().getAction());
        // The title bar's back button closes the list.
        list.titleBar.getLeftBtn().performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void permissionReminderCoversTheFirstMainScreenAndGoesOnToMain() {
        AppStateChecker.getInstance().markStarted();
        // A fresh install: the reminder was never shown.
        app.base.util.SharedPrefsHelper.getInstance(RuntimeEnvironment.getApplication())
                .remove(com.sydevia.MainActivity.KEY_PERMISSION_ALARM_SHOWN);
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        android.content.Intent remind = shadowOf(main).getNextStartedActivity();
        assertEquals(com.sydevia.activity.permissionalarm.PermissionAlarmActivity.class.getName(),
                remind.getComponent().getClassName());
        com.sydevia.activity.permissionalarm.PermissionAlarmActivity alarm =
                Robolectric.buildActivity(com.sydevia.activity.permissionalarm.PermissionAlarmActivity.class, remind).setup().get();
        alarm.permissionItem.performClick();
        android.content.Intent open = shadowOf(alarm).getNextStartedActivity();
        com.sydevia.activity.permissionalarm.PermissionListActivity list =
                Robolectric.buildActivity(com.sydevia.activity.permissionalarm.PermissionListActivity.class, open).setup().get();
        // Back is sent through onKeyDown, and the list then starts the main screen instead of only
        // closing.
        list.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        android.content.Intent back = shadowOf(list).getNextStartedActivity();
        assertEquals(com.sydevia.MainActivity.class.getName(), back.getComponent().getClassName());
        // The next main screen comes without the reminder.
        Robolectric.buildActivity(com.sydevia.MainActivity.class, back).setup();
        assertEquals(null, shadowOf(list).getNextStartedActivity());
    }

    /** Logged in as name with the devices ("sn" or "sn:type"): the main screen on its me tab. */
    static com.sydevia.MainActivity meTab(String name, String... sns) {
        // Each device string may carry a type after the colon, which is then used when the account
        // is created.
        assertTrue(com.sydevia.fragment.device.HomeTest.login(name, "pass1234", sns));
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        // The tab click posts work; draining the looper lets the me tab's views fill in before
        // they are used.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void aboutImageFolderIsChosenInTheFolderPickerAndItsSnapshotsAreShared() throws Exception {
        // No folder chosen yet: the row shows the app's album in the public Pictures folder, which
        // lies on the phone's shared storage (the host here keeps the two apart unless told).
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // A null path clears any chosen folder, so the row shows the default album.
        app.storage.StoragePaths.getInstance(RuntimeEnvironment.getApplication()).setImageSavePath(null);
        com.sydevia.MainActivity main = meTab("metab4", "SNABOUT000000001:7");
        main.findViewById(R.id.personal_about).performClick();
        com.sydevia.activity.localset.AboutAppActivity about = Robolectric.buildActivity(
                com.sydevia.activity.localset.AboutAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The album folder is taken from the row's own text, so the test follows wherever the app
        // puts its default.
        File album = new File(about.imgPathItem.getRightText().trim());
        // One folder and one file are created so the picker has both kinds of entry to list.
        write(album + "/trip/a.jpg");
        write(album + "/b.txt");
        about.imgPathItem.performClick();
        android.content.Intent open = shadowOf(about).getNextStartedActivity();
        // The picker is opened at the current album, which is passed as "cur_path".
        assertEquals(album.getPath(), open.getStringExtra("cur_path"));
        com.sydevia.activity.localset.FileManagerActivity picker =
                Robolectric.buildActivity(com.sydevia.activity.localset.FileManagerActivity.class, open).setup().get();
        // Folders come first: "trip", then "b.txt".
        assertEquals(2, picker.getListAdapter().getCount());
        // Position 0 is the folder, and clicking it goes into that folder, which then shows as the
        // title.
        picker.getListView().performItemClick(null, 0, 0);
        assertEquals(album + "/trip", picker.titleBar.getTitleText());
        picker.okButton.performClick();
        // The picker's result is delivered by hand to the About screen, as the system would do on
        // return.
        shadowOf(about).receiveResult(open, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(album + "/trip", about.imgPathItem.getRightText());
        try {
            // A newly built About screen shows the same folder, so the choice was saved and not
            // only displayed.
            assertEquals(album + "/trip", Robolectric.buildActivity(com.sydevia.activity.localset.AboutAppActivity.class)
                    .setup().get().imgPathItem.getRightText());
            // The camera's snapshot from its live view lands in that folder.
            com.sydevia.fragment.device.DeviceFragment home = (com.sydevia.fragment.device.DeviceFragment) main
                    .getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof com.sydevia.fragment.device.DeviceFragment).findFirst().get();
            // Header rows come first in the list, so the first device row sits at the header
            // count.
            int row = home.listView.getHeaderViewsCount();
            home.listView.performItemClick(home.listView.getChildAt(row), row, home.listView.getItemIdAtPosition(row));
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            com.sydevia.activity.monitor.view.MonitorActivity live = Robolectric.buildActivity(
                    com.sydevia.activity.monitor.view.MonitorActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            com.sydevia.activity.monitor.view.MonitorActivity.getBottomFragment(live).snapshotButton.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // A snapshot is stored under the chosen folder, then the device serial, then today's
            // folder.
            File[] shots = new File(album + "/trip/SNABOUT000000001/" + MyApplication.today()).listFiles();
            assertEquals(1, shots.length);
            assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
            // The media tab lists it; selected and shared, it is handed on.
            com.sydevia.activity.alarm.AlarmTest.freshShare();
            main.findViewById(R.id.main_tab_media).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View media = main.pages[com.sydevia.MainActivity.TAB_MEDIA].getView();
            RecyclerView photos = ((androidx.viewpager.widget.ViewPager) media.findViewById(R.id.media_view_pager))
                    .getChildAt(0).findViewById(R.id.recycler_view);
            // The media tab loads its photos off the main thread, so the test waits until at least
            // one is listed.
            waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() > 0);
            ((com.ui.controls.XTitleBar) media.findViewById(R.id.media_title)).getRightBtn().performClick();
            media.findViewById(R.id.edit_select).performClick();
            media.findViewById(R.id.edit_share).performClick();
            android.content.Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
            // The chooser's inner intent carries the shared photos as a list of Uris, and the
            // first one is opened.
            android.net.Uri shared = send.<android.net.Uri>getParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM).get(0);
            try (java.io.InputStream in = main.getContentResolver().openInputStream(shared)) {
                // Reading the Uri back through the content resolver must give as many bytes as the
                // snapshot file holds.
                assertEquals(shots[0].length(), in.readAllBytes().length);
            }
        } finally {
            // The chosen folder is cleared even if a check fails, so later tests start from the
            // default album.
            app.storage.StoragePaths.getInstance(RuntimeEnvironment.getApplication()).setImageSavePath(null);
        }
    }

    /** What the server answers at the address. */
    static String fetch(String url) throws Exception {
        // The whole body is read and decoded as UTF-8, which works for the small pages these tests
        // serve.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    @Test
    public void feedbackFormSendsTheAppLogToTheServer() throws Exception {
        online();
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            com.sydevia.MainActivity main = meTab("metab7");
            main.findViewById(R.id.personal_feedback).performClick();
            com.sydevia.activity.localset.FeedbackWebViewActivity form = Robolectric.buildActivity(
                    com.sydevia.activity.localset.FeedbackWebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            // A log file is placed where the form reads it, with known text to look for on the
            // server.
            java.nio.file.Files.writeString(new File(form.getFilesDir(), "app.log").toPath(), "app started");
            // The form's page hands over the server's log address.
            form.uploadLogFile(server.baseUrl() + "api/log/upload");
            waitFor(() -> server.read("logs").contains("app started"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void feedbackFormAndPrivacyTermsLoadFromTheServer() throws Exception {
        online();
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // Pages are served from the local server under these paths; the form and the privacy
            // view should load them from there.
            server.give("page:h5/index.html", "<html>feedback form</html>");
            server.give("page:privacy.html", "<html>privacy terms</html>");
            com.sydevia.MainActivity main = meTab("metab5");
            main.findViewById(R.id.personal_feedback).performClick();
            com.sydevia.activity.localset.FeedbackWebViewActivity form = Robolectric.buildActivity(
                    com.sydevia.activity.localset.FeedbackWebViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            String url = shadowOf(form.webView).getLastLoadedUrl();
            // The form's address is the server's page followed by a fragment carrying the
            // language.
            assertTrue(url, url.startsWith(server.baseUrl() + "h5/index.html#/?lang="));
            // Fetching the address returns the page. The fragment after "#" stays on the client
            // and is never sent to the server.
            assertEquals("<html>feedback form</html>", fetch(url));
            // About's privacy row: the address the manifest names, on the server.
            main.findViewById(R.id.personal_about).performClick();
            com.sydevia.activity.localset.AboutAppActivity about = Robolectric.buildActivity(
                    com.sydevia.activity.localset.AboutAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            about.privacyPolicyView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The privacy terms open in a dialog fragment found by its tag, not in a new activity.
            com.sydevia.dialog.WebViewDlg terms = (com.sydevia.dialog.WebViewDlg) about.getSupportFragmentManager().findFragmentByTag("WebViewDlg");
            assertEquals(server.baseUrl() + "privacy.html", shadowOf(terms.webView).getLastLoadedUrl());
            assertEquals("<html>privacy terms</html>", fetch(terms.url));
        } finally {
            server.stop();
        }
    }

    @Test
    public void savingALocalVideoWritesItToTheAlbum() throws Exception {
        File video = write(MyApplication.getVideoPath() + "/SN1/" + MyApplication.today() + "/clip.mp4");
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(video.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(65000, 0));
        // The permission to the phone's videos was given at an earlier save.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO);
        com.sydevia.MainActivity main = meTab("metab6");
        main.findViewById(R.id.main_tab_media).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.viewpager.widget.ViewPager pager = main.findViewById(R.id.media_view_pager);
        // Videos are on the pager's second page, which holds the single file written above.
        RecyclerView videos = pager.getChildAt(1).findViewById(R.id.recycler_view);
        waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1);
        videos.measure(480, 800);
        videos.layout(0, 0, 480, 800);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        com.sydevia.activity.localset.LocalVideoActivity player = Robolectric.buildActivity(
                com.sydevia.activity.localset.LocalVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The album: the media store's first new video.
        java.io.ByteArrayOutputStream album = new java.io.ByteArrayOutputStream();
        // Robolectric numbers new inserts from this counter. Starting it at 0 makes the first
        // insert come back with id 1, the Uri whose output stream is captured below.
        shadowOf(player.getContentResolver()).setNextDatabaseIdForInserts(0);
        shadowOf(player.getContentResolver()).registerOutputStream(android.net.Uri.parse(
                android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/1"), album);
        // The title bar's right button saves the video to the phone's album.
        player.titleBar.getRightBtn().performClick();
        // The album should receive the file's three bytes, so the test waits until the stream
        // holds exactly that many.
        waitFor(() -> album.size() == 3);
        assertTrue(java.util.Arrays.equals(new byte[]{1, 2, 3}, album.toByteArray()));
    }

    @Test
    public void lineBindingOpensTheLinePageAndApp() {
        assertTrue(com.sydevia.fragment.device.HomeTest.login("line1", "pass1234"));
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.linked_line_notify_set).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        com.sydevia.dialog.LineWebViewDlg line = (com.sydevia.dialog.LineWebViewDlg) main.getSupportFragmentManager()
                .findFragmentByTag("Lined_Line_Notify");
        String url = shadowOf(line.webView).getLastLoadedUrl();
        // The LINE page's address ends with the signed-in user's id.
        assertTrue(url, url.endsWith("&userId=" + com.lib.FunSDK.GetFunStrAttr(12)));
        // The page's link to the LINE app leaves the web view for the app.
        String app = "intent://android-app://jp.naver.line.android/notify";
        // The web view client must refuse to load the app link itself, returning true, and hand it
        // to the system instead.
        assertTrue(shadowOf(line.webView).getWebViewClient().shouldOverrideUrlLoading(line.webView, app));
        android.content.Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
        // The link is handed on unchanged, as a view intent that carries it as data.
        assertEquals(app, opened.getDataString());
    }
}
