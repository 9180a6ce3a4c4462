/*
 * Callbacks the kitchen presenter drives from its SDK results, plus a Context for the screen.
 */
package app.main.devset.ext.aliele.view;

import android.content.Context;

/**
 * The kitchen platform screen as its presenter sees it.
 */
public interface SunshineKitchenView {
    /** The platform link was read or changed: success tells whether it is on now. */
    void onConfigResult(boolean success);

    /** Result of sending the platform values to the device again. */
    void onSyncResult(boolean result);

    /** The platform link is on but the device holds no platform values: they are to be sent again. */
    void onSyncData();

    Context getContext();
}
