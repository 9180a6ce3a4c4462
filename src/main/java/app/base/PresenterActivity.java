/*
 * Base activity that owns an ActivityPresenter built from the shared ConfigManager.
 * onActivityCreated fetches the config, records needsPresenterAttach() and builds the presenter,
 * while attaching is a separate call to attachPresenter. onDestroy detaches and drops the
 * presenter. When needsPresenter is set, it first releases the presenter and clears DataCenter's
 * device id. Most listener callbacks are empty here.
 */
package app.base;

import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.mobile.main.DataCenter;

import app.core.listener.ActivityEventListener;
import app.misc.ActivityPresenter;
import app.misc.ConfigManager;

/**
 * Activity that uses ActivityPresenter
 */
public abstract class PresenterActivity extends BaseActivity implements ActivityEventListener {

    public ActivityPresenter presenter;
    public ConfigManager config;
    public boolean needsPresenter = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        config = ConfigManager.getInstance(getApplicationContext());
        needsPresenter = needsPresenterAttach();
        initPresenter();
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        if (presenter != null) {
            if (needsPresenter) {
                presenter.release();
                DataCenter.getInstance().setDeviceId(null);
            }
            presenter.detach();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNetworkStateChanged(NetworkInfo.DetailedState state, int type, String ssid, String pwd) {
    }

    @Override
    public void onStateChanged(boolean state) {
        Log.d(TAG, "wifi join " + (state ? "accepted" : "refused"));
    }

    @Override
    public void onResultCode(int resultCode) {

    }

    public abstract boolean needsPresenterAttach();

    public ActivityPresenter getPresenter() {
        // Before onActivityCreated, config is null, so initPresenter builds nothing and this
        // returns null.
        if (presenter==null) {
            initPresenter();
        }
        return presenter;
    }

    public ConfigManager getConfig() {
        // Fetches the instance without storing it in config, so initPresenter still sees null.
        if ( config==null ) return ConfigManager.getInstance(getApplicationContext());
        return config;
    }

    public ConfigManager getConfigManager() {
        return getConfig();
    }

    /** Joins Wi-Fi networks for the screen (a device's hotspot in AP mode). */
    public ConfigManager getWifiConnectHelper() {
        return getConfig();
    }

    public final void initPresenter() {
        // Builds a fresh presenter on each call, replacing any existing one without detaching it.
        if (config!=null) {
            presenter = new ActivityPresenter(this, config);
        }
    }

    public void attachPresenter() {
        if (presenter!=null) {
            presenter.attach(this);
        }
    }
}
