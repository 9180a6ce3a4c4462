/*
 * A WindowBinding whose kind is always LIGHT_MUSIC (4); the context and device id pass to the
 * base.
 */
package app.main.light;

import android.content.Context;

/**
 * Light control of a device with a music light bulb.
 */
public class WindowSelectListener extends WindowBinding {

    public WindowSelectListener(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public int getLightType() {
        return LIGHT_MUSIC;
    }
}
