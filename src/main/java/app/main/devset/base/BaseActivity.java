/*
 * Base for settings screens that load their configuration after building their layout. Creation
 * makes the presenter, builds the layout, then runs refresh. refresh gives initData the cached
 * talk-mode flag and starts the chain requestData, requestConfig, requestDetectionData, which
 * subclasses may override at any level. Taps follow a similar chain from onResultCode down to
 * onSettingClicked. The loading, error and toast helpers all work on the parent activity's one
 * loading dialog.
 */
package app.main.devset.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.ErrorMessageHelper;
import app.sdk.device.manager.cache.CacheUtils;
import app.widget.dialog.loading.LoadingDialog;

/**
 * Device-settings screen driven by a presenter (MVP). The subclass makes its presenter in
 * createPresenter and builds its layout in initLayout; taps on views go to onViewClick. As a
 * title bar's left-button listener it closes the screen.
 */
public abstract class BaseActivity<P> extends app.base.BaseActivity implements XTitleBar.LeftClickListener {

    /**
     * Set in onActivityCreated before initLayout runs, so layout code may use it; it is null
     * before then.
     */
    public P presenter;

    public abstract P createPresenter();

    /**
     * refresh runs last, so initData and the requests see the layout that initLayout has already
     * built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        presenter = createPresenter();
        initLayout(savedInstanceState);
        refresh(false);
    }

    /**
     * Loads the screen's data (after the layout, and again when the user asks: isManual). By
     * default the screen's initData is told whether talk mode is on for the device.
     */
    public void refresh(boolean isManual) {
        // initData runs on every refresh, manual ones included, not only on the first load.
        initData(CacheUtils.getTalkMode(this, getDevId()));
        requestData(isManual);
    }

    /** Asks the presenter for the screen's data (by default: requestConfig). */
    public void requestData(boolean refresh) {
        // The default chain ends in the empty requestDetectionData. A screen that overrides none
        // of these methods loads nothing here.
        requestConfig(refresh);
    }

    /** The device the screen works on changed (changed: another one is now selected): reload. */
    public void onDeviceChanged(boolean changed) {
        // When changed is false, the current data is left as it is.
        if (changed) {
            refresh(false);
        }
    }

    /** Asks the screen's device configuration (by default: requestDetectionData). */
    public void requestConfig(boolean refresh) {
        requestDetectionData(refresh);
    }

    /** Hook of the detection screens that read their configuration when shown. */
    public void requestDetectionData(boolean refresh) {
    }

    /** The screen's data has arrived (isSuccess) or could not be read: the wait sign goes. */
    public void onLoadContent(boolean isSuccess) {
        // The wait dialog is dismissed on both outcomes. Only a failure shows a toast, with the
        // SDK's text for get_config_f.
        hideWaitDialog();
        if (!isSuccess) {
            showToast(com.lib.FunSDK.TS("get_config_f"));
        }
    }

    /** A save the presenter sent has ended: the wait sign goes, a failure is told. */
    public void onSaveResult(boolean success) {
        hideWaitDialog();
        if (!success) {
            showToast(com.lib.FunSDK.TS("Save_Failed"));
        }
    }

    /** The screen's first data load; isOpenTalkMode: talk mode is on for the device. */
    public void initData(boolean isOpenTalkMode) {
    }

    /** The network connection came back (true) or went (false). */
    @Override
    public boolean onConnectionChanged(boolean isConnected) {
        // Both hooks get the same flag in this order, and the method always returns true.
        onConnectStateChanged(isConnected);
        onDeviceStatusChanged(isConnected);
        return true;
    }

    public void onConnectStateChanged(boolean isConnected) {
    }

    /** Whether the device can be reached, as far as the phone's connection tells. */
    public void onDeviceStatusChanged(boolean isOnline) {
    }

    /** Shows or hides the wait dialog of a running request. */
    public void showProgress(boolean isShowProgress) {
        if (isShowProgress) {
            showWaitDialog();
        } else {
            hideWaitDialog();
        }
    }

    /** Builds the layout; by default the one without the saved state. */
    public void initLayout(Bundle savedInstanceState) {
        initLayout();
    }

    public void initLayout() {
    }

    /**
     * Tapped-view ids flow down through onViewClick, onOptionSelected, onItemClicked and
     * onSettingClicked. A subclass that overrides one level stops the calls below it unless it
     * calls super.
     */
    @Override
    public void onResultCode(int viewId) {
        onViewClick(viewId);
    }

    /** A tapped view (by id); by default the choice of the screens that name it onOptionSelected. */
    public void onViewClick(int id) {
        onOptionSelected(id);
    }

    /** A tapped view (by id); by default the choice of the screens that name it onItemClicked. */
    public void onOptionSelected(int id) {
        onItemClicked(id);
    }

    /** A row was tapped (by default: onSettingClicked). */
    public void onItemClicked(int id) {
        onSettingClicked(id);
    }

    /** Hook of the settings screens that name their taps onSettingClicked. */
    public void onSettingClicked(int resId) {
    }

    /** The device turned out to be a camera (isIPC) or not: hook of the screens that differ. */
    public void onSceneChanged(boolean isIPC) {
    }

    /** Left title-bar button: back. */
    @Override
    public void onLeftClick() {
        finish();
    }

    /**
     * Always returns 0; SDK results are not handled at this level.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    public P getPresenter() {
        return presenter;
    }

    public int getChnId() {
        return getChannel();
    }

    public int initSpinner(Spinner spinner, String[] items, int[] values) {
        return initSpinnerAdapter(spinner, items, values);
    }

    public int initSpinnerById(int spinnerId, String[] items, int[] values) {
        return initSpinner(spinnerId, items, values);
    }

    /** The value of the spinner's selected item (see initSpinner). */
    public int getSpinnerValue(Spinner spinner) {
        return getViewIntValue(spinner);
    }

    public void setViewVisibility(int id, int visibility) {
        setViewVisibility2(id, visibility);
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showWaitDialog() {
        getLoadingDialog().show();
    }

    public void hideWaitDialog() {
        getLoadingDialog().dismiss();
    }

    /** Loading state of a presenter's request (BasePresenterView). */
    public void showLoading(boolean cancelable, String text) {
        // Cancelable is set on every call, so one cancelable request does not leave the shared
        // dialog cancelable for the next.
        LoadingDialog dialog = getLoadingDialog();
        dialog.setCancelable(cancelable);
        if (text == null) {
            dialog.show();
        } else {
            dialog.show(text);
        }
    }

    /**
     * hideLoading, hideWaitDialog and showProgress(false) all dismiss the same dialog, so any of
     * them ends any of the show calls.
     */
    public void hideLoading() {
        getLoadingDialog().dismiss();
    }

    /** A failed request: the error text given, else the SDK's text for the result code. */
    public void showError(Message msg, MsgContent msgContent, String errMsg) {
        // A non-empty errMsg wins. Otherwise msg.arg1 is looked up as an error code, and if
        // neither gives any text, nothing is shown.
        String text = errMsg;
        if ((text == null || text.isEmpty()) && msg != null) {
            text = ErrorMessageHelper.getErrorMessage(msg.arg1);
        }
        if (text != null && !text.isEmpty()) {
            showToast(text);
        }
    }

    public void turnToActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }
}
