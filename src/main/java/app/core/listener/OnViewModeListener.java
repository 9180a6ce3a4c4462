/*
 * Every callback has an empty default, so a screen implements only the events it uses, and a play
 * window can call any of them without checking what the screen handles.
 */
package app.core.listener;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.lib.MsgContent;

/**
 * What a play window tells the screen showing it: the stream started or stopped, the picture's
 * ratio changed, the bars over it were shown or hidden, the window was enabled or disabled, a
 * config of the device was read. A screen overrides what it needs.
 */
public interface OnViewModeListener {
    default void onPlayStarted() {
    }

    default void onPlayStopped() {
    }

    default void onRatioChanged(int index, int ratioType) {
    }

    default boolean onShowOrHide(boolean show) {
        // Unless a screen overrides it, the answer is always false.
        return false;
    }

    default void onBarVisibilityChanged(boolean isBack, boolean isShow) {
    }

    default void onEnableChanged(boolean enable, String devId) {
    }

    /**
     * Hands over the raw SDK message and content with the config name, leaving parsing to the
     * screen.
     */
    default void onConfigResult(Message msg, MsgContent content, String jsonName) {
    }

    /** Raw data the player passed on (type of data, its length, the bytes). */
    default void onDataReceived(int type, int length, byte[] data) {
    }

    /** The window's talk was switched on or off. */
    default void onTalkStateChanged(boolean isOn) {
    }

    /** A touch on the window that the window itself did not use. */
    default void onWindowTouch(View view, MotionEvent event) {
    }

    /** The window moved to that position of the layout. */
    default void onPositionChanged(int position) {
    }
}
