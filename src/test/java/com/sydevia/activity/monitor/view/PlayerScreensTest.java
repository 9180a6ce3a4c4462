/*
 * Robolectric tests that open each player screen the way a user reaches it: a home row, the media
 * tab's video list, or the live view's playback item. Each test then forces a phone-sized layout
 * and checks that the picture and control views are visible, have a size and draw an image.
 * laidOut must run after the activity is set up, and again after any click that adds views,
 * because shown's size check needs a real measure and layout pass. ids turns resource ids into
 * views for shown.
 */
package com.sydevia.activity.monitor.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mobile.lite.R;
import com.mobile.main.MyApplication;
import com.sydevia.MainActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorPortraitActivity;
import com.sydevia.activity.localset.LocalVideoActivity;
import com.sydevia.activity.playback.PlayBackActivity;
import com.sydevia.activity.wbs.view.WbsMonitorActivity;
import com.sydevia.devset.doorlock.menu.DoorLockFragment;
import com.sydevia.fragment.MeTabTest;
import com.sydevia.fragment.device.HomeTest;
import com.ui.controls.ButtonCheck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

/** The player screens, opened from the home row and laid out at a phone's size: the picture and the controls a user taps show. */
@RunWith(RobolectricTestRunner.class)
public class PlayerScreensTest {
    /**
     * The rule object is shared with HomeTest, so these tests get the same per-test handling as
     * the home tests.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule processEnds = com.sydevia.fragment.device.HomeTest.PROCESS;

    /** The screen laid out at width x height px. */
    static <T extends Activity> T laidOut(T a, int width, int height) {
        // Measuring the decor view with EXACTLY specs forces the whole window to the given size.
        // Without this measure and layout pass, every view reports 0x0 and shown's size assertion
        // fails. 540, 960 gives a portrait phone, and 960, 540 the same phone turned landscape.
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, width, height);
        return a;
    }

    /** Each view is shown with a width and a height; an image control (or a ButtonCheck's image) draws an image. */
    static void shown(View... views) {
        for (View v : views) {
            // Used only in failure messages. Views with a positive id are named by their resource
            // entry name, and views without one by their class name.
            String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
            assertTrue(name + " shown", v.isShown());
            assertTrue(name + " " + v.getWidth() + "x" + v.getHeight(), v.getWidth() > 0 && v.getHeight() > 0);
            // For a ButtonCheck, the image checked is child 1 of its layout. Any other view is
            // checked itself, and views that are not ImageViews skip the draw check.
            View image = v instanceof ButtonCheck ? ((ViewGroup) ((ButtonCheck) v).getLayout()).getChildAt(1) : v;
            if (image instanceof ImageView) {
                // Either a drawable or a background counts as drawing an image.
                assertTrue(name + " draws", ((ImageView) image).getDrawable() != null || image.getBackground() != null);
            }
        }
    }

    /**
     * A missing id leaves null in the array, so shown then fails with a NullPointerException
     * rather than an assertion message.
     */
    static View[] ids(Activity a, int... ids) {
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = a.findViewById(ids[i]);
        }
        return views;
    }

    @Test
    public void liveViewShowsPictureControlsAndPanel() {
        String sn = "SNPLAYERSCREEN01";
        MonitorActivity live = laidOut(LiveViewRowTest.open(HomeTest.home("screens1", sn), sn), 540, 960);
        shown(live.getChannelWindow(0).getVideoWnd().getView(0), live.titleBar.getRightBtn());
        // The retry/state text must stay hidden once the picture is playing.
        assertFalse("state text over the playing picture", live.getChannelWindow(0).getVideoWnd().getPlayVideoWnd(0).retryPlayTextView.isShown());
        shown(ids(live, R.id.monitor_voice, R.id.monitor_type, R.id.bc_monitor_split, R.id.bc_monitor_full,
                R.id.monitor_capture, R.id.monitor_montage, R.id.monitor_intercom));
        MonitorBottomFragment bottom = MonitorActivity.getBottomFragment(live);
        shown(bottom.functionList, bottom.localPlaybackItem);
        live.findViewById(R.id.monitor_intercom).performClick();
        // Runs the work the intercom click posted to the main looper. The screen is then laid out
        // again, because the talk view only gets a size after a fresh layout.
        ShadowLooper.idleMainLooper();
        shown(laidOut(live, 540, 960).findViewById(R.id.monitor_talk), bottom.snapshotButton);
    }

    @Test
    public void baseStationShowsEveryChannelAndControls() {
        String sn = "SNPLAYERSTATION1";
        MainActivity main = HomeTest.home("screens2", sn + ":" + 0x12310001);
        // Tapping row 0 for the serial yields the intent that starts the base-station screen.
        WbsMonitorActivity a = laidOut(Robolectric.buildActivity(WbsMonitorActivity.class, HomeTest.tapRow(main, sn, 0)).setup().get(), 540, 960);
        // The window count comes from the activity, so every channel it created must be shown.
        for (int i = 0; i < a.windows.length; i++) {
            shown(a.multiWinLayout.getChildWindow(i));
        }
        shown(ids(a, R.id.monitor_capture, R.id.monitor_montage, R.id.monitor_intercom, R.id.bc_monitor_split,
                R.id.iv_monitor_title_bar_set, R.id.rl_top_layout));
    }

    @Test
    public void doorLockViewsShowPictureAndLockPanel() {
        String lock = "SNPLAYERLOCK0001";
        MonitorActivity live = laidOut(LiveViewRowTest.open(HomeTest.home("screens3", lock + ":" + 0x11110001), lock), 540, 960);
        // get() throws if no DoorLockFragment is attached, which fails the test before any view
        // check.
        DoorLockFragment panel = (DoorLockFragment) live.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DoorLockFragment).findFirst().get();
        shown(live.getChannelWindow(0).getVideoWnd().getView(0), panel.talkButton, panel.unlockView, panel.tempPwdView);
        String peephole = "SNPLAYERPEEP0001";
        MainActivity main = HomeTest.home("screens4", peephole + ":26");
        DoorLockMonitorPortraitActivity p = laidOut(Robolectric.buildActivity(DoorLockMonitorPortraitActivity.class,
                HomeTest.tapRow(main, peephole, 0)).setup().get(), 540, 960);
        // Lets posted setup work finish before the window layout is checked.
        ShadowLooper.idleMainLooper();
        shown(p.windowLayout);
        shown(ids(p, R.id.monitor_voice, R.id.monitor_montage, R.id.monitor_play_back, R.id.monitor_capture));
    }

    @Test
    public void localVideoFromTheMediaTabShowsPictureAndControls() throws Exception {
        // Writes a clip into today's folder under the video path, so the media tab lists exactly
        // one video.
        File video = MeTabTest.write(MyApplication.getVideoPath() + "/SN1/" + MyApplication.today() + "/clip.mp4");
        // ShadowMediaPlayer only plays sources it has media info for: here a 65000 ms duration
        // with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(65000, 0));
        MainActivity main = HomeTest.home("screens6");
        main.findViewById(R.id.main_tab_media).performClick();
        ShadowLooper.idleMainLooper();
        ViewPager pager = main.findViewById(R.id.media_view_pager);
        // Page 1 of the media pager holds the video list.
        RecyclerView videos = pager.getChildAt(1).findViewById(R.id.recycler_view);
        MeTabTest.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() == 1);
        // The list must be laid out before findViewHolderForAdapterPosition can return the holder
        // for item 0.
        videos.measure(540, 800);
        videos.layout(0, 0, 540, 800);
        videos.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The item click only records a started intent, which is used here to build the player.
        LocalVideoActivity player = Robolectric.buildActivity(LocalVideoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits for playback to start before the layout and view checks.
        MeTabTest.waitFor(() -> player.player.isPlaying());
        laidOut(player, 540, 960);
        shown(player.multiWinLayout.getChildWindow(0));
        shown(ids(player, R.id.layout_wnd, R.id.bottom_seekbar, R.id.play_iv, R.id.seekbar_left_tv, R.id.seekbar_right_tv));
    }

    @Test
    public void playbackShowsPictureControlsAndSpeedSteps() {
        String sn = "SNPLAYERBACK0001";
        MonitorActivity live = LiveViewRowTest.open(HomeTest.home("screens5", sn), sn);
        // Clicking the local playback item starts PlayBackActivity through an intent.
        MonitorActivity.getBottomFragment(live).localPlaybackItem.performClick();
        ActivityController<PlayBackActivity> controller = Robolectric.buildActivity(PlayBackActivity.class,
                shadowOf(live).getNextStartedActivity()).setup();
        ShadowLooper.idleMainLooper();
        PlayBackActivity playback = laidOut(controller.get(), 540, 960);
        shown(ids(playback, R.id.layout_wnd, R.id.playback_progress_sb, R.id.playback_voice, R.id.playback_stop,
                R.id.playback_takephoto, R.id.playback_montage, R.id.bc_playback_full, R.id.iv_playback_title_bar_date,
                R.id.record_by_file_fragment));
        playback.findViewById(R.id.bc_playback_full).performClick();
        // Copies the current configuration so only the orientation changes.
        Configuration landscape = new Configuration(playback.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The change goes through the controller so the activity receives it the way a device
        // rotation delivers it. The screen is then laid out at 960x540 to check the speed and stop
        // controls that landscape shows.
        controller.configurationChange(landscape);
        ShadowLooper.idleMainLooper();
        shown(ids(laidOut(playback, 960, 540), R.id.playback_speed_down, R.id.playback_speed_up, R.id.playback_stop_scr));
    }
}
