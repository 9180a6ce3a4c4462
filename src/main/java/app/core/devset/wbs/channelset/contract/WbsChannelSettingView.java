/*
 * Callbacks through which WbsChannelSettingPresenter reports a channel's title, optional items,
 * firmware state, upgrade progress and the results of saves, reads and camera commands.
 */
package app.core.devset.wbs.channelset.contract;

/**
 * The settings screen of one base-station channel as its presenter reports to it.
 */
public interface WbsChannelSettingView {
    String getChannelName();

    void setChannelName(String name);

    void showHumanDetectionItem();

    void showDyncAlarmItem();

    /** Reboot and factory reset of the channel's camera are offered. */
    void showRestartItems(boolean needRestart);

    /**
     * The presenter derives both flags from one check result: isNew when a newer firmware exists,
     * isLatest when none does.
     */
    void showUpdateState(boolean isNew, boolean isLatest);

    /** id: 1 download, 2 upload, 3 upgrade, 10 done; progress 0..100 or an error code. */
    void onUpgradeProgress(int id, int progress);

    void onUpgradeError(int error);

    void onSaveResult(boolean success);

    /** The command (RebootDev, ResetConfig) was carried out. */
    void onConfigResult(String command);

    void onRequestFinished(boolean success);
}
