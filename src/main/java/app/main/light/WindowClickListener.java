/*
 * A WindowBinding whose kind is always LIGHT_BOX_BULB (5); it adds nothing beyond the context and
 * device id it passes up.
 */
package app.main.light;

import android.content.Context;

/**
 * Light control of a device with a courtyard (box camera) double light bulb.
 */
public class WindowClickListener extends WindowBinding {

    public WindowClickListener(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public int getLightType() {
        return LIGHT_BOX_BULB;
    }
}
