/*
 * Single callback passing the SDK's raw speed message and content for a window's stream.
 */
package app.main.listener;

import android.os.Message;

import com.lib.MsgContent;

/** Told the stream speed of a window: content.str is "...;recv=BYTES", content.sender the play handle. */
public interface OnNetSpeedListener {
    void onNetSpeed(Message message, MsgContent content);
}
