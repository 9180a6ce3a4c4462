/*
 * Subclass of WindowBinding that only reports LIGHT_DOUBLE_BOX as its light type; everything else
 * comes from WindowBinding.
 */
package app.main.light;

import android.content.Context;

/**
 * Light control of a box camera with double light.
 */
public class DoubleLightBoxListener extends WindowBinding {

    public DoubleLightBoxListener(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public int getLightType() {
        return LIGHT_DOUBLE_BOX;
    }
}
