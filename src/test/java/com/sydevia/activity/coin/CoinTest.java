/*
 * Robolectric tests that drive the coin and welfare features end to end: tasks that the coin
 * page's script asks for (share a photo, watch cloud playback, buy cloud service), the Me tab's
 * mall page with pull-to-refresh and share, and the splash ad with its countdown. Most tests start
 * a LocalVendorServer and point the app at it. They seed its documents with give() and check what
 * the app sent with read(), and the finally block stops the server so it never outlives its test.
 * Work finishes off the main thread, so results are awaited with MeTabTest.waitFor or by idling
 * the main looper. The static helpers pull, endSpinner and hasDialog drive or inspect views that
 * Robolectric does not lay out or animate by itself.
 */
package com.sydevia.activity.coin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.lite.R;
import com.mobile.lite.WelcomePageActivity;
import com.mobile.main.MyApplication;
import com.sydevia.activity.account.LoginPageActivity;
import com.sydevia.activity.cloud.view.CloudWebActivity;
import com.sydevia.activity.localset.ShortVideoActivity;
import com.sydevia.activity.localset.WebMallActivity;
import com.sydevia.activity.welcome.view.AdvertisementActivity;
import com.sydevia.base.BaseH5Activity;
import com.sydevia.data.h5.TaskEnum;
import com.sydevia.fragment.MeTabTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.core.net.api.ServerConfig;
import app.misc.NotifyPermissionHelper;
import core.startup.check.AppStateChecker;
import standin.server.LocalVendorServer;

