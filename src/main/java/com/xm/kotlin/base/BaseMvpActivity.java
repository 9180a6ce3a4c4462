/*
 * onActivityCreated makes the presenter first and only then calls onInitLayout, so layout code can
 * already use the presenter. onConnectionChanged passes every connection change on to
 * onConnectStateChanged. The other methods are small helpers for subclasses: the loading dialog,
 * the keyboard, toasts and opening screens. SDK results and result codes are ignored unless a
 * subclass overrides them.
 */
package com.xm.kotlin.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.base.BaseActivity;

/**
 * Screen driven by a presenter (MVP). The subclass makes its presenter in createPresenter and
 * builds its layout in onInitLayout; it is told in onConnectStateChanged when the network
 * connection comes back or goes.
 */
public abstract class BaseMvpActivity<P> extends BaseActivity implements XTitleBar.LeftClickListener {

    public P presenter;

    public abstract P createPresenter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The order matters: onInitLayout may call into the presenter, which would still be null
        // if the layout were built first.
        presenter = createPresenter();
        onInitLayout();
    }

    public void onInitLayout() {
    }

    /** The title bar's back arrow closes the screen. */
    @Override
    public void onLeftClick() {
        finish();
    }

    public P getMPresenter() {
        return presenter;
    }

    @Override
    public boolean onConnectionChanged(boolean isConnected) {
        onConnectStateChanged(isConnected);
        // Always returns true after handing the state to onConnectStateChanged.
        return true;
    }

    /** isReconnect is true when the connection is back, false when it is lost. */
    public void onConnectStateChanged(boolean isReconnect) {
    }

    public void showLoading() {
        getLoadingDialog().show();
    }

    public void hideLoading() {
        getLoadingDialog().dismiss();
    }

    public void hideKeyboard() {
        View focus = getCurrentFocus();
        // With no focused view there is no window to hide the keyboard from, so nothing happens.
        if (focus != null) {
            hideKeyboard(focus);
        }
    }

    public void showToast(String text, int duration) {
        // Any duration other than LENGTH_LONG is shown short; for example, 5000 gives
        // LENGTH_SHORT.
        Toast.makeText(this, text, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public void navigateTo(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public void onResultCode(int viewId) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Always returns 0; a subclass that needs SDK replies overrides this.
        return 0;
    }
}
