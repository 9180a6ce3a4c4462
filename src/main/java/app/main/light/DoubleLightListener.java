/*
 * Subclass of WindowBinding that only reports LIGHT_DOUBLE as its light type; everything else
 * comes from WindowBinding.
 */
package app.main.light;

import android.content.Context;

/**
 * Light control of a device with a double light bulb (white and infrared).
 */
public class DoubleLightListener extends WindowBinding {

    public DoubleLightListener(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public int getLightType() {
        return LIGHT_DOUBLE;
    }
}
