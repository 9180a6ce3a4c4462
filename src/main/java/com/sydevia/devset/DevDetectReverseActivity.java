/*
 * Supplies the names that ConfigSwitchActivity needs; the base class reads the config, flips
 * InvertDirection on each tap, saves it and rolls back on failure.
 */
package com.sydevia.devset;

/**
 * Whether motion tracking turns the camera the other way (Detect.DetectTrack, for devices whose
 * picture is mounted upside down).
 */
public class DevDetectReverseActivity extends ConfigSwitchActivity {

    @Override
    protected String configName() {
        return "Detect.DetectTrack";
    }

    @Override
    protected String fieldName() {
        return "InvertDirection";
    }

    @Override
    protected String titleKey() {
        return "detect_reverse";
    }
}
