/*
 * One-method callback that passes the SDK's play result content on.
 */
package app.core.listener;

import com.lib.MsgContent;

/** Told by a player when its media has started (the SDK's play result with its content). */
public interface DataCallback {
    void onMediaResult(MsgContent msgContent);
}
