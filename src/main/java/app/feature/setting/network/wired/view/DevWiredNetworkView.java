package app.feature.setting.network.wired.view;

/**
 * The wired-network screen: told when the device's settings were read or written.
 */
public interface DevWiredNetworkView {
    void onGetResult(boolean success);

    void onSaveResult(boolean success);
}
