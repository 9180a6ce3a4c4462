/*
 * A WindowBinding subclass that only changes the light type its base reports.
 */
package app.core.window;

import android.content.Context;

import app.main.light.WindowBinding;

/**
 * The event binding of a play window whose device reports events of its own (no light control):
 * the live view turns intercom off for it.
 */
public class WindowListener extends WindowBinding {

    public WindowListener(Context context, String devId) {
        super(context, devId);
    }

    @Override
    public int getLightType() {
        // EVENTS is the light type of the base class; it is returned for every device id.
        return EVENTS;
    }
}
