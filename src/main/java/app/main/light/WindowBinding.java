/*
 * Base of the per-device light bindings: it keeps the context and the device serial, and each
 * subclass reports its kind through getLightType as one of the int constants here.
 */
package app.main.light;

import android.content.Context;

/**
 * The light control a play window's device has (bound to the window once the device's abilities
 * are known): which kind it is and for which device. The live view shows its light buttons and
 * decides about intercom by the kind.
 */
public abstract class WindowBinding {

    /**
     * Kinds 1 to 5 are lights; EVENTS (6) shares the same numbering although it is not a light
     * kind.
     */
    public static final int LIGHT_WHITE = 1;
    public static final int LIGHT_DOUBLE = 2;
    public static final int LIGHT_DOUBLE_BOX = 3;
    public static final int LIGHT_MUSIC = 4;
    public static final int LIGHT_BOX_BULB = 5;
    public static final int EVENTS = 6;

    protected final Context context;
    protected final String devId;

    protected WindowBinding(Context context, String devId) {
        this.context = context;
        this.devId = devId;
    }

    public String getDevId() {
        return devId;
    }

    /** One of the LIGHT_ kinds, or EVENTS. */
    public abstract int getLightType();
}
