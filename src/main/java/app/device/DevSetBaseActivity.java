/*
 * Adapts BaseActivity to the presenter callbacks: initLayout is routed to the onInitLayout hook,
 * and load results and failures go to BaseActivity's content and error display.
 */
package app.device;

import android.os.Message;

import com.lib.MsgContent;

import app.main.devset.base.BaseActivity;

/**
 * Base of the device-settings screens whose presenter reports loads (onDataResult) and failures
 * (onFailed): the screen builds its layout in onInitLayout and asks its data in requestData.
 */
public abstract class DevSetBaseActivity<P> extends BaseActivity<P> {

    @Override
    public void initLayout() {
        onInitLayout();
    }

    /** Builds the screen's layout. */
    public void onInitLayout() {
    }

    /** The screen's data was read (isSuccess) or could not be. */
    public void onDataResult(boolean isSuccess) {
        // A failed load goes to the same onLoadContent with false; there is no separate error path
        // here.
        onLoadContent(isSuccess);
    }

    /** A request of the presenter failed: the wait sign goes and the error is shown. */
    public void onFailed(Message msg, MsgContent msgContent, String errMsg) {
        hideWaitDialog();
        showError(msg, msgContent, errMsg);
    }
}
