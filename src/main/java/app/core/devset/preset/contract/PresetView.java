/*
 * Interface through which the preset presenter reports to a screen. Results of reads arrive
 * through onPresetsLoaded and onTourLoaded. Each successful PTZ command arrives through its own
 * callback, and failures arrive through onError with the request's name. A screen must implement
 * the three abstract methods and one name of each forwarding pair. Most optional callbacks fall
 * back to showTips(null), a tip without text, so a screen that ignores one treats it like a silent
 * failure. onSupportChanged and showLoading tip only in their own cases.
 */
package app.core.devset.preset.contract;

import android.os.Message;

import com.lib.MsgContent;
import com.lib.sdk.bean.preset.PresetBean;
import com.lib.sdk.bean.tour.PTZTourBean;
import com.sydevia.widget.ArrowView;

import java.util.List;

/**
 * View side of the PTZ preset screens (PresetActivity, PresetFragment). The presenter reports the
 * device's presets and tour through it. Some answers have two names because the two screens name
 * them differently (isActive / isShowing, showTips / onFailed, onPresetAdded / onPresetSaved):
 * each pair's default forwards to the other name, so a screen implements one of them.
 */
public interface PresetView {

    /** The preset list read from the device (null when it could not be read). */
    void onPresetsLoaded(List<PresetBean> presets);

    /** The tour read from the device (null when there is none). */
    void onTourLoaded(PTZTourBean tour);

    /** A preset was removed from the device. Returns true when the screen held it. */
    boolean onPresetDeleted(int presetId);

    /** True while the screen is in front; answers from the device are dropped otherwise. */
    default boolean isActive() {
        return isShowing();
    }

    default boolean isShowing() {
        return isActive();
    }

    /** Shows a tip; empty text means the operation failed without a message. */
    default void showTips(String tips) {
        onFailed(tips);
    }

    default void onFailed(String msg) {
        showTips(msg);
    }

    /** A preset was saved on the device, as a new one or at a new position. */
    default boolean onPresetAdded(PresetBean preset) {
        return onPresetSaved(preset);
    }

    default boolean onPresetSaved(PresetBean preset) {
        return onPresetAdded(preset);
    }

    /** Whether the camera may be moved now (the video plays); screens without video always may. */
    default boolean isPtzReady() {
        // Returning true by default means savePreset is never blocked on a screen that does not
        // override this.
        return true;
    }

    /** Whether the device's answers should be echoed back to the user as tips. */
    default boolean needEcho() {
        return false;
    }

    /** The camera went to the preset to edit; screens that edit presets open the editor. */
    default void onEditPreset(int presetId) {
        // Screens that do not edit presets only get a tip without text, even though the camera has
        // already moved.
        showTips(null);
    }

    /** Blinks the arrow of the direction (0 down, 1 right, 2 up, 3 left) the camera cannot go. */
    default void showPtzArrow(int direction) {
        showTips(null);
    }

    /** Whether the device supports presets at all. Returns true when the screen took it in. */
    default boolean onSupportChanged(boolean supported) {
        // Supported devices cause nothing by default; the method reports the value as taken in
        // either way.
        if (!supported) {
            showTips(null);
        }
        return true;
    }

    /** The device in front changed (index of the window / channel). */
    default void onDeviceSelected(int device) {
        showTips(null);
    }

    /** Direction arrows drawn over the video move the camera through this listener. */
    default void setArrowListener(ArrowView.OnArrowClickListener listener) {
        showTips(null);
    }

    default void showLoading(boolean show, String msg) {
        // Only showing with a message becomes a tip; hiding, or showing without text, does nothing
        // unless overridden.
        if (show && msg != null) {
            showTips(msg);
        }
    }

    default void hideLoading() {
        // Routed through showLoading, so a screen that overrides showLoading alone handles both
        // showing and hiding.
        showLoading(false, null);
    }

    /** A request failed: msg.arg1 holds the device's error code. */
    default void onError(Message msg, MsgContent content, String name) {
        // The loading state is cleared first, so a failed request does not leave an indicator
        // running before the tip.
        hideLoading();
        showTips(null);
    }

    /** The preset presetId was put in slot index of the tour. */
    default void onTourPresetAdded(int presetId, int index) {
        showTips(null);
    }

    /** The preset presetId was taken out of the tour. */
    default void onTourPresetRemoved(int presetId) {
        showTips(null);
    }

    default void onTourStarted() {
        showTips(null);
    }

    default void onTourStopped() {
        showTips(null);
    }
}
