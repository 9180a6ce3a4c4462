/*
 * Contract between the preset screens and the device logic. Commands go in through these methods,
 * and answers come back through the attached view. Answers reach the view only between init, which
 * registers for them, and release. gotoPreset is the only method with a body, and it forwards to
 * turnToPreset.
 */
package app.core.devset.preset.contract;

import android.os.Bundle;

import com.lib.sdk.bean.preset.PresetBean;

/**
 * Presenter of the PTZ preset screens: reads and changes the presets and the preset tour of one
 * channel of a device and reports back through PresetView.
 */
public interface PresetPresenter {

    /** (Re)binds the view, e.g. when the screen comes back to the front. */
    void attach(PresetView view);

    /** Registers for device answers and reads the presets and the tour. */
    void init();

    /** Unregisters; no answer reaches the view afterwards. */
    void release();

    /**
     * Reads the preset list of the current channel again.
     */
    void loadPresets();

    /** Turns the camera to the preset. */
    void turnToPreset(int presetId);

    /** Same as turnToPreset, under the name PresetActivity uses. */
    default void gotoPreset(int presetId) {
        turnToPreset(presetId);
    }

    /** Turns the camera to the preset, then lets the view open its editor. */
    void editPreset(int presetId);

    /** Saves the camera's current position as preset presetId, named after its number. */
    void addPreset(int presetId);

    /** Saves the camera's current position as preset presetId with the given name. */
    void addPreset(int presetId, String name);

    /**
     * Removes the preset with this id.
     */
    void deletePreset(int presetId);

    /** Saves the camera's current position under the preset's id and name. */
    void modifyPresetLocation(PresetBean preset);

    /** Device id ("DEV_ID") and channel ("CHANNEL") for the preset editor. */
    Bundle getEditParams();

    /**
     * Starts running the tour identified by tourId.
     */
    void startTour(int tourId);

    void stopTour();

    /** Adds the preset to the tour at slot index (0-based). */
    void addToTour(int presetId, int tourId, int index);

    /**
     * Unlike addToTour, this takes no slot index.
     */
    void removeFromTour(int presetId, int tourId);
}
