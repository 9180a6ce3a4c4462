/*
 * A constant holder that cannot be instantiated; the notification icon is the app's doorbell logo
 * drawable.
 */
package app.device.idr.core;

import com.mobile.lite.R;

/**
 * Drawables the doorbell (IDR) services show outside the app's screens.
 */
public final class Drawables {
    /** Small icon of the doorbell service notifications. */
    public static final int ic_notify_logo = R.drawable.ic_dev_logo_idr;

    private Drawables() {
    }
}
