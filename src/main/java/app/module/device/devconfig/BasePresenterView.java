/*
 * The screen side of a presenter pair: loading is shown with an optional cancel and a text, hidden
 * when the request ends, and a failure is reported with its SDK message, content and error text.
 */
package app.module.device.devconfig;

import android.os.Message;

import com.lib.MsgContent;

/**
 * The screen a device-settings presenter P drives: it shows a loading state while a request runs
 * and the error of a failed one.
 */
public interface BasePresenterView<P> {
    void showLoading(boolean cancelable, String text);

    void hideLoading();

    void showError(Message msg, MsgContent msgContent, String errMsg);
}
