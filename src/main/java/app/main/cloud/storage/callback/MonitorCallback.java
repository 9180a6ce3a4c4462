/*
 * Callback contract for a live-view screen. Its play windows report stream speed, touches, zooms
 * and page or window changes to it. The cloud check asks it to show loading, then opens either the
 * cloud records or the cloud service page. As an OnNumberPickListener it also receives the number
 * picker's choice.
 */
package app.main.cloud.storage.callback;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lib.MsgContent;
import com.sydevia.widget.ArrowView;

import app.main.listener.OnNumberPickListener;

/**
 * What a portrait live view is told by its windows (PlayWindow.setChannelCallback) and by the
 * cloud storage check (CloudDownloader): stream speed, loading, the light's number picker, touches
 * and zooms on the picture, and where to go for cloud media.
 */
public interface MonitorCallback extends OnNumberPickListener {
    /** The stream speed report of a window (content.sender = its play handle). */
    void onSpeedUpdate(Message msg, MsgContent content);

    /** The light of the selected window needs the number picker (its schedule). */
    void showNumberPicker(int defaultIndex, int type, boolean enable);

    /**
     * CloudDownloader calls this before asking whether the device has the cloud service. It calls
     * hideLoading once the answer arrives, before either onRecordSearch or openCloudWeb.
     */
    void showLoading();

    void hideLoading();

    /** The cloud service page of the device (no cloud service yet, or to manage it). */
    void openCloudWeb(String devId, boolean isNvr);

    /** The device has cloud storage: its cloud records (devType 2: pictures, else videos). */
    void onRecordSearch(String devId, int devType, boolean isNvr);

    /** The picture of window id was zoomed to percentage; true when handled. */
    boolean onScale(int id, float percentage);

    /** The steering arrows over the picture, for the screen to follow their clicks. */
    void onArrowClick(ArrowView.OnArrowClickListener listener);

    /** The fisheye mode buttons over the picture are shown or hidden. */
    void onShowButtonFrame(boolean show);

    void onTouchEvent(View view, MotionEvent event);

    /** The page of windows shown (split view) changed. */
    void onPageSelected(int page);

    /** The window at index of the page was brought to front. */
    void onWindowIndex(int index);
}
