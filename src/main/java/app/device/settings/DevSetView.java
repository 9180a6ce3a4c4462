/*
 * Callbacks a doorbell settings presenter makes to its screen as reads and writes complete; the
 * view also supplies the Context used to read the talk mode.
 */
package app.device.settings;

import android.content.Context;

import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.DevVolumeBean;

/**
 * The doorbell's basic settings screen as its presenter reports to it.
 */
public interface DevSetView {
    Context getContext();

    void onError(String message);

    /**
     * True only when the device is known in DataCenter and is neither a multi-channel type nor a
     * base station.
     */
    void onSceneChanged(boolean isIPC);

    /** Talk mode is known: the screen shows it and asks the other settings. */
    void setTalkMode(boolean isOn);

    void setLanguageOptions(String[] options, int[] values);

    void setLanguageSelection(int lanIndex);

    /** Seconds before the doorbell sleeps (-2: never). */
    void setSleepTimeSelection(int sleepTime);

    /** 1 infrared, 2 white light. */
    void setLightMode(int mode);

    void setLampState(int state);

    void initTurnAround();

    void showAudioVolume(DevVolumeBean volume);

    void showMicVolume(DevVolumeBean volume);

    void updateMirrorFlip(CameraParamBean cameraBean);

    void onSaveSuccess();
}
