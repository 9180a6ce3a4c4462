/*
 * Drives the cloud-disk features end to end under Robolectric, against a LocalVendorServer that is
 * started before each test and stopped after it. The flows covered are sign-in through FunSDK, the
 * main screen fetching the capability and disk config, uploads gated by a paid plan, resuming a
 * stored upload record, the sync switch, downloading and saving files from the cloud page, the
 * page's bridge methods, and the device row's cloud buttons. The static helpers chain together:
 * signInWithCloudDisk calls signInWithCloudCaps, which calls signIn, and then startMain; givePlan
 * adds a plan afterwards. Tests share state through the server's keyed values (written with give,
 * read with read) and through the SharedPrefsHelper and DataCenter singletons, so the helpers only
 * work after startServer has pointed the app at the server.
 */
package com.sydevia.activity.cloud_store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lib.sdk.bean.XMUserInfoBean;
import com.mobile.lite.R;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.activity.coin.CoinMediaActivity;
import com.sydevia.fragment.MeTabTest;
import com.sydevia.upload.UploadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import com.lib.FunSDK;

import java.io.File;
import com.app.state.UploadState;
import com.sydevia.data.LocalUploadRecord;
import java.util.concurrent.Executors;

import app.base.util.SharedPrefsHelper;
import core.startup.check.AppStateChecker;
import standin.server.LocalVendorServer;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /**
     * Server for the current test, created in startServer and stopped in stopServer; the static
     * helpers take it as an argument instead of reading this field.
     */
    LocalVendorServer server;

    /** A new process: the app has started, the phone is online and the vendor's servers answer from the local stand-in. */
    @Before
    public void startServer() throws Exception {
        com.sydevia.fragment.device.HomeTest.newProcess();
        AppStateChecker.getInstance().markStarted();
        MeTabTest.online();
        // The server starts only after the process is reset, and pointAppAtIt has to run before
        // any sign-in or activity so that their requests go to it.
        server = LocalVendorServer.start();
        server.pointAppAtIt();
    }

    @After
    public void stopServer() {
        // JUnit runs this after every test, including one whose assertion failed, so no server
        // outlives its test.
        server.stop();
    }

    /** Rows kept in Room for the file (read off the main thread, as Room requires). */
    static boolean noRecord(File file) {
        // A fresh single-thread executor runs the DAO query, and get() blocks the test thread
        // until it ends; the result is true when queryByPath gives an empty list.
        try {
            return Executors.newSingleThreadExecutor().submit(
                    () -> UploadManager.INSTANCE.getRecordDao().queryByPath(file.getAbsolutePath()).isEmpty()).get();
        } catch (Exception e) {
            // Checked exceptions from get(), such as ExecutionException or InterruptedException,
            // are wrapped so that callers inside waitFor lambdas need not declare them.
            throw new RuntimeException(e);
        }
    }

    /** Registers and logs in an account on the SDK, as the sign-up and login screens do; gives its user id. */
    public static String signIn(String mail, String password) {
        // The callback ignores every result by returning 0; GetId gives the handle, user, that
        // every later FunSDK call in this method uses.
        com.lib.IFunSDKResult none = (msg, content) -> 0;
        int user = FunSDK.GetId(0, none);
        FunSDK.SysSendEmailCode(user, mail, "", 0);
        // Idling the main looper lets the queued send run, so that the code's log line exists
        // before the log is read.
        ShadowLooper.idleMainLooper();
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FunSDK")) {
            if (item.msg.startsWith("verification code for " + mail)) {
                code = item.msg.substring(item.msg.length() - 6);
            }
        }
        // Registration uses the code, and SysGetDevList then logs in with the same mail and
        // password; the second idle lets that login finish before its params are read.
        FunSDK.SysRegUserToXM(user, "", password, code, mail, 0);
        FunSDK.SysGetDevList(user, mail, password, 0);
        ShadowLooper.idleMainLooper();
        // The permission reminder of the first main screen was seen at an earlier start.
        SharedPrefsHelper.getInstance(MyApplication.getInstance()).putBoolean(com.sydevia.MainActivity.KEY_PERMISSION_ALARM_SHOWN, true);
        String params = FunSDK.SysGetCurLoginParams();
        // Takes the rest of the string after the first "userId=", so "…&userId=u42" gives "u42";
        // if the key is absent, indexOf returns -1 and the substring starts at index 6.
        return params.substring(params.indexOf("userId=") + "userId=".length());
    }

    /** Signs in (the server's capability has the cloud disk enabled); gives the user id. */
    static String signInWithCloudCaps(LocalVendorServer server) {
        String uid = signIn("a@b.c", "pw1234");
        // DataCenter gets the same user id, login type 1 and the login params as access token; the
        // prefs copy of last_login_type is set to the same 1.
        XMUserInfoBean user = new XMUserInfoBean();
        user.setUserId(uid);
        DataCenter.getInstance().setUserInfo(user);
        DataCenter.getInstance().setLastLoginType(1);
        DataCenter.getInstance().setAccessToken(FunSDK.SysGetCurLoginParams());
        SharedPrefsHelper.getInstance(MyApplication.getInstance()).putInt("last_login_type", 1);
        // Only the capability is given here and no disk_config, so the disk stays off unless a
        // caller gives one, as the first test checks.
        server.give("caps", "{\"xmc.cloud.disk.enable\": true}");
        return uid;
    }

    /** Starts the main screen, which asks the account's disk config and then its capability; waits for both. */
    static SharedPrefsHelper startMain() throws Exception {
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(MyApplication.getInstance());
        // Reset to false before the activity starts, so that the wait below passes only once the
        // main screen sets it true again, not from a value left by an earlier call.
        prefs.putBoolean("cloud_enable_swtich", false);
        // setup() takes the activity through create, start and resume, which triggers the config
        // and capability requests.
        Robolectric.buildActivity(com.sydevia.MainActivity.class).setup();
        MeTabTest.waitFor(() -> prefs.getBoolean("cloud_enable_swtich", false));
        assertTrue(prefs.getBoolean("cloud_enable_swtich", false));
        return prefs;
    }

    /** Signs in with the cloud disk given on for the account; gives the user id. */
    static String signInWithCloudDisk(LocalVendorServer server) throws Exception {
        String uid = signInWithCloudCaps(server);
        // The config names the signed-in uid and two speaker codes; startMain must then leave
        // cloud_disk_switch on and store the codes joined by a comma.
        server.give("disk_config", "{\"uid\": \"" + uid + "\", \"disk\": true, \"spk\": [\"ax\", \"gl\"]}");
        SharedPrefsHelper prefs = startMain();
        assertTrue(prefs.getBoolean("cloud_disk_switch", false));
        assertEquals("ax,gl", prefs.getString("support_voice_speaker", ""));
        return uid;
    }

    static void givePlan(LocalVendorServer server, String uid) {
        // A plan of memory_size 1 that expires one day ahead: the expiry is the current epoch
        // seconds plus 86400, so 1000000000 becomes 1000086400.
        server.give("plan", "{\"uid\": \"" + uid + "\", \"memory_size\": 1, \"expiry_date\": "
                + (System.currentTimeMillis() / 1000 + 86400) + "}");
    }

    @Test
    public void uploadRefusedWhenUnpaidAndAcceptedAfterAPlanIsGiven() throws Exception {
        // An account never given a disk config keeps the disk off: no cloud info is asked, no upload allowed.
        signInWithCloudCaps(server);
        SharedPrefsHelper prefs = startMain();
        // The defaults are chosen to differ from the expected values: a true default proves false
        // was stored, and a null default proves an empty string was stored.
        assertFalse(prefs.getBoolean("cloud_disk_switch", true));
        assertEquals("", prefs.getString("support_voice_speaker", null));
        assertFalse(CloudMemberData.isCloudEnabled());
        assertFalse(server.read("requests").contains("api/disk/info"));

        // A second sign-in on the same server now adds a disk config and starts the main screen
        // again, so the disk turns on.
        String uid = signInWithCloudDisk(server);
        File photo = MeTabTest.write(MyApplication.getImagePath() + "/SN1/2026-12-01/up.jpg");
        CoinMediaActivity activity = Robolectric.buildActivity(CoinMediaActivity.class).setup().get();
        RecyclerView photos = activity.findViewById(R.id.recycler_view);
        MeTabTest.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
        // Measuring and laying out at 480 by 800 makes the list create its view holders, so
        // findViewHolderForAdapterPosition(0) is not null for the click.
        photos.measure(480, 800);
        photos.layout(0, 0, 480, 800);
        photos.findViewHolderForAdapterPosition(0).itemView.performClick();

        // With no plan, share-to-cloud asks api/disk/info, shows a dialog and leaves the info
        // marked expired, and no upload record is stored.
        activity.findViewById(R.id.edit_shareCloud).performClick();
        MeTabTest.waitFor(() -> server.read("requests").contains("api/disk/info"));
        MeTabTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(CloudMemberData.cloudInfo.expireIs());
        assertTrue(noRecord(photo));

        // The same tap after a plan is given must store a Room record for the photo and then
        // deliver the file to the server's disk_records.
        givePlan(server, uid);
        activity.findViewById(R.id.edit_shareCloud).performClick();
        MeTabTest.waitFor(() -> !noRecord(photo));
        MeTabTest.waitFor(() -> server.read("disk_records").contains("up.jpg"));
    }

    @Test
    public void uploadRecordKeptInRoomIsResumed() throws Exception {
        String uid = signInWithCloudDisk(server);
        givePlan(server, uid);
        File photo = MeTabTest.write(MyApplication.getImagePath() + "/SN1/2026-12-01/left.jpg");
        // A task left failed in the database by an earlier run.
        Executors.newSingleThreadExecutor().submit(() -> UploadManager.INSTANCE.getRecordDao().insert(
                new LocalUploadRecord(photo.getAbsolutePath(), false, UploadState.STATE_ERROR.code()))).get();

        UploadRecordActivity activity = Robolectric.buildActivity(UploadRecordActivity.class).setup().get();
        TextView all = activity.findViewById(R.id.tvAllControl);
        // The test passes only if, after two taps on the all-control once it shows, the stored
        // failed record's file reaches disk_records.
        MeTabTest.waitFor(() -> all.getVisibility() == android.view.View.VISIBLE);
        all.performClick();
        all.performClick();
        MeTabTest.waitFor(() -> server.read("disk_records").contains("left.jpg"));
    }

    @Test
    public void syncSwitchTurnedOnInCloudDiskSettingsStays() throws Exception {
        signInWithCloudDisk(server);
        CloudMoreSettingActivity settings = Robolectric.buildActivity(CloudMoreSettingActivity.class).setup().get();
        // Waits for the view model's sync state to hold a value, so the switch is read after
        // loading and not from its initial state.
        MeTabTest.waitFor(() -> settings.getViewModel().getSyncState().getValue() != null);
        android.widget.ImageView sync = settings.getBinding().ivSwitch;
        assertFalse(sync.isSelected());
        sync.performClick();
        MeTabTest.waitFor(sync::isSelected);
        assertTrue(sync.isSelected());

        // A second activity instance loads the state afresh, so its switch is selected only if the
        // first tap was kept beyond the first instance.
        CloudMoreSettingActivity again = Robolectric.buildActivity(CloudMoreSettingActivity.class).setup().get();
        MeTabTest.waitFor(() -> again.getViewModel().getSyncState().getValue() != null);
        assertTrue(again.getBinding().ivSwitch.isSelected());
    }

    @Test
    public void cloudDiskFileDownloadedWhenTheCloudPageAsks() throws Exception {
        // Both permissions are granted before sign-in, so saving into the download folder is not
        // refused.
        org.robolectric.Shadows.shadowOf(MyApplication.getInstance()).grantPermissions(
                android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String uid = signInWithCloudDisk(server);
        givePlan(server, uid);
        File photo = MeTabTest.write(MyApplication.getImagePath() + "/SN1/2026-12-01/down.jpg");
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        // Uploads directly through UploadManager, with no screen, so the record's file_code can be
        // handed to the page the way the page itself would send it.
        UploadManager.INSTANCE.uploadFilesToCloud(false, main, java.util.List.of(photo), false, null);
        MeTabTest.waitFor(() -> server.read("disk_records").contains("down.jpg"));
        // disk_records is JSON keyed by uid and holds an array of records; index 0 is the only
        // upload in this test.
        String code = com.alibaba.fastjson.JSON.parseObject(server.read("disk_records")).getJSONArray(uid)
                .getJSONObject(0).getString("file_code");

        main.findViewById(R.id.main_tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        // After the tab tap and an idle, the cloud tab's fragment is read from main.pages at
        // TAB_CLOUD.
        com.sydevia.activity.cloud.view.H5CloudServerFragment page =
                (com.sydevia.activity.cloud.view.H5CloudServerFragment) main.pages[com.sydevia.MainActivity.TAB_CLOUD];
        // downloadToAlbum takes a JSON array of files with code, type, name and size; the size is
        // the local photo's length, so the check below can compare lengths.
        page.downloadToAlbum("[{\"fileCode\": \"" + code + "\", \"fileType\": \"img\", \"fileName\": \"down.jpg\", \"fileSize\": "
                + photo.length() + "}]");
        File dir = new File(app.storage.StoragePaths.getInstance(MyApplication.getInstance()).getCloudDownloadPath());
        // Waits until the download folder holds exactly one file whose length equals the upload's.
        MeTabTest.waitFor(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() == photo.length());
        assertEquals(photo.length(), dir.listFiles()[0].length());
        MeTabTest.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("Save_LocalPhotos_Success")); // the download has ended
    }

    @Test
    public void cloudDiskVideoSavedToThePhoneFromItsPlayer() throws Exception {
        // From Android 13 the media permission is the one a user can grant; the old write permission is gone.
        org.robolectric.Shadows.shadowOf(MyApplication.getInstance()).grantPermissions(android.Manifest.permission.READ_MEDIA_VIDEO);
        String uid = signInWithCloudDisk(server);
        givePlan(server, uid);
        File video = MeTabTest.write(MyApplication.getImagePath() + "/SN1/2026-12-01/clip.mp4");
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        // The video is uploaded the same way as the photo above, and its file_code is read from
        // the first record under the uid.
        UploadManager.INSTANCE.uploadFilesToCloud(false, main, java.util.List.of(video), false, null);
        MeTabTest.waitFor(() -> server.read("disk_records").contains("clip.mp4"));
        String code = com.alibaba.fastjson.JSON.parseObject(server.read("disk_records")).getJSONArray(uid)
                .getJSONObject(0).getString("file_code");
        main.findViewById(R.id.main_tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        com.sydevia.activity.cloud.view.H5CloudServerFragment page =
                (com.sydevia.activity.cloud.view.H5CloudServerFragment) main.pages[com.sydevia.MainActivity.TAB_CLOUD];
        // playUrl points at files/clip.mp4 on the local server, so the player has something to
        // fetch.
        page.playCloudDiskVideo("{\"fileCode\": \"" + code + "\", \"fileType\": \"video\", \"fileName\": \"clip.mp4\", \"fileSize\": "
                + video.length() + ", \"playUrl\": \"" + server.baseUrl() + "files/clip.mp4\"}");
        ShadowLooper.idleMainLooper();
        // The player is built from the intent the cloud page started, not from a fresh one, so it
        // gets the file data the page passed.
        com.sydevia.activity.localset.LocalVideoActivity player = Robolectric.buildActivity(
                com.sydevia.activity.localset.LocalVideoActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
        player.showMoreMenu();
        // The save entry is found by its text in the latest dialog's views.
        com.sydevia.fragment.device.HomeTest.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "TR_CLOUD_Save_To_Phone").performClick();
        MeTabTest.waitFor(() -> org.robolectric.shadows.ShadowToast.showedToast("Save_LocalPhotos_Success"));
    }

    @Test
    public void cloudPageBridgeSetsTheBarsAndOpensPages() throws Exception {
        String uid = signInWithCloudDisk(server);
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_cloud).performClick();
        ShadowLooper.idleMainLooper();
        com.sydevia.activity.cloud.view.H5CloudServerFragment page =
                (com.sydevia.activity.cloud.view.H5CloudServerFragment) main.pages[com.sydevia.MainActivity.TAB_CLOUD];
        // The message argument shows the page's login uid if it does not contain the signed-in
        // one.
        assertTrue(page.getLoginUid(), page.getLoginUid().contains(uid));
        // The page comes from the local server, which takes the login's access token and refuses a forged one.
        String url = org.robolectric.Shadows.shadowOf(page.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith(server.baseUrl() + "index?"));
        // Each URL is opened with a plain HttpURLConnection; the forged one replaces the
        // authorization value with the uid plus ".forged", and the server must answer 401.
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
        String forged = url.replaceFirst("authorization=[^&]*", "authorization=" + uid + ".forged");
        assertEquals(401, ((java.net.HttpURLConnection) new java.net.URL(forged).openConnection()).getResponseCode());
        // The page takes the whole screen with its own title and close button.
        page.setTopBottomBar("{\"title\": \"My cloud\", \"isCloseShow\": true, \"bottomBarShow\": false}");
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.GONE, main.bottomBar.getVisibility());
        // Leaving out isCloseShow and setting bottomBarShow to true brings the bottom bar back.
        page.setTopBottomBar("{\"title\": \"My cloud\", \"bottomBarShow\": true}");
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.VISIBLE, main.bottomBar.getVisibility());
        // Another page of the service opens in its own screen.
        page.openCloudWebView("{\"url\": \"https://cloud.example/plans\", \"sn\": \"SN1\"}");
        android.content.Intent web = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.sydevia.base.BaseH5Activity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url").startsWith("https://cloud.example/plans"));
        // A cloud-disk video plays in the video screen.
        page.playCloudDiskVideo("{\"fileCode\": \"c1\", \"fileName\": \"v.mp4\", \"playUrl\": \"https://cloud.example/v.mp4\"}");
        ShadowLooper.idleMainLooper();
        android.content.Intent play = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(com.sydevia.activity.localset.LocalVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("v.mp4", ((com.sydevia.data.H5DownloadFileBean) play.getSerializableExtra("data")).getFileName());
        // The page reports an order: only a finished cloud-disk order turns the disk on.
        SharedPrefsHelper prefs = SharedPrefsHelper.getInstance(MyApplication.getInstance());
        prefs.putBoolean("cloud_enable_swtich", false);
        // A cancelled order leaves the switch false; only orderState finish for the xmc.cloud.disk
        // classify turns it on.
        page.notifyOrderResult("{\"classifyId\": \"xmc.cloud.disk\", \"orderState\": \"cancel\"}");
        assertFalse(prefs.getBoolean("cloud_enable_swtich", false));
        page.notifyOrderResult("{\"classifyId\": \"xmc.cloud.disk\", \"orderState\": \"finish\"}");
        assertTrue(prefs.getBoolean("cloud_enable_swtich", false));
        // A link to another site opens in the browser; the service's own pages and PayPal's load in the page.
        android.webkit.WebViewClient links = org.robolectric.Shadows.shadowOf(page.webView).getWebViewClient();
        // shouldOverrideUrlLoading returns false when the WebView loads the URL itself and true
        // when the app handles it; the true case starts an ACTION_VIEW intent carrying that URL.
        assertFalse(links.shouldOverrideUrlLoading(page.webView, server.baseUrl() + "index?routing=plans"));
        assertFalse(links.shouldOverrideUrlLoading(page.webView, "https://www.paypal.com/checkoutnow?token=T1"));
        assertTrue(links.shouldOverrideUrlLoading(page.webView, "https://help.example/faq"));
        android.content.Intent browser = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://help.example/faq", browser.getDataString());
    }

    @Test
    public void storePageOpensTheTransferList() {
        // The fragment to host is chosen by its class name in the extras, and the URL by
        // EXTRA_URL.
        android.content.Intent store = new android.content.Intent(MyApplication.getInstance(), com.sydevia.base.BaseH5Activity.class)
                .putExtra(com.sydevia.base.BaseH5Activity.EXTRA_URL, "https://cloud-store.example/index")
                .putExtra(com.sydevia.base.BaseH5Activity.EXTRA_FRAGMENT, com.sydevia.activity.cloud_store.fragment.H5CloudStoreFragment.class.getName());
        com.sydevia.base.BaseH5Activity page = Robolectric.buildActivity(com.sydevia.base.BaseH5Activity.class, store).setup().get();
        ((com.sydevia.activity.cloud_store.fragment.H5CloudStoreFragment) page.fragment).toUploadRecord();
        // Idling lets the start request be handled before the next started activity is read.
        ShadowLooper.idleMainLooper();
        assertEquals(UploadRecordActivity.class.getName(),
                org.robolectric.Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    /** The device row's cloud button: a camera opens its cloud page, a recorder its channel list, then a channel's page. */
    @Test
    public void deviceCloudButtonOpensTheCloudPageOrTheChannelList() throws Exception {
        // Supported but unpaid: the camera gets the service page, the recorder lists its channels.
        server.give("caps:SNCLOUDCAM000001", "{\"xmc.css.vid.support\": true}");
        // Capabilities are keyed by "caps:" plus the serial; the recorder's per-channel values are
        // underscore-separated, one for each of its 4 channels.
        server.give("caps:SNCLOUDNVR000001", "{\"xmc.css.vid.support\": true, \"xmc.css.vid.enable.channels\": \"false_false_false_false\","
                + " \"xmc.css.pic.expirationtime.channels\": \"0_0_0_0\", \"xmc.css.maxchannel\": 4}");
        assertTrue(com.sydevia.fragment.device.HomeTest.login("cloudrow1", "pass1234", "SNCLOUDCAM000001", "SNCLOUDNVR000001:" + 0x12310001));
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        android.view.View root = main.getWindow().getDecorView();

        // Each row's cloud button is found by the tag "btn_cloud:" plus the serial.
        com.sydevia.fragment.device.HomeTest.tap(root.findViewWithTag("btn_cloud:SNCLOUDCAM000001"));
        android.content.Intent page = started(main);
        com.sydevia.activity.cloud.view.CloudWebActivity web = Robolectric.buildActivity(
                com.sydevia.activity.cloud.view.CloudWebActivity.class, page).setup().get();
        android.net.Uri url = android.net.Uri.parse(org.robolectric.Shadows.shadowOf(web.webView).getLastLoadedUrl());
        assertEquals("SNCLOUDCAM000001", url.getQueryParameter("sn"));
        // The camera's page gets its serial and the classify xmc.css as query parameters.
        assertEquals("xmc.css", url.getQueryParameter("classifyId"));

        com.sydevia.fragment.device.HomeTest.tap(root.findViewWithTag("btn_cloud:SNCLOUDNVR000001"));
        com.sydevia.activity.cloud.view.CloudServiceChannelListActivity list = Robolectric.buildActivity(
                com.sydevia.activity.cloud.view.CloudServiceChannelListActivity.class, started(main)).setup().get();
        android.net.Uri channels = android.net.Uri.parse(org.robolectric.Shadows.shadowOf(list.webView).getLastLoadedUrl());
        assertEquals("SNCLOUDNVR000001", channels.getQueryParameter("sn"));
        // The channel list gets the serial, the enable string and the maximum channel count as
        // query parameters, with the values copied from the recorder's capability.
        assertEquals("false_false_false_false", channels.getQueryParameter("videoEnable"));
        assertEquals("4", channels.getQueryParameter("maxChannel"));

        // The device menu's transfer row opens the device's cloud service settings page.
        com.sydevia.fragment.device.HomeTest.tap(main.findViewById(R.id.btn_fun_more));
        // The menu dialog appears after queued work runs, so the test idles until the fragment
        // with that tag exists.
        com.sydevia.fragment.device.HomeTest.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog") != null);
        androidx.fragment.app.DialogFragment menu = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("mListFunctionDialog");
        menu.getView().findViewById(R.id.ll_dev_cloud_business_transfer).performClick();
        web = Robolectric.buildActivity(com.sydevia.activity.cloud.view.CloudServerActivity.class, started(main)).setup().get();
        url = android.net.Uri.parse(org.robolectric.Shadows.shadowOf(web.webView).getLastLoadedUrl());
        // The settings page is reached through the routing parameter cloudServer on its loaded
        // URL.
        assertEquals("cloudServer", url.getQueryParameter("routing"));
    }

    static android.content.Intent started(android.app.Activity from) {
        // Waits until a started intent is queued and then takes it, so each call uses up one
        // intent; a second call for the same start would wait for another.
        com.sydevia.fragment.device.HomeTest.idleUntil(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
    }
}
