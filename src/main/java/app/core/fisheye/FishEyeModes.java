/*
 * Builds a table of translated mode names once, so index i holds the name for mask bit i, numbered
 * from 1.
 */
package app.core.fisheye;

import com.lib.FunSDK;

/**
 * Display names of the fish-eye modes a device lists in FishEyePlatform's mask, by mask bit.
 */
public class FishEyeModes {

    /** Highest mask bit a FishEyePlatform mask uses. */
    private static final int MODE_COUNT = 16;

    public static final String[] MODE_NAMES = new String[MODE_COUNT];

    static {
        for (int i = 0; i < MODE_COUNT; i++) {
            // Built at class load, so the names follow the language set at that time.
            MODE_NAMES[i] = FunSDK.TS("Mode") + " " + (i + 1);
        }
    }
}
