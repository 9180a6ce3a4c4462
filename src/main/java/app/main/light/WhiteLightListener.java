/*
 * Binds a window to a device with a white light and always reports LIGHT_WHITE. It also records
 * whether the device gets full control or only the switch.
 */
package app.main.light;

import android.content.Context;

/**
 * Light control of a device with a white light. A device without the camera white light ability
 * (a low-power device with only the light switch or the intelligent alert) has the switch only.
 */
public class WhiteLightListener extends WindowBinding {

    /**
     * Fixed at construction; nothing in this class changes it.
     */
    private final boolean fullControl;

    public WhiteLightListener(Context context, String devId) {
        // The two-argument form assumes full control.
        this(context, devId, true);
    }

    public WhiteLightListener(Context context, String devId, boolean fullControl) {
        super(context, devId);
        this.fullControl = fullControl;
    }

    /** false when only the light switch (or the alert) is there. */
    public boolean isFullControl() {
        return fullControl;
    }

    @Override
    public int getLightType() {
        return LIGHT_WHITE;
    }
}
