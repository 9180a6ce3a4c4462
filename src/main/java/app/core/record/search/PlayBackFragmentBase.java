/*
 * A non-instantiable holder for the callback interface through which record searches report to
 * their screen.
 */
package app.core.record.search;

import android.os.Message;

import com.lib.MsgContent;

/**
 * What the playback parts (record lists, record searches) report to the screen that shows them.
 */
public final class PlayBackFragmentBase {

    /**
     * Never instantiated; it only groups the interface.
     */
    private PlayBackFragmentBase() {
    }

    /**
     * FileSearcher calls one of these two methods per search answer.
     */
    public interface OnSelectionChangedListener {
        /** A record search ended: result holds the records found (null: none). */
        void onSearchResult(Object result, boolean success);

        /** The device answered with an error (msg.arg1) while searching or playing. */
        void onDeviceMessage(Message msg, MsgContent msgContent);
    }
}
