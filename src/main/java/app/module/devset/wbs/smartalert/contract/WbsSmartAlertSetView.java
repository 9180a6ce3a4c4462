/*
 * Gives a base station's smart-alert page its context and push switch, and receives load and save
 * outcomes, sound volume, sound-and-light state and the selected ringtone name.
 */
package app.module.devset.wbs.smartalert.contract;

import android.content.Context;

/**
 * A base station's smart-alert page as its presenter reports to it.
 */
public interface WbsSmartAlertSetView {
    Context getContext();

    void onConfigLoaded(boolean success);

    /** 1 while the push switch is on. */
    int getPushSwitchState();

    void onSoundVolume(int value);

    /** The alarm's sound and light: true when turned off. */
    void onVoiceLightState(boolean voice, boolean light);

    void setRingtoneName(String name);

    void onSaveResult(boolean success);
}
