/*
 * Base for settings screens that need the device opened first. Creation makes the presenter,
 * builds the layout, then opens the device through a DeviceEventListener, whose readiness arrives
 * at onLoginResult. The listener's waiting state drives the shared loading dialog, and the
 * listener is released in onDestroy.
 */
package app.main.devset.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;

import com.lib.MsgContent;
import com.ui.controls.XTitleBar;

import app.devicelist.share.DeviceEventListener;

/**
 * Device-settings screen driven by a presenter (MVP) that works on the device once logged in to
 * it: the subclass makes its presenter in createPresenter and builds its layout in onInitLayout;
 * the device is then opened and onLoginResult tells whether that worked.
 */
public abstract class BaseMvpActivity<P> extends app.base.BaseActivity implements XTitleBar.LeftClickListener {

    public P presenter;
    /**
     * Created on the first loginDevice call and reused by later calls, so a repeated login opens
     * the device again on the same listener.
     */
    private DeviceEventListener deviceLogin;

    public abstract P createPresenter();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        presenter = createPresenter();
        onInitLayout();
        loginDevice();
    }

    public void onInitLayout() {
    }

    /** Opens the screen's device; the answer goes to onLoginResult. */
    public void loginDevice() {
        if (deviceLogin == null) {
            deviceLogin = new DeviceEventListener(new DeviceEventListener.Callback() {
                @Override
                public void onDeviceReady(String devId, boolean ready, int error) {
                    // A result that arrives after the screen is finishing or destroyed is dropped,
                    // so onLoginResult never runs on a closed screen.
                    if (!isFinishing() && !isDestroyed()) {
                        onLoginResult(ready);
                    }
                }

                @Override
                public Context getContext() {
                    return BaseMvpActivity.this;
                }

                @Override
                public void showWaiting(boolean waiting) {
                    if (waiting) {
                        getLoadingDialog().show();
                    } else {
                        getLoadingDialog().dismiss();
                    }
                }
            });
        }
        deviceLogin.open(getDevId(), true);
    }

    /** The device was opened (isSuccess) or could not be reached. */
    public void onLoginResult(boolean isSuccess) {
    }

    /**
     * Only onConnectStateChanged is called here; this base has no device-status hook.
     */
    @Override
    public boolean onConnectionChanged(boolean isConnected) {
        onConnectStateChanged(isConnected);
        return true;
    }

    /** isReconnect is true when the connection is back, false when it is lost. */
    public void onConnectStateChanged(boolean isReconnect) {
    }

    @Override
    public void onLeftClick() {
        finish();
    }

    @Override
    public void onResultCode(int viewId) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy. A screen that never called loginDevice has no listener
        // to release.
        if (deviceLogin != null) {
            deviceLogin.release();
        }
        super.onDestroy();
    }
}
