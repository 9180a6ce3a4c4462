/*
 * The screen's side of the alarm player, as the presenter drives it. The presenter reads the
 * chosen alarm and whether playback must wait, then pushes search ends, device-info results,
 * player state, progress, fisheye frames and cloud status back in. shouldHoldPlayback is asked
 * when a recording is found, and onPlaybackHeld follows only when it answered true.
 */
package app.main.page.alarm.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.lib.sdk.bean.alarm.AlarmPicVideoInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;

/**
 * The screen of a device's alarm messages with their player, as AlarmPicVideoShowPresenter drives
 * it.
 */
public interface AlarmPlaybackView {
    Context getContext();

    /** The alarm chosen in the list (null: none). */
    AlarmPicVideoInfo getSelectedInfo();

    /** A search of alarms ended; loadMore: it answered a request for older alarms. */
    void onLoadFinished(boolean loadMore);

    /** Whether a found recording must wait instead of playing (the screen is not shown). */
    boolean shouldHoldPlayback();

    /** A recording was found while shouldHoldPlayback was true. */
    void onPlaybackHeld();

    /** The device's system info was read (success) or could not be: -1 asleep, -2 offline, else the SDK error. */
    void onSystemInfoResult(boolean success, int error);

    /** The first picture of the recording is shown. */
    void onVideoReady();

    /**
     * A single touch on the video window, given with the window's view and the motion event that
     * made it.
     */
    void onVideoWndClick(View view, MotionEvent event);

    /**
     * A double tap on the video window.
     */
    void onVideoWndDoubleClick();

    /** The device's channel names are known (DataCenter's device info). */
    void refreshChannelNames();

    /** The alarm list changed (deleted, uploaded ...): it is read again. */
    void refreshList();

    /** loading: more alarms are being searched. */
    void setLoadingState(boolean loading);

    /**
     * An operation on the list (delete) ended, so its waiting sign goes: visible true when the
     * alarms changed and the list is shown again, false when nothing changed.
     */
    void setLoadingVisible(boolean visible);

    /** The player's state (0 playing, 1 paused, 4 stopped, -1 nothing to play ...). */
    void setPlayerState(int state);

    /** The recording is a fisheye picture: the fisheye view is shown for frame. */
    void showFishEyeView(SDK_FishEyeFrame frame);

    /** showBuyTip: the cloud service of the channel is not in force; showCloudMenu: the cloud menu may be shown. */
    void updateCloudStatus(boolean showBuyTip, boolean showCloudMenu);

    /** Play progress of the recording: percent, seconds played, total seconds. */
    void updateProgress(int progress, int playedSeconds, int totalSeconds);
}
