/*
 * Everything the alarm and push presenter reports back to its screen, plus the Context the
 * presenter needs for the push manager and the remote-call setting.
 */
package app.devset.alarm.contract;

import android.content.Context;

/**
 * The alarm and push screen as its presenter (AlarmPushPresenter) sees it.
 */
public interface AlarmPushContract {
    /** The alarm configs were read (false: they could not be). */
    void onAlarmConfigLoaded(boolean result);

    /** Raw value of the push switch (1: push off). */
    int getPushSwitchValue();

    /** Raw value of the alarm switch (1: alarm on). */
    int getAlarmSwitchValue();

    /**
     * AlarmPushPresenter calls this once per save, after the last write answers; it is true only
     * if every write succeeded.
     */
    void onSaveResult(boolean result);

    /**
     * AlarmPushPresenter always passes false here.
     */
    void onWechatSaveResult(boolean result);

    void onWechatPushVisible(boolean visible);

    void onWechatPushState(boolean isOn);

    /** Whether the device has a human detection switch. */
    void onDetectSwitchState(boolean isHasDetectSwitch);

    /** A device event: type 4 means the channel of devId is ready. */
    void onDeviceEvent(String devId, int requestID, int type, boolean isChecked);

    void showDataError();

    /** LINE push answer: whether it is set, and whether an account is linked. */
    void onTrackResult(boolean setting, boolean isHasPhoneNumber);

    void onLinePushVisible(boolean visible);

    void onLinePushState(boolean isOn);

    void onRemoteCallVisible(boolean visible);

    Context getContext();
}