@RunWith(RobolectricTestRunner.class)
public class CoinTest {
    /**
     * The rule object is HomeTest.PROCESS, shared with other test classes, so every test here is
     * wrapped by the same per-test rule as the home tests.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    @Test
    public void sharedMediaTaskIsReportedToTheServerAndShowsTheAward() throws Exception {
        // The app is marked as started before any activity is built directly, since this test
        // skips the splash and login flow.
        AppStateChecker.getInstance().markStarted();
        com.sydevia.activity.alarm.AlarmTest.freshShare(); // a fresh process: no share roots kept from another test
        // The server must be started and the app pointed at it before the first request; every
        // path after this point ends in server.stop() in the finally block.
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // One task is offered: code SHARE_CLOUD_ALERT, worth 5 coins, doable once. The report
            // check further down looks for this same code.
            server.give("coin_tasks", "{\"taskCode\": \"SHARE_CLOUD_ALERT\", \"taskName\": \"share\", \"awardCoins\": 5, \"taskTimes\": 1}");
            // A real 4x4 JPEG is written under the image path, inside a device folder and a day
            // folder, so the media picker lists exactly one item. mkdirs is needed because neither
            // folder exists in a fresh test.
            java.io.File photo = new java.io.File(MyApplication.getImagePath() + "/SN1/2026-12-01/s.jpg");
            photo.getParentFile().mkdirs();
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
                android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
            }
            // BaseH5Activity hosts the fragment named in EXTRA_FRAGMENT, so page.fragment can be
            // cast to CoinWebFragment below.
            Intent welfare = new Intent(RuntimeEnvironment.getApplication(), BaseH5Activity.class)
                    .putExtra(BaseH5Activity.EXTRA_URL, "https://welfare.example/#/?routing=index")
                    .putExtra(BaseH5Activity.EXTRA_FRAGMENT, CoinWebFragment.class.getName());
            BaseH5Activity page = Robolectric.buildActivity(BaseH5Activity.class, welfare).setup().get();
            // The page's script asks for the "share a cloud video" task.
            ((CoinWebFragment) page.fragment).toDoCoinTask("{\"type\": " + TaskEnum.shareCloudVideo.type() + "}");
            // The task handling posts its work, so the main looper is idled before the started
            // activity is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent next = shadowOf(page).getNextStartedActivity();
            assertEquals(CoinMediaActivity.class.getName(), next.getComponent().getClassName());

            // The intent the task started is passed on unchanged, so CoinMediaActivity receives
            // exactly the extras that the task chose.
            ActivityController<CoinMediaActivity> media = Robolectric.buildActivity(CoinMediaActivity.class, next).setup();
            RecyclerView photos = media.get().findViewById(R.id.recycler_view);
            // The adapter is filled asynchronously. The wait ends only when the one photo written
            // above is listed.
            MeTabTest.waitFor(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 1);
            // The list is measured and laid out by hand so it creates view holders. Without this,
            // findViewHolderForAdapterPosition(0) has nothing to return.
            photos.measure(480, 800);
            photos.layout(0, 0, 480, 800);
            // The only photo is selected first, then the share button is tapped.
            photos.findViewHolderForAdapterPosition(0).itemView.performClick();
            media.get().findViewById(R.id.edit_share).performClick();
            // Pausing and stopping stands for the user leaving for the share target. The report is
            // expected while the activity is in the background.
            media.pause().stop();
            MeTabTest.waitFor(() -> server.read("coin_reports").contains("SHARE_CLOUD_ALERT"));
            // The award is looked for only after the activity comes back to the front.
            media.start().resume();
            // The award dialog may be a child of the first fragment, or may sit in a fragment
            // manager that hasDialog searches, so either place passes.
            MeTabTest.waitFor(() -> media.get().getSupportFragmentManager().getFragments().get(0)
                    .getChildFragmentManager().findFragmentByTag("CoinTaskDialog") != null
                    || hasDialog(media.get()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void meTabMallRowOpensTheMallPageAndPullReloadsIt() throws Exception {
        // The test stops at once if the account cannot sign in, since the Me tab rows depend on
        // it.
        assertTrue(com.sydevia.fragment.device.HomeTest.login("mall1", "pass1234"));
        com.sydevia.activity.alarm.AlarmTest.freshShare();
        com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
        // The Me tab is opened and the looper idled so its rows exist before local_xm_mall is
        // clicked.
        main.findViewById(R.id.main_tab_me).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        main.findViewById(R.id.local_xm_mall).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The variable is typed as ShortVideoActivity, which compiles only because WebMallActivity
        // extends it. titleBar, webView and swipeRefresh are read through that type.
        ShortVideoActivity mall = Robolectric.buildActivity(WebMallActivity.class, open).setup().get();
        assertEquals(FunSDK.TS("XM_Mall"), mall.titleBar.getTitleText());
        String page = shadowOf(mall.webView).getLastLoadedUrl();
        // Passing page as the message shows the actual URL when this fails. The URL must start
        // with the resolved cloud page address and route to the mall.
        assertTrue(page, page.startsWith(ServerConfig.resolve(CloudWebActivity.CLOUD_PAGE_URL)) && page.contains("routing=mall"));
        // The user follows a link inside the shop, then pulls the page down: the page now shown is loaded again.
        String item = page + "&goods=1";
        // Calling the WebViewClient's onPageStarted directly tells the activity that the view
        // moved to item, as a real WebView would during navigation.
        shadowOf(mall.webView).getWebViewClient().onPageStarted(mall.webView, item, null);
        // The decor view is measured at exactly 480x800 so the refresh layout has a size and the
        // drag coordinates used in pull fall inside it.
        View root = mall.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        pull(mall.swipeRefresh);
        assertTrue(mall.swipeRefresh.isRefreshing());
        // Robolectric runs no view animation, so the spinner's end is triggered by hand before the
        // reload is checked. The reloaded URL must be item, the current page, not the first one.
        endSpinner(mall.swipeRefresh);
        assertEquals(item, shadowOf(mall.webView).getLastLoadedUrl());
        // The share button beside the title sends the page's address.
        mall.findViewById(R.id.activity_web_share).performClick();
        // The click starts a chooser, and the share intent itself travels inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(mall).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(item, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Simulates a downward drag at x=100. There is a DOWN at y=10, then MOVE events every 30 px:
     * 10, 40, ..., 700, which is 24 moves. An UP at y=700 follows. Event times grow with y, so the
     * drag spans 800 ms. The main looper is then idled for 1 s so the work that the refresh posts
     * can run.
     */
    static void pull(View v) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 10; y <= 700; y += 30) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, 700, 0));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The end of the spinner's move, which tells the listener: Robolectric runs no view animation. */
    static void endSpinner(ViewGroup refresh) throws Exception {
        // onAnimationEnd is protected on View, so it is reached by reflection with setAccessible.
        // It is invoked on the refresh layout's last child. If the layout's child order changes,
        // the call goes to a different view.
        java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(refresh.getChildAt(refresh.getChildCount() - 1));
    }

    @Test
    public void splashAdTapOpensTheAdPageAndBackClosesIt() throws Exception {
        // The app is marked started and the notification permission agreed before the splash is
        // built, so the splash proceeds straight to its ad.
        AppStateChecker.getInstance().markStarted();
        NotifyPermissionHelper.setAgreed(RuntimeEnvironment.getApplication(), true);
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // The vendor's splash ad of this app: a 2x2 picture linking to an offer, shown 3 s.
            server.give("file:ad.png", "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==");
            // timeLong 3 becomes the 3000 ms countdown checked below. adTargetUrl is the page that
            // the ad activity must load.
            server.give("advert", "{\"appkey\": \"com.mobile.lite\", \"advertShow\": true, \"timeLong\": 3,"
                    + " \"adTargetUrl\": \"https://ad.example/offer\","
                    + " \"advertResourcePos\": [{\"resourceUrl\": \"" + server.baseUrl() + "files/ad.png\"}]}");
            ActivityController<WelcomePageActivity> start = Robolectric.buildActivity(WelcomePageActivity.class).setup();
            WelcomePageActivity welcome = start.get();
            // The ad has loaded once the logo shows a bitmap 2 pixels wide instead of the default
            // logo.
            MeTabTest.waitFor(() -> welcome.logoView.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                    && ((android.graphics.drawable.BitmapDrawable) welcome.logoView.getDrawable()).getBitmap().getWidth() == 2);
            // The skip button counts down in milliseconds: 3000 at the start, then 2000 after one
            // second of looper time.
            assertEquals("3000 " + FunSDK.TS("Skip"), welcome.skipButton.getText().toString());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals("2000 " + FunSDK.TS("Skip"), welcome.skipButton.getText().toString());

            welcome.logoView.performClick();
            Intent open;
            // Tapping the ad may start other activities first, so started intents are taken off
            // the queue until the one for AdvertisementActivity appears.
            do {
                open = shadowOf(welcome).getNextStartedActivity();
            } while (!AdvertisementActivity.class.getName().equals(open.getComponent().getClassName()));
            // The splash is paused and stopped, as it would be when the ad page covers it.
            start.pause().stop();
            AdvertisementActivity ad = Robolectric.buildActivity(AdvertisementActivity.class, open).setup().get();
            assertEquals("https://ad.example/offer", shadowOf(ad.webView).getLastLoadedUrl());
            // The time does not run out while the ad's page is in front.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            // Five seconds pass, which is more than the 3 s countdown, yet the splash starts
            // nothing while the ad page is in front.
            assertEquals(null, shadowOf(welcome).getNextStartedActivity());
            // The title bar's left button closes the ad page.
            ad.titleBar.getLeftBtn().performClick();
            assertTrue(ad.isFinishing());
            // Back on the splash, the app goes on to login.
            start.restart().resume();
            // No account is signed in during this test, so the splash goes on to the login page
            // and finishes itself.
            assertEquals(LoginPageActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            assertTrue(welcome.isFinishing());
        } finally {
            server.stop();
        }
    }

    /** The playback task picks a device with cloud recordings in service (a camera: a day, then its playback; a recorder: its channels); the buy task opens the cloud store. */
    @Test
    public void playbackAndBuyTasksOpenTheirScreens() throws Exception {
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // Both devices report cloud video support and normal service. The recorder also has 4
            // channels, of which only the first is enabled.
            server.give("caps:SNCOINCAM0000001", "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true}");
            server.give("caps:SNCOINNVR0000001", "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true,"
                    + " \"xmc.css.vid.enable.channels\": \"true_false_false_false\", \"xmc.css.maxchannel\": 4}");
            // Devices are given as the serial alone, or as serial:type. The recorder's type number
            // is concatenated in decimal.
            assertTrue(com.sydevia.fragment.device.HomeTest.login("coin2", "pass1234", "SNCOINCAM0000001", "SNCOINNVR0000001:" + 0x12310001));
            Intent welfare = new Intent(RuntimeEnvironment.getApplication(), BaseH5Activity.class)
                    .putExtra(BaseH5Activity.EXTRA_URL, "https://welfare.example/#/?routing=index")
                    .putExtra(BaseH5Activity.EXTRA_FRAGMENT, CoinWebFragment.class.getName());
            BaseH5Activity page = Robolectric.buildActivity(BaseH5Activity.class, welfare).setup().get();
            CoinWebFragment coin = (CoinWebFragment) page.fragment;
            // The camera is handled first, then the recorder. The picker index, 0 or 1, assumes
            // the picker lists them in the order they were signed in.
            for (String sn : new String[]{"SNCOINCAM0000001", "SNCOINNVR0000001"}) {
                coin.toDoCoinTask("{\"type\": " + TaskEnum.playBackCloudVideo.type() + "}");
                MeTabTest.waitFor(() -> org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null);
                android.app.AlertDialog picker = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
                // The shadow is reset after the picker is taken, so the next round's wait finds a
                // new dialog rather than this one.
                org.robolectric.shadows.ShadowAlertDialog.reset();
                shadowOf(picker).clickOnItem(sn.contains("CAM") ? 0 : 1);
                shadowOf(android.os.Looper.getMainLooper()).idle();
                if (sn.contains("CAM")) {
                    // Only the camera asks for a day, so the day picker's callback is called
                    // directly. The recorder goes straight to its channel list.
                    coin.playbackHelper.onDaySelected(java.util.Calendar.getInstance()); // the user taps today
                }
                Intent next = shadowOf(page).getNextStartedActivity();
                assertEquals(sn, next.getStringExtra("devId"));
                assertEquals(sn.contains("CAM") ? com.sydevia.activity.playback.CloudPlayBackActivity.class.getName()
                        : com.sydevia.activity.cloud.view.CloudServiceChannelListActivity.class.getName(), next.getComponent().getClassName());
                // Both screens must know they were opened by a coin task.
                assertTrue(next.getBooleanExtra("isCoinTask", false));
                if (sn.contains("NVR")) { // the recorder's channel page gets each channel's state
                    com.sydevia.activity.cloud.view.CloudServiceChannelListActivity list = Robolectric.buildActivity(
                            com.sydevia.activity.cloud.view.CloudServiceChannelListActivity.class, next).setup().get();
                    // The channel page passes the recorder's enable-channels string through
                    // verbatim as videoEnable, and sends isCoinTask as 1.
                    android.net.Uri url = android.net.Uri.parse(shadowOf(list.webView).getLastLoadedUrl());
                    assertEquals("true_false_false_false", url.getQueryParameter("videoEnable"));
                    assertEquals("1", url.getQueryParameter("isCoinTask"));
                }
            }
            // The buy task opens another BaseH5Activity, whose URL must carry routing=index.
            coin.toDoCoinTask("{\"type\": " + TaskEnum.buyCloudService.type() + "}");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Intent store = shadowOf(page).getNextStartedActivity();
            assertEquals(BaseH5Activity.class.getName(), store.getComponent().getClassName());
            assertTrue(store.getStringExtra(BaseH5Activity.EXTRA_URL).contains("routing=index"));
        } finally {
            server.stop();
        }
    }

    /** Me tab, welfare, the playback task with a camera whose cloud video is in service: a record plays, the task is reported with its award, the coin page reloads. */
    @Test
    public void playbackTaskReportedWhenARecordPlays() throws Exception {
        LocalVendorServer server = LocalVendorServer.start();
        server.pointAppAtIt();
        try {
            // The task offered is WATCH_CLOUD_PLAYBACK, worth 3 coins, which the report check
            // below looks for.
            server.give("coin_tasks", "{\"taskCode\": \"WATCH_CLOUD_PLAYBACK\", \"taskName\": \"watch\", \"awardCoins\": 3, \"taskTimes\": 1}");
            server.give("caps:SNCOINCAM0000003", "{\"xmc.css.vid.support\": true, \"xmc.css.vid.normal\": true}");
            assertTrue(com.sydevia.fragment.device.HomeTest.login("coin3", "pass1234", "SNCOINCAM0000003"));
            com.sydevia.MainActivity main = Robolectric.buildActivity(com.sydevia.MainActivity.class).setup().get();
            main.findViewById(R.id.main_tab_me).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // The welfare row on the Me tab starts the coin page that the test then builds.
            main.findViewById(R.id.tv_welfare).performClick();
            BaseH5Activity page = Robolectric.buildActivity(BaseH5Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            CoinWebFragment coin = (CoinWebFragment) page.fragment;
            coin.toDoCoinTask("{\"type\": " + TaskEnum.playBackCloudVideo.type() + "}");
            // The playback helper is created only after the task's device lookup answers, so the
            // test waits for it.
            MeTabTest.waitFor(() -> coin.playbackHelper != null);
            java.util.Calendar recorded = java.util.Calendar.getInstance(); // the camera recorded a minute two hours ago
            // The offset is -7200 + 30 = -7170 s. If the time is 12:00:00, the selected moment is
            // 10:00:30.
            recorded.add(java.util.Calendar.SECOND, -7200 + 30);
            coin.playbackHelper.onDaySelected(recorded);
            com.sydevia.activity.playback.CloudPlayBackActivity playback = Robolectric.buildActivity(
                    com.sydevia.activity.playback.CloudPlayBackActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
            // Once the award dialog shows, the report must already be on the server.
            MeTabTest.waitFor(() -> playback.getSupportFragmentManager().findFragmentByTag("CoinTaskDialog") != null);
            assertTrue(server.read("coin_reports").contains("WATCH_CLOUD_PLAYBACK"));
            assertTrue(playback.getSupportFragmentManager().findFragmentByTag("CoinTaskDialog") != null);
            // The coin page's WebView is reloaded exactly once after the award.
            assertEquals(1, shadowOf(coin.webView).getReloadInvocations());
        } finally {
            server.stop();
        }
    }

    /**
     * Searches the parent manager of each fragment that the activity holds for the CoinTaskDialog
     * tag. For top-level fragments that manager is the activity's own. It returns false when the
     * activity has no fragments.
     */
    static boolean hasDialog(CoinMediaActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getParentFragmentManager().findFragmentByTag("CoinTaskDialog") != null) {
                return true;
            }
        }
        return false;
    }
}
