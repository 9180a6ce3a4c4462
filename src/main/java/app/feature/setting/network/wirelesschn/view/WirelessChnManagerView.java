/*
 * Callback for a wireless-channel screen, receiving the success of each read and each write.
 */
package app.feature.setting.network.wirelesschn.view;

/**
 * The wireless-channel screen of a base station: told when its settings were read or written.
 */
public interface WirelessChnManagerView {
    void onGetResult(boolean success);

    void onSaveResult(boolean success);
}
