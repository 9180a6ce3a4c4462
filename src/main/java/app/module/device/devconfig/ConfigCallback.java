/*
 * Implemented by screens or presenters to receive either the parsed value or the raw SDK message
 * with its error text; ConfigManagerBase calls exactly one of the two for each reply it handles.
 */
package app.module.device.devconfig;

import android.os.Message;

import com.lib.MsgContent;

/**
 * Result of a device config request: the parsed value, or the SDK reply that failed with an
 * error text.
 */
public interface ConfigCallback<T> {
    void onSuccess(T data);

    void onFailed(Message msg, MsgContent msgContent, String errMsg);
}
