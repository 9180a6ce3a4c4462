/*
 * Fills the function panel of a camera with white and infrared light: the light controller's
 * switch first, then the alert switch when the device supports it.
 */
package app.core.extra;

import android.app.Activity;
import android.widget.LinearLayout;

import app.main.light.DoubleLightController;

/** Light switch of a double-light camera (white / infrared) and, with the manual alert, its switch. */
public class DoubleLightExtraFunction extends ExtraFunction {
    public DoubleLightExtraFunction(Activity activity, String devId) {
        super(activity, devId);
    }

    @Override
    protected void addSwitches(Activity owner, LinearLayout layout, int channel) {
        // Added before the alert switch, so it sits above it in the vertical layout.
        new DoubleLightController(owner, devId).addTo(layout, null);
        addAlertSwitch(owner, layout);
    }
}
