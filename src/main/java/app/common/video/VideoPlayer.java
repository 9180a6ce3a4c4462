/*
 * Wraps PlayWindow for one device whose window goes into a view the caller supplies. The
 * constructor keeps that parent, init is the only step that hands it to addWndToGroup, and the
 * remaining methods pass straight through to PlayWindow's status listener, window control, fisheye
 * check and play state.
 */
package app.common.video;

import android.content.Context;
import android.view.ViewGroup;

import com.ui.media.VideoWndCtrl;

import app.core.listener.OnDeviceEventListener;
import app.core.player.window.PlayWindow;

/**
 * A live player of one device shown in a parent view of its own (a page's video box): the play
 * window of the live view, attached into the parent by init.
 */
public class VideoPlayer extends PlayWindow {

    private final ViewGroup parent;

    public VideoPlayer(Context context, int count, String devId, ViewGroup parent) {
        super(context, count, devId, 0, 0);
        this.parent = parent;
    }

    /** Puts the player's window into its parent. */
    public void init() {
        // A null parent makes init do nothing.
        if (parent != null) {
            addWndToGroup(parent);
        }
    }

    /** The play states of the stream go to listener. */
    public void setOnDeviceEventListener(OnDeviceEventListener listener) {
        setStatusListener(listener);
    }

    public VideoWndCtrl getVideoWndCtrl() {
        return videoWnd;
    }

    public boolean isFishEye180() {
        return isFish180();
    }

    /** The play state of the stream: 0 while it plays, 4 with nothing open. */
    public int getPlayMode() {
        return getPlayState();
    }
}
