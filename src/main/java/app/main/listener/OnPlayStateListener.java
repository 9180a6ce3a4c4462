package app.main.listener;

import com.lib.MsgContent;

/** Told by a live view window when its play state changes and when its stream has started. */
public interface OnPlayStateListener {
    /** devId: the window's device; what: the kind of window; arg1: its channel; arg2: the new play state. */
    void onPlayStateChanged(String devId, int what, int arg1, int arg2);

    /** The stream started (the SDK's answer, content.sender = the play handle). */
    void onPlaySuccess(MsgContent content);
}
